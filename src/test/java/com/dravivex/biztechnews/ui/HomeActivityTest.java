package com.dravivex.biztechnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.DirUtil;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeActivityTest extends HomeTestSupport {

	@Test
	public void tabButtonsSwitchTheContentAndClearTheirBadge() throws Exception {
		server.uiupdate.put(new JSONObject().put("target", "30").put("value", 1).put("updated", true));
		HomeActivity home = home();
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
		run(5000);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void broadcastsSwitchTabs() throws Exception {
		HomeActivity home = home();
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
		assertTrue(new File(DirUtil.getStoragePath("/dravivex/btn/cache/") + "exit_ad").createNewFile());
		WeibaoApplication.mDefaultPref.edit().putString("imageAdName", "exit_ad").commit();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
		assertEquals(".ui.ExitAdActivity", started(next()));
	}
}
