/*
 * Shows the topics the user is subscribed to in a grid, lets a tap toggle a subscription, and
 * opens another screen to add topics. onCreate builds the views, applies night or day backgrounds,
 * shows a loading dialog and starts a topic fetch. The fetch listener dismisses the dialog and
 * either fills the adapter or shows the empty image. Each tap flips the item's checked state and
 * sends that new state in a subscription task. Coming back from the add screen with request code
 * 401 and result code 402 fetches the list again; any other return only re-shows the empty image
 * when the adapter is empty.
 */
package com.dravivex.biztechnews.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.TaskResultHandler;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.adapter.TopicAdapter;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Topic;
import com.dravivex.biztechnews.task.SubscibeTopicTask;
import com.dravivex.biztechnews.task.TopicTask;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;
import com.dravivex.util.Utility;

public class MyInterestActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * The activity itself, kept for use inside the anonymous listeners, where this refers to the
	 * listener.
	 */
	private MyInterestActivity self;
	private GridView gvTopic;
	private Dialog loadingDialog;
	private TopicAdapter mTopicAdapter;
	private ImageView ivNoInterest;
	/**
	 * Kept so doRetrieveTopic can tell whether a fetch is still RUNNING and skip starting another.
	 */
	private GenericTask mTopicTask;// 话题列表task
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_interest_manager);
		self = this;
		initViews();
		initNightModel();
		// The dialog is shown before the fetch starts and is dismissed only in mTopicTaskListener.
		loadingDialog = Utility.createLoadingDialog(self, getString(R.string.loading));
		loadingDialog.show();
		doRetrieveTopic();
	}
	private void initViews() {
		ivNoInterest=(ImageView) findViewById(R.id.iv_no_interest);
		TextView tvHeaderTitle = (TextView) findViewById(R.id.header_title);
		Button btnHeaderFirst = (Button) findViewById(R.id.header_btn_frist);
		Button btnHeaderSecond = (Button) findViewById(R.id.header_btn_second);
		tvHeaderTitle.setText(R.string.sub_my_interest);
		btnHeaderFirst.setVisibility(View.VISIBLE);
		btnHeaderSecond.setBackgroundResource(R.drawable.selector_btn_add2);
		// The dp values are converted to pixels, so the padding scales with screen density.
		btnHeaderSecond.setPadding(Utility.dip2px(self, 20), 0, Utility.dip2px(self, 5), 0);
		btnHeaderSecond.setVisibility(View.VISIBLE);
		btnHeaderSecond.setText(R.string.add);
		btnHeaderFirst.setOnClickListener(this);
		btnHeaderSecond.setOnClickListener(this);
		gvTopic = (GridView) findViewById(R.id.gv_topic_list);
		mTopicAdapter = new TopicAdapter(self);
		mTopicAdapter.setType(TopicAdapter.TYPE_SUB_MANAGER);
		gvTopic.setAdapter(mTopicAdapter);
		gvTopic.setOnItemClickListener(topicItemOnClickListener);
	}
	private void initNightModel(){
		// The night or day choice is read once here, from onCreate, so a later preference change
		// does not restyle this screen.
		if (Preferences.isNightModel()) {
			findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar_night);
			findViewById(R.id.header_btn_frist).setBackgroundResource(R.drawable.selector_btn_back_night);
			findViewById(R.id.header_btn_second).setBackgroundResource(R.drawable.selector_btn_add2_night);
			findViewById(R.id.my_interest_layout).setBackgroundColor(getResources().getColor(R.color.night_bg));
		}else {
			findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar);
			findViewById(R.id.header_btn_frist).setBackgroundResource(R.drawable.selector_btn_back);
			findViewById(R.id.header_btn_second).setBackgroundResource(R.drawable.selector_btn_add2);
			findViewById(R.id.my_interest_layout).setBackgroundResource(R.drawable.bg);
		}
	}
	private void doRetrieveTopic() {
		// A call made while a fetch is RUNNING is dropped, so a reload requested from
		// onActivityResult during the first load starts nothing new.
		if (mTopicTask == null || mTopicTask.getStatus() != AsyncTask.Status.RUNNING) {
			TaskParams params = new TaskParams();
			params.put("type", 1);
			params.put("p", 1);
			params.put("sid", 0);
			mTopicTask = new TopicTask(this);
			mTopicTask.setListener(mTopicTaskListener);
			mTopicTask.execute(params);
		}
	}
	private TaskListener mTopicTaskListener = new TaskAdapter() {
		@Override
		public String getName() {
			return TopicTask.class.getSimpleName();
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			try {
				// Any exception from dismissing is swallowed, so a dialog whose window is already
				// gone cannot stop the result handling below.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
			}
			// Every result goes to TaskResultHandler, but the views change only for OK; on other
			// results the grid and empty image stay as they were.
			TaskResultHandler.handerMessage(self, result);
			if (result == TaskResult.OK) {
				TopicTask tt = (TopicTask) task;
				// A non-empty list shows the grid and refreshes the adapter; an empty one hides
				// the grid and shows the no-interest image instead.
				if (tt.getTopics().size()>0) {
					gvTopic.setVisibility(View.VISIBLE);
					ivNoInterest.setVisibility(View.GONE);
					mTopicAdapter.refresh(tt.getTopics());
				}else {
					gvTopic.setVisibility(View.GONE);
					ivNoInterest.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	/**
	 * No listener is set on this task, so its result is not seen here and the grid is not
	 * refreshed afterwards.
	 */
	private void doSubscibeTopic(int id,boolean check) {
		TaskParams params = new TaskParams();
		params.put("id", id);
		params.put("is_subscibe", check);
		new SubscibeTopicTask(this).execute(params);
	}
	AdapterView.OnItemClickListener topicItemOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked view is cast to CheckedTextView, so the adapter in TYPE_SUB_MANAGER mode
			// must supply item views of that type.
			Topic topic = (Topic) parent.getAdapter().getItem(position);
			CheckedTextView check = (CheckedTextView) view;
			if(Preferences.isNightModel()){
				check.setTextColor(getResources().getColor(R.color.night_title));
				// A checked item becomes unchecked and is hidden with GONE; an unchecked item
				// becomes checked with the selected background.
				if(check.isChecked()){
					check.setBackgroundResource(R.drawable.ic_buzzword_normal_night);
					check.setChecked(false);
					check.setVisibility(View.GONE);
				}else{
					check.setBackgroundResource(R.drawable.ic_buzzword_selected_night);
					check.setChecked(true);
				}
			}else{
				check.setTextColor(getResources().getColor(R.color.black));
				if(check.isChecked()){
					check.setBackgroundResource(R.drawable.ic_buzzword_normal);
					check.setChecked(false);
					check.setVisibility(View.GONE);
				}else{
					check.setBackgroundResource(R.drawable.ic_buzzword_selected);
					check.setChecked(true);
				}
			}
			// The state sent is the state after the toggle, so tapping a checked topic sends false
			// for that topic's id.
			doSubscibeTopic(topic.getId(), check.isChecked());
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_btn_frist:
				finish();
			break;
			case R.id.header_btn_second:
				// Without a network connection a toast is shown and the add screen is not opened.
				if (!Connectivity.isConnected(self)) {
					showToastCenter(getString(R.string.no_network_label));
					break;
				}
				// The contains check keeps this activity from being added to the shared list
				// twice.
				if(!WeibaoApplication.activities.contains(this)){
					WeibaoApplication.activities.add(this);
				}
				// Request code 401 is matched in onActivityResult together with result code 402.
				startActivityForResult(new Intent(MyInterestActivity.this,SubInterestActivity.class), 401);
			break;
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// The empty image is hidden on stop; onActivityResult shows it again when the adapter
		// holds no topics.
		ivNoInterest.setVisibility(View.GONE);
	}@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 401 && resultCode == 402) {
			doRetrieveTopic();
		}else {
			if (mTopicAdapter == null) {
				ivNoInterest.setVisibility(View.VISIBLE);
			}else if (mTopicAdapter.getCount() == 0) {
				ivNoInterest.setVisibility(View.VISIBLE);
			}
		}
	}
}
