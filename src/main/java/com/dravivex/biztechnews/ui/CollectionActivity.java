/*
 * Shows the user's saved articles and saved news items in two lists, switched by a radio group,
 * with a guide image shown in place of whichever list is empty. Each list loads page by page
 * through an async task, and the task's listener merges each page into a static list and into that
 * list's adapter. A long press asks for confirmation and then starts a delete task; both kinds of
 * delete share one task field. Tapping a row opens a detail screen for a result, and a returned
 * refreshList flag reloads the first page. onCreate must set up the footer and radio group before
 * the lists are built, and must build both lists before the night-mode styling reads them.
 */
package com.dravivex.biztechnews.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.TaskResultHandler;
import com.dravivex.biztechnews.adapter.ArticleAdapter;
import com.dravivex.biztechnews.adapter.NewsAdapter;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.db.Biztech;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.News;
import com.dravivex.biztechnews.entity.Page;
import com.dravivex.biztechnews.task.ArticleCollectionListTask;
import com.dravivex.biztechnews.task.DelCollectionTask;
import com.dravivex.biztechnews.task.NewsCollectionListTask;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Utility;

import java.util.ArrayList;

public class CollectionActivity extends BaseActivity {
    /**
     * Static, so it outlives this activity and is exposed through getNews(). It is null until the
     * first successful news result, and it is cleared on every refresh page.
     */
    private static ArrayList<News> newsList;
    /**
     * Static like newsList and exposed through getArticles(). It is null until the first article
     * result arrives.
     */
    private static ArrayList<Article> articleList;
    private boolean isRefresh = true;
    /**
     * While true, the next article result replaces the list instead of being appended, and
     * doRetrieveArticle keeps the footer hidden. The refresh result sets it back to false;
     * onActivityResult sets it to true again.
     */
    private boolean isRefreshArticle = true;
    /**
     * Shared by article and news deletions, so only one delete of either kind can run at a time.
     */
    GenericTask mDelCollectionTask;
    private ListView mNewsListView;
    private ListView mArticleListView;
    /**
     * Holds the news paging state. It is replaced by the task's page on every OK result, and its
     * params drive the next request.
     */
    private Page<News> newsPage = new Page<News>();
    private Button btnBack;
    /**
     * A single loading footer view, added to both list views.
     */
    private View footer;
    private CollectionActivity context;
    private LayoutInflater mInflater;
    private Dialog loadingDialog;
    /**
     * 删除收藏的新闻
     */
    private News news;
    /**
     * Shown instead of the selected tab's list when that list has no items.
     */
    private ImageView ivGuide;
    private RadioGroup rg;
    private ArticleCollectionListTask mArticleCollectionListTask;
    private NewsCollectionListTask mNewsCollectionListTask;
    /**
     * 收藏列表的文章总页数
     */
    private int articleTotalPage = 0;
    /**
     * The last article page requested or loaded. The scroll handler adds 1 before asking for the
     * next page.
     */
    private int articleCurrentPage = 0;
    /**
     * The search id and since-time come back from each article result and are sent again as sid
     * and st with the next page request.
     */
    private int articleSearchId = 0;
    private String articleSincetime = "";
    /**
     * Set from the paging numbers in each article result. The scroll handler loads another page
     * only while it is true.
     */
    private boolean articleCanLoadMore = true;
    /**
     * 删除收藏的文章
     */
    private Article article;
    private ArticleAdapter mArticleAdapter;
    private NewsAdapter mNewsAdapter;
    /**
     * Listener for article deletions. It only reacts to how the task ends.
     */
    private final TaskListener mDelCollectionTaskListener = new TaskAdapter() {
        @Override
        public String getName() {

            return "DelCollectionTask";
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            DelCollectionTask act = (DelCollectionTask) task;
            // When the task reports no deletion, the same article field is passed to delCollection
            // again. A new task starts only if the shared task is not RUNNING at that moment.
            if (!act.isDelete()) {
                delCollection(article);
            }

        }
    };
    /**
     * Listener for news deletions, mirroring the article one but resending the news field through
     * delCollectNews.
     */
    private final TaskListener mDelWeibaoCollectionTaskListener = new TaskAdapter() {
        @Override
        public String getName() {

            return "DelCollectionTask";
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            DelCollectionTask act = (DelCollectionTask) task;
            if (!act.isDelete()) {
                delCollectNews(news);
            }

        }
    };
    /**
     * Handles each news page: it closes the loading dialog, reports the result, merges the page on
     * OK, then always hides the footer.
     */
    private final TaskListener mNewsTaskListener = new TaskAdapter() {

        @Override
        public String getName() {

            return "NewsTask";
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // Dismissal errors are swallowed so that the data handling below still runs.
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
            }
            // Called for every result, including failures, before the OK check.
            TaskResultHandler.handerMessage(context, result);
            if (result == TaskResult.OK) {
                NewsCollectionListTask nclt = (NewsCollectionListTask) task;
                newsPage = nclt.getPage();
                // The first result creates the static list from the page. Later results clear it
                // first when the page is a refresh, then append.
                if (newsList == null) {
                    newsList = new ArrayList<News>(newsPage.getList());
                } else {
                    if (newsPage.isRefresh()) {
                        newsList.clear();
                    }
                    newsList.addAll(newsPage.getList());
                }
                if (newsPage.isRefresh()) {
                    // The list/guide visibility is only switched when the news tab is selected.
                    // For example, an empty refresh page on that tab hides the list and shows the
                    // guide.
                    if (rg.getCheckedRadioButtonId() == R.id.rb_weibao) {
                        if (newsList.size() == 0) {
                            mNewsListView.setVisibility(View.GONE);
                            ivGuide.setVisibility(View.VISIBLE);
                        } else {
                            ivGuide.setVisibility(View.GONE);
                            mNewsListView.setVisibility(View.VISIBLE);
                        }
                    }
                    // A refresh page replaces the adapter's contents; any other page is appended.
                    mNewsAdapter.refresh(newsPage.getList());
                } else {
                    mNewsAdapter.addNews(newsPage.getList());
                }
            }
            footer.setVisibility(View.GONE);
            // Once the page reports no more data, the footer is detached from the news list.
            // Nothing here adds it back.
            if (!newsPage.hasMore() && mNewsListView.getFooterViewsCount() > 0) {
                mNewsListView.removeFooterView(footer);
            }
        }
    };
    /**
     * Handles each article page. Unlike the news listener, it merges the task's data without
     * checking the result.
     */
    private final TaskListener mAritcleTaskListener = new TaskAdapter() {

        @Override
        public String getName() {

            return "ArticleTask";
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {

            //加载窗
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
            }

            //handle data
            ArticleCollectionListTask aclt = (ArticleCollectionListTask) task;
            // The first result creates the static list. Later ones clear it while isRefreshArticle
            // is true, then append.
            if (articleList == null) {
                articleList = new ArrayList<Article>(aclt.getArticles());
            } else {
                if (isRefreshArticle) {
                    articleList.clear();
                }
                articleList.addAll(aclt.getArticles());
            }

            articleCurrentPage = aclt.getPage();
            articleTotalPage = aclt.getTotalpage();
            articleSearchId = aclt.getSearchid();
            articleSincetime = aclt.getSincetime();
            // For example, page 2 of 3 keeps loading enabled, while page 3 of 3 (or any page past
            // the total) stops further scroll loads.
            if (articleCurrentPage >= articleTotalPage) {
                articleCanLoadMore = false;
            } else {
                articleCanLoadMore = true;
            }
            if (isRefreshArticle) {
                // The empty-list guide is only toggled when the article tab is selected.
                if (rg.getCheckedRadioButtonId() == R.id.rb_article) {
                    if (articleList.size() == 0) {
                        mArticleListView.setVisibility(View.GONE);
                        ivGuide.setVisibility(View.VISIBLE);
                    } else {
                        ivGuide.setVisibility(View.GONE);
                        mArticleListView.setVisibility(View.VISIBLE);
                    }
                }
                mArticleAdapter.refresh(aclt.getArticles());
                // Only the first result after a refresh replaces the adapter. Later pages are
                // appended and show the footer while they load.
                isRefreshArticle = false;
            } else {
                mArticleAdapter.add(aclt.getArticles());
            }
            footer.setVisibility(View.GONE);
            // The footer is only detached when there is at most one page. With 3 pages it stays
            // attached but hidden.
            if (articleTotalPage <= 1 && mArticleListView.getFooterViewsCount() >= 1) {
                mArticleListView.removeFooterView(footer);
            }
            // A second dismissal check, run after the list and footer updates.
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are wired before either list is built, because both init methods use the
        // footer and rg.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection);
        context = this;
        mInflater = LayoutInflater.from(context);
        // The footer is inflated once; its text colour follows night mode.
        if (footer == null) {
            footer = mInflater.inflate(R.layout.listview_footer_loading, null);
            if (Preferences.isNightModel()) {
                ((TextView) footer.findViewById(R.id.tvLoading)).setTextColor(context.getResources().getColor(R.color.night_title));
            } else {
                ((TextView) footer.findViewById(R.id.tvLoading)).setTextColor(context.getResources().getColor(R.color.black));
            }
        }
        ivGuide = (ImageView) findViewById(R.id.iv_guide);
        ((TextView) findViewById(R.id.header_title)).setText("我的收藏");
        btnBack = (Button) findViewById(R.id.header_btn_frist);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                CollectionActivity.this.finish();
            }
        });
        rg = (RadioGroup) findViewById(R.id.rg_collection);
        // Child 0 is the article button, as the change listener below also assumes. It is checked
        // before the listener is attached, so its colours are set by hand here.
        RadioButton rb = (RadioButton) rg.getChildAt(0);
        rb.setChecked(true);
        rb.setTextColor(getResources().getColor(R.color.collection_text_press));
        RadioButton rb1 = (RadioButton) rg.getChildAt(1);
        if (Preferences.isNightModel()) {
            rb1.setTextColor(getResources().getColor(R.color.night_title));
        } else {
            rb1.setTextColor(getResources().getColor(R.color.black));
        }
        // Resets both button colours, highlights the checked one, and shows that tab's list or the
        // guide.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                RadioButton rbArticle = (RadioButton) group.getChildAt(0);
                RadioButton rbWeibao = (RadioButton) group.getChildAt(1);
                if (Preferences.isNightModel()) {
                    rbArticle.setTextColor(getResources().getColor(R.color.night_title));
                    rbWeibao.setTextColor(getResources().getColor(R.color.night_title));
                } else {
                    rbArticle.setTextColor(getResources().getColor(R.color.black));
                    rbWeibao.setTextColor(getResources().getColor(R.color.black));
                }

                if (checkId == R.id.rb_article) {
                    rbArticle.setTextColor(getResources().getColor(R.color.collection_text_press));
                    // A null list, meaning not loaded yet, still shows the article list. Only a
                    // loaded empty list shows the guide.
                    if (articleList != null && articleList.size() == 0) {
                        mArticleListView.setVisibility(View.GONE);
                        ivGuide.setVisibility(View.VISIBLE);
                    } else {
                        mNewsListView.setVisibility(View.GONE);
                        mArticleListView.setVisibility(View.VISIBLE);
                        ivGuide.setVisibility(View.GONE);
                    }

                } else {
                    rbWeibao.setTextColor(getResources().getColor(R.color.collection_text_press));
                    // Same rule for news: only a loaded, empty newsList shows the guide.
                    if (newsList != null && newsList.size() == 0) {
                        mNewsListView.setVisibility(View.GONE);
                        ivGuide.setVisibility(View.VISIBLE);
                    } else {
                        mNewsListView.setVisibility(View.VISIBLE);
                        mArticleListView.setVisibility(View.GONE);
                        ivGuide.setVisibility(View.GONE);
                    }
                }

            }
        });
        // The news list is built first. initArticleList then shows the shared loading dialog, and
        // initNightModel styles both list views, so it must run last.
        initNewsList();
        initArticleList();
        initNightModel();
    }

    @SuppressWarnings("unused")
    private void initShopItemList() {
        if (loadingDialog == null) {
            loadingDialog = Utility.createLoadingDialog(context, "加载中...");
        }
        loadingDialog.show();
        mArticleListView = (ListView) findViewById(R.id.lv_article);
        mArticleListView.addFooterView(footer);
        mArticleListView.setVisibility(View.GONE);
        mArticleAdapter = new ArticleAdapter(context);
        mArticleListView.setAdapter(mArticleAdapter);
        mArticleListView.setOnItemClickListener(articleOnItemClickListener);
        mArticleListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)
                        && articleCanLoadMore) {
                    articleCurrentPage += 1;
                    doRetrieveArticle(articleCurrentPage, articleSearchId, articleSincetime);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        mArticleListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            Dialog dialog;

            public boolean onItemLongClick(AdapterView<?> adapterView, View v, final int position, long id) {
                dialog = Utility.createConfirmDialog(context, "取消收藏?", new View.OnClickListener() {
                    public void onClick(View v) {
                        delCollection(mArticleAdapter.getArticles().get(position - mArticleListView.getHeaderViewsCount()));
                        mArticleAdapter.remove(position - mArticleListView.getHeaderViewsCount());
                        dialog.dismiss();
                    }
                });
                return false;
            }
        });
        doRetrieveArticle(1, 0, "");

    }

    /**
     * Builds the article list, hidden until data arrives, then requests page 1. The loading dialog
     * stays up until a task listener dismisses it.
     */
    private void initArticleList() {
        if (loadingDialog == null) {
            loadingDialog = Utility.createLoadingDialog(context, "加载中...");
        }
        loadingDialog.show();
        mArticleListView = (ListView) findViewById(R.id.lv_article);
        mArticleListView.addFooterView(footer);
        mArticleListView.setVisibility(View.GONE);
        mArticleAdapter = new ArticleAdapter(context);
        mArticleListView.setAdapter(mArticleAdapter);
        mArticleListView.setOnItemClickListener(articleOnItemClickListener);
        mArticleListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Fires when scrolling stops with the last row visible. That row is the footer while
            // attached, since getCount includes it.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)
                        && articleCanLoadMore) {
                    // The page number is increased before the request is made. doRetrieveArticle
                    // skips the call while an article task is running.
                    articleCurrentPage += 1;
                    doRetrieveArticle(articleCurrentPage, articleSearchId, articleSincetime);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        mArticleListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            Dialog dialog;

            public boolean onItemLongClick(AdapterView<?> adapterView, View v, final int position, long id) {
                dialog = Utility.createConfirmDialog(context, "取消收藏?", new View.OnClickListener() {
                    public void onClick(View v) {
                        // While a delete task is still running none starts, so the row stays.
                        if (delCollection(mArticleAdapter.getArticles().get(position - mArticleListView.getHeaderViewsCount())))
                            mArticleAdapter.remove(position - mArticleListView.getHeaderViewsCount());
                        dialog.dismiss();
                    }
                });
                // Consumed, so the row's click does not open the article as well.
                return true;
            }
        });
        // The first page uses search id 0 and an empty since-time. isRefreshArticle is still true,
        // so no footer is shown.
        doRetrieveArticle(1, 0, "");

    }

    /**
     * 初始化夜间模式
     */
    private void initNightModel() {
        // Applies the background, divider and selector for night or day to the page, the tab bar,
        // both lists, the title bar and the back button.
        if (Preferences.isNightModel()) {
            findViewById(R.id.collection_layout).setBackgroundColor(getResources().getColor(R.color.night_bg));
            findViewById(R.id.rg_collection).setBackgroundResource(R.drawable.my_message_bar_night);
            mArticleListView.setBackgroundColor(getResources().getColor(R.color.night_bg));
            mArticleListView.setDivider(getResources().getDrawable(R.drawable.divider_line_night));
            mArticleListView.setSelector(getResources().getDrawable(R.color.selector_list_item_night));

            mNewsListView.setBackgroundColor(getResources().getColor(R.color.night_bg));
            mNewsListView.setDivider(getResources().getDrawable(R.drawable.divider_line_night));
            mNewsListView.setSelector(getResources().getDrawable(R.color.selector_list_item_night));
            findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar_night);
            findViewById(R.id.header_btn_frist).setBackgroundResource(R.drawable.selector_btn_back_night);
        } else {
            findViewById(R.id.collection_layout).setBackgroundResource(R.drawable.bg);
            findViewById(R.id.rg_collection).setBackgroundResource(R.drawable.my_message_bar);
            mArticleListView.setBackgroundColor(getResources().getColor(R.color.white));
            mArticleListView.setDivider(getResources().getDrawable(R.drawable.divider_line));
            mArticleListView.setSelector(getResources().getDrawable(R.color.selector_list_item));
            mNewsListView.setBackgroundColor(getResources().getColor(R.color.white));
            mNewsListView.setDivider(getResources().getDrawable(R.drawable.divider_line));
            mNewsListView.setSelector(getResources().getDrawable(R.color.selector_list_item));
            findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar);
            findViewById(R.id.header_btn_frist).setBackgroundResource(R.drawable.selector_btn_back);
        }
    }

    private boolean delCollection(Article item) {
        // Article and news deletions share this one task field, so while either is running, a
        // second delete of any kind starts no task and the article field keeps the running one.
        if (mDelCollectionTask == null || mDelCollectionTask.getStatus() != AsyncTask.Status.RUNNING) {
            // Remembered so that the delete listener can resend it if the deletion is not done.
            article = item;
            TaskParams params = new TaskParams();
            params.put("collection_type", "article");
            params.put("artid", article.getArticleId());
            mDelCollectionTask = new DelCollectionTask(context);
            mDelCollectionTask.setListener(mDelCollectionTaskListener);
            mDelCollectionTask.execute(params);
            // Returns true only when a task was started, and the long-press handler removes the
            // row only in that case.
            return true;
        }
        return false;
    }

    /**
     * 取消微报收藏
     */
    private boolean delCollectNews(News item) {
        // Uses the same shared task field as delCollection, so a running article delete also
        // blocks news deletes.
        if (mDelCollectionTask == null || mDelCollectionTask.getStatus() != AsyncTask.Status.RUNNING) {
            // Kept so that mDelWeibaoCollectionTaskListener can resend it.
            news = item;
            TaskParams params = new TaskParams();
            params.put("collection_type", "news");
            params.put("newsid", news.getId());
            mDelCollectionTask = new DelCollectionTask(context);
            mDelCollectionTask.setListener(mDelWeibaoCollectionTaskListener);
            mDelCollectionTask.execute(params);
            return true;
        }
        return false;
    }

    /**
     * Builds the news list, hidden until data arrives, and requests the first page. It shows no
     * loading dialog of its own.
     */
    private void initNewsList() {
        mNewsListView = (ListView) findViewById(R.id.lv_news);
        mNewsListView.setVisibility(View.GONE);
        mNewsListView.addFooterView(footer);
        mNewsAdapter = new NewsAdapter(context);
        mNewsListView.setAdapter(mNewsAdapter);
        mNewsListView.setOnItemClickListener(newsOnItemClickListener);
        mNewsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // No page number is computed here. The next request uses whatever params the Page
                // from the last result carries.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == (view.getCount() - 1)
                        && newsPage.hasMore()) {
                    doRetrieveNews(newsPage);

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mNewsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            Dialog dialog;

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View v, final int position, long id) {
                dialog = Utility.createConfirmDialog(context, "取消收藏?", new View.OnClickListener() {
                    public void onClick(View v) {
                        // The row is removed from the adapter and from newsList, which the row
                        // click indexes, once a delete task is started (none starts while one is
                        // still running).
                        if (delCollectNews(mNewsAdapter.getNewss().get(position - mNewsListView.getHeaderViewsCount()))) {
                            mNewsAdapter.remove(position - mNewsListView.getHeaderViewsCount());
                            newsList.remove(position - mNewsListView.getHeaderViewsCount());
                        }
                        dialog.dismiss();
                    }
                });
                // Consumed, so the row's click does not open the news as well.
                return true;
            }
        });
        // Resets the paging state before the first request. Its isRefresh flag decides whether the
        // result replaces or appends.
        newsPage.initPage();
        doRetrieveNews(newsPage);
    }

    /**
     * Returns the shared static list itself. It may be null before the first news result.
     */
    public static ArrayList<News> getNews() {
        return newsList;
    }

    /**
     * Returns the shared static article list itself, which is null before the first result.
     */
    public static ArrayList<Article> getArticles() {
        return articleList;
    }

    /**
     * A request made while a news task is running is dropped, not queued.
     */
    private void doRetrieveNews(Page<News> page) {
        if (mNewsCollectionListTask == null || mNewsCollectionListTask.getStatus() != AsyncTask.Status.RUNNING) {
            // The footer is only shown for load-more pages, not for refreshes.
            if (!page.isRefresh()) {
                footer.setVisibility(View.VISIBLE);
            }
            mNewsCollectionListTask = new NewsCollectionListTask(context);
            mNewsCollectionListTask.setListener(mNewsTaskListener);
            mNewsCollectionListTask.execute(page.getParams());
        }

    }

    /**
     * A request made while an article task is running is dropped. The page, search id and
     * since-time are sent as p, sid and st.
     */
    private void doRetrieveArticle(int page, int sid, String st) {
        if (mArticleCollectionListTask == null || mArticleCollectionListTask.getStatus() != AsyncTask.Status.RUNNING) {
            if (!isRefreshArticle) {
                footer.setVisibility(View.VISIBLE);
            }
            TaskParams params = new TaskParams();
            params.put("p", page);
            params.put("sid", sid);
            params.put("st", st);
            mArticleCollectionListTask = new ArticleCollectionListTask(context);
            mArticleCollectionListTask.setListener(mAritcleTaskListener);
            mArticleCollectionListTask.execute(params);
        }
    }


    /**
     * 微报列表点击监听
     */
    private final AdapterView.OnItemClickListener newsOnItemClickListener = new AdapterView.OnItemClickListener() {
        // Request code 0 makes onActivityResult reload news when the screen returns refreshList.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, NewsActivity.class);
            // The header count is subtracted so that the list position matches the adapter index.
            intent.putExtra("intoPosition", position - mNewsListView.getHeaderViewsCount());
            // Indexes the static newsList, kept in step with the adapter on delete, and sends the
            // same shifted position as intoPosition.
            intent.putExtra("news", newsList.get(position - mNewsListView.getHeaderViewsCount()));
            intent.putExtra("type", "collection");
            startActivityForResult(intent, 0);
        }
    };

    /**
     * 文章列表监听
     */
    private final AdapterView.OnItemClickListener articleOnItemClickListener = new AdapterView.OnItemClickListener() {
        // Request code 1 ties this screen to the article reload in onActivityResult.
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Adapter adapter = parent.getAdapter();
            Article a = (Article) adapter.getItem(position);
            // The loading footer's row has no article.
            if (a == null) {
                return;
            }

            // Marks the article as read through the content provider. The row is only inserted
            // when isExists finds no record for that id.
            ContentValues values = new ContentValues();
            values.put("_id", a.getArticleId() + "");
            values.put("isread", 1);
            if (!isExists(a.getArticleId())) {
                context.getContentResolver().insert(Biztech.Markread.CONTENT_URI, values);
            }
            // Refreshes the adapter after the read mark, before opening the detail screen.
            mArticleAdapter.refresh();
            Intent intent = new Intent();
            // Type 4 opens SpecialActivity with just the id and title. Every other type opens
            // ArticleActivity with a URL built from the id and the article itself.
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
                //判断是否离线
                intent.putExtra("isoffline", Utility.isOfflineFile(a.getArticleId()));
            }
            //新开Activity等待返回信息
            startActivityForResult(intent, 1);
        }

    };

    /**
     * 返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing intent or missing flag means nothing is reloaded. Otherwise the loading dialog
        // is shown, and the list's task listener dismisses it.
        boolean refreshList = data != null && data.getBooleanExtra("refreshList", false);
        if (refreshList) {
            if (loadingDialog == null) {
                loadingDialog = Utility.createLoadingDialog(context, "加载中...");
            }
            loadingDialog.show();
            // Code 0 came from the news click; it resets the Page so that the result replaces
            // newsList.
            if (requestCode == 0) {
                newsPage.initPage();
                doRetrieveNews(newsPage);
            } else if (requestCode == 1) {
                // Code 1 came from the article click. Setting the flag makes the page-1 result
                // replace the list and keeps the footer hidden.
                isRefreshArticle = true;
                doRetrieveArticle(1, 0, "");
            }
        }
    }
}
