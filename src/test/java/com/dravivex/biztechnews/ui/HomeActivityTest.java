/*
 * Drives HomeActivity end to end against the in-process API server from HomeTestSupport. Each test
 * reaches the screen through the launcher chain with home(), then checks tab buttons, server-fed
 * badges and queued actions, push intents, tab broadcasts and the back key. Server data is seeded
 * before home() so the startup requests see it. run() advances real time and looper time together,
 * for work the screen schedules for later.
 */
package com.dravivex.biztechnews.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.push.PushMessage;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HomeActivityTest extends HomeTestSupport {

	@Test
	public void tabButtonsSwitchTheContentAndClearTheirBadge() throws Exception {
		// Seeded before home() so the screen's startup request sees an update flagged for target
		// 30. The test then expects the news_new_msg badge to be shown, and hidden once the news
		// tab is opened.
		server.uiupdate.put(new JSONObject().put("target", "30").put("value", 1).put("updated", true));
		HomeActivity home = home();
		// The test reads a disabled tab button as the current tab, so the popular tab is expected
		// to be selected at start.
		assertFalse(home.findViewById(R.id.btn_popular).isEnabled());
		assertTrue(shown(home, R.id.news_new_msg));
		click(home, R.id.btn_news);
		assertEquals(30, home.getFramework().getContentType());
		assertFalse(home.findViewById(R.id.btn_news).isEnabled());
		assertTrue(home.findViewById(R.id.btn_popular).isEnabled());
		assertFalse(shown(home, R.id.news_new_msg));
	}

	@Test
	public void cachedActionsRunTheirDialogs() throws Exception {
		server.actions.put(new JSONObject().put("action", 2));
		home();
		// The action's dialog is expected only after a delay, so five seconds of real and looper
		// time are run before checking.
		run(5000);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void queuedActionsAreDroppedWhenTheScreenIsDestroyed() throws Exception {
		server.actions.put(new JSONObject().put("action", 2));
		home();
		// A second HomeActivity is built and destroyed straight away. After the queued action's
		// delay has passed, no shown dialog may belong to it.
		ActivityController<HomeActivity> closed = Robolectric.buildActivity(HomeActivity.class).setup();
		closed.destroy();
		run(5500);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertNotSame(closed.get(), d.getOwnerActivity());
		}
	}

	@Test
	public void aPushOpenedOfflineOrNamingNoScreenStillShowsTheHotList() throws Exception {
		// Two cases, both expected to land on content type 11: a push whose uxid is -1, and, with
		// the active network cleared, a push with uxid 1.
		PushMessage open = new PushMessage();
		open.setUxid(-1);
		Intent o = new Intent(app, HomeActivity.class).setAction("ACTION.BTN.PUSH").putExtra("push", open);
		assertEquals(11, Robolectric.buildActivity(HomeActivity.class, o).setup().get().getFramework().getContentType());
		// Clearing the active network info makes the device look offline for the second launch.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		PushMessage push = new PushMessage();
		push.setUxid(1);
		Intent i = new Intent(app, HomeActivity.class).setAction("ACTION.BTN.PUSH").putExtra("push", push);
		assertEquals(11, Robolectric.buildActivity(HomeActivity.class, i).setup().get().getFramework().getContentType());
	}

	@Test
	public void broadcastsSwitchTabs() throws Exception {
		HomeActivity home = home();
		// run(100) gives the broadcast two 50 ms steps to be delivered on the main looper before
		// the content type is read.
		home.sendBroadcast(new Intent("ACTION.BTN.SUBSCRIBE"));
		run(100);
		assertEquals(40, home.getFramework().getContentType());
		home.sendBroadcast(new Intent("ACTION.BTN.INTEREST"));
		run(100);
		assertEquals(20, home.getFramework().getContentType());
	}

	@Test
	public void backTwiceLeavesThroughTheExitAdWhenItsPictureIsStored() throws Exception {
		HomeActivity home = home();
		// The cached picture file and the preference naming it are both written before back is
		// pressed. createNewFile returns false if the file already exists, which fails the
		// assertion.
		assertTrue(new File(DirUtil.getStoragePath("/dravivex/btn/cache/") + "exit_ad").createNewFile());
		WeibaoApplication.mDefaultPref.edit().putString("imageAdName", "exit_ad").commit();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press leaves the activity running; the second finishes it and starts
		// ExitAdActivity.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
		assertEquals(".ui.ExitAdActivity", started(next()));
	}

	@Test
	public void keysOtherThanBackAreLeftToTheSystem() throws Exception {
		// Built directly rather than through home(), since only key handling is checked; false
		// means the key was not consumed.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
