/*
 * Tests the splash screen's three exits using helpers from HomeTestSupport, where started gives a
 * short class name. Online, it must show the start ad and save keys and the config version;
 * offline, it must go home after three seconds; a queued update action must not start anything
 * after home.
 */
package com.dravivex.biztechnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.Preferences;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class SplashActivityTest extends HomeTestSupport {

	@Test
	public void onlineRegistersSavesTheShareConfigAndShowsTheStartAd() throws Exception {
		splash();
		android.content.Intent ad = awaitStart(8000);
		assertEquals(".ui.FullScreenAdActivity", started(ad));
		assertNotNull(ad.getSerializableExtra("ad"));
		assertNotNull(Preferences.getKeys());
		assertEquals(3, WeibaoApplication.mDefaultPref.getLong("mconfig_ver", 0));
	}

	@Test
	public void offlineGoesHomeAfterThreeSeconds() throws Exception {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		splash();
		// 2900 ms is just under the three-second wait and 200 ms more passes it.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertNull(next());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(".ui.HomeActivity", started(next()));
	}

	@Test
	public void anUpdateActionLeavesTheWayHomeToCheckVersion() throws Exception {
		server.actions.put(new JSONObject().put("action", 11).put("target", "update"));
		splash();
		assertEquals(".ui.HomeActivity", started(awaitStart(8000)));
		// After home opens, 3500 more ms must start nothing else.
		run(3500);
		assertNull(next());
	}
}
