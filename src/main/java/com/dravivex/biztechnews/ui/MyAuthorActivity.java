/*
 * Author management screen: it loads a list of authors into an AuthorAdapter once on create,
 * behind a loading dialog, and shows either the list or the ivNoAuthor placeholder. The activity
 * is the click listener for both header buttons and for each row's subscribe button, and onClick
 * dispatches by view id. Tapping a row's button sends a SubscibeAuthorTask, flips the author's
 * flag and drops the row at once. The add button opens SubAuthorActivity with request code 301. A
 * 302 result from it reloads the list and broadcasts ACTION.BTN.MY.FOCUS. The placeholder's
 * visibility is kept in step with the list by the load result, row removal, onStop and onRestart.
 */
package com.dravivex.biztechnews.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.dravivex.util.Connectivity;
import com.dravivex.util.Utility;

public class MyAuthorActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Holds this so the anonymous listeners and helpers can pass the activity as a Context.
	 */
	private MyAuthorActivity self;

	private Dialog loadingDialog;
	private AuthorAdapter mAuthorAdapter;
	private GenericTask mAuthorTask;
	private ListView mAuthorListView;
	private ImageView ivNoAuthor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_author_manager);
		// self must be set before initViews, which passes it to dip2px and AuthorAdapter.
		self = this;
		initViews();
		// Runs after initViews because it styles mAuthorListView, which initViews looks up.
		initNightModel();
		loadingDialog = Utility.createLoadingDialog(self,"加载中...");
		// The dialog is dismissed in mAuthorTaskListener.onPostExecute, whatever the result.
		loadingDialog.show();
		doRetrieveAuthor();
	}

	
	private void initViews() {

		TextView tvHeaderTitle = (TextView) findViewById(R.id.header_title);
		Button btnHeaderFirst = (Button) findViewById(R.id.header_btn_frist);
		Button btnHeaderSecond = (Button) findViewById(R.id.header_btn_second);
		tvHeaderTitle.setOnClickListener(new TitlebarOnClickListener(0));
		tvHeaderTitle.setText(R.string.sub_title_manager);
		btnHeaderFirst.setVisibility(View.VISIBLE);
		btnHeaderSecond.setPadding(Utility.dip2px(self, 20.0F), 0, Utility.dip2px(self, 5.0F), 0);
		btnHeaderSecond.setVisibility(View.VISIBLE);
		btnHeaderSecond.setText(R.string.add);
		mAuthorListView = (ListView) findViewById(R.id.home_content_listview);
		ivNoAuthor = (ImageView) findViewById(R.id.iv_no_author);
		btnHeaderSecond.setOnClickListener(this);
		btnHeaderFirst.setOnClickListener(this);
		
		mAuthorAdapter = new AuthorAdapter(self);
		mAuthorAdapter.setCanCancel(true);
		// The row subscribe buttons report to this activity's onClick under the id
		// tv_author_add_sub.
		mAuthorAdapter.setSubButtonClickLinstener(this);
		mAuthorListView.setAdapter(mAuthorAdapter);
	}

	private void initNightModel() {
		if(Preferences.isNightModel()) {
			findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar_night);
			findViewById(R.id.header_btn_frist).setBackgroundResource(R.drawable.selector_btn_back_night);
			findViewById(R.id.header_btn_second).setBackgroundResource(R.drawable.selector_btn_add2_night);
			findViewById(R.id.my_sub_author_manager_layout).setBackgroundColor(getResources().getColor(R.color.night_bg));
			mAuthorListView.setBackgroundColor(getResources().getColor(R.color.night_bg));
			mAuthorListView.setDivider(getResources().getDrawable(R.drawable.divider_line_night));
			mAuthorListView.setSelector(getResources().getDrawable(R.color.selector_list_item_night));
		}else{
			findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar);
			findViewById(R.id.header_btn_frist).setBackgroundResource(R.drawable.selector_btn_back);
			findViewById(R.id.header_btn_second).setBackgroundResource(R.drawable.selector_btn_add2);
			findViewById(R.id.my_sub_author_manager_layout).setBackgroundResource(R.drawable.bg);
			mAuthorListView.setBackgroundColor(getResources().getColor(R.color.white));
			mAuthorListView.setDivider(getResources().getDrawable(R.drawable.divider_line));
			mAuthorListView.setSelector(getResources().getDrawable(R.color.selector_list_item));
		}
	}
	
	private void doRetrieveAuthor() {
		// A call made while a load is RUNNING is dropped, so two loads never overlap. Every
		// request asks for page 1 with sid 0 and an empty st, so this screen does no paging.
		if(mAuthorTask == null || mAuthorTask.getStatus() != AsyncTask.Status.RUNNING){
			TaskParams params = new TaskParams();
			params.put("type", 1);
			params.put("p", 1);
			params.put("sid", 0);
			params.put("st", "");
			mAuthorTask = new AuthorTask(self);
			mAuthorTask.setListener(mAuthorTaskListener);
			mAuthorTask.execute(params);
		}
	}
	
	/**
	 * On OK it shows the list or the placeholder. On any other result the visibility of both is
	 * left as it was.
	 */
	private TaskListener mAuthorTaskListener = new TaskAdapter() {
		
		@Override
		public String getName() {
			return "AuthorTask";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			try {
				// Any exception from dismissing is swallowed so the result is still handled below.
				if(loadingDialog !=null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (Exception e) {}
			
			TaskResultHandler.handerMessage(self, result);
			
			if(TaskResult.OK == result) {
				AuthorTask au = (AuthorTask)task;
				if(au.getAuthors().size() > 0){
					mAuthorListView.setVisibility(View.VISIBLE);
					ivNoAuthor.setVisibility(View.GONE);
					mAuthorAdapter.refresh(au.getAuthors());
				}else{
					// An empty OK result hides the list without refreshing the adapter.
					mAuthorListView.setVisibility(View.GONE);
					ivNoAuthor.setVisibility(View.VISIBLE);
				}
			}
		}

	};
	/**
	 * Runs on every result, not only OK. It redraws the rows and tells ACTION.BTN.MY.FOCUS
	 * receivers that subscriptions changed.
	 */
	private TaskListener mSubscibeAuthorListener = new TaskAdapter() {
		
		@Override
		public String getName() {
			return "mSubscibeAuthorListener";
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			mAuthorAdapter.refresh();
			sendBroadcast(new Intent("ACTION.BTN.MY.FOCUS"));
		}

	};
	
	/**
	 * isSubscribed is the state before the tap. For a subscribed author it sends true, while
	 * onClick sets the local flag to false.
	 */
	private void doSubscibeAuthor(int id, boolean isSubscribed) {
		TaskParams params = new TaskParams();
		params.put("id", id);
		params.put("is_subscibe", isSubscribed);
		// The task is not kept in a field, so several may run at once.
		GenericTask mSubscibeAuthorTask = new SubscibeAuthorTask(this);
		mSubscibeAuthorTask.setListener(mSubscibeAuthorListener);
		mSubscibeAuthorTask.execute(params);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 301 is the request code used to start SubAuthorActivity, and a 302 result from it
		// triggers a reload. Any other return only re-shows the placeholder when the list is
		// empty.
		if(requestCode==301 && resultCode==302){
			doRetrieveAuthor();
			sendBroadcast(new Intent("ACTION.BTN.MY.FOCUS"));
		} else {
			if(mAuthorAdapter == null){
				ivNoAuthor.setVisibility(View.VISIBLE);
			} else {
				if(mAuthorAdapter.getCount() == 0){
					ivNoAuthor.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_author_add_sub:
				// Each row button carries its Author as the view tag.
				Author author = (Author) v.getTag();
				boolean issub = author.isSubscribed(); 
				doSubscibeAuthor(author.getId(),issub);
				author.setSubscribed(!issub);
				
				// The row is removed right away, without waiting for the task's result. Removing
				// the last row swaps in the placeholder.
				mAuthorAdapter.removeAuthor(author);
				if(mAuthorAdapter.getCount() == 0){
					mAuthorListView.setVisibility(View.GONE);
					ivNoAuthor.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.header_btn_frist:
				self.finish();
				break;
			case R.id.header_btn_second:
				if (Connectivity.isConnected(self)) {
					// The contains check keeps the activity from being added to the shared list
					// twice.
					if(!WeibaoApplication.activities.contains(this)) {
						WeibaoApplication.activities.add(this);
					}
					startActivityForResult(new Intent(this, SubAuthorActivity.class),301);
				} else {
					// Without a connection the add screen is not opened.
					showToastCenter(getString(R.string.no_network_label));
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Hidden here; onRestart and onActivityResult show it again when the list is empty.
		ivNoAuthor.setVisibility(View.GONE);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop hid the placeholder; it comes back while the list is still hidden for being empty.
		if (mAuthorListView.getVisibility() == View.GONE) {
			ivNoAuthor.setVisibility(View.VISIBLE);
		}
	}
}
