/*
 * Lets the user edit a share text of at most 140 counted characters and posts it to the platform
 * named by the Share's target. Sina Weibo gets a post or repost, Tencent Weibo a post, and any
 * other target a QZone share through ShareUtil. onCreate calls getLayout and then getShare, which
 * subclasses override to supply their own layout and Share; getShare must return a non-null Share.
 * Each sending path reports back by sending 20 or 21 to mHandler, which closes the loading dialog
 * and shows the outcome.
 */
package com.dravivex.biztechnews.share;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.common.Constants;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Share;
import com.dravivex.biztechnews.ui.NewAccountActivity;
import com.dravivex.util.Utility;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.HashMap;

/**
 * 编辑并分享微报/网页 (extra share; 新浪微博可带 weiboId 转发). 按 share 的 target 发到
 * sinaweibo, qweibo 或 qzone, 最多 140 字. 未登录时发新浪/腾讯微博先去登录 (NewAccountActivity, bindType "share").
 */
public class ShareWeibaoEditActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Compared with Utility.charCount rather than String.length, both in the live counter and
	 * before sending.
	 */
	private static final int MAX_LENGTH = 140;
	protected Share share;
	protected EditText etComment;
	private TextView tvWordsCount;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before getShare, because getShare implementations look up views
		// in it.
		setContentView(getLayout());
		share = getShare();
		String target = share.getTarget();
		long weiboId = getIntent().getLongExtra("weiboId", 0);
		// && binds tighter than ||: Tencent Weibo always needs a token, Sina Weibo only for a new
		// post (weiboId 0), so a repost skips the check, and QZone never goes to login.
		if (("qweibo".equals(target) || "sinaweibo".equals(target) && weiboId == 0) && !checkToken()) {
			// When checkToken() fails, the share, platform type and repost id are handed to the
			// login screen, and this screen closes.
			startActivity(new Intent(this, NewAccountActivity.class).putExtra("bindType", "share").putExtra("share", share)
					.putExtra("share_type", "qweibo".equals(target) ? Constants.SHARE_QQ_WEIBO : Constants.SHARE_SINA_WEIBO).putExtra("weiboId", weiboId));
			finish();
			return;
		}
		etComment = (EditText) findViewById(R.id.et_comment);
		tvWordsCount = (TextView) findViewById(R.id.tv_words_count);
		((TextView) findViewById(R.id.header_title)).setText("sinaweibo".equals(target) ? "分享到新浪微博"
				: "qweibo".equals(target) ? "分享到腾讯微博" : "分享到QQ空间");
		((TextView) findViewById(R.id.header_btn_second)).setText("分享");
		findViewById(R.id.header_btn_frist).setOnClickListener(this);
		findViewById(R.id.header_btn_second).setOnClickListener(this);
		etComment.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Shows the remaining count; e.g. a charCount of 150 gives -10 in red, and one of
				// 100 gives 40 in gray.
				int number = (int) (MAX_LENGTH - Utility.charCount(s.toString()));
				tvWordsCount.setTextColor(getResources().getColor(number < 0 ? R.color.red : R.color.gray));
				tvWordsCount.setText(number + "");
			}
		});
		// Set after the watcher is attached, so the prefilled body updates the counter straight
		// away.
		etComment.setText(share.getBody());
	}

	protected int getLayout() {
		return R.layout.share_weibao_edit;
	}

	protected Share getShare() {
		findViewById(R.id.ib_cancel_words).setOnClickListener(this);
		return (Share) getIntent().getSerializableExtra("share");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_btn_frist:
				finish();
				break;
			case R.id.ib_cancel_words:
			case R.id.iv_cancel_words:
				// Both cancel ids clear the text; which one exists depends on the layout getLayout
				// supplies.
				etComment.setText("");
				break;
			case R.id.header_btn_second:
				String text = etComment.getText().toString();
				// Empty text and text over the limit are rejected with a toast, and nothing is
				// sent.
				if (text.equals("")) {
					showToastCenter("请输入内容！");
				} else if (Utility.charCount(text) > MAX_LENGTH) {
					showToastCenter("您已超出字数限制！");
				} else {
					send(text);
				}
				break;
		}
	}

	private void send(String text) {
		// Created on the first send and reused for later attempts.
		if (loadingDialog == null)
			loadingDialog = Utility.createLoadingDialog(this, "正在分享..");
		loadingDialog.show();
		HttpRequestHelper helper = HttpRequestHelper.getInstance(this);
		String target = share.getTarget();
		if ("sinaweibo".equals(target)) {
			long weiboId = getIntent().getLongExtra("weiboId", 0);
			// A non-zero weiboId from the intent turns the share into a repost of that post.
			if (weiboId != 0)
				helper.repostSinaWeibo(weiboId, text, sinaListener);
			else
				helper.updateSinaWeibo(text, sinaListener);
		} else if ("qweibo".equals(target)) {
			helper.updateQqWeibo(text, this, new HttpCallback() {
				public void onResult(Object object) {
					// A null result from the Tencent callback counts as failure.
					mHandler.sendEmptyMessage(object != null ? 20 : 21);
				}
			});
		} else {
			ShareUtil.shareToQzone(share.getSubject(), share.getShareLink(), "", text, share.getImageUrl(),
					new PlatformActionListener() {
						public void onComplete(Platform p, int action, HashMap<String, Object> res) {
							mHandler.sendEmptyMessage(20);
						}

						public void onError(Platform p, int action, Throwable t) {
							mHandler.sendEmptyMessage(21);
						}

						public void onCancel(Platform p, int action) {
							// A cancelled QZone share is reported as failure.
							mHandler.sendEmptyMessage(21);
						}
					});
		}
	}

	/**
	 * Maps each Sina outcome to a handler message: completion to 20, and either error type to 21.
	 */
	private RequestListener sinaListener = new RequestListener() {
		public void onIOException(IOException e) {
			mHandler.sendEmptyMessage(21);
		}

		public void onError(WeiboException e) {
			mHandler.sendEmptyMessage(21);
		}

		public void onComplete(String res) {
			mHandler.sendEmptyMessage(20);
		}
	};

	/** 20 成功 (关闭), 21 失败. */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the handler, the main thread the activity is
			// constructed on, so the dialog and toasts are touched there.
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
			if (msg.what == 20) {
				showToastCenter("分享成功!");
				// Only success closes the screen; on failure the text stays for another attempt.
				finish();
			} else {
				showToastCenter("分享失败!");
			}
		}
	};
}
