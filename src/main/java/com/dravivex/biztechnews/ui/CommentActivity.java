/*
 * Shows the comment list for one item, whose kind comes from the commenttype extra, pages it in
 * from the server, and lets the user reply to other people's comments or delete their own.
 * onCreate reads the item ids, builds the popup and list, and starts a first-page load.
 * doRetrieveComment runs a CommentTask whose listener either replaces or extends commentList and
 * the adapter, then stores the page, total pages, search id and since-time that the next scroll
 * load sends. Tapping a row opens a one-button popup that deletes the comment or opens the reply
 * screen. Comments returned from the post and reply screens are appended, or the list is reloaded
 * when no data comes back.
 */
package com.dravivex.biztechnews.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.TaskResultHandler;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.adapter.CommentListAdapter;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.Comment;
import com.dravivex.biztechnews.task.CommentTask;
import com.dravivex.biztechnews.task.DelCommentTask;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Utility;

import java.util.ArrayList;

public class CommentActivity extends BaseActivity {
	private Context context;
	private ListView commentListView;
	/**
	 * Page of the last successful load. It is overwritten from the task result, so the server's
	 * page number wins over the local increment.
	 */
	private int currentPage;
	private int totalPage;
	/**
	 * Search id from the last response, sent back as "sid" on later pages. It stays 0 until the
	 * first result arrives.
	 */
	private int searchId;
	/**
	 * Raw, undecoded user name of the last tapped comment, handed to the reply screen.
	 */
	private String currentUserName = "";
	/**
	 * Since-time from the last response, sent as "st" on scroll loads. Refreshes send an empty
	 * string.
	 */
	private String sincetime = "";
	private Button btnBack;
	private Button btnEditComment;
	private PopupWindow popMenu;
	private ImageView ivNoComment;

	private String currentType = "";
	private long currentId = 0;
	/**
	 * Id of the user's own tapped comment. It is set on tap and used by the popup's delete path.
	 */
	private long delCommentId = 0;
	private long replyCommentId = 0;
	private long weiboId; // weibo回复微博时要
	private TextView btnReply;
	private Dialog loadingDialog;
	private LayoutInflater mInflater;
	private View popView;
	private View footer;
	private CommentListAdapter commentAdapter;
	/**
	 * Mirror of the adapter's rows, indexed by list position in the item click listener. It stays
	 * null until the first successful load.
	 */
	private ArrayList<Comment> commentList;
	private CommentTask mCommentTask;
	private DelCommentTask mDelCommentTask;
	/**
	 * One code serves both the post and reply screens, so onActivityResult treats their results
	 * alike.
	 */
	private int requestCode = 100;
	/**
	 * True while the pending load should replace the list rather than append. It is cleared after
	 * a successful refresh.
	 */
	private boolean isRefresh = true;
	/**
	 * Limits the "no more" toast to once per refreshed list.
	 */
	private boolean isTiped = false;
	private boolean canLoadMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		context = this;

		currentType = getIntent().getStringExtra("commenttype");
		currentId = getIntent().getLongExtra("id", 0);
		weiboId = getIntent().getLongExtra("weiboid", 0);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated once and reused; later steps hide, show, style or remove this
		// same view.
		if (footer == null)
			footer = mInflater.inflate(R.layout.listview_footer_loading,
					null);
		ivNoComment = (ImageView) findViewById(R.id.iv_no_comment);
		btnEditComment = (Button) findViewById(R.id.btn_et_comment);

		TextView header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText("全部评论");
		btnBack = (Button) findViewById(R.id.header_btn_frist);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Order matters here. initReplyButton creates popMenu and btnReply, which the list
		// listeners use. initCommentList creates commentListView, which initNightModel styles.
		initReplyButton();
		initCommentList();
		initNightModel();

		btnEditComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When checkToken fails, the account screen opens instead of the post screen.
				if (checkToken()) {
					if (currentType.equals("article")) {
						Article article = (Article) getIntent()
								.getSerializableExtra("article");
						Intent intent = PostCommentActivity
								.createArticleCommentIntent(context,
										currentId, currentType, article);
						startActivityForResult(intent, requestCode);
					} else {
						Intent intent = PostCommentActivity
								.createWeiboCommentIntent(context, currentId,
										weiboId, currentType);
						startActivityForResult(intent, requestCode);
					}
				} else {
					startActivity(new Intent(context, NewAccountActivity.class));
				}
			}
		});
		if (loadingDialog == null) {
			loadingDialog = Utility.createLoadingDialog(context,
					getString(R.string.loading));
		}
		loadingDialog.show();
		this.isRefresh = true;
		// searchId is still 0 here, so the first request asks for page 1 with sid 0 and an empty
		// since-time.
		doRetrieveComment(1, searchId, currentId, "");
	}

	private void initCommentList() {
		commentListView = (ListView) findViewById(R.id.lv_comment);
		// The footer stays hidden until a scroll load starts. The list stays invisible until the
		// first result picks between it and the empty-state image.
		footer.setVisibility(View.GONE);
		commentListView.addFooterView(footer);
		commentListView.setVisibility(View.INVISIBLE);

		commentAdapter = new CommentListAdapter(context);

		commentListView.setAdapter(commentAdapter);
		commentListView.setOnItemClickListener(commentOnItemClickListener);
		commentListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
				// Returning false lets the list still scroll and handle clicks after the popup is
				// dismissed.
				if (popMenu.isShowing())
					popMenu.dismiss();
				return false;
			}
		});
		commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the last row in view. getCount includes the
				// footer, so with 10 comments plus footer the count is 11 and position 10 must be
				// visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					if (canLoadMore) {
						currentPage++;
						doRetrieveComment(currentPage, searchId, currentId,
								sincetime);
					} else if (!isTiped) {
						showToastCenter("没有更多评论");
						isTiped = true;
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}

		});
	}

	private void initReplyButton() {
		View layout = mInflater.inflate(R.layout.comment_pop_menu, null);
		popMenu = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popView = popMenu.getContentView();
		popView.getMeasuredHeight();
		popMenu.setOutsideTouchable(true);
		btnReply = (TextView) layout.findViewById(R.id.btn_popmenu);
		btnReply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				popMenu.dismiss();
				// The label set in the item click listener decides between the delete and reply
				// paths.
				if (btnReply.getText().equals("删除")) {
					delComment(delCommentId);
					// The first comment with the matching id is removed from both the mirror list
					// and the adapter. The method then returns at once, so iteration never
					// continues over the changed list.
					for (Comment c : commentList) {
						if (c.getId() == delCommentId) {
							commentList.remove(c);
							commentAdapter.removeComment(c);
							return;
						}
					}
				} else {
					if (checkToken()) {
						// Article replies are tagged "article"; every other kind is sent to the
						// reply screen as "news".
						if (currentType.equals("article")) {
							Intent intent = ReplyCommentActivity
									.createArticleCommentReplyIntent(context,
											currentId, replyCommentId,
											currentUserName, "article");
							startActivityForResult(intent, requestCode);
						} else {
							Intent intent = ReplyCommentActivity
									.createWeiboCommentReplyIntent(context,
											currentId, replyCommentId,
											currentUserName, "news");
							startActivityForResult(intent, requestCode);
						}
					} else {
						startActivity(new Intent(context,
								NewAccountActivity.class));
					}
				}

			}
		});

	}

	private void initNightModel() {
		Resources res = getResources();
		// Both branches style the same set of views, so a view added to one branch needs its
		// counterpart in the other.
		if (Preferences.isNightModel()) {
			findViewById(R.id.title_bar).setBackgroundResource(
					R.drawable.ic_topbar_night);
			findViewById(R.id.header_btn_frist).setBackgroundResource(
					R.drawable.selector_btn_back_night);
			findViewById(R.id.comment_layout).setBackgroundColor(
					res.getColor(R.color.night_bg));
			commentListView.setBackgroundColor(getResources().getColor(
					R.color.night_bg));
			commentListView.setDivider(getResources().getDrawable(
					R.drawable.divider_line_night));
			commentListView.setSelector(getResources().getDrawable(
					R.color.selector_list_item_night));
			btnEditComment
					.setBackgroundResource(R.drawable.comment_textview_night);
			((TextView) footer.findViewById(R.id.tvLoading)).setTextColor(context.getResources().getColor(R.color.night_title));
		} else {
			findViewById(R.id.title_bar).setBackgroundResource(
					R.drawable.ic_topbar);
			findViewById(R.id.header_btn_frist).setBackgroundResource(
					R.drawable.selector_btn_back);
			findViewById(R.id.comment_layout).setBackgroundResource(
					R.drawable.bg);
			commentListView.setBackgroundColor(getResources().getColor(
					R.color.white));
			commentListView.setDivider(getResources().getDrawable(
					R.drawable.divider_line));
			commentListView.setSelector(getResources().getDrawable(
					R.color.selector_list_item));
			btnEditComment.setBackgroundResource(R.drawable.comment_textview);
			((TextView) footer.findViewById(R.id.tvLoading)).setTextColor(context.getResources().getColor(R.color.black));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no result data, paging state is reset and page 1 is reloaded from scratch.
		if (data == null) {
			currentPage = 1;
			searchId = 0;
			isRefresh = true;
			doRetrieveComment(currentPage, searchId, currentId, "");
		} else {
			// Otherwise the comment returned by the child screen is appended to the adapter and
			// the mirror list, keeping their indexes aligned.
			if (requestCode == this.requestCode) {
				Comment c = (Comment) data.getSerializableExtra("comment");
				commentAdapter.addOneComment(c);
				commentList.add(c);
			}
		}
	}

	private AdapterView.OnItemClickListener commentOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The loading footer is no comment.
			if (view == footer)
				return;
			// Subtracting header views maps the list position onto commentList, which relies on
			// the mirror list matching the adapter row for row.
			Comment comment = commentList.get(position
					- commentListView.getHeaderViewsCount());
			currentUserName = comment.getUserName();
			// The name is decoded only for the comparison with the stored SNS user name;
			// currentUserName keeps the raw form.
			String userName = HttpRequestHelper.getInstance(context).decode(
					comment.getUserName());
			if (userName.equals(Preferences.getSnsUserName())) {
				btnReply.setText("删除");
				delCommentId = comment.getId();
			} else {
				replyCommentId = comment.getId();
				btnReply.setText("回复");
			}
			// Until the popup has been measured, use the saved offset (or a default)
			if (popView.getMeasuredHeight() == 0) {
				// Saved offsets from an earlier measured popup are reused. When none are saved (x
				// is 0), offsets are taken from the row size: a 480×100 row gives x = 240 - 78 =
				// 162 and y = 50 + 43 = 93.
				int x = WeibaoApplication.mDefaultPref.getInt("x", 0);
				int y = WeibaoApplication.mDefaultPref.getInt("y", 0);
				if (x == 0) {
					x = view.getMeasuredWidth() / 2 - 78;
					y = view.getMeasuredHeight() / 2 + 43;
				}
				// A negative y moves the popup up from below the row so that it covers the row.
				popMenu.showAsDropDown(view, x, -y);
			} else {
				// This centres the popup on the row. With a 480×100 row and a 200×60 popup, x =
				// 140 and y = 80, which puts the popup's top 30 above the row's middle.
				int x = view.getMeasuredWidth() / 2
						- popView.getMeasuredWidth() / 2;
				int y = view.getMeasuredHeight() / 2
						+ popView.getMeasuredHeight() / 2;
				// The offsets are saved so that later taps made before measurement can reuse them.
				WeibaoApplication.mDefaultPref.edit().putInt("x", x).commit();
				WeibaoApplication.mDefaultPref.edit().putInt("y", y).commit();
				popMenu.showAsDropDown(view, x, -y);
			}

		}
	};

	private TaskListener mDelCommentTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			DelCommentTask dct = (DelCommentTask) task;
			// If the server reports no deletion, the failure is told and the list is loaded again,
			// so the row removed at the tap comes back.
			if (!dct.isDel()) {
				showToastCenter("删除失败");
				isRefresh = true;
				// This reload uses page 1 and sid 0, discarding current paging state.
				doRetrieveComment(1, 0, currentId, "");
			} else {
				showToastCenter("删除成功");
			}
		}

		@Override
		public String getName() {
			return "DelCommentTask";
		}

	};

	private void delComment(long id) {
		delCommentId = id;
		// Each delete runs its own task; AsyncTask runs them one after another.
		TaskParams params = new TaskParams();
		params.put("id", String.valueOf(id));
		params.put("type", currentType);
		mDelCommentTask = new DelCommentTask(context);
		mDelCommentTask.setListener(mDelCommentTaskListener);
		mDelCommentTask.execute(params);
	}

	private TaskListener mCommentTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Any exception while dismissing the dialog is ignored, so result handling still runs.
			try {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (Exception ex) {
			}
			TaskResultHandler.handerMessage(context,result);
			// A failed refresh shows the error view. A failed append only hides the footer below.
			if (isRefresh && result == TaskResult.FAILED) {
				setErrorView();
			} else {
				if (result == TaskResult.OK) {
					CommentTask ct = (CommentTask) task;
					// Only an empty first page shows the no-comment image. A null list goes to the
					// else branch and shows the list.
					if (isRefresh && ct.getComments() != null
							&& ct.getComments().size() == 0) {

						ivNoComment.setVisibility(View.VISIBLE);
						commentListView.setVisibility(View.GONE);
					} else {
						ivNoComment.setVisibility(View.GONE);
						commentListView.setVisibility(View.VISIBLE);
					}
					currentPage = ct.getPage();
					totalPage = ct.getTotalpage();
					searchId = ct.getSearchid();
					sincetime = ct.getSincetime();
					// On the last page (for example page 3 of 3) further scroll loads stop and the
					// footer is detached from the list.
					if (currentPage >= totalPage) {
						canLoadMore = false;
						commentListView.removeFooterView(footer);
					} else {
						canLoadMore = true;
					}
					if (isRefresh) {
						// commentList gets its own ArrayList, separate from the list object handed
						// to the adapter.
						commentList = new ArrayList<Comment>(ct.getComments());
						commentAdapter.refresh(ct.getComments());
						isRefresh = false;
						isTiped = false;

					} else {
						// The new page is appended to both lists in the same order, so row
						// positions still match.
						commentList.addAll(ct.getComments());
						commentAdapter.add(ct.getComments());
					}
				}
				footer.setVisibility(View.GONE);
			}
		}

		@Override
		public String getName() {
			return "CommentTask";
		}
	};

	private void doRetrieveComment(int page, int searchId, long id,
			String sincetime) {
		// Only one load runs at a time. A call made while a task is running is dropped entirely,
		// including its refresh request.
		if (mCommentTask != null
				&& mCommentTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		} else {
			// The loading footer shows only for appends; refreshes rely on the loading dialog or
			// the existing view.
			if (!isRefresh)
				footer.setVisibility(View.VISIBLE);
			TaskParams params = new TaskParams();
			params.put("p", String.valueOf(page));
			params.put("sid", String.valueOf(searchId));
			params.put("type", currentType);
			params.put("st", sincetime);
			// Only "news" sends the id as newsid; every other type, including a null type, sends
			// artid.
			if ("news".equals(currentType)) {
				params.put("newsid", String.valueOf(id));
			} else {
				params.put("artid", String.valueOf(id));
			}
			mCommentTask = new CommentTask(context);
			mCommentTask.setListener(mCommentTaskListener);
			mCommentTask.execute(params);
		}
	}

	
	/**
	 * Swaps the list for the error view and wires the retry button to reload page 1 with the
	 * loading dialog.
	 */
	public void setErrorView() {

		final View showView = commentListView;
		final View errorView = CommentActivity.this
				.findViewById(R.id.error_view);
		errorView.setVisibility(View.VISIBLE);
		showView.setVisibility(View.GONE);
		Button btn = (Button) this.findViewById(R.id.btn_refresh);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingDialog.show();
				errorView.setVisibility(View.GONE);
				showView.setVisibility(View.VISIBLE);
				doRetrieveComment(1, searchId, currentId, "");
				// isRefresh is set after the call, but onPostExecute runs later on the main
				// thread, so the result is still handled as a refresh.
				isRefresh = true;
			}
		});
	}
}
