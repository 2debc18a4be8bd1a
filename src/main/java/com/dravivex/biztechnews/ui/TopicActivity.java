/*
 * Shows one topic's page: a header with the topic's title, subscriber text, a follow button and an
 * optional link button, above a paged list of the topic's articles that also carries an ad.
 * onCreate reads the topic id from the intent, builds the views, then starts three background
 * tasks together: topic info, ad and the first article page, with a loading dialog up until the
 * article task returns. Each task's listener writes its result into the views, and the topic
 * listener calls initData, which reveals the header buttons. Paging state (page, totalPage,
 * sincetime, sid) is overwritten by each article response and sent back with the next request,
 * which the scroll listener starts when the list comes to rest at its end. Tapping an article
 * records it as read in a content provider and opens it in ArticleActivity.
 */
package com.dravivex.biztechnews.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.dravivex.biztechnews.adapter.ArticleAdapter;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.db.Biztech;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.Topic;
import com.dravivex.biztechnews.task.AdTask;
import com.dravivex.biztechnews.task.ArticleTask;
import com.dravivex.biztechnews.task.SubscibeTopicTask;
import com.dravivex.biztechnews.task.TopicInfoTask;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Utility;

public class TopicActivity extends BaseActivity {

    /**
     * Set in onCreate to this activity so the anonymous listeners can pass it where a Context or
     * activity is needed.
     */
    private TopicActivity self;
    private LayoutInflater mInflater;


    private View vSpider;
    private TextView tvTopicTitle;
    private TextView tvSubCount;
    private TextView tvArticleCount;
    private Button btnAdd;
    private ListView mArticleListView;
    private ArticleAdapter mArticleAdapter;

    private View mFooterView;
    private Button btnMore;

    private Dialog loadingDialog;
    private Topic topic;

    private boolean isRefresh = true;
    /**
     * Page index sent as "p"; 0 means the first page, whose results replace the list instead of
     * being appended, and each successful article response overwrites it with the page the server
     * reports.
     */
    private int page = 0;
    /**
     * Page count from the last article response; the scroll listener stops requesting once page
     * reaches it, and a value of 1 also takes the loading footer off the list.
     */
    private int totalPage = 1;
    private int topicId = 0;
    /**
     * Value from the last article response, sent back as "st" with the next request; it stays
     * empty until the first response arrives.
     */
    private String sincetime = "";
    /**
     * Id from the last article response, sent back as "sid" with the next request.
     */
    private int sid = 0;

    /**
     * Each task field keeps the latest task, so the matching do method can skip starting another
     * while that one is still RUNNING.
     */
    private GenericTask mArticleTask;
    private GenericTask mTopicInfoTask;
    private GenericTask mAdTask;


    private GenericTask mSubscibeTopicTask;

