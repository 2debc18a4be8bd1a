/*
 * Tests version checking and the read-later address. The newest version code is stored in the
 * default preferences. CheckVersion then either shows an update dialog whose dismissal lets the
 * splash continue to HomeActivity, or, when the versions match, stays silent unless asked and then
 * shows a toast.
 */
package com.dravivex.biztechnews.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.ui.HomeActivity;
import com.dravivex.biztechnews.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FoundationsTest {

	private void latestVersion(int code) {
		// commit writes synchronously, so CheckVersion sees the value at once.
		WeibaoApplication.mDefaultPref.edit().putInt(Preferences.VER_CODE, code).commit();
	}

	@Test
	public void newerVersionOffersUpdateAndSplashGoesHomeAfterwards() {
		latestVersion(2);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
		new CheckVersion(splash).check("x", true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// While the update dialog is up, the splash must not move on.
		assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
		dialog.dismiss();
		// The dismiss listener runs through the main looper, so the looper is idled before the
		// test looks for the next activity.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// The splash also closes itself after handing over to home.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void sameVersionTellsOnlyWhenAsked() {
		latestVersion(1);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With equal versions the plain call must show neither a toast nor a dialog.
		new CheckVersion(activity).check();
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The boolean overload reports the up-to-date case with a toast.
		new CheckVersion(activity).check(true);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readLaterUrlCarriesTheWholeSourceAddress() {
		String source = "http://a.example/p?x=1&y=2";
		// Characters such as & and = in the source address must survive encoding, so the url
		// parameter decodes back to the whole address.
		assertEquals(source, Uri.parse(HttpRequestHelper.getReadLaterUrl(source, 5)).getQueryParameter("url"));
	}
}
