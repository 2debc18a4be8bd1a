/*
 * Shows the results of one kind of keyword search, chosen by the search_type extra, and lets the
 * user page through them, open an item or subscribe. onCreate reads the type and keyword, builds
 * the views and starts the first search. doSearch runs one SearchTask at a time, and
 * mSearchListener takes its result, stores the paging state (page, totalPage, sid, sincetime) and
 * then either rebuilds the list through initValues or appends to it. The isRefresh flag is shared
 * by the scroll listener, the search button, the error view and the result listener, and tells a
 * new search apart from a load-more of the next page. Item and button clicks open detail screens
 * or start subscribe tasks.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.TaskResultHandler;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.adapter.ArticleAdapter;
import com.dravivex.biztechnews.adapter.AuthorAdapter;
import com.dravivex.biztechnews.adapter.NewsAdapter;
import com.dravivex.biztechnews.common.Constants;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.db.Biztech;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.Author;
import com.dravivex.biztechnews.entity.News;
import com.dravivex.biztechnews.entity.Page;
import com.dravivex.biztechnews.task.SearchTask;
import com.dravivex.biztechnews.task.SubscibeAuthorTask;
import com.dravivex.biztechnews.task.SubscibeTopicTask;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Utility;

import java.util.ArrayList;

/**
 * 搜索列表页
 */
public class SearchResultActivity extends BaseActivity implements View.OnClickListener {

