/*
 * Screen that lists authors page by page and lets the user subscribe to them. AuthorTask loads the
 * pages: a first load on create, a reload after the author screen returns 302, and the next page
 * when the list is scrolled to its end; isRefresh decides whether a page replaces or extends the
 * adapter. Tapping an author's add button runs SubscibeAuthorTask, whose listener writes the
 * server result into the tapped author and sets this screen's result to 302. The confirm button
 * only works after a subscribe request has completed; it then broadcasts the subscribe action and
 * finishes every activity in the application's list and this one.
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
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.TaskResultHandler;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.adapter.AuthorAdapter;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Author;
import com.dravivex.biztechnews.task.AuthorTask;
import com.dravivex.biztechnews.task.SubscibeAuthorTask;
import com.dravivex.biztechnews.ui.listener.TitlebarOnClickListener;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Utility;

public class SubAuthorActivity extends BaseActivity implements View.OnClickListener {

	private SubAuthorActivity self;
	private Button btnHeaderSecond;
	private TextView tvHeaderTitle;

	private AuthorAdapter mAuthorAdapter;
	private ListView mAuthorListView;
	private View mFooterView;// 列表尾部View

	/**
	 * True makes the next loaded page replace the adapter contents; false appends it and shows the
	 * loading footer while it loads.
	 */
	private boolean isRefresh = true;// 是否需要刷新数据
	/**
	 * All start at 0 and are overwritten from each successful AuthorTask, so the first request is
	 * sent with page 0 and sid 0.
	 */
	private int page, totalPage, searchid;
	private Dialog dialog;

	private GenericTask mAuthorTask;
	private SubscibeAuthorTask subscibeAuthorTask;
	private LayoutInflater mInflater;
	/**
	 * Set when any subscribe request completes, whatever its result; until then the confirm button
	 * only shows a toast.
	 */
	private boolean hasSubAuthor = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		setContentView(R.layout.sub_author);
		mInflater = (LayoutInflater) self.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initViews();
		initNightModel();
		isRefresh = true;
		dialog = Utility.createLoadingDialog(self, "加载中...");
		dialog.show();
		doRetrieveAuthor(page, searchid);
	}

	private void initViews() {

		//标签view
		tvHeaderTitle = (TextView) findViewById(R.id.header_title);
		tvHeaderTitle.setOnClickListener(new TitlebarOnClickListener(0));
		Button btnHeaderFirst = (Button) findViewById(R.id.header_btn_frist);
		btnHeaderFirst.setVisibility(View.VISIBLE);
		btnHeaderFirst.setOnClickListener(this);
		btnHeaderSecond = (Button) findViewById(R.id.header_btn_second);
		tvHeaderTitle.setText(R.string.sub_author);
		btnHeaderSecond.setText(R.string.ok);
		btnHeaderSecond.setVisibility(View.VISIBLE);
		btnHeaderSecond.setOnClickListener(this);

		// 初始化尾部View
		if (mFooterView == null) {
			// The footer is added before setAdapter is called, the order older Android versions
			// require for list footers.
			mFooterView = mInflater.inflate(R.layout.listview_footer_loading, null);
		}
		mAuthorListView = (ListView) findViewById(R.id.home_content_listview);
		// 隐藏
		mAuthorListView.setVisibility(View.GONE);
		mAuthorListView.addFooterView(mFooterView);

		mAuthorAdapter = new AuthorAdapter(this);
		// The adapter sends add-button clicks to onClick, which reads the row's Author from the
		// view tag.
		mAuthorAdapter.setSubButtonClickLinstener(this);
		mAuthorListView.setAdapter(mAuthorAdapter);
		mAuthorListView.setOnScrollListener(onScrollListener);
		mAuthorListView.setOnItemClickListener(onItemClickListener);
	}
	
	/**
	 * 初始化设置 日夜间效果
	 */
	private void initNightModel(){
		// The theme is applied once at creation and is not changed while the screen is open.
		if(Preferences.isNightModel()){
			findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar_night);
			findViewById(R.id.header_btn_frist).setBackgroundResource(R.drawable.selector_btn_back_night);
			findViewById(R.id.header_btn_second).setBackgroundResource(R.drawable.selector_btn_ok_night);
			findViewById(R.id.sub_author_layout).setBackgroundColor(getResources().getColor(R.color.night_bg));
			mAuthorListView.setBackgroundColor(getResources().getColor(R.color.night_bg));
			mAuthorListView.setDivider(getResources().getDrawable(R.drawable.divider_line_night));
			mAuthorListView.setSelector(getResources().getDrawable(R.color.selector_list_item_night));
			((TextView)mFooterView.findViewById(R.id.tvLoading)).setTextColor(getResources().getColor(R.color.night_title));
		} else {
			findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar);
			findViewById(R.id.header_btn_frist).setBackgroundResource(R.drawable.selector_btn_back);
			findViewById(R.id.header_btn_second).setBackgroundResource(R.drawable.selector_btn_ok);
			findViewById(R.id.sub_author_layout).setBackgroundResource(R.drawable.bg);
			mAuthorListView.setBackgroundColor(getResources().getColor(R.color.white));
			mAuthorListView.setDivider(getResources().getDrawable(R.drawable.divider_line));
			mAuthorListView.setSelector(getResources().getDrawable(R.color.selector_list_item));
			((TextView)mFooterView.findViewById(R.id.tvLoading)).setTextColor(getResources().getColor(R.color.black));
		}
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Adapter adapter = parent.getAdapter();
			Author author = (Author) adapter.getItem(position);
			// The loading footer holds no author.
			if (author == null) {
				return;
			}
			// Request code 301 is matched in onActivityResult to reload the list when the author
			// screen returns 302.
			Intent intent = new Intent();
			intent.setClass(self, AuthorActivity.class);
			intent.putExtra("author", author);
			startActivityForResult(intent, 301);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_btn_frist:
			self.finish();
			break;
		case R.id.header_btn_second:
			if(!hasSubAuthor){
				showToastCenter(getString(R.string.sub_no_sub_author));
				break;
			}
			// Other screens are told about the new subscriptions before every activity in the
			// application's list is finished.
			sendBroadcast(new Intent("ACTION.BTN.SUBSCRIBE"));
			for(int i = 0; i <WeibaoApplication.activities.size(); i ++){
				Activity a = WeibaoApplication.activities.get(i);
				if(a != null){
					a.finish();
				}
			}
			self.finish();
			break;
		case R.id.tv_author_add_sub:
			// A tap while a subscribe request runs sends nothing, so it changes nothing either.
			if (subscibeAuthorTask != null && subscibeAuthorTask.getStatus() == AsyncTask.Status.RUNNING) {
				break;
			}
			// Kept in a field so the subscribe listener can later write the server's answer into
			// this same author.
			author = (Author) v.getTag();
			boolean issub = author.isSubscribed();
			// Only authors not yet subscribed send a request; the flag is set at once so the row
			// updates, and the listener later replaces it with the server result.
			if(!issub){
				doSubscibeAuthor(author.getId(), issub);
				author.setSubscribed(true);
			}
			break;
		}
	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				WeibaoApplication weibao = (WeibaoApplication) self.getApplicationContext();
				// The last visible position equals count minus one only when the footer row is
				// reached, and loading also needs the auto-load setting.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && weibao.isAutoLoadMore()) {
					isRefresh = false;
					// For example, on page 2 of 5 this requests page 3; on the last page nothing
					// is sent.
					if (page < totalPage) {
						doRetrieveAuthor(page+1, searchid);// 加载下一页
					}
				}
				break;
			}
		}
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 302 from the author screen reloads the first page with search id 0, replacing the
		// list.
		if (requestCode == 301 && resultCode == 302) {
			isRefresh = true;
			doRetrieveAuthor(1, 0);// 重新加载第一页
		}
	}

	private void doRetrieveAuthor(int page, int sid) {
		// Only one load runs at a time; a request made while one is running is dropped.
		if(mAuthorTask == null || mAuthorTask.getStatus() != AsyncTask.Status.RUNNING){
			if (!isRefresh) {
				mFooterView.setVisibility(View.VISIBLE);
			}
			TaskParams params = new TaskParams();
			// The type 3, sid and empty st values are passed unchanged to AuthorTask.
			params.put("type", 3);
			params.put("p", page);
			params.put("sid", sid);
			params.put("st", "");
			mAuthorTask = new AuthorTask(self);
			mAuthorTask.setListener(mAuthorTaskListener);
			mAuthorTask.execute(params);
		}
	}

	private void doSubscibeAuthor(int id, boolean check) {
		
		// The same single-request rule as for loading; a second subscribe while one runs is
		// dropped.
		if(subscibeAuthorTask == null || subscibeAuthorTask.getStatus() != AsyncTask.Status.RUNNING){
			TaskParams params = new TaskParams();
			params.put("id", id);
			params.put("is_subscibe", check);
			subscibeAuthorTask = new SubscibeAuthorTask(this);
			subscibeAuthorTask.setListener(subscibeAuthorTaskListener);
			subscibeAuthorTask.execute(params);
		}
	}

	/**
	 * The author last tapped for subscribing, which the subscribe listener updates.
	 */
	private Author author;
	
	private TaskListener mAuthorTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "AuthorTask";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// The footer is hidden and the list shown for every outcome, including failures.
			mFooterView.setVisibility(View.GONE);
			mAuthorListView.setVisibility(View.VISIBLE);
			TaskResultHandler.handerMessage(self, result);
			if (TaskResult.OK == result) {
				AuthorTask au = (AuthorTask) task;
				if (isRefresh) {
					mAuthorAdapter.refresh(au.getAuthors());
				} else {
					mAuthorAdapter.add(au.getAuthors());
				}
				// Paging state changes only on success, so after a failed page the next scroll
				// asks for the same page again.
				page = au.getPage();
				totalPage = au.getTotalpage();
				searchid = au.getSearchid();
			}
		}

	};
	
	private TaskListener subscibeAuthorTaskListener = new TaskAdapter(){

		@Override
		public String getName() {
			return "SubscibeAuthorTask";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			hasSubAuthor = true;
			TaskResultHandler.handerMessage(self, result);
			if(TaskResult.OK == result){
				SubscibeAuthorTask sat = (SubscibeAuthorTask)task;
				// When the server refuses, its message is shown and the author's flag is set back
				// to false below.
				if(!sat.getMsg().isResult()){
					showToastCenter(sat.getMsg().getMsg());
				}
				if(author != null){
					author.setSubscribed(sat.getMsg().isResult());
					// Result 302 is the same code this screen itself treats as a reload request
					// when the author screen returns it.
					SubAuthorActivity.this.setResult(302);
					mAuthorAdapter.refresh();
				}
			}
		}
	};
	
}
