/*
 * Shows system messages in a pull-to-refresh list, with a send bar for posting a comment to them.
 * onCreate builds the views and loads the first page. Pulling the list asks for the next page, and
 * a successful post reloads page one. Loads and posts run as background tasks whose listeners
 * dismiss the loading dialog, report the result and update the adapter. The fields page,
 * totalPage, searchId and sincetime carry paging state from each successful load into the next
 * pull, and isRefresh decides whether a result replaces the list or is appended to it.
 */
package com.dravivex.biztechnews.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.TaskResultHandler;
import com.dravivex.biztechnews.adapter.SystemMessageAdapter;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.task.AddSystemCommentTask;
import com.dravivex.biztechnews.task.SystemMessageTask;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Utility;
import com.dravivex.widget.pulltorefresh.PullToRefreshBase;
import com.dravivex.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息页面
 */
public class SystemMessageActivity extends BaseActivity {
    private Activity context;
    private PullToRefreshListView listView;
    private SystemMessageAdapter adapter;
    /**
     * The last load started; getMessages checks its status so that only one load runs at a time.
     */
    private GenericTask myMessageTask;
    /**
     * The last post started; addComment checks its status the same way.
     */
    GenericTask addCommentTask;
    private Dialog loadingDialog;
    private LayoutInflater mInflater;
    /**
     * Paging state is copied from each successful load; a pull sends page + 1 with the stored
     * searchId and sincetime.
     */
    private int page = 1;
    /**
     * Starts at 0, so a pull before any load succeeds finds 1 < 0 false and only shows the
     * no-more-records toast.
     */
    private int totalPage = 0;
    private int searchId = 0;
    private String sincetime = "";
    /**
     * True means the next OK result replaces the list and false means it is appended.
     */
    private boolean isRefresh = true;
    /** isRefresh as the running load was started with; a dropped call puts it back. */
    private boolean taskRefresh = true;
    private EditText etComment;
    private Button btnSend;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_message);
        context = this;
        mInflater = LayoutInflater.from(context);
        initViews();
        // The dialog is shown before the first load and dismissed by whichever listener finishes
        // next.
        loadingDialog.show();
        isRefresh = true;
        // Page 1 with search id 0 and an empty since time, the same arguments a successful post
        // uses to reload.
        getMessages(1, 0, "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Label: 初始化视图
     *
     * @return void
     */
    private void initViews() {
        // Created once and shared by both listeners, which only dismiss it.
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
        tvTitle.setText("系统消息");
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.getLoadingLayoutProxy().setRefreshingLabel("加载中..");
        listView.getLoadingLayoutProxy().setPullLabel("加载更多记录");
        listView.getLoadingLayoutProxy().setReleaseLabel("松开加载");
        adapter = new SystemMessageAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // With page 3 of totalPage 5, a pull sets isRefresh to false and asks for page 4;
                // at page 5 of 5 it only shows a toast.
                if (page < totalPage) {
                    isRefresh = false;
                    getMessages(page + 1, searchId, sincetime);
                } else {
                    showToastCenter("无更多记录");
                    // No task starts on this path, so the handler is what ends the pull indicator.
                    handler.sendEmptyMessage(0);
                }
            }
        });
        etComment = (EditText) findViewById(R.id.et_comment);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = etComment.getText().toString();
                // Only blocks empty text; addComment reads the box again itself.
                if (!TextUtils.isEmpty(content)) {
                    addComment();
                } else {
                    showToastCenter("请输入内容！");
                }
            }
        });
        // Night and day themes set the same views, except that only day mode gives the list a
        // white background.
        if (Preferences.isNightModel()) {
            findViewById(R.id.ll_sysmsg_sendbar).setBackgroundResource(R.drawable.sysmsg_sendbar_bg_night);
            findViewById(R.id.ll_sysmsg_layout).setBackgroundColor(getResources().getColor(R.color.night_bg));
            tvTitle.setTextColor(getResources().getColor(R.color.night_title));
            findViewById(R.id.header_bar_popular).setBackgroundResource(R.drawable.ic_topbar_night);
            btnBack.setBackgroundResource(R.drawable.selector_btn_back_night);
            btnSend.setBackgroundResource(R.drawable.selector_btn_ok_night);
            listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.divider_line_night));
            listView.getRefreshableView().setSelector(getResources().getDrawable(R.color.selector_list_item_night));

        } else {
            findViewById(R.id.ll_sysmsg_sendbar).setBackgroundResource(R.drawable.sysmsg_sendbar_bg);
            findViewById(R.id.ll_sysmsg_layout).setBackground(getResources().getDrawable(R.drawable.bg));
            tvTitle.setTextColor(getResources().getColor(R.color.white));
            findViewById(R.id.header_bar_popular).setBackgroundResource(R.drawable.ic_topbar);
            btnBack.setBackgroundResource(R.drawable.selector_btn_back);
            btnSend.setBackgroundResource(R.drawable.selector_btn_ok);
            listView.getRefreshableView().setBackgroundColor(getResources().getColor(R.color.white));
            listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.divider_line));
            listView.getRefreshableView().setSelector(getResources().getDrawable(R.color.selector_list_item));
        }
    }

    private void addComment() {
        // A tap while a post is still running is ignored without a message, and the text stays in
        // the box.
        if (addCommentTask == null || addCommentTask.getStatus() != AsyncTask.Status.RUNNING) {
            String content = etComment.getText().toString();
            TaskParams params = new TaskParams();
            JSONObject json = new JSONObject();
            // A JSONException is only printed, and the post still goes out with the fields put
            // before it.
            try {
                json.put("conversation_id", 1);
                // Content and user name pass through HttpRequestHelper's encode before going into
                // the JSON.
                json.put("content", HttpRequestHelper.getInstance(context).encode(content));
                json.put("user_name", HttpRequestHelper.getInstance(context).encode(Preferences.getSnsUserName()));
                json.put("account_id", Preferences.getAccountId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The whole JSON body goes out as the single parameter param_json.
            params.put("param_json", json.toString());
            addCommentTask = new AddSystemCommentTask(context);
            addCommentTask.setListener(mAddCommentListener);
            addCommentTask.execute(params);
        }
    }

    private TaskListener mAddCommentListener = new TaskAdapter() {
        @Override
        public String getName() {
            return "MyMessageTask";
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            try {
                // Any exception from dismissing the dialog is swallowed so that the result is
                // still handled.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
            }
            // Every result goes to TaskResultHandler first; isAdd is then checked whatever the
            // result was.
            TaskResultHandler.handerMessage(context, result);
            AddSystemCommentTask asmt = (AddSystemCommentTask) task;
            // On success the box is cleared and page one is loaded again; if a load is already
            // running, getMessages drops this reload.
            if (asmt.isAdd()) {
                etComment.setText("");
                page = 1;
                // 重新加载第一页，替换而不是追加列表
                isRefresh = true;
                getMessages(page, 0, "");
            } else {
                showToastCenter("发布失败！");
            }
        }
    };

    /**
     * Label: 从服务器获取系统消息
     *
     * @param page
     * @return void
     */
    private void getMessages(int page, int SearchId, String Sincetime) {
        // Only one load runs at a time. A call made while a load is still running is dropped, not
        // queued: the arguments start no request, and isRefresh goes back to what the running load
        // was started with.
        if (myMessageTask == null || myMessageTask.getStatus() != AsyncTask.Status.RUNNING) {
            // Remembers the mode this load started with, so a dropped call can restore it.
            taskRefresh = isRefresh;
            TaskParams params = new TaskParams();
            params.put("p", String.valueOf(page));
            params.put("sid", String.valueOf(SearchId));
            params.put("st", Sincetime);
            myMessageTask = new SystemMessageTask(context);
            myMessageTask.setListener(mMessageTaskListener);
            myMessageTask.execute(params);
        } else {
            // Undoes the isRefresh change made by the caller, such as a pull setting it to false
            // while a first-page load runs.
            isRefresh = taskRefresh;
        }
    }

    /**
     * Any message ends the pull; it is only sent when no more pages remain.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            listView.onRefreshComplete();
        }
    };
    /**
     * 更新listview
     */
    private TaskListener mMessageTaskListener = new TaskAdapter() {
        public String getName() {
            return "MyMessageTask";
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
            // Every result ends a pull, a failed load-more too.
            listView.onRefreshComplete();
            // A failed refresh shows a toast, a failed load-more ends silently, and no paging
            // state changes on failure.
            if (isRefresh && result == TaskResult.FAILED) {
                showToastCenter("获取系统消息失败！");
            } else if (result == TaskResult.OK) {
                SystemMessageTask mt = (SystemMessageTask) task;
                if (isRefresh) {
                    // Replaces the list contents, then hides the list when the task returned no
                    // messages.
                    adapter.refresh(mt.getSystemMessages());
                    if (mt.getSystemMessages() != null && mt.getSystemMessages().size() != 0) {
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.INVISIBLE);
                    }
                    // Selects the last adapter position, for example 19 when 20 messages are
                    // shown.
                    listView.getRefreshableView().setSelection(adapter.getCount() - 1);
                } else {
                    // Adds the new page to the adapter and selects position size - 1, so 10 new
                    // messages select position 9.
                    adapter.add(mt.getSystemMessages());
                    int index = mt.getSystemMessages().size() - 1;
                    listView.getRefreshableView().setSelection(index);
                }
                // Stored paging state comes from the task's reply rather than from the requested
                // arguments.
                page = mt.getPage();
                totalPage = mt.getTotalpage();
                searchId = mt.getSearchid();
                sincetime = mt.getSincetime();
            }
        }
    };
}
