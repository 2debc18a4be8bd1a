/*
 * Manages what the user follows: on create it loads the subscribed topics and authors into two
 * grids. Each grid is replaced by a hint layout when its list is empty. Tapping a grid item
 * toggles its checked look and sends a subscribe or unsubscribe request. Buttons open
 * SubAuthorActivity with request code 301 and SubInterestActivity with 401, and onActivityResult
 * reloads a grid when the child returns 302 or 402. Sina or Tencent icons start SNS authorization,
 * and a completed authorization stores the token and runs a LoginTask. Leaving through "completed"
 * or Back broadcasts ACTION.BTN.MY.FOCUS.
 */
package com.dravivex.biztechnews.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.TaskResultHandler;
import com.dravivex.biztechnews.adapter.SubedAuthorAdapter;
import com.dravivex.biztechnews.adapter.TopicAdapter;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Author;
import com.dravivex.biztechnews.entity.Topic;
import com.dravivex.biztechnews.task.AuthorTask;
import com.dravivex.biztechnews.task.LoginTask;
import com.dravivex.biztechnews.task.SubscibeAuthorTask;
import com.dravivex.biztechnews.task.SubscibeTopicTask;
import com.dravivex.biztechnews.task.TopicTask;
import com.dravivex.sns.Authorization;
import com.dravivex.sns.AuthorizeHelper;
import com.dravivex.sns.AuthorizeListener;
import com.dravivex.sns.SNSProvider;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;

public class SubscibeAcitivty extends BaseActivity implements View.OnClickListener {
    private GridView gvTopic;
    private GridView gvAuthor;
    private TopicAdapter mTopicAdapter;
    private SubedAuthorAdapter mAuthorAdapter;
    private TextView tvHeaderTips;
    private TextView tvHeaderTitle;
    private Button btnHeaderFirst;
    private Button btnHeaderSecond;
    private LinearLayout layoutSubTopicDes;
    private LinearLayout layoutSubAuthorDes;
    private LinearLayout layoutSubSnsBind;
    private ImageView ivSinaSign;
    private ImageView ivTencentSign;
    private Button btnSubInterest;
    private Button btnSubAuthor;
    private AuthorizeHelper authorizeHelper;

