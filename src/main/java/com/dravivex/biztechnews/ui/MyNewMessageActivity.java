/*
 * Shows the user's messages in a pull-to-refresh list and loads them page by page through a
 * background task, whose listener fills the adapter. onCreate builds the views, shows the loading
 * dialog and asks for page 1. Pulling asks for page 1 again; scrolling to the bottom while idle
 * asks for the next page, passing the search id and since-time from the last result. isRefresh
 * decides whether a result replaces or extends the list, and only the listener writes page,
 * totalPage, searchId and sincetime. A list header row and a layout button both open the system
 * message screen, and the header also clears a stored "new" flag.
 */
package com.dravivex.biztechnews.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.TaskResultHandler;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.adapter.DynamicAdapter;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.task.MyNewMessageTask;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Utility;
import com.dravivex.widget.pulltorefresh.PullToRefreshBase;
import com.dravivex.widget.pulltorefresh.PullToRefreshListView;

public class MyNewMessageActivity extends BaseActivity {

	/**
	 * Created once in initViews, shown only in onCreate and dismissed by the first task result;
	 * later pulls rely on the list's own indicator instead.
	 */
	private Dialog loadingDialog;
	/**
	 * Loading row below the list, made visible only while a load-more runs and detached once a
	 * result reports at most one page.
	 */
	private View footer;
	private GenericTask myMessageTask;
	private PullToRefreshListView listView;
	private DynamicAdapter adapter;
	private Activity context;
	private LayoutInflater mInflater;
	private ImageView ivNoDynamic;
	/**
	 * Preferences held by the application; this class only reads and writes the boolean stored
	 * under sysMsgId.
	 */
	private SharedPreferences mPreferences;
	/**
	 * Button from the layout itself, shown only when a refresh returns no messages, so system
	 * messages stay reachable while the list is hidden.
	 */
	private View btnSysMessage;

