/*
 * Shows the user's own dynamics in a pull-to-refresh list with paging. onCreate and each pull load
 * page 1, and stopping a scroll at the last row loads the next page while page < totalPage.
 * getDynamics lets only one MyDynamicTask run at a time. isRefresh tells the listener whether to
 * replace the rows or append to them. Every OK result stores page, totalPage, searchId and
 * sincetime from the task, and the next page request sends them back. The footer shows only while
 * a next page loads.
 */
package com.dravivex.biztechnews.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import com.dravivex.biztechnews.adapter.DynamicAdapter;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.task.MyDynamicTask;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Utility;
import com.dravivex.widget.pulltorefresh.PullToRefreshBase;
import com.dravivex.widget.pulltorefresh.PullToRefreshListView;

/**
 * 
 * 我的动态
 *
 */
public class MyDynamicActivity extends BaseActivity {
	private Activity context;
	private LayoutInflater mInflater;
	private Dialog loadingDialog;
	private DynamicAdapter dynamicAdapter;
	private View footer;
	private PullToRefreshListView listView;
	/**
	 * Paging cursor, replaced from each OK result. With totalPage at 0, scroll paging stays off
	 * until the first result.
	 */
	private int page = 1;
	private int totalPage = 0;
	private int searchId = 0;
	private String sincetime = "";
	private ImageView ivNoDynamic;
	private GenericTask myDynamicTask;
	/**
	 * True when the result should replace the rows (page 1), false when it should be appended.
	 */
	private boolean isRefresh = true;
	/** isRefresh as the running task was started with; a dropped call puts it back. */
	private boolean taskRefresh = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_dynamic);
		this.context = this;
		this.mInflater = LayoutInflater.from(context);
		
		initViews();
		
		// initViews creates loadingDialog, so it must run first.
		loadingDialog.show();
		isRefresh = true;
		getDynamics(1, 0, "");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initViews() {
		if(loadingDialog == null) {
			loadingDialog = Utility.createLoadingDialog(context, getString(R.string.loading));
		}
		if(footer == null){
			footer =  mInflater.inflate(R.layout.listview_footer_loading, null);
		}
		
		footer.setVisibility(View.GONE);
		
		View btnBack = findViewById(R.id.header_btn_frist);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText("我的动态");
		
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		dynamicAdapter = new DynamicAdapter(context);
		dynamicAdapter.setIsMyDynamic(true);
		// The footer is added before setAdapter, which ListView on older platform versions
		// requires.
		listView.getRefreshableView().addFooterView(footer);
		listView.setAdapter(dynamicAdapter);
		// Hidden until an OK result arrives.
		listView.setVisibility(View.GONE);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;
				getDynamics(1, 0, "");
			}
			
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// load the next page once the last item is reached
					if(10 <= listView.getRefreshableView().getCount() && 
						view.getLastVisiblePosition() == view.getCount() - 1 && page < totalPage){
						isRefresh = false;
						getDynamics(page + 1,searchId,sincetime);
					}
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		
		ivNoDynamic = (ImageView) findViewById(R.id.iv_guide);
		Resources res = getResources();
		if(Preferences.isNightModel()) {
			findViewById(R.id.header_bar_popular).setBackgroundResource(R.drawable.ic_topbar_night);
			findViewById(R.id.ll_my_dynamic_layout).setBackgroundColor(res.getColor(R.color.night_bg));
			tvTitle.setTextColor(res.getColor(R.color.night_title));
			btnBack.setBackgroundResource(R.drawable.selector_btn_back_night);
			listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.divider_line_night));
	        listView.getRefreshableView().setSelector(getResources().getDrawable(R.color.selector_list_item_night));
			((TextView)footer.findViewById(R.id.tvLoading)).setTextColor(getResources().getColor(R.color.night_title));
		} else {
			findViewById(R.id.header_bar_popular).setBackgroundResource(R.drawable.ic_topbar);
			findViewById(R.id.ll_my_dynamic_layout).setBackgroundResource(R.drawable.bg);
			tvTitle.setTextColor(res.getColor(R.color.white));
			btnBack.setBackgroundResource(R.drawable.selector_btn_back);
			listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.divider_line));
	        listView.getRefreshableView().setSelector(getResources().getDrawable(R.color.selector_list_item));
			((TextView)footer.findViewById(R.id.tvLoading)).setTextColor(getResources().getColor(R.color.black));
		}
	}
	
	private void getDynamics(int page, int searchId, String sincetime) {
		// Only one task runs at a time. A pull or scroll made while one is running is ignored,
		// and isRefresh goes back to what the running task was started with.
		if(myDynamicTask == null || myDynamicTask.getStatus() != AsyncTask.Status.RUNNING){
			taskRefresh = isRefresh;
			// The footer is shown only for next-page loads.
			if(!isRefresh) footer.setVisibility(View.VISIBLE);
			TaskParams params = new TaskParams();
			// Every value is sent as a string.
			params.put("p", String.valueOf(page));
			params.put("sid", String.valueOf(searchId));
			params.put("st", sincetime);
			
			myDynamicTask = new MyDynamicTask(context);
			myDynamicTask.setListener(mDynamicTaskListener);
			myDynamicTask.execute(params);
		} else {
			isRefresh = taskRefresh;
		}
	}
	
	private TaskListener mDynamicTaskListener = new TaskAdapter() {
		
		@Override
		public String getName() {
			return "MyDynamicTask";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			try {
				if(loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
			} catch (Exception e) {}

			TaskResultHandler.handerMessage(context, result);
			// Every result ends a pull: a failed one, and one dropped while a next-page load ran.
			listView.onRefreshComplete();

			// A failed page-1 load only toasts and leaves the rows untouched. A failed next-page
			// load falls through and just hides the footer.
			if(isRefresh && result == TaskResult.FAILED) {
				showToastCenter("获取我的动态失败！");
			} else {
				if (result == TaskResult.OK) {
					MyDynamicTask mt = (MyDynamicTask) task;

					if(isRefresh) {
						if(mt.getDynamics() == null || mt.getDynamics().size() == 0) {
							ivNoDynamic.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							ivNoDynamic.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							dynamicAdapter.refresh(mt.getDynamics());
						}
					} else {
						// Appends with no empty check.
						dynamicAdapter.add(mt.getDynamics());
					}

					// A page-1 load resets the cursor to what the server returns.
					page = mt.getPage();
					totalPage = mt.getTotalpage();
					searchId = mt.getSearchid();
					sincetime = mt.getSincetime();

					listView.setVisibility(View.VISIBLE);
				}
			
				footer.setVisibility(View.GONE);
				// With one page or fewer there is no next page, so the footer is taken out of the
				// list.
				if(totalPage <= 1 && listView.getRefreshableView().getFooterViewsCount() > 0){
					listView.getRefreshableView().removeFooterView(footer);
				}
			}
		}

	};
}