    /**
     * Only the idle state is handled, so loading is checked once scrolling stops rather than on
     * every scroll step; the last position counts the header and, once added, the footer.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    WeibaoApplication weibao = (WeibaoApplication) self.getApplicationContext();
                    // 判断是否滚动到底部
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && weibao.isAutoLoadMore()) {
                        //加载更多功能的代码
                        isRefresh = false;
                        // For example with page 2 and totalPage 3, page becomes 3 and that page is
                        // requested; at page 3 the check fails and nothing more is loaded.
                        if (page < totalPage) {
                            page++;
                            doRetrieveArticle(topicId, sincetime);
                        }
                    }
                    break;
            }
        }

        // Required by the interface; paging reacts only to the idle state above.
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * On success shows the server's message, flips the local followed flag and redraws the header
     * through initData.
     */
    private TaskListener mSubscibeTopicTaskListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            TaskResultHandler.handerMessage(self, result);
            if (result == TaskResult.OK) {
                SubscibeTopicTask stt = (SubscibeTopicTask) task;
                showToastCenter(stt.getMsg().getMsg());

                if (topic.isFollowed()){
                    topic.setFollowed(false);
                }else {
                    topic.setFollowed(true);
                }
                initData();
            } else {
                // doSubscibeTopic showed the topic followed before sending; a failed request
                // puts the button back as it was.
                btnAdd.setText("关注");
                btnAdd.setBackgroundResource(Preferences.isNightModel() ? R.drawable.selector_btn_add2_night : R.drawable.selector_btn_sub);
                btnAdd.setEnabled(true);
            }
        }

        @Override
        public String getName() {
            return "TopicInfoTask";
        }

    };

    /**
     * On success stores the topic from the response and fills the header; on failure the header
     * stays as initViews left it, with both buttons hidden.
     */
    private TaskListener mTopicInfoTaskListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            TaskResultHandler.handerMessage(self, result);
            if (result == TaskResult.OK) {
                TopicInfoTask tit = (TopicInfoTask) task;
                topic = tit.getTopic();
                initData();
            }
        }

        @Override
        public String getName() {
            return "TopicInfoTask";
        }

    };


    private TaskListener mArticleTaskListener = new TaskAdapter() {

        @Override
        public void onPreExecute(GenericTask task) {
            super.onPreExecute(task);
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            TaskResultHandler.handerMessage(self, result);
            if (result == TaskResult.OK) {
                ArticleTask at = (ArticleTask) task;
                // Page 0 replaces the adapter's articles; any later page is appended to them.
                if (page == 0) {
                    mArticleAdapter.refresh(at.getArticles());
                } else {
                    mArticleAdapter.add(at.getArticles());
                }
                // These four values come from the server so the next request continues where this
                // response ended; the scroll listener compares page with totalPage.
                sid = at.getSearchid();
                page = at.getPage();
                totalPage = at.getTotalpage();
                sincetime = at.getSincetime();
                // 如果footer view没有添加 则添加
                if (mArticleListView.getFooterViewsCount() <= 0) {
                    mArticleListView.addFooterView(mFooterView);
                }
                // A single-page topic has nothing more to load, so the footer added just above is
                // taken off again.
                if (totalPage == 1) {
                    mArticleListView.removeFooterView(mFooterView);
                }
                // The footer is visible only while a later page loads, and is hidden after every
                // successful response.
                mFooterView.setVisibility(View.GONE);
                mArticleListView.setVisibility(View.VISIBLE);
            } else if (page != 0) {
                // A failed next-page load takes back the page the scroll listener added, so the
                // next scroll asks for the same page again.
                page--;
            }
            // The dialog is shown only in onCreate, so this closes it after the first article
            // response, whether it succeeded or failed.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public String getName() {
            return "ArticleTask";
        }
    };


    /**
     * A failed ad task leaves the list as it is and shows no message.
     */
    private TaskListener mAdTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (result == TaskResult.OK) {
                final AdTask at = (AdTask) task;
                mArticleAdapter.refreshAd(at.getAd());

            }

        }

        @Override
        public String getName() {
            return "AdTask";
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        setContentView(R.layout.activity_topic);
        topicId = getIntent().getIntExtra("topic_id", 0);
        mInflater = (LayoutInflater) self.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews();
        doRetrieveTopicInfo();
        doRetrieveAd();
        // Only the first article load gets the dialog; later pages show the list footer instead.
        loadingDialog.show();
        doRetrieveArticle(topicId, sincetime);
    }

    /**
     * Builds the title bar, the list header and the loading footer, applies the day or night
     * theme, and wires the list's adapter and listeners; the null checks create the footer and
     * dialog only once.
     */
    private void initViews() {
        if (mFooterView == null) {
            // Inflated without a parent; it is attached to the list only after the first
            // successful article response.
            mFooterView = mInflater.inflate(R.layout.listview_footer_loading, null);
            mFooterView.setVisibility(View.GONE);
        }
        View contentView = findViewById(R.id.topic_view);

        Button btnBack = (Button) findViewById(R.id.header_btn_frist);
        btnBack.setText(R.string.back);
        btnBack.setVisibility(View.VISIBLE);
        //更多按钮
        btnMore = (Button) findViewById(R.id.header_btn_second);
        // Hidden until initData finds a non-empty link on the loaded topic.
        btnMore.setVisibility(View.INVISIBLE);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the topic has not loaded or has no link.
                if (topic != null && !TextUtils.isEmpty(topic.getLink())) {
                    Intent intent = new Intent();
                    intent.setAction("ACTION.BTN.BROWSER");
                    intent.setClass(self, WeibaoWebBrowser.class);
                    intent.setData(Uri.parse(topic.getLink()));
                    startActivity(intent);
                }
            }
        });

        TextView header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText("标签主页");

        // The topic header becomes the list's header view, so it scrolls with the articles and
        // takes list position 0.
        View header = mInflater.inflate(R.layout.activity_topic_header, null);

        vSpider = header.findViewById(R.id.v_spider);
        tvTopicTitle = (TextView) header.findViewById(R.id.tv_topic_title);
        tvSubCount = (TextView) header.findViewById(R.id.tv_sub_count);
        tvArticleCount = (TextView) header.findViewById(R.id.tv_article_count);
        btnAdd = (Button) header.findViewById(R.id.btn_add);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubscibeTopic();
            }
        });
        // The follow button stays hidden until initData runs with a loaded topic, so
        // doSubscibeTopic is never reached while topic is null.
        btnAdd.setVisibility(View.GONE);
        mArticleListView = (ListView) findViewById(R.id.lv_topic);

        if (Preferences.isNightModel()) {
            contentView.setBackgroundColor(getResources().getColor(R.color.night_bg));
            tvTopicTitle.setTextColor(getResources().getColor(R.color.white));
            btnAdd.setBackgroundResource(R.drawable.selector_btn_add2_night);
            btnMore.setBackgroundResource(R.drawable.selector_btn_more_night);
            findViewById(R.id.header_bar_popular).setBackgroundResource(R.drawable.ic_topbar_night);
            btnBack.setBackgroundResource(R.drawable.selector_btn_back_night);
            mArticleListView.setDivider(getResources().getDrawable(R.drawable.divider_line_night));
            mArticleListView.setSelector(getResources().getDrawable(R.color.selector_list_item_night));
            ((TextView) mFooterView.findViewById(R.id.tvLoading)).setTextColor(getResources().getColor(R.color.night_title));
            header.findViewById(R.id.v_topic_header_line).setBackgroundResource(R.drawable.divider_line_night);
        } else {
            btnMore.setBackgroundResource(R.drawable.selector_btn_more);
            contentView.setBackground(getResources().getDrawable(R.drawable.bg));
            tvTopicTitle.setTextColor(getResources().getColor(R.color.black));
            btnAdd.setBackgroundResource(R.drawable.selector_btn_sub);
            findViewById(R.id.header_bar_popular).setBackgroundResource(R.drawable.ic_topbar);
            btnBack.setBackgroundResource(R.drawable.selector_btn_back);
            mArticleListView.setBackgroundColor(getResources().getColor(R.color.white));
            mArticleListView.setDivider(getResources().getDrawable(R.drawable.divider_line));
            mArticleListView.setSelector(getResources().getDrawable(R.color.selector_list_item));
            ((TextView) mFooterView.findViewById(R.id.tvLoading)).setTextColor(getResources().getColor(R.color.black));
            header.findViewById(R.id.v_topic_header_line).setBackgroundResource(R.drawable.divider_line);
        }


        // ListView on older platform versions accepts header views only before setAdapter, so the
        // header is added first.
        mArticleListView.addHeaderView(header);
        mArticleAdapter = new ArticleAdapter(this);
        mArticleListView.setAdapter(mArticleAdapter);
        mArticleListView.setOnItemClickListener(articleOnItemClickListener);
        mArticleListView.setOnScrollListener(onScrollListener);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.finish();
            }
        });
        if (loadingDialog == null) {
            loadingDialog = Utility.createLoadingDialog(self, "加载中...");
        }

    }

    /**
     * Shows the button as followed and disables it before the request is sent; the listener
     * restores it if the request fails. If a subscribe task is still running, the button changes
     * but no new request goes out.
     */
    private void doSubscibeTopic() {
        btnAdd.setText("已关注");
        btnAdd.setBackgroundResource(R.drawable.ic_subed);
        btnAdd.setEnabled(false);
        if (mSubscibeTopicTask == null || mSubscibeTopicTask.getStatus() != AsyncTask.Status.RUNNING) {
            TaskParams params = new TaskParams();
            params.put("id", topicId);
            // The flag sent is the opposite of the current state, so the same button follows an
            // unfollowed topic and unfollows a followed one.
            if (topic.isFollowed()){
                params.put("is_subscibe", false);
            }else{
                params.put("is_subscibe", true);
            }
            // An AsyncTask can be executed only once, so every request gets a new task object.
            mSubscibeTopicTask = new SubscibeTopicTask(self);
            mSubscibeTopicTask.setListener(mSubscibeTopicTaskListener);
            mSubscibeTopicTask.execute(params);
        }
    }

    private void doRetrieveTopicInfo() {
        if (mTopicInfoTask == null || mTopicInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
            TaskParams params = new TaskParams();
            params.put("topic_id", topicId);
            mTopicInfoTask = new TopicInfoTask(self);
            mTopicInfoTask.setListener(mTopicInfoTaskListener);
            mTopicInfoTask.execute(params);
        }
    }

    /**
     * Fills the header from the loaded topic, or requests the topic info again when none is stored
     * yet.
     */
    private void initData() {
        if (topic == null) {
            doRetrieveTopicInfo();
        } else {
            if (!TextUtils.isEmpty(topic.getLink())) {
                btnMore.setVisibility(View.VISIBLE);
            }
            btnAdd.setVisibility(View.VISIBLE);
            tvTopicTitle.setText(topic.getWord());
            tvSubCount.setText(topic.getDisplayText());
            // A followed topic gets the disabled followed button; otherwise only the label is set.
            if (topic.isFollowed()) {
                btnAdd.setText("已关注");
                btnAdd.setBackgroundResource(R.drawable.ic_subed);
                btnAdd.setEnabled(false);
            } else {
                btnAdd.setText("关注");
            }
        }
    }

    /**
     * The parameters shadow the fields of the same names, and callers pass the fields; page and
     * sid are read from the fields directly.
     */
    private void doRetrieveArticle(long topicId, String sinceTime) {
        if (mArticleTask == null || mArticleTask.getStatus() != AsyncTask.Status.RUNNING) {
            // The footer is shown only for pages after the first, since the first load has the
            // dialog.
            if (page != 0) {
                mFooterView.setVisibility(View.VISIBLE);
            }
            TaskParams params = new TaskParams();
            params.put("type", ArticleTask.TYPE_TOPIC_ARTICLE);
            params.put("topic_id", topicId);
            params.put("p", page);
            params.put("sid", sid);
            params.put("st", sinceTime);
            mArticleTask = new ArticleTask(self);
            mArticleTask.setListener(mArticleTaskListener);
            mArticleTask.execute(params);
        }
    }

    /**
     * Requests the ad shown in the article list; the listener hands it to the adapter's refreshAd.
     */
    private void doRetrieveAd() {
        if (mAdTask == null || mAdTask.getStatus() != AsyncTask.Status.RUNNING) {
            TaskParams params = new TaskParams();
            params.put("type", 15);
            mAdTask = new AdTask(self);
            mAdTask.setListener(mAdTaskListener);
            mAdTask.execute(params);
        }
    }


    //列表
    private AdapterView.OnItemClickListener articleOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the topic header, which holds no article.
            if (position != 0) {
                // The list's own adapter is used because ListView positions count the header view,
                // and that adapter maps them accordingly.
                Adapter adapter = parent.getAdapter();
                Article a = (Article) adapter.getItem(position);
                // The loading footer holds no article.
                if (a == null) {
                    return;
                }
                final ContentValues values = new ContentValues();
                // The article id is stored as a string key, with isread set to 1.
                values.put("_id", "" + a.getArticleId());
                values.put("isread", 1);
                // The row is inserted only when isExists reports none for this id, so reopening an
                // article adds no second row.
                if (!isExists(a.getArticleId())) {
                    self.getContentResolver().insert(Biztech.Markread.CONTENT_URI, values);
                }
                // Runs after the insert so the adapter refreshes with the read row already
                // written.
                mArticleAdapter.refresh();
                Intent intent = new Intent();
                //请求webview的URL
                String url = HttpRequestHelper.getInstance(self).buildArticleUrl(a.getArticleId());
                intent.setClass(self, ArticleActivity.class);
                intent.setAction("ACTION.BTN.BROWSER");
                intent.setData(Uri.parse(url));
                intent.putExtra("article", a);
                intent.putExtra("artid", a.getArticleId());
                intent.putExtra("title", a.getTitle());
                intent.putExtra("isoffline", Utility.isOfflineFile(a.getArticleId()));
                self.startActivity(intent);
            }
        }
    };


}
