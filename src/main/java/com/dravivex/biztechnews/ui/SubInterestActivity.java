/*
 * Runs a paged picker of interest topics that the user subscribes to by tapping. onCreate shows a
 * loading dialog and requests page 1 through doRetrieveTopic, and the TopicTask listener fills the
 * grid and stores the page, search id and page count that the next-page link reuses. Each tap on
 * an unchecked topic starts a SubscibeTopicTask, marks the topic checked and sets result 402. The
 * OK button accepts only after at least one subscription has been started, then broadcasts and
 * finishes the activities listed in WeibaoApplication.activities.
 */
package com.dravivex.biztechnews.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.GridView;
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
import com.dravivex.util.Utility;

/**
 * <div class="description">关注兴趣</div>
 */
public class SubInterestActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvHeaderTitle;
    private TextView tvNextPage;
    private TextView tvTopicTitle;
    private Button btnHeaderFirst;
    private Button btnHeaderSecond;
    private Dialog loadingDialog;
    private GenericTask mTopicTask;
    private TopicAdapter mTopicAdapter;
    private GridView topicGridView;
    private Context context;
    /**
     * Set to true as soon as any subscribe request is started, not when the server confirms it.
     * The OK button checks it to decide between closing and showing a toast.
     */
    private boolean hasSubInterest = false;
    /**
     * page, sid and totalPage are copied from the last successful TopicTask. totalPage starts at 1
     * so that the first request, for page 1, passes the page guard in doRetrieveTopic.
     */
    private int page = 0;
    private int sid = 0;
    private int totalPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_interest);
        context = this;
        initViews();
        initNightModel();
        // The dialog covers only this first load. Later next-page loads run without it, and
        // onPostExecute dismisses it only if it is still showing.
        loadingDialog = Utility.createLoadingDialog(SubInterestActivity.this, "加载中...");
        loadingDialog.show();
        doRetrieveTopic(1, 0);
    }

    private void initViews() {
        tvHeaderTitle = (TextView) findViewById(R.id.header_title);
        tvNextPage = (TextView) findViewById(R.id.tv_next_page);
        // Hidden until a page loads successfully, so "next" cannot be pressed before page, sid and
        // totalPage hold values from the server.
        tvNextPage.setVisibility(View.INVISIBLE);
        tvHeaderTitle.setText(R.string.sub_add_interest);

        btnHeaderSecond = (Button) findViewById(R.id.header_btn_second);
        btnHeaderSecond.setVisibility(View.VISIBLE);
        btnHeaderSecond.setText(R.string.ok);

        btnHeaderFirst = (Button) findViewById(R.id.header_btn_frist);
        btnHeaderFirst.setVisibility(View.VISIBLE);
        btnHeaderFirst.setOnClickListener(this);
        topicGridView = (GridView) findViewById(R.id.gv_topic_list);
        mTopicAdapter = new TopicAdapter(this);
        mTopicAdapter.setType(TopicAdapter.TYPE_SUB_INTEREST);
        topicGridView.setAdapter(mTopicAdapter);
        topicGridView.setOnItemClickListener(topicItemOnClickListener);
        tvTopicTitle = (TextView) findViewById(R.id.tv_topic_title);
        tvNextPage.setOnClickListener(this);
        btnHeaderSecond.setOnClickListener(this);
    }

    private void initNightModel() {
        if (Preferences.isNightModel()) {
            findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar_night);
            findViewById(R.id.header_btn_frist).setBackgroundResource(R.drawable.selector_btn_back_night);
            findViewById(R.id.header_btn_second).setBackgroundResource(R.drawable.selector_btn_ok_night);
            findViewById(R.id.sub_interest_layout).setBackgroundColor(getResources().getColor(R.color.night_bg));
            tvTopicTitle.setTextColor(getResources().getColor(R.color.night_title));
            tvNextPage.setTextColor(getResources().getColor(R.color.night_title));
            tvNextPage.setBackgroundResource(R.color.gray);
        } else {
            findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar);
            findViewById(R.id.header_btn_frist).setBackgroundResource(R.drawable.selector_btn_back);
            findViewById(R.id.header_btn_second).setBackgroundResource(R.drawable.selector_btn_ok);
            findViewById(R.id.sub_interest_layout).setBackgroundResource(R.drawable.bg);
            tvTopicTitle.setTextColor(getResources().getColor(R.color.black));
            tvNextPage.setTextColor(getResources().getColor(R.color.white));
            tvNextPage.setBackgroundResource(R.color.grey_white);
        }
    }

    private void doRetrieveTopic(int page, int searchid) {
        // A load that is still running blocks new ones, so taps on "next" during a load are
        // dropped instead of starting overlapping requests.
        if (mTopicTask == null || mTopicTask.getStatus() != AsyncTask.Status.RUNNING) {
            // Requests past the last page are dropped with no feedback. For example, with page 3
            // and totalPage 3, "next" calls doRetrieveTopic(4, sid), and 4 > 3 sends nothing.
            if (page <= totalPage) {
                TaskParams params = new TaskParams();
                params.put("type", 2);
                params.put("p", page);
                params.put("sid", searchid);
                mTopicTask = new TopicTask(this);
                mTopicTask.setListener(mTopicTaskListener);
                mTopicTask.execute(params);
            }
        }
    }

    /**
     * 订阅兴趣
     *
     * @param id
     * @param check
     */
    private void doSubscibeTopic(int id, boolean check) {
        TaskParams params = new TaskParams();
        params.put("id", id);
        params.put("is_subscibe", check);
        new SubscibeTopicTask(this).execute(params);
        hasSubInterest = true;
    }

    //  話題
    private TaskListener mTopicTaskListener = new TaskAdapter() {

        @Override
        public String getName() {
            return "TopicTask";
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
            }
            TaskResultHandler.handerMessage(context, result);
            TopicTask tt = (TopicTask) task;
            // On failure, page, sid and totalPage keep their previous values, so the next tap asks
            // again for the page after the last one that loaded.
            if (TaskResult.OK == result) {
                tvNextPage.setVisibility(View.VISIBLE);
                page = tt.getPage();
                sid = tt.getSearchid();
                totalPage = tt.getTotalpage();
                // The grid shows only the topics of the page just loaded, not an accumulated list.
                mTopicAdapter.refresh(tt.getTopics());
                tvTopicTitle.setText(tt.getTitle());
            } else {
                showToastCenter(tt.getMessage());
            }
        }
    };


    /**
     * 关注话题
     */
    AdapterView.OnItemClickListener topicItemOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Topic topic = (Topic) parent.getAdapter().getItem(position);
            CheckedTextView check = (CheckedTextView) view;
            // Only an unchecked topic reacts. A checked one stays checked, so this screen only
            // adds subscriptions and never removes them.
            if (!check.isChecked()) {
                if (Preferences.isNightModel()) {
                    check.setTextColor(SubInterestActivity.this.getResources().getColor(R.color.night_title));
                    check.setBackgroundResource(R.drawable.ic_buzzword_selected_night);
                } else {
                    check.setTextColor(SubInterestActivity.this.getResources().getColor(R.color.black));
                    check.setBackgroundResource(R.drawable.ic_buzzword_selected);
                }
                check.setChecked(true);
                WeibaoApplication.mDefaultPref.edit().putBoolean("FirstIntoInterest", false).commit();
                doSubscibeTopic(topic.getId(), check.isChecked());
                // SubscibeAcitivty launches this screen with request code 401 and reloads its
                // topic grid when it gets 402.
                SubInterestActivity.this.setResult(402);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_btn_frist:
                finish();
                break;
            case R.id.header_btn_second:
                if (hasSubInterest) {
                    sendBroadcast(new Intent("ACTION.BTN.INTEREST"));
                    // Every activity registered in the application's shared list is finished, and
                    // then this one, so the user leaves the whole flow that led here.
                    for (int i = 0; i < WeibaoApplication.activities.size(); i++) {
                        Activity activity = WeibaoApplication.activities.get(i);
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                    finish();
                } else {
                    showToastCenter(getString(R.string.sub_no_sub_interest));
                }
                break;
            case R.id.tv_next_page:
                // Asks for the page after the stored one with the stored search id.
                // doRetrieveTopic ignores the request if it is past totalPage.
                doRetrieveTopic(page + 1, sid);
                break;
        }
    }
}
