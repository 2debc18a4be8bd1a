/*
 * Lets the user write a reply to a comment and submit it through ReplyCommentTask. The two static
 * factories build identical Intents whose extras onCreate reads back into itemId, commentId,
 * userName and replyType; the views are then bound, themed, wired and filled in that order. A send
 * click validates the text, calls addReplyComment to build a JSON payload and start the task, and
 * disables the send button for one second through the Handler. The task listener shows a loading
 * dialog while running and closes the screen only when the task reports the reply as added.
 */
package com.dravivex.biztechnews.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.task.ReplyCommentTask;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;
import com.dravivex.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复评论
 */
public class ReplyCommentActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvWordsCount;
	private ImageButton ibWordsCancel;
	private int maxWords = 80;
	private String userName = "";
	private EditText etComment;
	private Button btnBack, btnSend;
	private TextView tvTitle, tvShareTip;
	private Context context;
	/**
	 * Read from "reply_id"; sent both as "id" inside param_json and as the task's comment_id
	 * parameter.
	 */
	private long itemId;
	/**
	 * Read from "comment_id"; a missing extra leaves it at 0.
	 */
	private long commentId = 0;
	private String replyType;
	private LinearLayout llSynchronous;
	private Dialog loadingDialog;
	private Dialog confirmDialog;
	private ImageView ivSelectReply2Share;
	/**
	 * Toggled by the share icon and mirrored in its drawable; starts true, so the icon opens in
	 * the selected state.
	 */
	private boolean reply2Share = true;
	private ReplyCommentTask mReplyCommentTask;
	/**
	 * Text captured on the last send click; addReplyComment reads this field rather than the
	 * editor, so any later call to it reuses the same text.
	 */
	private String commentContent = "";
	/**
	 * 
	 * 文章评论回复
	 */
	public static Intent createArticleCommentReplyIntent(Context context,
			long id, long commentId, String userName, String type) {
		// Both factories write the same four extras under the keys onCreate reads back, so they
		// differ only in name.
		Intent intent = new Intent(context, ReplyCommentActivity.class);
		intent.putExtra("reply_id", id);
		intent.putExtra("comment_id", commentId);
		intent.putExtra("type", type);
		intent.putExtra("user_name", userName);

		return intent;
	}

	/**
	 * 
	 * 微博评论回复
	 */
	public static Intent createWeiboCommentReplyIntent(Context context,
			long id, long commentId, String userName, String type) {
		Intent intent = new Intent(context, ReplyCommentActivity.class);
		intent.putExtra("reply_id", id);
		intent.putExtra("comment_id", commentId);
		intent.putExtra("type", type);
		intent.putExtra("user_name", userName);
		return intent;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_comment);
		context = this;
		itemId = getIntent().getLongExtra("reply_id", 0);
		commentId = getIntent().getLongExtra("comment_id", 0);
		userName = getIntent().getStringExtra("user_name");
		replyType = getIntent().getStringExtra("type");
		findViews();
		initNightModel();
		setListener();
		setValues();
	}

	private void initNightModel() {
		Resources res = getResources();
		if (Preferences.isNightModel()) {
			findViewById(R.id.title_bar).setBackgroundResource(
					R.drawable.ic_topbar_night);
			findViewById(R.id.edit_comment_layout).setBackgroundColor(
					res.getColor(R.color.night_bg));
			etComment.setBackgroundColor(res.getColor(R.color.night_edit_bg));
			etComment.setTextColor(res.getColor(R.color.night_title));
			tvShareTip.setTextColor(res.getColor(R.color.night_title));
			btnSend.setBackgroundResource(R.drawable.selector_btn_ok_night);
			btnSend.setTextColor(getResources().getColor(R.color.white));
			btnSend.setTextSize(15);
			btnBack.setBackgroundResource(R.drawable.selector_btn_back_night);
		} else {
			findViewById(R.id.title_bar).setBackgroundResource(
					R.drawable.ic_topbar);
			findViewById(R.id.edit_comment_layout).setBackgroundResource(
					R.drawable.bg);
			etComment.setBackgroundColor(res.getColor(R.color.white));
			etComment.setTextColor(res.getColor(R.color.black));
			tvShareTip.setTextColor(res.getColor(R.color.black));
			btnSend.setBackgroundResource(R.drawable.selector_btn_ok);
			btnSend.setTextColor(getResources().getColor(R.color.white));
			btnBack.setBackgroundResource(R.drawable.selector_btn_back);
		}

		// The share icon mirrors reply2Share, which starts as true. Each state has a day and a
		// night drawable, and the click handler below uses the same pairing.
		if (reply2Share) {
			if (Preferences.isNightModel())
				ivSelectReply2Share.setImageDrawable(getResources()
						.getDrawable(R.drawable.selected_night));
			else
				ivSelectReply2Share.setImageDrawable(getResources()
						.getDrawable(R.drawable.selected));
		} else {
			if (Preferences.isNightModel())
				ivSelectReply2Share.setImageDrawable(getResources()
						.getDrawable(R.drawable.select_bg_night));
			else
				ivSelectReply2Share.setImageDrawable(getResources()
						.getDrawable(R.drawable.select_bg));
		}

	}

	private void setValues() {
		tvWordsCount.setText(maxWords + "");
		// The stored name is decoded for display and cut to its first six characters; a
		// nine-character name shows only its first six after "回复:".
		String name = HttpRequestHelper.getInstance(context).decode(userName);
		if (name.length() > 6)
			name = name.substring(0, 6);
		tvTitle.setText("回复:" + name);
		llSynchronous.setVisibility(View.GONE);

	}

	private void setListener() {
		etComment.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {// 计算剩余可输入字数
				// Same countdown as the other reply screen: red once the count goes past maxWords,
				// the normal word colour otherwise.
				int number = (int) (maxWords - Utility.charCount(s.toString()));
				if(number < 0){
					tvWordsCount.setTextColor(getResources().getColor(
							R.color.red));
				} else {
					tvWordsCount.setTextColor(getResources().getColor(
							R.color.edittext_word));
				}
				tvWordsCount.setText(number + "");
			}
		});
		ibWordsCancel.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		ivSelectReply2Share.setOnClickListener(this);
	}

	private void findViews() {
		etComment = (EditText) findViewById(R.id.et_comment);
		tvWordsCount = (TextView) findViewById(R.id.tv_words_count);
		ibWordsCancel = (ImageButton) findViewById(R.id.ib_cancel_words);
		btnBack = (Button) findViewById(R.id.header_btn_frist);
		btnSend = (Button) findViewById(R.id.header_btn_second);
		btnSend.setText(getString(R.string.send));
		btnBack.setVisibility(View.VISIBLE);
		btnSend.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.header_title);
		tvShareTip = (TextView) findViewById(R.id.tv_share_tip);
		llSynchronous = (LinearLayout) findViewById(R.id.ll_synchronous);
		ivSelectReply2Share = (ImageView) findViewById(R.id.iv_select_reply2share);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_btn_frist :
				finish();
				break;
			case R.id.header_btn_second :// 发布评论

				commentContent = etComment.getText().toString();

				if (commentContent.equals("")) {
					showToastCenter("请输入文字！");
					return;
				}

				// A charCount above 80 is rejected and exactly 80 passes. Going offline shows the
				// generic failure toast rather than a network message.
				if (Utility.charCount(commentContent) > maxWords) {
					showToastCenter("输入的文字太长!");
					return;
				}

				if (!Connectivity.isConnected(context)) {
					showToastCenter("发布失败！");
					return;
				}

				addReplyComment();
				// Disabled right after starting the task and re-enabled by handler message 1000
				// one second later, which blocks rapid repeat taps; this happens even when
				// addReplyComment returned early because a task was still running.
				btnSend.setEnabled(false);
				handler.sendEmptyMessageDelayed(1000, 1000);

				break;
			case R.id.ib_cancel_words :
				if (!etComment.getText().toString().equals("")) {
					confirmDialog = Utility.createConfirmDialog(context,
							"确认清除文字?", new View.OnClickListener() {
								public void onClick(View paramView) {
									etComment.setText("");
									confirmDialog.dismiss();
								}
							});
				}
				break;
			case R.id.iv_select_reply2share :
				// Flips reply2Share and swaps to the matching drawable: select_bg or
				// select_bg_night when turning off, selected or selected_night when turning on.
				if (reply2Share) {
					if (Preferences.isNightModel())
						ivSelectReply2Share
								.setImageResource(R.drawable.select_bg_night);
					else
						ivSelectReply2Share.setImageResource(R.drawable.select_bg);
					reply2Share = false;
				} else {
					if (Preferences.isNightModel())
						ivSelectReply2Share
								.setImageResource(R.drawable.selected_night);
					else
						ivSelectReply2Share.setImageResource(R.drawable.selected);

					reply2Share = true;
				}
				break;
		}
	}

	private void addReplyComment() {
		// Same guard as ReplyActivity: while the previous task is RUNNING this call does nothing.
		if (mReplyCommentTask != null
				&& mReplyCommentTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		// If a put throws, the exception is only printed and the object is sent with whichever
		// fields were added before it.
		JSONObject obj = new JSONObject();
		HttpRequestHelper helper = HttpRequestHelper.getInstance(context);
		try {
			// The decoded target name is prefixed to the typed text and the whole string is then
			// encoded; name "u1" and text "ok" give "回复  @u1:ok" before encoding. The sender name
			// is encoded as well, while the avatar value is sent as stored.
			String content = "回复  @" + helper.decode(userName) + ":"
					+ commentContent;
			obj.put("id", itemId);
			obj.put("commentid", commentId);
			obj.put("content", helper.encode(content));
			obj.put("username", helper.encode(Preferences.getSnsUserName()));
			obj.put("avtar", Preferences.getUserAvatar());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TaskParams params = new TaskParams();
		params.put("type", replyType);
		params.put("param_json", obj.toString());
		// The task's "comment_id" parameter carries itemId. commentId is sent only inside
		// param_json as "commentid".
		params.put("comment_id", itemId);

		mReplyCommentTask = new ReplyCommentTask(context);
		mReplyCommentTask.setListener(mReplyCommentTaskListener);
		mReplyCommentTask.execute(params);

	}

	private TaskListener mReplyCommentTaskListener = new TaskAdapter() {

		public void onPreExecute(GenericTask task) {
			// Created lazily on the first run and reused for later sends.
			if (loadingDialog == null) {
				loadingDialog = Utility.createLoadingDialog(context, "正在发布..");

			}
			loadingDialog.show();
		}

		public void onPostExecute(GenericTask task, TaskResult result) {
			// Dismissal checks isShowing and is wrapped in try/catch so an exception while
			// dismissing does not skip the result toast.
			try {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
			}

			// Success needs both an OK result and isAdd() on the task; only then does the screen
			// finish, otherwise the text stays in the editor for another try.
			if (TaskResult.OK == result) {
				ReplyCommentTask rt = (ReplyCommentTask) task;
				if (rt != null && rt.isAdd()) {
					showToastCenter("发布成功！");
					finish();
				} else
					showToastCenter("发布失败！");
			} else {
				showToastCenter("发布失败！");
			}
		}

		public String getName() {
			return "ReplyCommentTask";
		}
	};
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 calls addReplyComment again and dismisses the loading dialog; 1 shows the
			// failure toast and dismisses it; 1000 is the delayed message from onClick that
			// re-enables send.
			switch (msg.what) {
				case 0 :
					addReplyComment();
					try {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					} catch (Exception e) {
					}
					break;
				case 1 :
					showToastCenter("发布失败!");
					try {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					} catch (Exception e) {
					}
					break;
				case 1000 :
					btnSend.setEnabled(true);
					break;
			}
		}
	};
}
