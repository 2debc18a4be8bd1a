/*
 * Lets the user edit share text and post it to Sina Weibo or Tencent Weibo, chosen by the
 * share_type extra. The Share body fills the editor, and a live counter shows characters left out
 * of 140, turning red below zero. Send checks for non-empty text within the limit and shows a
 * loading dialog. It then reposts or creates a Sina status, or posts to Tencent. Both callback
 * styles report through mHandler: 20 shows a success toast and closes the screen, 21 shows a
 * failure toast and stays.
 */
package com.dravivex.biztechnews.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.common.Constants;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Share;
import com.dravivex.util.Utility;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/**
 * 编辑分享内容界面(微博界面)
 */
public class EditShareActivtiy extends BaseActivity implements View.OnClickListener {

	private Context context;
	private Dialog confirmDialog;
	private Dialog loadingDialog;
	private EditText etComment;

	private Button btnBack, btnSend;
	private ImageButton ibWordsCancel;

	private TextView tvWordsCount, tvTitle;
	/**
	 * The limit is measured with Utility.charCount, not String length, both in the counter and in
	 * the send check.
	 */
	private int maxLength = 140;

	private Share share;
	
	/**
	 * It is compared only with Constants.SHARE_SINA_WEIBO; any other value, including the default
	 * 0, takes the Tencent path.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_share);
		context = this;
		share = (Share) getIntent().getSerializableExtra("share");
		type = getIntent().getIntExtra("share_type", 0);
		findViews();
	}

	private void findViews() {
		etComment = (EditText) findViewById(R.id.et_comment);
		etComment.setText(share.getBody());

		tvWordsCount = (TextView) findViewById(R.id.tv_words_count);
		// For an empty body the counter is not set here and keeps its layout text until the first
		// edit.
		if (!TextUtils.isEmpty(share.getBody())) {
			// For example, a body counting 150 gives -10, shown in red.
			int len = (int) (maxLength - Utility.charCount(share.getBody()));
			tvWordsCount.setText("" + len);
			if (len < 0)
				tvWordsCount.setTextColor(getResources().getColor(R.color.red));
		}
		ibWordsCancel = (ImageButton) findViewById(R.id.ib_cancel_words);

		btnBack = (Button) findViewById(R.id.header_btn_frist);
		btnSend = (Button) findViewById(R.id.header_btn_second);

		btnSend.setText("分享");

		tvTitle = (TextView) findViewById(R.id.header_title);
		if(type == Constants.SHARE_SINA_WEIBO) tvTitle.setText("分享到新浪微博");
		else tvTitle.setText("分享到腾讯微博");
		ibWordsCancel.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		etComment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int number = (int) (maxLength - Utility.charCount(s.toString()));
				if (number < 0)
					tvWordsCount.setTextColor(getResources().getColor(R.color.red));
				else
					tvWordsCount.setTextColor(getResources().getColor(R.color.gray));
				tvWordsCount.setText(number + "");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_cancel_words:
				// Confirmation is asked only when there is text. Clearing it fires
				// afterTextChanged, which resets the counter to 140 in gray.
				if (!etComment.getText().toString().equals("")) {
					confirmDialog = Utility.createConfirmDialog(context, "确认删除?", new android.view.View.OnClickListener() {
								@Override
								public void onClick(View paramView) {
									etComment.setText("");
									confirmDialog.dismiss();
								}
							}
					);
				}
				break;
			case R.id.header_btn_frist:
				finish();
				break;
			case R.id.header_btn_second:
				String commentContent = etComment.getText().toString();
				if (commentContent.equals("")) {
					showToastCenter("请输入内容！");
					break;
				}

				// The same charCount check as the counter, so a red counter always blocks sending.
				if (Utility.charCount(commentContent) > maxLength) {
					showToastCenter("您已超出字数限制！");
					break;
				}
				if (loadingDialog == null) {
					loadingDialog = Utility.createLoadingDialog(context, "正在分享..");
				}
				loadingDialog.show();
				if(type == Constants.SHARE_SINA_WEIBO){
					// A non-zero weiboId reposts that status with the edited text; 0 posts a new
					// status.
					long weiboId = getIntent().getLongExtra("weiboId",0);
					if (weiboId != 0) {
						HttpRequestHelper.getInstance(context).repostSinaWeibo(weiboId, etComment.getText().toString(),
								sinaWeiboUpdateListener);
					}else{
						HttpRequestHelper.getInstance(context).updateSinaWeibo(etComment.getText().toString(),
								sinaWeiboUpdateListener);
					}
				}else{
					// The Tencent callback reports failure when it receives no result.
					HttpRequestHelper.getInstance(context).updateQqWeibo(commentContent, context, mCallback);
				}
				break;
		}
	}

	/**
	 * The listener only posts message codes, leaving all dialog, toast and finish work to
	 * mHandler.
	 */
	RequestListener sinaWeiboUpdateListener = new RequestListener() {

		@Override
		public void onIOException(IOException arg0) {
			mHandler.sendEmptyMessage(21);
		}

		@Override
		public void onError(WeiboException arg0) {
			mHandler.sendEmptyMessage(21);
		}

		@Override
		public void onComplete(String arg0) {
			mHandler.sendEmptyMessage(20);
		}
	};

	HttpCallback mCallback = new HttpCallback() {
		public void onResult(Object object) {
			mHandler.sendEmptyMessage(object != null ? 20 : 21);
		}
	};

	/**
	 * Created without a Looper argument, the handler is bound to the thread that builds the
	 * activity, so UI calls run there.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 20:
					showToastCenter("分享成功!");
					try{
					if (loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();
					}catch(Exception ex){
					}
					// Only success closes the screen; after a failure the text stays for another
					// try.
					finish();
					break;
				case 21:
					showToastCenter("分享失败!");
					try{
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
					}catch(Exception ex){
					}
					break;
			}
		}
	};

}
