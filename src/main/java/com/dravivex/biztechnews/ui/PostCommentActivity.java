/*
 * Lets the user write a comment on an article or a news item, checks it, and posts it through the
 * inner task. The two intent factories set id and type, plus weibo_id for news, and onCreate reads
 * these back. post() builds the JSON body from them together with the stored user name and avatar,
 * and PostTask sends that body with type and id. The listener shows a loading dialog while the
 * post runs; on OK it returns the result to the caller and finishes, and on failure the screen
 * stays open for another try.
 */
package com.dravivex.biztechnews.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.Comment;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;
import com.dravivex.util.Utility;

import org.json.JSONObject;

/**
 * 发表评论 (文章或微报). 成功时把新评论放在 extra "comment" 里返回; 服务器没给评论时不带数据返回, 评论页重新加载.
 */
public class PostCommentActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The limit is measured with Utility.charCount rather than String.length, both for the live
	 * counter and for the send check.
	 */
	private static final int MAX_WORDS = 80;
	private EditText etComment;
	private TextView tvWordsCount;
	private Button btnSend;
	private long id;
	/**
	 * 0 means there is no weibo id, which is the article case: createArticleCommentIntent never
	 * sets weibo_id, so getLongExtra falls back to 0 and post() leaves sina_weibo_id out of the
	 * body.
	 */
	private long weiboId;
	private String type;
	private Dialog loadingDialog;
	/**
	 * Kept so that a second tap on send while this task is RUNNING does not start another post.
	 */
	private PostTask mPostTask;

	public static Intent createArticleCommentIntent(Context context, long articleId, String type, Article article) {
		Intent intent = new Intent(context, PostCommentActivity.class);
		intent.putExtra("id", articleId);
		intent.putExtra("type", type);
		intent.putExtra("article", article);
		return intent;
	}

	public static Intent createWeiboCommentIntent(Context context, long newsId, long sinaWeiboId, String type) {
		Intent intent = new Intent(context, PostCommentActivity.class);
		intent.putExtra("id", newsId);
		intent.putExtra("weibo_id", sinaWeiboId);
		intent.putExtra("type", type);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_comment);
		id = getIntent().getLongExtra("id", 0);
		weiboId = getIntent().getLongExtra("weibo_id", 0);
		type = getIntent().getStringExtra("type");
		etComment = (EditText) findViewById(R.id.et_comment);
		tvWordsCount = (TextView) findViewById(R.id.tv_words_count);
		btnSend = (Button) findViewById(R.id.header_btn_second);
		Button btnBack = (Button) findViewById(R.id.header_btn_frist);
		btnSend.setText(getString(R.string.send));
		btnSend.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.header_title)).setText("发表评论");
		findViewById(R.id.ll_synchronous).setVisibility(View.GONE);
		tvWordsCount.setText(MAX_WORDS + "");
		btnSend.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		findViewById(R.id.ib_cancel_words).setOnClickListener(this);
		etComment.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Shows the room left, which goes negative once over the limit: with 85 counted
				// characters it shows -5 in red, and with exactly 80 it shows 0 in the normal
				// colour.
				int number = (int) (MAX_WORDS - Utility.charCount(s.toString()));
				tvWordsCount.setTextColor(getResources().getColor(number < 0 ? R.color.red : R.color.edittext_word));
				tvWordsCount.setText(number + "");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_btn_frist:
				finish();
				break;
			case R.id.ib_cancel_words:
				etComment.setText("");
				break;
			case R.id.header_btn_second:
				String content = etComment.getText().toString();
				// The checks run in order (empty, too long, offline), so the user sees only the
				// first problem, and the offline case reuses the general failure toast.
				if (content.equals("")) {
					showToastCenter("请输入文字！");
				} else if (Utility.charCount(content) > MAX_WORDS) {
					showToastCenter("输入的文字太长!");
				} else if (!Connectivity.isConnected(this)) {
					showToastCenter("发布失败！");
				} else if (mPostTask == null || mPostTask.getStatus() != AsyncTask.Status.RUNNING) {
					post(content);
				}
				break;
		}
	}

	private void post(String content) {
		HttpRequestHelper helper = HttpRequestHelper.getInstance(this);
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			if (weiboId != 0)
				obj.put("sina_weibo_id", weiboId);
			// The content and the user name go through helper.encode before they enter the body,
			// while the avatar is stored as it is.
			obj.put("content", helper.encode(content));
			obj.put("username", helper.encode(Preferences.getSnsUserName()));
			obj.put("avtar", Preferences.getUserAvatar());
		} catch (Exception e) {
			e.printStackTrace();
		}
		TaskParams params = new TaskParams();
		params.put("param_json", obj.toString());
		mPostTask = new PostTask();
		mPostTask.setListener(new TaskAdapter() {
			public void onPreExecute(GenericTask task) {
				// The dialog is created once and reused for later posts from this screen.
				if (loadingDialog == null)
					loadingDialog = Utility.createLoadingDialog(PostCommentActivity.this, "正在发布..");
				loadingDialog.show();
			}

			public void onPostExecute(GenericTask task, TaskResult result) {
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				if (result == TaskResult.OK) {
					showToastCenter("发布成功！");
					Comment c = ((PostTask) task).comment;
					// A successful answer without data still counts as posted: RESULT_OK goes back
					// with no intent, so the caller must treat a missing comment extra as success
					// too.
					if (c == null) {
						setResult(RESULT_OK);
					} else {
						setResult(RESULT_OK, new Intent().putExtra("comment", c));
					}
					finish();
				} else {
					showToastCenter("发布失败！");
				}
			}

			public String getName() {
				return "PostCommentTask";
			}
		});
		mPostTask.execute(params);
	}

	/**
	 * Sends the comment on the background side. type and id come from the activity's fields, and
	 * only the JSON body comes through param_json. comment stays null when the answer carried no
	 * data, and the listener reads it after OK.
	 */
	private class PostTask extends GenericTask {
		Comment comment;

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				String res = HttpRequestHelper.getInstance(PostCommentActivity.this).addComment(type, String.valueOf(id),
						params[0].getString("param_json"));
				Message msg = new Message(new JSONObject(res));
				if (!msg.isResult())
					return TaskResult.FAILED;
				if (msg.getData() != null)
					comment = new Comment(msg.getData());
			} catch (Exception e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
}