    /**
     * Each field holds its most recent load, so the retrieve methods can skip starting a second
     * load while one is still running.
     */
    private GenericTask mTopicTask;
    private GenericTask mAuthorTask;
    /**
     * Lets the anonymous listeners and handlers refer to the activity without qualifying this.
     */
    private SubscibeAcitivty self;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        setContentView(R.layout.sub_manager);
        initViews();
        // A stored SNS type together with an access token counts as logged in, so the bind panel
        // is hidden. If either is null, the panel stays and the other tip text is shown.
        if (Preferences.getSnsType() != null && Preferences.getSnsAccesstoken() != null) { // 已登录不需要显示
            layoutSubSnsBind.setVisibility(View.GONE);
            tvHeaderTips.setText(R.string.sub_des_5);
        } else {
            tvHeaderTips.setText(R.string.sub_des_1);
        }
        // The topic and author loads run in parallel, and each listener fills only its own grid.
        doRetrieveTopic();
        doRetrieveAuthor();
    }

    private void initViews() {
        tvHeaderTips = (TextView) findViewById(R.id.ll_sub_des);
        layoutSubSnsBind = (LinearLayout) findViewById(R.id.ll_sub_sns_bind);
        layoutSubTopicDes = (LinearLayout) findViewById(R.id.ll_sub_topic);
        layoutSubAuthorDes = (LinearLayout) findViewById(R.id.ll_sub_author);
        ivSinaSign = (ImageView) findViewById(R.id.iv_sina_weibo);
        ivTencentSign = (ImageView) findViewById(R.id.iv_tencent_weibo);
        btnSubInterest = (Button) findViewById(R.id.btn_sub_interest);
        btnSubAuthor = (Button) findViewById(R.id.btn_sub_author);
        tvHeaderTitle = (TextView) findViewById(R.id.header_title);
        btnHeaderFirst = (Button) findViewById(R.id.header_btn_frist);
        btnHeaderSecond = (Button) findViewById(R.id.header_btn_second);
        tvHeaderTitle.setText(R.string.sub_title_manager);
        btnHeaderFirst.setVisibility(View.INVISIBLE);
        btnHeaderSecond.setBackgroundResource(R.drawable.selector_btn_ok);
        btnHeaderSecond.setVisibility(View.VISIBLE);
        btnHeaderSecond.setText(R.string.completed);
        gvTopic = (GridView) findViewById(R.id.gv_topic_list);
        gvAuthor = (GridView) findViewById(R.id.gv_author_list);
        // 登录
        ivSinaSign.setOnClickListener(this);
        ivTencentSign.setOnClickListener(this);
        btnHeaderSecond.setOnClickListener(this);
        // 订阅
        btnSubInterest.setOnClickListener(this);
        btnSubAuthor.setOnClickListener(this);
    }

    //  話題
    private TaskListener mTopicTaskListener = new TaskAdapter() {

        @Override
        public String getName() {
            return "TopicTask";
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            TaskResultHandler.handerMessage(self, result);
            TopicTask tt = (TopicTask) task;
            // The choice between grid and hint rests only on the topic count, whatever the
            // TaskResult was.
            if (tt.getTopics().size() > 0) {
                // A new adapter is built on every successful load, so a reload triggered from
                // onActivityResult replaces the grid contents instead of appending to them.
                mTopicAdapter = new TopicAdapter(self);
                mTopicAdapter.setType(TopicAdapter.TYPE_SUB_MANAGER);
                gvTopic.setAdapter(mTopicAdapter);
                gvTopic.setVisibility(View.VISIBLE);
                gvTopic.setOnItemClickListener(topicItemOnClickListener);
                layoutSubTopicDes.setVisibility(View.GONE);
                mTopicAdapter.refresh(tt.getTopics());
            } else {
                layoutSubTopicDes.setVisibility(View.VISIBLE);
                gvTopic.setVisibility(View.GONE);
            }
        }
    };

    private TaskListener mAuthorTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            TaskResultHandler.handerMessage(self, result);
            AuthorTask au = (AuthorTask) task;
            // Like the topic listener, this builds a new adapter on each non-empty load and shows
            // the hint layout when the list is empty.
            if (au.getAuthors().size() > 0) {
                mAuthorAdapter = new SubedAuthorAdapter(self);
                gvAuthor.setAdapter(mAuthorAdapter);
                gvAuthor.setVisibility(View.VISIBLE);
                gvAuthor.setOnItemClickListener(authorItemOnClickListener);
                layoutSubAuthorDes.setVisibility(View.GONE);
                mAuthorAdapter.refresh(au.getAuthors());
            } else {
                layoutSubAuthorDes.setVisibility(View.VISIBLE);
                gvAuthor.setVisibility(View.GONE);
            }
        }

        @Override
        public String getName() {
            return "AuthorTask";
        }
    };


    // 登录子类型
    AuthorizeListener authorizeListener = new AuthorizeListener() {
        @Override
        public void onComplete(Authorization authorization) {
            // The token is stored before LoginTask is started, and the bind panel is hidden right
            // away without waiting for the login result.
            Preferences.setSnsUserToken(authorization);
            TaskParams params = new TaskParams();
            params.put("type", 1001);
            new LoginTask(self).execute(params);
            layoutSubSnsBind.setVisibility(View.GONE);
        }

        @Override
        public void onNotInstalled() {
        }

        @Override
        public void onVersionMisMatch() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFailed(int result, String msg) {
        }
    };

    // 要关注的话題
    AdapterView.OnItemClickListener topicItemOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Topic topic = (Topic) parent.getAdapter().getItem(position);
            CheckedTextView check = (CheckedTextView) view;
            if (Preferences.isNightModel()) {
                check.setTextColor(getResources().getColor(R.color.night_title));
                // Unchecking hides the cell (GONE) right away, so an unsubscribed topic disappears
                // from the grid. Checking only restyles it.
                if (check.isChecked()) {
                    check.setBackgroundResource(R.drawable.ic_buzzword_normal_night);
                    check.setChecked(false);
                    check.setVisibility(View.GONE);
                } else {
                    check.setBackgroundResource(R.drawable.ic_buzzword_selected_night);
                    check.setChecked(true);
                }
            } else {
                check.setTextColor(getResources().getColor(R.color.black));
                if (check.isChecked()) {
                    check.setBackgroundResource(R.drawable.ic_buzzword_normal);
                    check.setChecked(false);
                    check.setVisibility(View.GONE);
                } else {
                    check.setBackgroundResource(R.drawable.ic_buzzword_selected);
                    check.setChecked(true);
                }
            }
            // Sends the checked state after the toggle: true subscribes and false unsubscribes.
            doSubscibeTopic(topic.getId(), check.isChecked());
        }
    };

    // 已关注的作者
    AdapterView.OnItemClickListener authorItemOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            Author author = (Author) adapter.getItem(position);
            CheckedTextView check = (CheckedTextView) view;
            // Unlike the topic grid, the request here uses the checked state read before the
            // toggle below.
            doSubscibeAuthor(author.getId(), check.isChecked());
            // The branches mirror the topic grid. Unchecking hides the cell, and checking restyles
            // it with the selected background.
            if (Preferences.isNightModel()) {
                if (check.isChecked()) {
                    check.setTextColor(getResources().getColor(R.color.night_title));
                    check.setBackgroundResource(R.drawable.ic_buzzword_normal_night);
                    check.setChecked(false);
                    check.setVisibility(View.GONE);
                } else {
                    check.setBackgroundResource(R.drawable.ic_buzzword_selected_night);
                    check.setChecked(true);
                }
            } else {
                check.setTextColor(getResources().getColor(R.color.black));
                if (check.isChecked()) {
                    check.setBackgroundResource(R.drawable.ic_buzzword_normal);
                    check.setChecked(false);
                    check.setVisibility(View.GONE);
                } else {
                    check.setBackgroundResource(R.drawable.ic_buzzword_selected);
                    check.setChecked(true);
                }
            }
        }
    };


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_btn_second: // 完成
                // 刷新我的关注
                sendBroadcast(new Intent("ACTION.BTN.MY.FOCUS"));
                self.finish();
                break;
            case R.id.iv_sina_weibo:
                // Both SNS icons and both subscribe buttons check connectivity first and show the
                // no-network toast instead of acting.
                if (Connectivity.isConnected(self)) {
                    try {
                        // The helper is kept in a field because onActivityResult must pass the
                        // Sina callback result back to it. Any exception while starting
                        // authorization is only printed.
                        authorizeHelper = new AuthorizeHelper(this, new Authorization(SNSProvider.Sina), authorizeListener);
                        authorizeHelper.requestAccessToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    showToastCenter(getString(R.string.no_network_label));
                }
                break;
            case R.id.iv_tencent_weibo:
                if (Connectivity.isConnected(self)) {
                    try {
                        authorizeHelper = new AuthorizeHelper(this, new Authorization(SNSProvider.Tencent), authorizeListener);
                        authorizeHelper.requestAccessToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToastCenter(getString(R.string.no_network_label));
                }
                break;
            case R.id.btn_sub_author:
                if (Connectivity.isConnected(self)) {
                    // SubAuthorActivity uses request code 301. Only result 302 makes
                    // onActivityResult reload the author grid.
                    startActivityForResult(new Intent(this, SubAuthorActivity.class), 301);
                } else {
                    showToastCenter(getString(R.string.no_network_label));
                }
                break;
            case R.id.btn_sub_interest:
                if (Connectivity.isConnected(self)) {
                    // SubInterestActivity calls setResult(402) after a subscription, which makes
                    // onActivityResult reload the topic grid.
                    startActivityForResult(new Intent(this, SubInterestActivity.class), 401);
                } else {
                    showToastCenter(getString(R.string.no_network_label));
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only sends the broadcast. The default key handling still runs afterwards, so Back
        // behaves as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 刷新我的关注
            sendBroadcast(new Intent("ACTION.BTN.MY.FOCUS"));
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hint layouts are hidden when stopping if their grid has nothing, whether the adapter was
        // never built or is empty. INVISIBLE keeps their space. onActivityResult and onRestart show
        // them again.
        if (mTopicAdapter == null) {
            layoutSubTopicDes.setVisibility(View.INVISIBLE);
        } else {
            if (mTopicAdapter.getCount() == 0) {
                layoutSubTopicDes.setVisibility(View.INVISIBLE);
            }
        }
        if (mAuthorAdapter == null) {
            layoutSubAuthorDes.setVisibility(View.INVISIBLE);
        } else {
            if (mAuthorAdapter.getCount() == 0) {
                layoutSubAuthorDes.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A grid hidden for being empty gets its hint back when the screen comes back.
        if (gvTopic.getVisibility() == View.GONE) {
            layoutSubTopicDes.setVisibility(View.VISIBLE);
        }
        if (gvAuthor.getVisibility() == View.GONE) {
            layoutSubAuthorDes.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a plain return without 302, brings back the author hint when
        // there is no adapter yet or it is empty, undoing what onStop hid.
        if (requestCode == 301 && resultCode == 302) {
            doRetrieveAuthor();
        } else { //没有关注作者需要显示提示
            if (mAuthorAdapter == null) {
                layoutSubAuthorDes.setVisibility(View.VISIBLE);
            } else {
                if (mAuthorAdapter.getCount() == 0) {
                    layoutSubAuthorDes.setVisibility(View.VISIBLE);
                }
            }
        }

        // The topic half is checked independently, so one result can reload one grid while
        // restoring the other grid's hint.
        if (requestCode == 401 && resultCode == 402) {
            doRetrieveTopic();
        } else { //没有关注兴趣需要显示提示
            if (mTopicAdapter == null) {
                layoutSubTopicDes.setVisibility(View.VISIBLE);
            } else {
                if (mTopicAdapter.getCount() == 0) {
                    layoutSubTopicDes.setVisibility(View.VISIBLE);
                }
            }
        }
        // Every result is passed on once a helper exists, including the 301 and 401 results
        // handled above.
        if (authorizeHelper != null) {
            authorizeHelper.parserSinaCallback(requestCode, resultCode, data); // 新浪微博认证回调
        }
    }

    private void doRetrieveTopic() {
        // Always asks for type 1, page 1 with search id 0. SubInterestActivity uses type 2 with
        // paging, so this list is not paged.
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

    private void doRetrieveAuthor() {
        // Uses the same running-task guard as doRetrieveTopic, so a reload requested while an
        // author load is in progress is dropped.
        if (mAuthorTask == null || mAuthorTask.getStatus() != AsyncTask.Status.RUNNING) {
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
     * 订阅话题
     *
     * @param id
     * @param check
     */
    private void doSubscibeTopic(int id, boolean check) {
        TaskParams params = new TaskParams();
        params.put("id", id);
        params.put("is_subscibe", check);
        // Runs without a listener, so the grid does not wait for or react to the server's answer.
        new SubscibeTopicTask(this).execute(params);
    }

    /**
     * 订阅作者
     *
     * @param id
     * @param check
     */
    private void doSubscibeAuthor(int id, boolean check) {
        TaskParams params = new TaskParams();
        params.put("id", id);
        params.put("is_subscibe", check);
        // Also runs without a listener. The cell has already been restyled before the server
        // answers.
        new SubscibeAuthorTask(this).execute(params);
    }
}
