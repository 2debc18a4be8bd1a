/*
 * Lets the user submit a feedback text with an optional contact and sends it to the server off the
 * UI thread. On the UI thread, sendFeedBack checks in order for a running send, empty text, the
 * contact format and connectivity, then starts SendTask; the listener's onPreExecute disables
 * entry and shows a progress dialog. The background step trims the text, enforces a 140-character
 * limit and calls HttpRequestHelper, passing results back through the retMsg and overtop fields.
 * onPostExecute maps the TaskResult either to success, which closes the screen, or to failure,
 * which re-enables entry, and toasts a message.
 */
package com.dravivex.biztechnews.ui;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;
import com.dravivex.util.Utility;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 意见反馈 的界面
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	/** 主标题 */
	private TextView HeaderTitle;
	/** 发送按键 */
	private Button mHeaderSend;

	private EditText mFeedBackEdit;

	private EditText mEmailEdit;

	private ProgressDialog dialog;

	private GenericTask mSendTask;

	/**
	 * Message from the server response, written on the background thread and toasted for OK and
	 * IO_ERROR results. If the request throws before assignment, it keeps its previous value,
	 * which is null on the first send, and the listener falls back to the generic failure text
	 * when it is empty.
	 */
	private String retMsg;
	
	/**
	 * Characters over the 140 limit as counted by Utility.charCount; a positive value makes
	 * SendTask return OVERTOP and is formatted into the toast.
	 */
	private float overtop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		initViews();
		initNightModel();
	}

	private void initViews() {

		HeaderTitle = (TextView) findViewById(R.id.header_title);
		HeaderTitle.setText(R.string.feedback);

		mHeaderSend = (Button) findViewById(R.id.header_btn_second);

		mFeedBackEdit = (EditText) findViewById(R.id.feed_back_et);

		mEmailEdit = (EditText) findViewById(R.id.feed_back_email_et);

		mHeaderSend.setBackgroundResource(R.drawable.selector_btn_ok);
		mHeaderSend.setVisibility(View.VISIBLE);
		mHeaderSend.setText(R.string.send);
		mHeaderSend.setOnClickListener(this);

		findViewById(R.id.header_btn_frist).setVisibility(View.VISIBLE);
		findViewById(R.id.header_btn_frist).setOnClickListener(this);

		LinearLayout llContact = (LinearLayout) findViewById(R.id.feed_back_email_ll);
		llContact.setVisibility(View.VISIBLE);

	}

	private void initNightModel() {
		Resources res = getResources();
		TextView tvFeedbackTip = (TextView) findViewById(R.id.feed_back_et_tip);
		if (Preferences.isNightModel()) {
			findViewById(R.id.feed_back_layout).setBackgroundColor(
					res.getColor(R.color.night_bg));
			tvFeedbackTip.setTextColor(res.getColor(R.color.night_title));
			mFeedBackEdit.setBackgroundColor(res.getColor(R.color.night_edit_bg));
			mEmailEdit.setBackgroundColor(res.getColor(R.color.night_edit_bg));
			mFeedBackEdit.setTextColor(res.getColor(R.color.night_title));
			mEmailEdit.setTextColor(res.getColor(R.color.night_title));
			findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar_night);
			findViewById(R.id.header_btn_frist).setBackgroundResource(R.drawable.selector_btn_back_night);
			findViewById(R.id.header_btn_second).setBackgroundResource(R.drawable.selector_btn_ok_night);
		} else {
			findViewById(R.id.feed_back_layout).setBackgroundResource(
					R.drawable.bg);
			tvFeedbackTip.setTextColor(res.getColor(R.color.black));
			mFeedBackEdit.setBackgroundColor(res.getColor(R.color.white));
			mEmailEdit.setBackgroundColor(res.getColor(R.color.white));
			mFeedBackEdit.setTextColor(res.getColor(R.color.black));
			mEmailEdit.setTextColor(res.getColor(R.color.black));
			findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar);
			findViewById(R.id.header_btn_frist).setBackgroundResource(R.drawable.selector_btn_back);
			findViewById(R.id.header_btn_second).setBackgroundResource(R.drawable.selector_btn_ok);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.header_btn_frist:

			finish();
			break;
		case R.id.header_btn_second:

			sendFeedBack();

			break;
		}

	}

	/**
	 * Disabling the fields keeps the text that SendTask reads from them equal to what the user
	 * submitted.
	 */
	private void onSendBegin() {
		disableEntry();
		dialog = ProgressDialog.show(this, "", getString(R.string.sending),
				true);
		if (null != dialog)
			dialog.setCancelable(true);
	}

	private void onSendSuccess() {
		if (null != dialog) {
			dialog.dismiss();

		}

		enableEntry();
		finish();
		// Hides the soft keyboard left open by the feedback field.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mFeedBackEdit.getWindowToken(), 0);
	}

	private void onSendFailure() {
		dialog.setMessage(getString(R.string.canot_send_msg));
		dialog.dismiss();
		enableEntry();
	}

	private void enableEntry() {
		mFeedBackEdit.setEnabled(true);
		mEmailEdit.setEnabled(true);
		mHeaderSend.setEnabled(true);
	}

	private void disableEntry() {
		mFeedBackEdit.setEnabled(false);
		mEmailEdit.setEnabled(false);
		mHeaderSend.setEnabled(false);
	}

	private void sendFeedBack() {

		// A send already in progress is ignored, so repeated taps cannot start two tasks; the
		// contact is checked only when one was typed.
		if (mSendTask != null
				&& mSendTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;

		} else if (TextUtils.isEmpty(mFeedBackEdit.getText())) {
			showToastCenter(getString(R.string.send_msg_no_content));

		} else if (!TextUtils.isEmpty(mEmailEdit.getText()) && !isContactValid(mEmailEdit.getText().toString())) {
			// A contact, when given, must be a phone number, QQ number or e-mail address.
			showToastCenter(getString(R.string.label_feed_back_contact_hint));

		} else if (Connectivity.isConnected(getApplicationContext())) {
			// 开启发送线程
			mSendTask = new SendTask();
			mSendTask.setListener(mSendTaskListener);
			mSendTask.execute();

		} else {
			showToastCenter(getString(R.string.no_network_label));
		}
	}

	class SendTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {

			String email=mEmailEdit.getText().toString();	
			
			// Newlines are removed and the ends trimmed, so text made only of spaces and line
			// breaks passes the UI check but returns NO_DATA here.
			String  status=mFeedBackEdit.getText().toString().replace("\n", "").trim();
			
			if (status.length()==0) {
				return TaskResult.NO_DATA;
			}
			
			// For example, a count of 150 gives overtop 10, and the task stops with OVERTOP before
			// any request is made.
			overtop = Utility.charCount(status)-140;
			
			if (overtop > 0) {
				return TaskResult.OVERTOP;
			}
			
			// Any exception from the request, not only an I/O one, is reported as IO_ERROR.
			try {
				sendModelFeedBack(email,status);

			} catch (Exception e) {

				return TaskResult.IO_ERROR;
			}

			return TaskResult.OK;

		}
	}

	private TaskListener mSendTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			onSendBegin();
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {

			// Default text for any result not matched below.
			String msg = FeedBackActivity.this
					.getString(R.string.send_failed);

			if (result == TaskResult.OK) {
				// On success the screen closes and the server's own message is toasted.
				onSendSuccess();
				msg = retMsg;
				
			} else if (result == TaskResult.IO_ERROR) {
				onSendFailure();
				msg = retMsg;

			} else if (result == TaskResult.OVERTOP) {
				onSendFailure();
				msg = MessageFormat.format(
						FeedBackActivity.this
								.getString(R.string.overtop_edit_limited),
								overtop);
				
			} else if (result == TaskResult.NO_DATA) {
				onSendFailure();
				msg = MessageFormat.format(
						FeedBackActivity.this
								.getString(R.string.send_msg_no_content),
								overtop);
				
				
			}

			// An empty message, such as a null retMsg, falls back to the generic send_failed text.
			if (TextUtils.isEmpty(msg)) {

				showToastCenter(getString(R.string.send_failed));
			} else {
				showToastCenter(msg);
			}

		}

		@Override
		public String getName() {
			return "SendTask";
		}

	};

	/**
	 * 判断是否为有效的手机号或QQ号或邮箱
	 * 
	 * @param str
	 * @return
	 */
	private boolean isContactValid(String str) {
		// The contact is accepted if it passes any one of the e-mail, phone or QQ-number checks.
		if (TextUtils.isEmpty(str))
			return false;
		if (isEmail(str) || isPhone(str) || isQQ(str))
			return true;
		return false;
	}

	private boolean isEmail(String str) {
		// find() accepts a match anywhere in the string, so extra text around an address still
		// passes.
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		return m.find();
	}

	private boolean isPhone(String str) {
		return Utility.isPhoneNumberValid(str);
	}

	private boolean isQQ(String str) {
		// matches() needs the whole string to be 5 to 10 characters from [1-9]; for example,
		// 123456 passes and 1234 fails.
		Pattern pattern = Pattern.compile("[1-9]{5,10}");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	/**
	 * 提交意见反馈
	 * 
	 * @param email
	 * @param status
	 * @throws Exception 
	 */
	private void sendModelFeedBack(String email, String status) throws Exception {
		// Runs on the task's background thread; exceptions from the request propagate to SendTask,
		// and retMsg is set only when a response object comes back.
		HttpRequestHelper control = HttpRequestHelper.getInstance(this);
		Message msg = control.userFeedBack(email,status);
		retMsg = msg.getMsg();

	}



	@Override
	protected void onDestroy() {
		// Dismisses any progress dialog so it does not outlive the activity's window.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

}
