package com.dravivex.biztechnews.ui.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.ui.HomeActivity;
import com.dravivex.biztechnews.ui.HomeTestSupport;

import org.junit.Test;

public class TabMyCenterChangeListenerTest extends HomeTestSupport {

	@Test
	public void eachRowOpensItsScreenAndTheMessageRowClearsItsBadge() throws Exception {
		HomeActivity home = home();
		click(home, R.id.btn_my_center);
		assertTrue(shown(home, R.id.personal_center_account_layout));
		assertFalse(shown(home, R.id.account_info));
		assertTrue(shown(home, R.id.iv_new_msg));
		int[] rows = {R.id.rl_account, R.id.rl_my_dynamic, R.id.rl_msg, R.id.rl_fav, R.id.rl_interest, R.id.rl_sub,
				R.id.rl_share_manager, R.id.rl_offline, R.id.rl_settings};
		String[] screens = {".ui.NewAccountActivity", ".ui.MyDynamicActivity", ".ui.MyNewMessageActivity", ".ui.CollectionActivity",
				".ui.MyInterestActivity", ".ui.MyAuthorActivity", ".share.ShareBindActivity", "com.dravivex.offline.OfflineActivity",
				".ui.SettingsActivity"};
		for (int i = 0; i < rows.length; i++) {
			click(home, rows[i]);
			assertEquals(screens[i], started(next()));
		}
		assertFalse(shown(home, R.id.iv_new_msg));
	}

	@Test
	public void aWeiboLoginShowsTheAccountBlock() throws Exception {
		HomeActivity home = home();
		WeibaoApplication.mDefaultPref.edit().putString(Preferences.SNS_TYPE, "Sina").putString(Preferences.USER_NAME, "读者").commit();
		click(home, R.id.btn_my_center);
		assertTrue(shown(home, R.id.account_info));
		assertFalse(shown(home, R.id.personal_center_account_layout));
		assertEquals("读者", ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString());
		click(home, R.id.account_info);
		assertEquals(".ui.NewAccountActivity", started(next()));
	}
}