	public MyNewMessageActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message_new);

		mPreferences = WeibaoApplication.mCheckUpdatePref;
		context = this;
		mInflater = LayoutInflater.from(context);

		// Must run before the dialog is shown and before getMessages, because both use
		// loadingDialog and footer, which initViews creates.
		initViews();

		loadingDialog.show();
		// With isRefresh true, the first result replaces the adapter content and chooses between
		// the list and the empty image.
		isRefresh = true;
		getMessages(1, 0, "");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Preference key of the unread-system-message flag; the header's dot is visible while the flag
	 * is true.
	 */
	private final String sysMsgId = "56";

	private void initViews() {

		Resources res = getResources();

		if (loadingDialog == null)
			loadingDialog = Utility.createLoadingDialog(context, getString(R.string.loading));

		if (footer == null)
			footer = mInflater.inflate(R.layout.listview_footer_loading, null);
		
		// Header row inside the list, separate from btnSysMessage; both receive the same theme
		// styling further down.
		View btnSysMsg = mInflater.inflate(R.layout.sys_msg_header, null);
		
		final ImageView newmsg = (ImageView) btnSysMsg.findViewById(R.id.iv_msg_new);
		// A missing key counts as no new system message.
		boolean isNew = mPreferences.getBoolean(sysMsgId, false);
		if (isNew) {
			newmsg.setVisibility(View.VISIBLE);
		} else {
			newmsg.setVisibility(View.INVISIBLE);
		}
		
		btnSysMsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//  标识已经读过
				mPreferences.edit().putBoolean(sysMsgId, false).commit();
				newmsg.setVisibility(View.INVISIBLE);
				
				startActivity(new Intent(context, SystemMessageActivity.class));
			}
		});
		
		btnSysMessage = findViewById(R.id.btn_sys_message);
		btnSysMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, SystemMessageActivity.class));
			}
		});
		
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

		listView = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new DynamicAdapter(context);
		// Header and footer are attached before setAdapter, which older Android list views
		// require.
		listView.getRefreshableView().addHeaderView(btnSysMsg);
		listView.getRefreshableView().addFooterView(footer);
		listView.setAdapter(adapter);
		// Stays hidden until a refresh returns at least one message.
		listView.setVisibility(View.GONE);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;
				getMessages(1, 0, "");
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
					// Load-more waits for at least 10 rows, and the count includes the header and
					// footer, so eight messages plus those two rows already qualify.
					if (10 <= listView.getRefreshableView().getCount()) {
						// Fires only when the last row is on screen and more pages exist; for
						// example, on page 3 of 3 nothing is requested.
						if (view.getLastVisiblePosition() == (view.getCount() - 1) && page < totalPage) {
							isRefresh = false;
							// The next page reuses the searchId and sincetime returned by the
							// previous successful result.
							getMessages(page + 1, searchId, sincetime);
						}
					}
					break;
				}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		ivNoDynamic = (ImageView) findViewById(R.id.iv_guide);

		// The night-mode setting is read once here, so a later change only shows after the
		// activity is created again.
		if (Preferences.isNightModel()) {
			findViewById(R.id.header_bar_popular).setBackgroundResource(R.drawable.ic_topbar_night);
			findViewById(R.id.ll_my_message_layout).setBackgroundColor(res.getColor(R.color.night_bg));
			tvTitle.setTextColor(res.getColor(R.color.night_title));
			btnBack.setBackgroundResource(R.drawable.selector_btn_back_night);
			
			//sysmsg btn
			btnSysMessage.findViewById(R.id.ll_sys_msg_btn).setBackgroundResource(
					R.drawable.search_tip_bg_night);
			((TextView)btnSysMessage.findViewById(R.id.tv_sys_msg)).setTextColor(res.getColor(R.color.night_title));
			((ImageView)btnSysMessage.findViewById(R.id.iv_expro)).setImageDrawable(res
					.getDrawable(R.drawable.expro_white));
			
			btnSysMsg.findViewById(R.id.ll_sys_msg_btn).setBackgroundResource(
					R.drawable.search_tip_bg_night);
			((TextView)btnSysMsg.findViewById(R.id.tv_sys_msg)).setTextColor(res.getColor(R.color.night_title));
			((ImageView)btnSysMsg.findViewById(R.id.iv_expro)).setImageDrawable(res
					.getDrawable(R.drawable.expro));
			listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.divider_line_night));
			listView.getRefreshableView().setSelector(getResources().getDrawable(R.color.selector_list_item_night));

			((TextView)footer.findViewById(R.id.tvLoading)).setTextColor(getResources().getColor(R.color.night_title));
		} else {
			findViewById(R.id.header_bar_popular).setBackgroundResource(R.drawable.ic_topbar);
			findViewById(R.id.ll_my_message_layout).setBackgroundResource(R.drawable.bg);
			tvTitle.setTextColor(res.getColor(R.color.white));
			btnBack.setBackgroundResource(R.drawable.selector_btn_back);
			
			//sysmsg btn
			btnSysMessage.findViewById(R.id.ll_sys_msg_btn).setBackgroundResource(
					R.drawable.search_tip_bg);
			((TextView)btnSysMessage.findViewById(R.id.tv_sys_msg)).setTextColor(res.getColor(R.color.black));
			((ImageView)btnSysMessage.findViewById(R.id.iv_expro)).setImageDrawable(res
					.getDrawable(R.drawable.expro));
			
			
			btnSysMsg.findViewById(R.id.ll_sys_msg_btn).setBackgroundResource(
					R.drawable.search_tip_bg);
			((TextView)btnSysMsg.findViewById(R.id.tv_sys_msg)).setTextColor(res.getColor(R.color.black));
			((ImageView)btnSysMsg.findViewById(R.id.iv_expro)).setImageDrawable(res
					.getDrawable(R.drawable.expro));
			listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.divider_line));
			listView.getRefreshableView().setSelector(getResources().getDrawable(R.color.selector_list_item));
			
			((TextView)footer.findViewById(R.id.tvLoading)).setTextColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * Values from the last OK result; totalPage starts at 0, so no load-more is possible before a
	 * first success.
	 */
	private int page = 1;
	private int totalPage = 0;

	private void getMessages(int page, int searchId, String sincetime) {

		// A request already in flight makes this call return without effect, isRefresh going back
		// to what that request was started with, so only one page is ever fetched at a time.
		if (myMessageTask != null && myMessageTask.getStatus() == AsyncTask.Status.RUNNING) {
			isRefresh = taskRefresh;
			return;
		} else {
			// The footer appears only for load-more; a pull already shows the refresh header.
			if (!isRefresh)
				footer.setVisibility(View.VISIBLE);
			taskRefresh = isRefresh;

			TaskParams params = new TaskParams();
			// Page number and search id are sent as decimal strings, and the since-time is sent as
			// received.
			params.put("p", String.valueOf(page));
			params.put("sid", String.valueOf(searchId));
			params.put("st", sincetime);

			myMessageTask = new MyNewMessageTask(context);
			myMessageTask.setListener(mMessageTaskListener);
			myMessageTask.execute(params);
		}

	}

	private int searchId = 0;
	private String sincetime = "";
	private boolean isRefresh = true;
	/** isRefresh as the running task was started with; a dropped call puts it back. */
	private boolean taskRefresh = true;

	private TaskListener mMessageTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			try {
				// Any exception from dismissing is swallowed so that the result below is still
				// handled.
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
			} catch (Exception e) {
			}

			TaskResultHandler.handerMessage(context, result);
			// Every result ends a pull: a failed one, and one dropped while a load-more ran.
			listView.onRefreshComplete();

			// A failed refresh shows a toast and leaves the list, footer and paging state
			// unchanged; a failed load-more falls through to the else branch and only hides the
			// footer.
			if (isRefresh && result == TaskResult.FAILED) {
				showToastCenter("获取我的消息失败！");
			} else {
				if (result == TaskResult.OK) {
					MyNewMessageTask mt = (MyNewMessageTask) task;

					if (isRefresh) {
						// Replaces the whole content; a null or empty result swaps the list for
						// the empty image and the standalone system-message button.
						adapter.refresh(mt.getDynamics());
						if (mt.getDynamics() == null || mt.getDynamics().size() == 0) {
							ivNoDynamic.setVisibility(View.VISIBLE);
							btnSysMessage.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							ivNoDynamic.setVisibility(View.GONE);
							btnSysMessage.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
					} else {
						// Appends the new page after the rows already loaded.
						adapter.add(mt.getDynamics());
					}
					// Paging state is taken only from OK results, so after a failed load-more the
					// next idle scroll asks for the same page again.
					page = mt.getPage();
					totalPage = mt.getTotalpage();
					searchId = mt.getSearchid();
					sincetime = mt.getSincetime();
				}

				footer.setVisibility(View.GONE);
				// no more pages: drop the loading footer
				if ((totalPage <= 1) && (listView.getRefreshableView().getFooterViewsCount() > 0)) {
					listView.getRefreshableView().removeFooterView(footer);
				}
			}
		}

		@Override
		public String getName() {

			return "MyMessageTask";
		}

	};

}