    private Button btnBack;
    private EditText etSearchKey;
    private Button btnSearch;
    private Button btnAttent;
    private Button btnHasAttent;
    /**
     * Loading row under the list. It is shown while a further page loads and hidden during a new
     * search.
     */
    private View mFooterView;
    private ListView listView;
    private LayoutInflater mInflater;
    private TextView tvSearchResultCount;
    private Context context;
    private ArticleAdapter mArticleAdapter;
    /**
     * One of the Constants.SEARCH_* values. It picks the adapter, the item click handler and how
     * results are read, and it is sent with every request.
     */
    private int searchType;
    private SearchTask mSearchTask;
    /**
     * True for a new search, which shows the dialog and replaces the list. False for a load-more
     * of the next page, which shows the footer and appends.
     */
    private boolean isRefresh = true;
    /**
     * Page to request. It starts at 1 and is set from each successful result.
     */
    private int page = 1;
    /**
     * Search id sent with each request. It is 0 for a new search and is taken from the server's
     * result afterwards.
     */
    private int sid = 0;
    private String searchKey;
    /**
     * Sent as st when a further page is requested. It is empty for a new search.
     */
    private String sincetime = "";
    private Dialog loadingDialog;
    /**
     * Stays 0 until a result arrives. Until then the scroll check fails (page 2 is not <= 0), so
     * no further page is requested.
     */
    private int totalPage = 0;
    private NewsAdapter mNewsAdapter;
    /**
     * Paging data and items of the latest news result. Only the SEARCH_NEWS branch reads it.
     */
    private Page<News> newsPage;
    /**
     * Copy of the news items shown, in adapter order, so the news click handler can pick an item
     * by position.
     */
    private ArrayList<News> newsList;
    private AuthorAdapter mAuthorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result);
        context = this;
        searchType = getIntent().getIntExtra("search_type", 0);
        searchKey = getIntent().getStringExtra("search_keyword");
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // initViews must run before initNightModel, which styles the list, footer and count text
        // that initViews looks up.
        initViews();
        initNightModel();
        // isRefresh starts true, so this first search shows the loading dialog. No adapter is set
        // until its result arrives.
        doSearch(page, sid, searchKey, "");
    }

    private void initViews() {
        btnBack = (Button) findViewById(R.id.header_btn_frist);
        btnBack.setVisibility(View.VISIBLE);
        btnSearch = (Button) findViewById(R.id.header_btn_second);
        etSearchKey = (EditText) findViewById(R.id.et_search_key);
        etSearchKey.setText(searchKey);
        // The intent must carry search_keyword, because its length is read here to put the cursor
        // after the keyword.
        etSearchKey.setSelection(searchKey.length());
        // The footer is inflated once and starts hidden. doSearch and the result listener toggle
        // it afterwards.
        if (mFooterView == null) {
            mFooterView = mInflater.inflate(R.layout.listview_footer_loading, null);
            mFooterView.setVisibility(View.GONE);
        }
        listView = (ListView) findViewById(R.id.lv_search_result);
        // The footer is added before any adapter is set, which older Android versions require. It
        // is added only here, so once the result listener removes it, it stays off for the rest of
        // this screen.
        listView.addFooterView(mFooterView);
        tvSearchResultCount = (TextView) findViewById(R.id.tv_search_result_count);
        btnAttent = (Button) findViewById(R.id.btn_attent_subscribe);
        btnHasAttent = (Button) findViewById(R.id.tv_has_attented_subscrited);
        findViewById(R.id.iv_delete_searchkey).setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        // setAttentBtn later gives btnAttent its own listener, which replaces this one.
        btnAttent.setOnClickListener(this);
    }

    private void initNightModel() {
        // Chooses day or night resources from the stored preference. It reads views found in
        // initViews, so it must run after that method.
        if (Preferences.isNightModel()) {
            findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar_night);
            findViewById(R.id.header_btn_frist).setBackgroundResource(R.drawable.selector_btn_back_night);
            findViewById(R.id.header_btn_second).setBackgroundResource(R.drawable.selector_btn_ok_night);
            findViewById(R.id.ll_search_result_count_bg).setBackgroundResource(R.drawable.title_bar_night);
            tvSearchResultCount.setTextColor(getResources().getColor(R.color.night_title));
            findViewById(R.id.search_result_layout).setBackgroundColor(getResources().getColor(R.color.night_bg));
            listView.setBackgroundColor(getResources().getColor(R.color.night_bg));
            listView.setDivider(getResources().getDrawable(R.drawable.divider_line_night));
            listView.setSelector(getResources().getDrawable(R.color.selector_list_item_night));
            ((TextView) mFooterView.findViewById(R.id.tvLoading)).setTextColor(context.getResources().getColor(R.color.night_title));
        } else {
            findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar);
            findViewById(R.id.header_btn_frist).setBackgroundResource(R.drawable.selector_btn_back);
            findViewById(R.id.header_btn_second).setBackgroundResource(R.drawable.selector_btn_ok);
            findViewById(R.id.ll_search_result_count_bg).setBackgroundResource(R.drawable.search_tip_bg);
            tvSearchResultCount.setTextColor(getResources().getColor(R.color.black));
            findViewById(R.id.search_result_layout).setBackgroundResource(R.drawable.bg);
            listView.setBackgroundColor(getResources().getColor(R.color.white));
            listView.setDivider(getResources().getDrawable(R.drawable.divider_line));
            listView.setSelector(getResources().getDrawable(R.color.selector_list_item));
            ((TextView) mFooterView.findViewById(R.id.tvLoading)).setTextColor(context.getResources().getColor(R.color.black));
        }
    }

    /**
     * Runs on every successful new search, so each refresh gets a fresh adapter, scroll listener
     * and click handler for the current type.
     */
    private void initValues(int searchType) {
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        // Load-more on scroll: when the list stops with its last row in view, the next page is
        // requested.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                        WeibaoApplication weibao = (WeibaoApplication) view.getContext().getApplicationContext();
                        // getCount includes the footer view, so this fires when the footer row is
                        // visible, and only if auto load is enabled in the application. While a
                        // search runs, doSearch would drop the call, so nothing changes.
                        if ((view.getLastVisiblePosition() == view.getCount() - 1) && weibao.isAutoLoadMore()
                                && mSearchTask.getStatus() != AsyncTask.Status.RUNNING) {
                            // Marks the coming result as a further page, so it is appended and the
                            // footer shows instead of the dialog.
                            isRefresh = false;
                            page += 1;
                            // Example: with totalPage 3 and page 3, page becomes 4 and no request
                            // is sent. page is left at 4 in that case.
                            if (page <= totalPage) {
                                doSearch(page, sid, searchKey, sincetime);
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Article and interest searches share the article adapter and handler. Author and
        // subscribe searches share the author adapter, whose subscribe button is wired to
        // subAuthorOnClickListener. Any other type sets no adapter.
        switch (searchType) {
            case Constants.SEARCH_POPULAR_ARTICLE: {
                mArticleAdapter = new ArticleAdapter(context);
                listView.setAdapter(mArticleAdapter);
                listView.setOnItemClickListener(articleOnItemClickListener);
            }
            break;
            case Constants.SEARCH_POPULAR_AUTHOR: {
                mAuthorAdapter = new AuthorAdapter(context);
                listView.setAdapter(mAuthorAdapter);
                mAuthorAdapter.setSubButtonClickLinstener(subAuthorOnClickListener);
                listView.setOnItemClickListener(authorOnItemClickListener);
            }
            break;
            case Constants.SEARCH_INTEREST: {
                mArticleAdapter = new ArticleAdapter(context);
                listView.setAdapter(mArticleAdapter);
                listView.setOnItemClickListener(articleOnItemClickListener);
            }
            break;
            case Constants.SEARCH_NEWS: {
                mNewsAdapter = new NewsAdapter(context);
                listView.setAdapter(mNewsAdapter);
                listView.setOnItemClickListener(newsOnItemClickListener);
            }
            break;
            case Constants.SEARCH_SUBSCRIBE: {
                mAuthorAdapter = new AuthorAdapter(context);
                listView.setAdapter(mAuthorAdapter);
                mAuthorAdapter.setSubButtonClickLinstener(subAuthorOnClickListener);
                listView.setOnItemClickListener(authorOnItemClickListener);
            }
            break;
            default:
                break;
        }
    }

    /**
     * The adapter's subscribe button carries its Author as the view tag.
     */
    private View.OnClickListener subAuthorOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Author author = (Author) v.getTag();
            boolean issub = author.isSubscribed();
            // Only an unsubscribed author is subscribed. The flag is set locally at once, without
            // waiting for the task, so the row shows as subscribed after the refresh below.
            if (!issub) {
                // issub is false inside this branch, so the task always receives false as
                // is_subscibe.
                doSubscibeAuthor(author.getId(), issub);
                author.setSubscribed(true);
            }
            mAuthorAdapter.refresh();
        }
    };

    /**
     * Starts a SubscibeAuthorTask and, in the same call, broadcasts ACTION.BTN.SUBSCRIBE. The
     * broadcast does not wait for the task's result.
     */
    private void doSubscibeAuthor(int id, boolean check) {
        TaskParams params = new TaskParams();
        params.put("id", id);
        params.put("is_subscibe", check);
        new SubscibeAuthorTask(context).execute(params);
        sendBroadcast(new Intent("ACTION.BTN.SUBSCRIBE"));
    }

    private AdapterView.OnItemClickListener newsOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The loading footer holds no news.
            if (parent.getAdapter().getItem(position) == null) {
                return;
            }
            Intent intent = new Intent(context, NewsActivity.class);
            // Positions include header views, so the header count is subtracted to index newsList.
            // newsList holds the items in the same order as the adapter.
            intent.putExtra("intoPosition", position - listView.getHeaderViewsCount());
            intent.putExtra("news", newsList.get(position - listView.getHeaderViewsCount()));
            context.startActivity(intent);
        }
    };

    private AdapterView.OnItemClickListener authorOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            Author a = (Author) adapter.getItem(position);
            // The loading footer holds no author.
            if (a == null) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(context, AuthorActivity.class);
            intent.putExtra("author", a);
            startActivityForResult(intent, 301);
        }
    };

    private AdapterView.OnItemClickListener articleOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            Article a = (Article) adapter.getItem(position);
            // The loading footer holds no article.
            if (a == null) {
                return;
            }
            // The article is recorded as read in the Markread provider, keyed by its id, unless
            // isExists reports it already. Refreshing the adapter then redraws the row.
            ContentValues values = new ContentValues();
            values.put("_id", "" + a.getArticleId());
            values.put("isread", 1);
            if (!isExists(a.getArticleId()))
                context.getContentResolver().insert(Biztech.Markread.CONTENT_URI, values);
            mArticleAdapter.refresh();
            Intent intent = new Intent();
            // Type 4 articles open SpecialActivity with only the id and title. Every other type
            // opens ArticleActivity with a URL built from the id, the article itself and whether
            // Utility finds an offline file for it.
            if (a.getType() == 4) {
                intent.setClass(context, SpecialActivity.class);
                intent.putExtra("artid", a.getArticleId());
                intent.putExtra("title", a.getTitle());
            } else {
                String url = HttpRequestHelper.getInstance(context).buildArticleUrl(a.getArticleId());
                intent.setClass(context, ArticleActivity.class);
                intent.setAction("ACTION.BTN.BROWSER");
                intent.setData(Uri.parse(url));
                intent.putExtra("article", a);
                intent.putExtra("artid", a.getArticleId());
                intent.putExtra("title", a.getTitle());
                intent.putExtra("isoffline", Utility.isOfflineFile(a.getArticleId()));
            }
            context.startActivity(intent);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_btn_frist:
                finish();
                break;
            case R.id.header_btn_second:
                // While a search runs, doSearch would drop this one, so nothing changes.
                if (mSearchTask.getStatus() == AsyncTask.Status.RUNNING) {
                    break;
                }
                // page and sid are reset before the keyword is checked, so an empty keyword still
                // leaves them at 1 and 0.
                page = 1;
                sid = 0;
                String temp = etSearchKey.getText().toString();
                if (TextUtils.isEmpty(temp)) {
                    showToastCenter("搜索词为空");
                    return;
                }
                searchKey = temp;
                // Set before doSearch, which shows the dialog for a new search.
                isRefresh = true;
                doSearch(page, sid, searchKey, "");
                break;
            case R.id.iv_delete_searchkey:
                etSearchKey.setText("");
                break;
        }
    }

    /**
     * Starts a SearchTask unless one is running; if one is, the call does nothing. A new task is
     * made each time because an AsyncTask can run only once. The dialog is created on first use
     * and reused after that.
     */
    private void doSearch(int page, int sid, String searchKey, String sincetime) {
        if (mSearchTask == null || mSearchTask.getStatus() != AsyncTask.Status.RUNNING) {
            if (loadingDialog == null)
                loadingDialog = Utility.createLoadingDialog(context, "搜索中...");
            // A new search shows the dialog and hides the footer. A load-more leaves the list
            // usable and shows the footer row instead.
            if (isRefresh) {
                loadingDialog.show();
                mFooterView.setVisibility(View.GONE);
            } else
                mFooterView.setVisibility(View.VISIBLE);
            TaskParams params = new TaskParams();
            params.put("search_type", searchType);
            params.put("keyword", searchKey);
            params.put("p", page);
            params.put("sid", sid);
            params.put("st", sincetime);
            mSearchTask = new SearchTask(context);
            mSearchTask.setListener(mSearchListener);
            mSearchTask.execute(params);
        }
    }

    /**
     * Receives every SearchTask result. It reads isRefresh as left by whichever call started the
     * task.
     */
    private TaskListener mSearchListener = new TaskAdapter() {

        @Override
        public String getName() {
            return "searchTask";
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // The footer and dialog are hidden on any result, success or failure. An exception
            // from dismiss is ignored.
            mFooterView.setVisibility(View.GONE);
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
            }
            // A failed refresh replaces the list with the error view. A failed load-more keeps the
            // list and reports the result through TaskResultHandler.
            if (isRefresh && result == TaskResult.FAILED) {
                setErrorView();
            } else {
                TaskResultHandler.handerMessage(context, result);
                if (TaskResult.OK == result) {
                    SearchTask st = (SearchTask) task;
                    // Paging state comes from the task, so the next load-more continues from the
                    // page the server reports rather than the one requested.
                    page = st.getPage();
                    totalPage = st.getTotalpage();
                    sid = st.getSearchid();
                    sincetime = st.getSincetime();
                    newsPage = st.getNewsPage();
                    switch (searchType) {
                        case Constants.SEARCH_POPULAR_ARTICLE: {
                            if (isRefresh) {
                                initValues(searchType);
                                mArticleAdapter.refresh(st.getArticles());
                                tvSearchResultCount.setText(st.getTotalsize() + "条搜索结果");
                                // Only article searches update the follow buttons.
                                setAttentBtn(st);
                            } else {
                                mArticleAdapter.add(st.getArticles());
                            }
                        }
                        break;
                        case Constants.SEARCH_POPULAR_AUTHOR: {
                            if (isRefresh) {
                                initValues(searchType);
                                mAuthorAdapter.refresh(st.getAuthors());
                                tvSearchResultCount.setText(st.getTotalsize() + "条搜索结果");
                            } else {
                                mAuthorAdapter.add(st.getAuthors());
                            }
                        }
                        break;
                        case Constants.SEARCH_INTEREST: {
                            if (isRefresh) {
                                initValues(searchType);
                                mArticleAdapter.refresh(st.getArticles());
                                tvSearchResultCount.setText(st.getTotalsize() + "条搜索结果");
                            } else {
                                mArticleAdapter.add(st.getArticles());
                            }
                        }
                        break;
                        case Constants.SEARCH_NEWS: {
                            // News results carry their own paging in newsPage, which overrides the
                            // values just read from the task. newsPage.isRefresh, not the
                            // isRefresh field, decides between replace and append.
                            page = newsPage.getCurrentPage();
                            totalPage = newsPage.getTotalPage();
                            sid = newsPage.getSid();
                            sincetime = newsPage.getSinceTime();
                            if (newsPage.isRefresh()) {
                                // newsList is created on the first refresh and cleared on later
                                // ones, so it always matches the list given to
                                // mNewsAdapter.refresh.
                                if (newsList == null) {
                                    newsList = new ArrayList<News>();
                                    newsList.addAll(newsPage.getList());
                                } else {
                                    newsList.clear();
                                    newsList.addAll(newsPage.getList());
                                }
                                initValues(searchType);
                                mNewsAdapter.refresh(newsPage.getList());
                                tvSearchResultCount.setText(newsPage.getTotalSize() + "条搜索结果");
                            } else {
                                // Appending needs newsList to exist, which holds once a news
                                // refresh has succeeded.
                                newsList.addAll(newsPage.getList());
                                mNewsAdapter.addNews(newsPage.getList());
                            }
                        }
                        break;
                        case Constants.SEARCH_SUBSCRIBE: {
                            if (isRefresh) {
                                initValues(searchType);
                                mAuthorAdapter.refresh(st.getAuthors());
                                tvSearchResultCount.setText(st.getTotalsize() + "条搜索结果");
                            } else {
                                mAuthorAdapter.add(st.getAuthors());
                            }
                        }
                        break;
                    }
                    // With one page or fewer there is nothing more to load, so the footer is
                    // dropped. Example: totalPage 1 removes it, while totalPage 3 keeps it for the
                    // scroll check.
                    if (totalPage <= 1 && listView.getFooterViewsCount() >= 1)
                        listView.removeFooterView(mFooterView);
                } else if (!isRefresh) {
                    // A failed load-more takes back the page the scroll listener added, so the
                    // next scroll asks for the same page again.
                    page -= 1;
                }
            }
        }
    };

    /**
     * Starts a SubscibeTopicTask with the topic id and flag. Unlike doSubscibeAuthor, it sends no
     * broadcast.
     */
    private void doSubscibeTopic(int id, boolean check) {
        TaskParams params = new TaskParams();
        params.put("id", id);
        params.put("is_subscibe", check);
        new SubscibeTopicTask(this).execute(params);
    }

    /**
     * Sets up the follow buttons after an article search. For type article, the follow button is
     * hidden. For author or topic, both buttons get the server's tip text, and st.isStatus picks
     * which one shows: the follow button or the already-followed label.
     */
    private void setAttentBtn(final SearchTask st) {
        if ("article".equals(st.getType()))
            //文章
            btnAttent.setVisibility(View.GONE);
        // The if above guards only the line before it, so this hide runs for every type.
        btnHasAttent.setVisibility(View.GONE);
        if (!"article".equals(st.getType())) {
            //主题，作者
            btnAttent.setText(st.getSearchTipMessage());
            btnHasAttent.setText(st.getSearchTipMessage());
            // A click swaps the buttons at once. An author result subscribes with is_subscibe
            // false and a topic result with true, and each sets its own label.
            btnAttent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    btnAttent.setVisibility(View.GONE);
                    btnHasAttent.setVisibility(View.VISIBLE);
                    if ("author".equals(st.getType())) {
                        doSubscibeAuthor(st.getId(), false);
                        btnHasAttent.setText("已订阅");
                    }
                    if ("topic".equals(st.getType())) {
                        doSubscibeTopic(st.getId(), true);
                        btnHasAttent.setText("已关注");
                    }
                }
            });
            if (st.isStatus()) {
                btnAttent.setVisibility(View.GONE);
                btnHasAttent.setVisibility(View.VISIBLE);
            } else {
                btnAttent.setVisibility(View.VISIBLE);
                btnHasAttent.setVisibility(View.GONE);
            }
        }
    }

    public void setErrorView() {
        final View errorView = findViewById(R.id.error_view);
        errorView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        Button btn = (Button) findViewById(R.id.btn_refresh);
        // Retry: restores the list and repeats the search with the current page and sid and an
        // empty sincetime.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadingDialog exists here, because doSearch creates it before any result can
                // arrive.
                loadingDialog.show();
                errorView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Within this class, the error view is shown only after a failed refresh.
                // isRefresh is therefore still true, so doSearch treats this as a new search, and
                // page and sid still hold 1 and 0 from that search. Setting the flag on the next
                // line does not affect this request, which has already read it.
                doSearch(page, sid, searchKey, "");
                isRefresh = true;
            }
        });
    }
}
