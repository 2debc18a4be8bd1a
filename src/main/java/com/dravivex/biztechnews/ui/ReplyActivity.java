/*
 * Lets the user write a reply to a dynamic action and post it. onCreate reads the DynamicAction
 * and user name from the launching Intent, then binds views, applies the day or night palette,
 * attaches listeners and fills the title and counter, in that order because the later steps use
 * the view fields findViews sets. A send click validates the text, composes the reply and hands it
 * to doAction, which starts a DoActionTask. That task's listener dismisses the loading dialog,
 * shows the returned message and closes the screen.
 */
package com.dravivex.biztechnews.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.DynamicAction;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.biztechnews.task.DoActionTask;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;
import com.dravivex.util.Utility;

/**
 * 回复
 */
public class ReplyActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvWordsCount;
	private ImageButton ibWordsCancel;
	/**
	 * Limit checked against Utility.charCount both in the live counter and when sending; a count
	 * of exactly 80 is still accepted.
	 */
	private int maxWords = 80;
	private EditText etComment;
	private View btnBack;
	private Button btnSend;
	private TextView tvTitle;
	/**
	 * Read from the "dynamic_action" extra; supplies the target URL and an optional body that is
	 * placed ahead of the typed text when sending.
	 */
	private DynamicAction dynamicAction;
	private Context context;
	private Dialog loadingDialog;
	private Dialog confirmDialog;
	/**
	 * Holds the last started task so doAction can refuse to start another while it is still
	 * running.
	 */
	private DoActionTask doActionTask;
	private String userName;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_comment);
		// context must be assigned before findViews, which uses it to build the loading dialog.
		context = this;
		dynamicAction = (DynamicAction) this.getIntent().getSerializableExtra(
				"dynamic_action");
		userName = getIntent().getStringExtra("user_name");
		findViews();
		initNightModel();
		setListener();
		setValues();
	}

	/**
	 * Colours the title bar, page, editor and back/send buttons from Preferences.isNightModel; it
	 * reads the view fields, so it has to run after findViews.
	 */
	private void initNightModel() {
		Resources res = getResources();
		if (Preferences.isNightModel()) {
			findViewById(R.id.title_bar).setBackgroundResource(
					R.drawable.ic_topbar_night);
			findViewById(R.id.edit_comment_layout).setBackgroundColor(
					res.getColor(R.color.night_bg));
			etComment.setBackgroundColor(res.getColor(R.color.night_edit_bg));
			etComment.setTextColor(res.getColor(R.color.night_title));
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
			btnSend.setBackgroundResource(R.drawable.selector_btn_ok);
			btnSend.setTextColor(getResources().getColor(R.color.white));
			btnBack.setBackgroundResource(R.drawable.selector_btn_back);
		}

	}

	private void setValues() {
		// The counter starts at the full allowance of maxWords and counts down as text is typed.
		tvWordsCount.setText(maxWords + "");
		tvTitle.setText("回复:" + userName);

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
				// Remaining allowance is maxWords minus Utility.charCount of the text. For example,
				// with maxWords = 80 and a count of 85, the counter shows -5 in red. Typing past the
				// limit is allowed; only sending is blocked.
				int number = (int) (maxWords - Utility.charCount(s.toString()));

				if (number < 0) {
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
	}

	private void findViews() {
		if(loadingDialog == null){
			loadingDialog = Utility.createLoadingDialog(context, "发布中...");
		}
		etComment = (EditText) findViewById(R.id.et_comment);
		tvWordsCount = (TextView) findViewById(R.id.tv_words_count);
		ibWordsCancel = (ImageButton) findViewById(R.id.ib_cancel_words);
		btnBack = findViewById(R.id.header_btn_frist);
		btnSend = (Button) findViewById(R.id.header_btn_second);
		btnSend.setText(getString(R.string.send));
		btnBack.setVisibility(View.VISIBLE);
		btnSend.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.header_title);
		findViewById(R.id.ll_synchronous).setVisibility(View.GONE);// 隐藏分享到我的微博

	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_btn_frist :
				finish();
				break;
			case R.id.header_btn_second :// 发布评论

				String content = etComment.getText().toString();

				// Checks run in the order empty, too long, offline; each failing check shows a
				// centered toast and returns without sending.
				if (content.equals("")) {
					showToastCenter("请输入文字！");
					return;
				}

				if (Utility.charCount(content) > maxWords) {
					showToastCenter("输入的文字太长!");
					return;
				}

				if (!Connectivity.isConnected(context)) {
					showToastCenter(getString(R.string.no_network_label));
					return;
				}
				// The body is included only when it is non-empty and not the literal text "null".
				// For example, user "u1", body "B" and content "ok" give "回复  @u1:Bok"; with no
				// body the result is "回复  @u1:ok".
				if (!(TextUtils.isEmpty(dynamicAction.getBody()))
						&& !("null".equals(dynamicAction.getBody()))) {
					doAction(dynamicAction.getUrl(), "回复  @" + userName + ":"
							+ dynamicAction.getBody() + content);
				} else {
					doAction(dynamicAction.getUrl(), "回复  @" + userName + ":"
							+ content);
				}

				break;
			case R.id.ib_cancel_words :
				if (!etComment.getText().toString().equals("")) {
					// Only built when the editor has text; its confirm listener empties the editor
					// and dismisses the dialog, and the clearing fires afterTextChanged, which
					// recomputes the counter.
					confirmDialog = Utility.createConfirmDialog(context,
							"确认清除文字?", new View.OnClickListener() {
								public void onClick(View paramView) {
									etComment.setText("");
									confirmDialog.dismiss();
								}
							});
				}
				break;
			default :
				break;
		}
	}

	private void doAction(String url, String content) {
		// A tap while the previous task is RUNNING is ignored; a finished or never-started task
		// lets a new one begin.
		if (doActionTask != null
				&& doActionTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}

		if (loadingDialog != null) {
			loadingDialog.show();
		}

		// The task receives action_type "reply", the action URL and the fully composed reply text.
		TaskParams params = new TaskParams();
		params.put("action_type", "reply");
		params.put("url", url);
		params.put("content", content);

		doActionTask = new DoActionTask(context);
		doActionTask.setListener(mDoActionTaskListener);
		doActionTask.execute(params);

	}

	private TaskListener mDoActionTaskListener = new TaskAdapter() {

		// Runs for any result: it reads the task's Message, dismisses the loading dialog, toasts
		// that text and finishes, so the screen closes without checking the TaskResult.
		public void onPostExecute(GenericTask task, TaskResult result) {
			DoActionTask dat = (DoActionTask) task;
			Message msg = dat.getMessage();
			loadingDialog.dismiss();
			showToastCenter(msg.getMsg());

			finish();
		}

		public String getName() {
			return "DoActionTask";
		}
	};

}
