/*
 * Shows one bind/unbind button per sharing platform and keeps each label in step with whether
 * ShareSDK holds a token for that platform. PLATFORMS and BUTTONS are parallel arrays: the button
 * at index i controls the platform named at index i. Tapping a bound platform removes its account
 * at once. Tapping an unbound one starts ShareSDK authorization, and bindListener refreshes the
 * labels when it completes.
 */
package com.dravivex.biztechnews.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;

import java.util.HashMap;

/**
 * 分享管理: 新浪微博, 腾讯微博, QQ空间的绑定与解绑 (ShareSDK 的平台帐号).
 */
public class ShareBindActivity extends BaseActivity implements View.OnClickListener {
	private static final String[] PLATFORMS = {"SinaWeibo", "TencentWeibo", "QZone"};
	/**
	 * Must keep the same order and length as PLATFORMS, because both are read with the same index.
	 */
	private static final int[] BUTTONS = {R.id.btn_share_sinaweibo, R.id.btn_share_qweibo, R.id.btn_bind_qzone};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_authorize);
		((TextView) findViewById(R.id.header_title)).setText("分享管理");
		findViewById(R.id.header_btn_second).setVisibility(View.GONE);
		findViewById(R.id.header_btn_frist).setOnClickListener(this);
		for (int id : BUTTONS)
			findViewById(id).setOnClickListener(this);
		updateViews();
	}

	private Platform platform(int i) {
		return ShareSDK.getPlatform(this, PLATFORMS[i]);
	}

	private boolean isBound(int i) {
		// A platform counts as bound only when its stored token is non-empty.
		return !TextUtils.isEmpty(platform(i).getDb().getToken());
	}

	private void updateViews() {
		for (int i = 0; i < BUTTONS.length; i++)
			((Button) findViewById(BUTTONS[i])).setText(isBound(i) ? "解绑" : "绑定");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_btn_frist) {
			finish();
			return;
		}
		for (int i = 0; i < BUTTONS.length; i++) {
			if (v.getId() != BUTTONS[i])
				continue;
			Platform p = platform(i);
			if (isBound(i)) {
				p.removeAccount();
				// Unbinding needs no callback; updateViews runs straight after removeAccount to
				// re-read every token.
				updateViews();
			} else {
				p.setPlatformActionListener(bindListener);
				p.authorize();
			}
		}
	}

	private PlatformActionListener bindListener = new PlatformActionListener() {
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			// Views are changed only through runOnUiThread, whatever thread ShareSDK calls back
			// on.
			runOnUiThread(new Runnable() {
				public void run() {
					updateViews();
				}
			});
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			runOnUiThread(new Runnable() {
				public void run() {
					showToastCenter("绑定失败");
				}
			});
		}

		// A cancelled authorization changes nothing, so the labels are left as they are.
		@Override
		public void onCancel(Platform platform, int action) {
		}
	};
}
