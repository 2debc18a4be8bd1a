/*
 * Base activity holding helpers that the app's screens share: a centered short toast, a check of
 * the stored Sina Weibo token, a Markread lookup for an article id, and dialogs for the server
 * action codes 5001 to 5004. Subclasses call the helpers directly. The dialogs are reached through
 * showDialog(id), and the bind dialogs act only when the host is HomeActivity.
 */
package com.dravivex.biztechnews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.dravivex.biztechnews.common.Constants;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.db.Biztech;
import com.dravivex.biztechnews.ui.FollowDialogActivity;
import com.dravivex.biztechnews.ui.HomeActivity;
import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 所有界面的基类。
 */
public class BaseActivity extends Activity {

	protected void showToastCenter(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		// Zero x and y offsets place the toast exactly at the screen center instead of the default
		// bottom position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 新浪授权是否仍有效。
	 */
	protected boolean checkToken() {
		String token = Preferences.getSnsAccesstoken();
		// No stored token means the user never authorized, so the expiry is never consulted.
		if (TextUtils.isEmpty(token)) {
			return false;
		}
		return new Oauth2AccessToken(token, String.valueOf(Preferences.getSnsExpiresIn())).isSessionValid();
	}

	/**
	 * 文章是否已有已读标记。
	 */
	protected boolean isExists(long id) {
		Cursor c = getContentResolver().query(Biztech.Markread.CONTENT_ID_URI, null, "_id = ?",
				new String[] { String.valueOf(id) }, null);
		// Any row with a matching _id counts as read, and the cursor is closed before the result
		// is returned.
		int count = c.getCount();
		c.close();
		return count != 0;
	}

	/**
	 * 服务器下发动作的对话框：5001/5002 关注新浪/腾讯微博，5003/5004 绑定新浪/腾讯微博。
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		// The negative button has no listener, so it only dismisses the dialog; every dialog built
		// below shares it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setNegativeButton(R.string.know, null);
		switch (id) {
		case 5001:
		case 5002:
			return builder.setMessage(R.string.follow_weibo_desc)
					.setPositiveButton(R.string.follow, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(BaseActivity.this, FollowDialogActivity.class);
							// 5001 sends 2 and 5002 sends 3 as the follow extra.
							intent.putExtra(Constants.PARAM_FOLLOW_WEIBO, id == 5001 ? 2 : 3);
							startActivity(intent);
						}
					}).create();
		case 5003:
		case 5004:
			return builder.setMessage(id == 5003 ? R.string.sub_bind_sina_weibo : R.string.sub_bind_qq_weibo)
					.setPositiveButton(R.string.goto_look, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only HomeActivity can start the binding flows; on any other subclass
							// the positive button just closes the dialog.
							if (BaseActivity.this instanceof HomeActivity) {
								HomeActivity home = (HomeActivity) BaseActivity.this;
								if (id == 5003) {
									home.signSinaWeibo();
								} else {
									home.signTencentWeibo();
								}
							}
						}
					}).create();
		}
		// Ids outside 5001 to 5004 go to the platform default, which returns null.
		return super.onCreateDialog(id);
	}
}
