/*
 * Shows the user's messages in two tabs, comments and replies, each with its own pull-to-refresh
 * list and adapter, loaded page by page through MyMessageTask. One set of paging fields (page,
 * searchId, sincetime) serves the shown tab, while the other* fields hold the hidden tab's values.
 * A tab change cancels the running task, swaps these two sets and moves the single loading footer.
 * getMessages starts a fetch for currentType, and the listener either replaces (isRefresh true) or
 * appends to (false) that type's adapter, then stores the paging values the task returned. A
 * failed first load shows an error view whose button fetches page one again.
 */
package com.dravivex.biztechnews.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.TaskResultHandler;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.adapter.MyMessageListAdapter;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.task.MyMessageTask;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Utility;
import com.dravivex.widget.pulltorefresh.PullToRefreshListView;

/** 
* @description 我的消息界面
*/
public class MyMessageActivity extends BaseActivity {
	/**
	 * The latest started fetch; getMessages checks its status, and a tab change cancels it.
	 */
	private MyMessageTask myMessageTask;
	private LayoutInflater mInflater;
	private PullToRefreshListView listViewComment;
	private PullToRefreshListView listViewReply;
	private MyMessageListAdapter commentAdapter;
	private MyMessageListAdapter replyAdapter;
	private Dialog loadingDialog;
	private Activity context;
	/**
	 * One loading footer shared by both lists; it is visible only while a load-more runs.
	 */
	private View footer;
	/**
	 * Shown together with a list; hidden while loading or when there are no messages.
	 */
	private View timeLineView;
	private ImageView ivNoComment;
	/**
	 * Paging value for the shown tab; the listener overwrites it after each successful fetch, and
	 * load-more sends it back with page+1.
	 */
	private String sincetime ="";
	// The other tab's paging state, swapped in when that tab is shown.
	private int otherPage = 1, otherSearchId = 0;
	private String otherSincetime = "";
	private String currentType = "";//评论类型：comment、reply
	private int page = 1;
	private int totalPage = 0;
	private int searchId = 0;
	/**
	 * True means the next result replaces the adapter's contents and a failure shows the error
	 * view; false means the result is appended and the footer is shown.
	 */
	private boolean isRefresh = true;
	private String typeComment = "comment";
	private String typeReply = "reply";
    private RadioGroup rgMessage;
	private RadioButton rbComment;
    private RadioButton rbReply;
    /**
     * Set when a result for request code 0 comes back; only the comment tab reads it, to reload
     * even when it already has items.
     */
    private boolean needRefresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message);
		//设置是否夜间模式
		if (Preferences.isNightModel()) {
			findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar_night);
			findViewById(R.id.header_btn_frist).setBackgroundResource(R.drawable.selector_btn_back_night);
			findViewById(R.id.collection_layout).setBackgroundResource(R.drawable.night_bg);
	        findViewById(R.id.rg_message).setBackgroundResource(R.drawable.my_message_bar_night);
		}else {
			findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar);
			findViewById(R.id.header_btn_frist).setBackgroundResource(R.drawable.selector_btn_back);
			findViewById(R.id.collection_layout).setBackgroundResource(R.drawable.bg);
			findViewById(R.id.rg_message).setBackgroundResource(R.drawable.my_message_bar);
		}
		context = this;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initViews();
		// 有新回复时先显示回复列表
		boolean hasNewMessage = getIntent().getBooleanExtra("hasReply", false);
		if (hasNewMessage) {
			currentType = typeReply;
			// rbReply is checked after the group listener is attached, so this runs that listener:
			// it moves the footer, swaps paging state and starts the reply fetch. The getMessages
			// call below then finds that task RUNNING and is dropped.
			rbReply.setChecked(true);
		}else {
			currentType = typeComment;
		}
		isRefresh = true;
		getMessages(page,searchId,sincetime);
		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			needRefresh = true;
		}
	}
	private void initViews() {
		// Created only once; initViews reuses an existing dialog.
		if (loadingDialog == null) {
			loadingDialog = Utility.createLoadingDialog(context, getString(R.string.loading));
		}
		View btnBack = findViewById(R.id.header_btn_frist);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText("我的消息");
		if (footer == null) {
			// Inflated only once, and its text colour is set from the night setting.
			footer = mInflater.inflate(R.layout.listview_footer_loading, null);
			if (Preferences.isNightModel()) {
				((TextView)footer.findViewById(R.id.tvLoading)).setTextColor(context.getResources().getColor(R.color.night_title));
			}else {
				((TextView)footer.findViewById(R.id.tvLoading)).setTextColor(context.getResources().getColor(R.color.black));
			}
		}
			listViewComment = (PullToRefreshListView) findViewById(R.id.lv_comment);
			listViewReply = (PullToRefreshListView) findViewById(R.id.lv_reply);
			// The one footer sits in the shown tab's list; a tab switch moves it.
			listViewComment.getRefreshableView().addFooterView(footer);
			commentAdapter = new MyMessageListAdapter(context,typeComment);
			replyAdapter = new MyMessageListAdapter(context,typeReply);
			listViewComment.setAdapter(commentAdapter);
			listViewReply.setAdapter(replyAdapter);
			timeLineView = findViewById(R.id.time_line_view);
			// Both lists and the timeline stay hidden until the first result decides between a
			// list and the empty image.
			timeLineView.setVisibility(View.GONE);
			listViewComment.setVisibility(View.GONE);
			listViewReply.setVisibility(View.GONE);
			listViewComment.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// Load-more runs when scrolling stops, the inner list has at least 10
						// rows, the last row is visible and auto-load is on. For example, with 10
						// rows and row 9 visible, page+1 is requested.
						if (10 <= listViewComment.getRefreshableView().getCount()) {
							WeibaoApplication weibao = (WeibaoApplication) view.getContext().getApplicationContext();
							if (view.getLastVisiblePosition() == view.getCount() - 1 && weibao.isAutoLoadMore()) {
								isRefresh = false;
								getMessages(page+1,searchId,sincetime);
							}
						}
						break;
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
			// Same rule as the comment list; the shared paging fields hold whichever tab is shown.
			listViewReply.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						if (10 <= listViewReply.getRefreshableView().getCount()) {
							WeibaoApplication weibao = (WeibaoApplication) view.getContext().getApplicationContext();
							if (view.getLastVisiblePosition() == view.getCount() - 1 && weibao.isAutoLoadMore()) {
								isRefresh = false;
								getMessages(page+1,searchId,sincetime);
							}
						}
						break;
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
			ivNoComment = (ImageView)findViewById(R.id.iv_guide);
			rgMessage = (RadioGroup) findViewById(R.id.rg_message);
	        rbComment = (RadioButton) findViewById(R.id.rb_comment);
	        rbComment.setTextColor(getResources().getColor(R.color.collection_text_press));
            // The comment tab starts checked and highlighted; the group listener is not attached
            // yet, so no fetch starts here.
            rbComment.setChecked(true);
	        rbReply = (RadioButton) findViewById(R.id.rb_reply);
	        if (Preferences.isNightModel()) {
	        	rbReply.setTextColor(getResources().getColor(R.color.night_title));
	        }else {
	        	rbReply.setTextColor(getResources().getColor(R.color.black));
	        }
			rgMessage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// A fetch still running is the other tab's, so it is dropped; the footer and the
					// paging state move over to this tab.
					if (myMessageTask != null) myMessageTask.cancel(false);
					// The footer is hidden before being moved, so it does not appear in the new
					// list until a load-more shows it.
					footer.setVisibility(View.GONE);
					(checkedId == R.id.rb_comment ? listViewReply : listViewComment).getRefreshableView().removeFooterView(footer);
					(checkedId == R.id.rb_comment ? listViewComment : listViewReply).getRefreshableView().addFooterView(footer);
					// For example, with comments on page 3 and replies never paged, switching to
					// replies gives page 1 and otherPage 3; switching back restores page 3.
					int p = page; page = otherPage; otherPage = p;
					int s = searchId; searchId = otherSearchId; otherSearchId = s;
					String t = sincetime; sincetime = otherSincetime; otherSincetime = t;
					// Both tab labels are reset first, and then only the selected one is
					// highlighted.
					if (Preferences.isNightModel()) {
						rbComment.setTextColor(getResources().getColor(R.color.night_title));
		                rbReply.setTextColor(getResources().getColor((R.color.night_title)));
					}else {
						rbComment.setTextColor(getResources().getColor(R.color.black));
		                rbReply.setTextColor(getResources().getColor(R.color.black));
					}
					if (checkedId == R.id.rb_comment) {
						currentType = typeComment;
						rbComment.setTextColor(getResources().getColor(R.color.collection_text_press));
						// The comment tab reloads when empty or when needRefresh is set; the reply
						// tab below reloads only when empty.
						if (commentAdapter.getCount() == 0 || needRefresh) {
							needRefresh = false;
							timeLineView.setVisibility(View.GONE);
							listViewReply.setVisibility(View.GONE);
							loadingDialog.show();
							isRefresh = true;
							// Page one is fetched with searchId 0, and the listener then replaces
							// the swapped-in paging values with the task's.
							getMessages(1,0,"");
						}else {
							showListView(currentType);
						}
					}else {
						currentType = typeReply;
						rbReply.setTextColor(getResources().getColor(R.color.collection_text_press));
						if (replyAdapter.getCount() == 0) {
							timeLineView.setVisibility(View.GONE);
							listViewComment.setVisibility(View.GONE);
							loadingDialog.show();
							isRefresh = true;
							getMessages(1,0,"");
						}else {
							showListView(currentType);
						}
					}
				}
			}); 
			commentAdapter.setViews(listViewComment, ivNoComment);
	}
	private void getMessages(int page,int searchId,String sincetime) {
		// Only one message task runs at a time. Calls made while it is RUNNING, such as a second
		// load-more, are dropped; a tab switch cancels the running task first.
		if (myMessageTask == null || myMessageTask.getStatus() != AsyncTask.Status.RUNNING || myMessageTask.isCancelled()) {
			// The footer is shown only for load-more; a refresh relies on the loading dialog
			// instead.
			if (!isRefresh) {
				footer.setVisibility(View.VISIBLE);
			}
			TaskParams params = new TaskParams();
			// Page and search id are sent as strings, next to the type and the sincetime value.
			params.put("p", String.valueOf(page));
			params.put("sid", String.valueOf(searchId));
			params.put("type", currentType);
			params.put("st", sincetime);
			myMessageTask = new MyMessageTask(context);
			myMessageTask.setListener(mMessageTaskListener);
			myMessageTask.execute(params);
		}
	}
	private TaskListener mMessageTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			try {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (Exception e) {}
			TaskResultHandler.handerMessage(context, result);
			// A failed refresh shows the error view; a failed load-more only hides the footer
			// below.
			if (isRefresh && result == TaskResult.FAILED) {
				setErrorView();
			}else {
				if (result == TaskResult.OK) {
					MyMessageTask mt = (MyMessageTask) task;
					// An empty first page shows the no-message image and hides both lists; an
					// empty load-more leaves the list shown.
					if (isRefresh && (mt.getMessages() == null || mt.getMessages().size() == 0)) {
						ivNoComment.setVisibility(View.VISIBLE);
						listViewComment.setVisibility(View.GONE);
						listViewReply.setVisibility(View.GONE);
					}else {
						showListView(currentType);
					}
					if (isRefresh) {
					   // A tab switch cancels the running task, so currentType is the type
					   // that was requested.
					   if(typeComment.equals(currentType)){
						   commentAdapter.refresh(mt.getMessages());
					   }else{
					       replyAdapter.refresh(mt.getMessages());
					   }
					}else {
						if(typeComment.equals(currentType)){
						   commentAdapter.add(mt.getMessages());
						}else{
						   replyAdapter.add(mt.getMessages());
						}
					}
					// The next load-more requests one past the page the task reports, using the
					// task's searchId and sincetime.
					page = mt.getPage();
					totalPage = mt.getTotalpage();
					searchId = mt.getSearchid();
					sincetime = mt.getSincetime();
				}
				// Runs for every result except a failed refresh, ending any load-more.
				footer.setVisibility(View.GONE);
			}
		}
		@Override
		public String getName() {
			return MyMessageTask.class.getSimpleName();
		}
	};
	/**
	 * Shows the error view in place of the shown tab's list and wires its button to reload page
	 * one of currentType.
	 */
	public void setErrorView() {
		final View errorView = (View) findViewById(R.id.error_view);
		errorView.setVisibility(View.VISIBLE);
		if (currentType.equals(typeComment)) {
			if (listViewComment != null) {
				listViewComment.setVisibility(View.GONE);
			}
		}else {
			if (listViewReply != null) {
				listViewReply.setVisibility(View.GONE);
			}
		}
		Button btn = (Button) findViewById(R.id.btn_refresh);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.show();
				errorView.setVisibility(View.GONE);
				if(currentType.equals(typeComment)){
					if (listViewComment != null) {
						listViewComment.setVisibility(View.VISIBLE);
					}
				}else{
					if (listViewReply != null) {
						listViewReply.setVisibility(View.VISIBLE);
					}
				}
				getMessages(1,0,"");
				isRefresh = true;
			}
		});
	}  
			/**
			 * Hides the empty image and shows the timeline with only the list matching type.
			 */
			private void showListView(String type) {     
				ivNoComment.setVisibility(View.GONE);
				timeLineView.setVisibility(View.VISIBLE);
		        if (typeComment.equals(type)) {
					listViewComment.setVisibility(View.VISIBLE);
					listViewReply.setVisibility(View.GONE);
				}else {
					listViewComment.setVisibility(View.GONE);
					listViewReply.setVisibility(View.VISIBLE);
				}
			
		  } 
}
