/*
 * Drives the subscriptions tab of HomeActivity: when a ViewChangeEvent for that tab arrives, it
 * inflates or reuses the tab's content view, sets up the shared header and chooses between two
 * lists. If the cached or fetched author list carries the subscribed-authors title, the paged
 * article feed of subscribed authors is shown; otherwise a list of authors is shown with a
 * subscribe button on each row. AuthorTask, ArticleTask and AdTask run in the background, and
 * their listeners fill the adapters, copy the paging cursors, write serialized caches to storage
 * and fall back to those caches on failure. The shared isRefresh flag decides whether a result
 * replaces or extends a list. Each fetch method starts nothing while its own previous task is
 * still running.
 */
package com.dravivex.biztechnews.ui.listener;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.TaskResultHandler;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.adapter.ArticleAdapter;
import com.dravivex.biztechnews.adapter.AuthorAdapter;
import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.db.Biztech;
import com.dravivex.biztechnews.entity.Ad;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.ArticleWapper;
import com.dravivex.biztechnews.entity.Author;
import com.dravivex.biztechnews.entity.AuthorWapper;
import com.dravivex.biztechnews.task.AdTask;
import com.dravivex.biztechnews.task.ArticleTask;
import com.dravivex.biztechnews.task.AuthorTask;
import com.dravivex.biztechnews.task.SubscibeAuthorTask;
import com.dravivex.biztechnews.ui.ArticleActivity;
import com.dravivex.biztechnews.ui.AuthorActivity;
import com.dravivex.biztechnews.ui.Framework;
import com.dravivex.biztechnews.ui.HomeActivity;
import com.dravivex.biztechnews.ui.MyAuthorActivity;
import com.dravivex.biztechnews.ui.SearchActivity;
import com.dravivex.biztechnews.ui.ViewChangeEvent;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Utility;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

public class TabSubscribeChangeListener implements PropertyChangeListener {
    /**
     * Paging cursor of the last author result (page, total pages, search id, plus sincetime
     * below), sent back with the next author request when the list is scrolled to its end.
     */
    private int page;
    private int totalPage;
    private int searchid;
    private ListView mArticleListView;
    private ArticleAdapter mArticleAdapter;
    private GenericTask mArticleTask;
    /**
     * Article paging cursor, copied from each article result or from the article cache;
     * pageOfArticle + 1 is the page asked for when the feed is scrolled to its end.
     */
    private int pageOfArticle = 0;
    private int searchidOfArticle;
    /**
     * Starts at 2 so the first page-0 request passes the bound in doRetrieveArticle and the author
     * listener's non-empty check holds until an article result says otherwise; a value of 0 means
     * the subscribed feed has no pages.
     */
    private int totalpageOfArticle = 2;
    private String sinceTimeOfArticle = "";

    private ListView mAuthorListView;
    /**
     * Created once in getSubContentView; shown when a refresh is started and dismissed by
     * whichever task listener finishes.
     */
    private Dialog loadingDialog;
    private AuthorAdapter mAuthorAdapter;
    private GenericTask mAuthorTask;
    private HomeActivity context;
    /**
     * Stays TAB_SUBSCRIBE, because viewChange is reached only for that tab; it also keys the cache
     * files: currentType for authors and currentType + 100 for articles.
     */
    private int currentType;
    /**
     * One loading footer used by both lists; it is made visible while a next-page request runs and
     * hidden when a result arrives.
     */
    private View mFooterView;
    private LayoutInflater mInflater;
    /**
     * Looked up again on each updateViews; updateBtn swaps its text and click action between
     * finishing the subscribe step and opening subscription management.
     */
    private Button btnAdd;
    private String sincetime = "";
    /**
     * True when the next result should replace a list, reload the ad and rewrite the cache; false
     * when it should be appended as another page. The task listeners read it as it stands when
     * they finish, not as it was when the task started.
     */
    private boolean isRefresh = true;
    /** isRefresh as the running author and article tasks were started with; a dropped call puts it back. */
    private boolean authorRefresh = true, articleRefresh = true;
    /**
     * Set once the user subscribes to an author from the list and cleared whenever the
     * unsubscribed author list is shown again; it decides what the completed button does.
     */
    private boolean hasSubAuthor = false;
    /**
     * Kept across tab switches so the lists, adapters and scroll listeners are built only once.
     */
    private View vSubContent;

    /**
     * The context must be a HomeActivity, since the cast throws otherwise; all header views are
     * later looked up through it.
     */
    public TabSubscribeChangeListener(Context context) {
        this.context = (HomeActivity) context;
        this.currentType = Framework.TAB_SUBSCRIBE;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (event instanceof ViewChangeEvent) {
            int type = (Integer) event.getNewValue();
            if (type != Framework.TAB_SUBSCRIBE) {
                return;
            }
            ViewChangeEvent changeEvent = (ViewChangeEvent) event;
            ViewGroup container = (ViewGroup) changeEvent.getView();
            viewChange(type, container);
        }
    }

    /**
     * Replaces the container's children with this tab's content, then configures the header and
     * starts loading. updateViews must run after getSubContentView, because it uses the list views
     * and adapters that method sets up.
     */
    private void viewChange(int type, ViewGroup container) {
        if (null == container) {
            return;
        }
        if (type != Framework.TAB_SUBSCRIBE) {
            this.currentType = type;
        }
        View view = null;
        switch (currentType) {
            case Framework.TAB_SUBSCRIBE:
                view = getSubContentView();
                break;
        }
        container.removeAllViews();
        container.addView(view);
        updateViews();
    }

    /**
     * Sets the shared header for this tab, then chooses what to load from the author cache. A
     * cached author list with the subscribed-authors title means the user already follows authors,
     * so cached articles are shown and page 0 of the feed is fetched; in every other case page 0
     * of the author list is fetched and cached authors are shown meanwhile.
     */
    private void updateViews() {
        context.findViewById(R.id.header_popular).setVisibility(View.GONE);
        context.findViewById(R.id.header_default).setVisibility(View.GONE);
        context.findViewById(R.id.header_search_icon).setVisibility(View.VISIBLE);
        context.findViewById(R.id.btn_add).setVisibility(View.INVISIBLE);
        if (Preferences.isNightModel()) {
            context.findViewById(R.id.header_search_icon).setBackgroundResource(R.drawable.ic_topbar_night);
        } else {
            context.findViewById(R.id.header_search_icon).setBackgroundResource(R.drawable.ic_topbar);
        }
        ImageView btnSearch = (ImageView) context.findViewById(R.id.header_search_icon_search);

        btnSearch.setImageResource(R.drawable.icon_search);
        btnSearch.setVisibility(View.VISIBLE);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, SearchActivity.class));
            }
        });

        btnAdd = (Button) context.findViewById(R.id.header_search_icon_second);
        if (Preferences.isNightModel()) {
            btnAdd.setBackgroundResource(R.drawable.selector_btn_ok_night);
        } else {
            btnAdd.setBackgroundResource(R.drawable.selector_btn_ok);
        }
        btnAdd.setVisibility(View.VISIBLE);
        TextView tvTitle = (TextView) context.findViewById(R.id.header_search_icon_title);
        tvTitle.setText("我的订阅");
        tvTitle.setOnClickListener(new TitlebarOnClickListener());
        switch (currentType) {
            case Framework.TAB_SUBSCRIBE:
                context.setCanRefresh(currentType, false);


                // Anything read back that is not an AuthorWapper leaves wapper null, which selects
                // the author branch below.
                String cachePath = DirUtil.getStoragePath("/dravivex/btn/article/") + currentType;

                Object authorObj = Utility.deserializationOfObject(new File(cachePath));
                AuthorWapper wapper = null;
                if (authorObj != null && authorObj instanceof AuthorWapper) {
                    wapper = (AuthorWapper) authorObj;
                }
                if (wapper != null && "已订阅作者".equals(wapper.getTitle())) {
                    // The article feed is cached under the tab type plus 100; if the tab type were
                    // 3, the author cache would end in 3 and the article cache in 103.
                    String articleCachePath = DirUtil.getStoragePath("/dravivex/btn/article/")
                            + (currentType + 100);
                    Object articleObj = Utility.deserializationOfObject(new File(articleCachePath));
                    ArticleWapper articleWapper = null;
                    if (articleObj instanceof ArticleWapper) {
                        articleWapper = (ArticleWapper) articleObj;
                    }
                    // Cached articles are shown at once so the feed is filled while page 0 is
                    // fetched; without a cache the lists stay as they are until the task finishes.
                    if (articleWapper != null) {
                        mArticleAdapter.refresh(articleWapper.getArticles());
                        mAuthorListView.setVisibility(View.GONE);
                        mArticleListView.setVisibility(View.VISIBLE);
                    }

                    // isRefresh must be set before the fetch. doRetrieveArticle and
                    // doRetrieveAuthor read it at call time to choose between fetching the ad and
                    // showing the footer, and the listener reads it to replace rather than append.
                    // While that task runs the fetch is dropped, and the flag goes back to its value.
                    isRefresh = true;
                    doRetrieveArticle(0, 0, "");
                } else {
                    isRefresh = true;
                    doRetrieveAuthor(0, 0, "");

                    // The author adapter is rebuilt so the previous rows are dropped, the
                    // subscribe-button and row-click listeners are attached and the last known ad,
                    // if any, appears before the cached authors are loaded.
                    hasSubAuthor = false;
                    mAuthorAdapter = new AuthorAdapter(context);
                    mAuthorAdapter.showTip(true);
                    if (ad != null) {
                        mAuthorAdapter.refreshAd(ad);
                    }
                    mAuthorListView.setAdapter(mAuthorAdapter);
                    mAuthorAdapter.setSubButtonClickLinstener(onSubClickListener);
                    mAuthorListView.setOnItemClickListener(authorOnItemClickListener);

                    if (wapper != null) {
                        mAuthorAdapter.refresh(wapper.getAuthors());
                    }
                }

                // Shown after the fetch has been started; the task listeners dismiss it when the
                // request finishes.
                if (loadingDialog != null)
                    loadingDialog.show();
                break;
        }
    }

    /**
     * Sets the header button for two states. With issub false the button ends the subscribe step:
     * once an author has been subscribed it refreshes the author list, whose server title then
     * decides whether the feed can be shown; otherwise a centred toast shows the sub_no_sub_author
     * message. With issub true it opens MyAuthorActivity. Each call replaces the previous click
     * listener.
     */
    private void updateBtn(boolean issub) {
        btnAdd.setVisibility(View.VISIBLE);
        if (!issub) {
            btnAdd.setText(context.getString(R.string.completed));
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (hasSubAuthor) {
                        isRefresh = true;
                        doRetrieveAuthor(0, 0, "");
                    } else {
                        Toast toast = Toast.makeText(context, context.getString(R.string.sub_no_sub_author),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
        } else {
            btnAdd.setText("订阅管理");
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MyAuthorActivity.class);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Builds the tab's view on first use and reuses it afterwards, looking the two list views up
     * again from it. Both lists get the loading footer once, starting hidden. Theme colours are
     * reapplied on every call, so a night-mode change shows the next time the tab opens.
     */
    private View getSubContentView() {
        if (mFooterView == null) {
            mFooterView = mInflater.inflate(R.layout.listview_footer_loading, null);
        }
        if (loadingDialog == null) {
            loadingDialog = Utility.createLoadingDialog(context, "加载中...");
        }
        if (vSubContent != null) {
            mAuthorListView = (ListView) vSubContent.findViewById(R.id.home_content_listview);
            mArticleListView = (ListView) vSubContent.findViewById(R.id.home_content_article_listview);
        } else {
            vSubContent = mInflater.inflate(R.layout.home_content_mysub, null);
            vSubContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));

            mArticleListView = (ListView) vSubContent.findViewById(R.id.home_content_article_listview);
            mArticleAdapter = new ArticleAdapter(context);
            mFooterView.setVisibility(View.GONE);
            mArticleListView.addFooterView(mFooterView);
            mArticleListView.setAdapter(mArticleAdapter);
            mArticleListView.setOnItemClickListener(articleOnItemClickListener);
            mArticleListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            Context c = view.getContext();
                            WeibaoApplication weibao = (WeibaoApplication) c.getApplicationContext();
                            // The count includes the footer, so this fires when the last row is in
                            // view after scrolling stops and auto-loading is on; the page limit is
                            // checked inside doRetrieveArticle.
                            if (view.getLastVisiblePosition() == (view.getCount() - 1) && weibao.isAutoLoadMore()) {
                                isRefresh = false;
                                doRetrieveArticle(pageOfArticle + 1, searchidOfArticle, sinceTimeOfArticle);
                            }
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            mAuthorListView = (ListView) vSubContent.findViewById(R.id.home_content_listview);
            mAuthorAdapter = new AuthorAdapter(context);
            mAuthorAdapter.showTip(true);
            mAuthorListView.addFooterView(mFooterView);
            mAuthorListView.setAdapter(mAuthorAdapter);
            mAuthorListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            Context c = view.getContext();
                            WeibaoApplication weibao = (WeibaoApplication) c.getApplicationContext();
                            // Unlike the article list, the page limit is checked here: with page 2
                            // and totalPage 3, page 3 is requested; once page equals totalPage,
                            // scrolling asks for nothing more.
                            if (view.getLastVisiblePosition() == (view.getCount() - 1) && weibao.isAutoLoadMore()) {
                                if (page < totalPage) {
                                    isRefresh = false;
                                    doRetrieveAuthor(page + 1, searchid, sincetime);
                                }
                            }
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
        // Night mode swaps the background, dividers and selectors of both lists and the footer's
        // text colour.
        if (Preferences.isNightModel()) {
            vSubContent.setBackgroundColor(context.getResources().getColor(R.color.night_bg));
            mAuthorListView.setDivider(context.getResources().getDrawable(R.drawable.divider_line_night));
            mAuthorListView.setSelector(context.getResources().getDrawable(R.color.selector_list_item_night));
            mArticleListView.setDivider(context.getResources().getDrawable(R.drawable.divider_line_night));
            mArticleListView.setSelector(context.getResources().getDrawable(R.color.selector_list_item_night));

            ((TextView) mFooterView.findViewById(R.id.tvLoading)).setTextColor(context.getResources().getColor(R.color.night_title));
        } else {
            vSubContent.setBackgroundResource(R.drawable.bg);
            mAuthorListView.setDivider(context.getResources().getDrawable(R.drawable.divider_line));
            mAuthorListView.setSelector(context.getResources().getDrawable(R.color.selector_list_item));
            mArticleListView.setDivider(context.getResources().getDrawable(R.drawable.divider_line));
            mArticleListView.setSelector(context.getResources().getDrawable(R.color.selector_list_item));

            ((TextView) mFooterView.findViewById(R.id.tvLoading)).setTextColor(context.getResources().getColor(R.color.black));
        }


        return vSubContent;
    }

    private AdapterView.OnItemClickListener authorOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // parent.getAdapter() returns the adapter the list actually uses, footer included, so
            // the position matches the tapped row.
            Adapter adapter = parent.getAdapter();
            Author a = (Author) adapter.getItem(position);
            // The loading footer has no author behind it.
            if (a == null) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(context, AuthorActivity.class);
            intent.putExtra("author", a);
            context.startActivity(intent);
        }
    };

    private AdapterView.OnItemClickListener articleOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            // The instanceof test skips rows that hold no Article, such as the loading footer.
            Object obj = adapter.getItem(position);
            if (obj instanceof Article) {
                Article a = (Article) obj;
                // Marks the article read in the Markread provider, inserting only when no row with
                // its id exists, then refreshes the adapter so the row can be redrawn before the
                // reader opens.
                ContentValues values = new ContentValues();
                values.put("_id", ""+a.getArticleId());
                values.put("isread", 1);
                if (!isExists(a.getArticleId())) {
                    context.getContentResolver().insert(Biztech.Markread.CONTENT_URI, values);
                }
                mArticleAdapter.refresh();
                Intent intent = new Intent();
                // The reader activity gets the article's URL as data, plus the article, its id,
                // its title and whether an offline copy exists.
                String url = HttpRequestHelper.getInstance(context).buildArticleUrl(a.getArticleId());
                intent.setClass(context, ArticleActivity.class);
                intent.setAction("ACTION.BTN.BROWSER");
                intent.setData(Uri.parse(url));
                intent.putExtra("article", a);
                intent.putExtra("artid", a.getArticleId());
                intent.putExtra("title", a.getTitle());
                intent.putExtra("isoffline", Utility.isOfflineFile(a.getArticleId()));
                context.startActivity(intent);
            }
        }
    };

    /**
     * Counts Markread rows whose _id equals id; the selection is built from a long, so it holds
     * only a number. Any matching row counts as existing.
     */
    private boolean isExists(long id) {
        String selection = "_id = " + id;
        Cursor c = context.getContentResolver().query(Biztech.Markread.CONTENT_ID_URI, null, selection, null, null);
        int count = c.getCount();
        c.close();
        return count != 0;
    }

    /**
     * Handles the subscribe button inside author rows; the row's Author travels in the view tag.
     * Authors already subscribed are left alone; otherwise the request is sent and the row is
     * marked subscribed at once, without waiting for a reply.
     */
    private View.OnClickListener onSubClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_author_add_sub:

                    Author author = (Author) v.getTag();
                    boolean issub = author.isSubscribed();
                    if (issub == false) {
                        doSubscibeAuthor(author.getId(), issub);
                        author.setSubscribed(true);
                        mAuthorAdapter.refresh();
                    }
            }
        }
    };
    /**
     * Handles each author fetch. A refresh either hands over to the article feed, when the server
     * titles the list as subscribed authors and the feed is not known to be empty, or rebuilds the
     * author adapter with the new authors; either way the result is cached. A next page is
     * appended unless it carries that title. On failure a refresh falls back to the author cache
     * or, without one, to the error view; a failed next page only hides the footer.
     */
    private TaskListener mAuthorTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            try {
                // Any exception from dismissing is swallowed so that the result below is still
                // applied.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
            }
            TaskResultHandler.handerMessage(context, result);
            AuthorTask au = (AuthorTask) task;
            mFooterView.setVisibility(View.GONE);
            if (TaskResult.OK == result) {
                if (isRefresh) {
                    // The server reports subscriptions through this title. The tab then switches
                    // to the article feed, using the stored article paging values. An empty feed
                    // (totalpage 0) asked for this list, so the authors are shown instead.
                    if ("已订阅作者".equals(au.getTitle()) && totalpageOfArticle != 0) {
                        updateBtn(true);
                        // The feed request starts while isRefresh is still true, so it also
                        // reloads the ad and its result replaces the feed.
                        doRetrieveArticle(pageOfArticle, searchidOfArticle, sinceTimeOfArticle);
                        // The guide dialog appears once; the flag saved in the default preferences
                        // keeps it from showing again.
                        boolean hasShowGuide = WeibaoApplication.mDefaultPref.getBoolean("HasShowSubAuthorGuide", false);
                        if (!hasShowGuide) {
                            WeibaoApplication.mDefaultPref.edit().putBoolean("HasShowSubAuthorGuide", true).commit();
                            Utility.createInfoDialog(context, context.getString(R.string.sub_tip_msg), "");
                        }
                    } else {
                        // A new adapter drops the previous rows; the subscribe-button and
                        // row-click listeners are attached to it, and the last ad is shown when
                        // one is known.
                        hasSubAuthor = false;
                        updateBtn(false);
                        mAuthorAdapter = null;
                        mAuthorAdapter = new AuthorAdapter(context);
                        mAuthorAdapter.showTip(true);
                        if (ad != null) {
                            mAuthorAdapter.refreshAd(ad);
                        }
                        mAuthorListView.setAdapter(mAuthorAdapter);
                        mAuthorAdapter.setSubButtonClickLinstener(onSubClickListener);
                        mAuthorListView.setOnItemClickListener(authorOnItemClickListener);
                        mAuthorAdapter.refresh(au.getAuthors());
                        mAuthorListView.setVisibility(View.VISIBLE);
                        mArticleListView.setVisibility(View.GONE);
                    }

                    // The whole AuthorWapper, title and paging included, is saved so that
                    // updateViews and a later failed refresh can rebuild this state without the
                    // network.
                    String cachePath = DirUtil.getStoragePath("/dravivex/btn/article/") + currentType;

                    if (cachePath != null) {
                        File file = new File(cachePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        Utility.serializationOfObject(au.getWapper(), file);
                    }
                } else {
                    // A next page carrying the subscribed title only switches the button; its
                    // authors are not added.
                    if ("已订阅作者".equals(au.getTitle())) {

                        updateBtn(true);

                    } else {
                        hasSubAuthor = false;
                        updateBtn(false);

                        mAuthorAdapter.add(au.getAuthors());
                    }
                }

                // Paging comes from each successful result, so the next scroll asks for page + 1
                // of the same search.
                page = au.getPage();
                totalPage = au.getTotalpage();
                searchid = au.getSearchid();
                sincetime = au.getSincetime();
                // The footer is removed from the author list here; only getSubContentView adds it,
                // when the view is first built.
                if (mAuthorListView.getFooterViewsCount() > 0) {
                    mAuthorListView.removeFooterView(mFooterView);
                }

                // The author list is shown even when the article feed was just requested; the
                // article listener swaps the lists back when its result arrives.
                mAuthorListView.setVisibility(View.VISIBLE);

                mArticleListView.setVisibility(View.GONE);
            } else {
                // On a failed refresh the cached AuthorWapper stands in for the result: its
                // authors are shown unless it carries the subscribed title, and its paging is
                // restored so scrolling continues from the cached page.
                if (isRefresh) {
                    String cachePath = DirUtil.getStoragePath("/dravivex/btn/article/") + currentType;
                    Object obj = Utility.deserializationOfObject(new File(cachePath));
                    AuthorWapper wapper = null;
                    if (obj != null && obj instanceof AuthorWapper) {
                        wapper = (AuthorWapper) obj;

                    }

                    if (wapper == null) {
                        setErrorView();
                    } else {

                        if (!"已订阅作者".equals(wapper.getTitle())) {
                            hasSubAuthor = false;
                            updateBtn(false);
                            mAuthorAdapter = null;
                            mAuthorAdapter = new AuthorAdapter(context);
                            mAuthorAdapter.showTip(true);
                            if (ad != null) {
                                mAuthorAdapter.refreshAd(ad);
                            }
                            mAuthorListView.setAdapter(mAuthorAdapter);
                            mAuthorAdapter.setSubButtonClickLinstener(onSubClickListener);
                            mAuthorListView.setOnItemClickListener(authorOnItemClickListener);
                            mAuthorAdapter.refresh(wapper.getAuthors());
                        }
                        page = wapper.getPage();
                        searchid = wapper.getSearchId();
                        totalPage = wapper.getTotalPage();
                        sincetime = wapper.getSinceTime();
                        if (mAuthorListView.getFooterViewsCount() > 0) {
                            mAuthorListView.removeFooterView(mFooterView);
                        }

                        mAuthorListView.setVisibility(View.VISIBLE);
                        mArticleListView.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public String getName() {
            return "AuthorTask";
        }
    };

    /**
     * Handles each article fetch: a refresh replaces the feed and rewrites the article cache, a
     * next page is appended, and the paging cursor is taken from the result. A total page count of
     * 0 means there are no subscribed articles, so the author list is fetched instead. On a failed
     * refresh the article cache is restored; a failed next page changes only the button.
     * updateBtn(true) runs in every case, so the button then opens subscription management.
     */
    private TaskListener mArticleTaskListener = new TaskAdapter() {
        @Override
        public void onPreExecute(GenericTask task) {
            super.onPreExecute(task);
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
            ArticleTask at = (ArticleTask) task;
            if (TaskResult.OK == result) {

                if (isRefresh) {
                    mArticleAdapter.refresh(at.getArticles());
                    String cachePath = DirUtil.getStoragePath("/dravivex/btn/article/") + (currentType + 100);
                    if (cachePath != null) {
                        File file = new File(cachePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        Utility.serializationOfObject(at.getWapper(), file);
                    }
                } else {
                    mArticleAdapter.add(at.getArticles());
                }
                pageOfArticle = at.getPage();
                searchidOfArticle = at.getSearchid();
                totalpageOfArticle = at.getTotalpage();
                sinceTimeOfArticle = at.getSincetime();

                mArticleListView.setVisibility(View.VISIBLE);
                mAuthorListView.setVisibility(View.GONE);
                mFooterView.setVisibility(View.GONE);
                // The dialog is shown again because the author fetch started here replaces what
                // the tab displays.
                if (totalpageOfArticle == 0) {
                    loadingDialog.show();
                    doRetrieveAuthor(0, 0, "");
                }
            } else {
                if (isRefresh) {
                    String cachePath = DirUtil.getStoragePath("/dravivex/btn/article/") + (currentType + 100);
                    Object obj = Utility.deserializationOfObject(new File(cachePath));
                    ArticleWapper wapper = null;
                    if (obj instanceof ArticleWapper) {
                        wapper = (ArticleWapper) obj;
                    }
                    if (wapper != null) {
                        mArticleAdapter.refresh(wapper.getArticles());
                        pageOfArticle = wapper.getPage();
                        searchidOfArticle = wapper.getSearchId();
                        totalpageOfArticle = wapper.getTotalPage();
                        sinceTimeOfArticle = wapper.getSinceTime();
                    }

                    if (mArticleListView.getFooterViewsCount() > 0) {
                        mArticleListView.removeFooterView(mFooterView);
                    }

                    mArticleListView.setVisibility(View.VISIBLE);
                    mAuthorListView.setVisibility(View.GONE);
                }
            }
            updateBtn(true);
        }

        @Override
        public String getName() {
            return "ArticleTask";
        }
    };


    /**
     * Starts an author request unless one is still running. Every refresh in this class passes 0,
     * 0 and an empty string; next pages pass the stored cursor. A refresh also fetches the ad, a
     * next page shows the footer instead. authorRefresh records the mode the task began with, and
     * a dropped call copies it back into isRefresh so the running task's result is handled in its
     * own mode.
     */
    private void doRetrieveAuthor(int page, int searchid, String sincetime) {
        if (mAuthorTask == null || mAuthorTask.getStatus() != AsyncTask.Status.RUNNING) {
            authorRefresh = isRefresh;
            if (isRefresh) {
                doRetrieveAd();
            } else {
                mFooterView.setVisibility(View.VISIBLE);
            }
            TaskParams params = new TaskParams();
            params.put("type", 2);
            params.put("p", page);
            params.put("sid", searchid);
            params.put("st", sincetime);
            mAuthorTask = new AuthorTask(context);
            mAuthorTask.setListener(mAuthorTaskListener);
            mAuthorTask.execute(params);
        } else {
            isRefresh = authorRefresh;
        }

    }

    /**
     * Same pattern as doRetrieveAuthor for the feed, plus a bound: with totalpageOfArticle 3, a
     * request for page 4 returns before anything starts, while pages up to 3 go out. A call
     * stopped by that bound has already stored its mode in articleRefresh but leaves isRefresh as
     * the caller set it.
     */
    private void doRetrieveArticle(int page, int searchid, String sincetime) {
        if (mArticleTask == null || mArticleTask.getStatus() != AsyncTask.Status.RUNNING) {
            articleRefresh = isRefresh;
            if (page > totalpageOfArticle) {
                return;
            }

            if (!isRefresh) {
                mFooterView.setVisibility(View.VISIBLE);
            } else {
                doRetrieveAd();
            }
            TaskParams params = new TaskParams();
            params.put("type", ArticleTask.TYPE_SUBSCRIBED_ARTICLE);
            params.put("p", page);
            params.put("sid", searchid);
            params.put("st", sincetime);
            mArticleTask = new ArticleTask(context);
            mArticleTask.setListener(mArticleTaskListener);
            mArticleTask.execute(params);
        } else {
            isRefresh = articleRefresh;
        }

    }

    /**
     * @category 获取作者列表出错时的提示视图
     */
    public void setErrorView() {

        // Shows the activity's error view in place of the author list. Its refresh button brings
        // the list back, shows the loading dialog and starts the ad and page-0 author requests;
        // doRetrieveAd ignores a second call while the first ad task is running.
        final View showView = mAuthorListView;

        final View errorView = context.findViewById(R.id.error_view);

        errorView.setVisibility(View.VISIBLE);
        showView.setVisibility(View.GONE);
        Button btn = (Button) context.findViewById(R.id.btn_refresh);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingDialog.show();
                errorView.setVisibility(View.GONE);
                showView.setVisibility(View.VISIBLE);
                doRetrieveAd();
                doRetrieveAuthor(0, 0, "");
                isRefresh = true;
            }
        });
    }

    private GenericTask mAdTask;
    /**
     * Last ad received; author adapters rebuilt later show it. A successful ad fetch replaces it,
     * even with null, and a failed one keeps it.
     */
    Ad ad = null;
    /**
     * An ad counts only when it has an image; otherwise both adapters hide their ad slot. Adapters
     * not built yet are skipped.
     */
    private TaskListener mAdTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {

            if (result == TaskResult.OK) {
                AdTask at = (AdTask) task;
                ad = at.getAd();
                if (ad != null && !TextUtils.isEmpty(ad.getImg())) {

                    if (mAuthorAdapter != null) {
                        mAuthorAdapter.refreshAd(ad);
                    }
                    if (mArticleAdapter != null) {
                        mArticleAdapter.refreshAd(ad);
                    }
                } else {
                    if (mAuthorAdapter != null) {
                        mAuthorAdapter.hideAd();
                    }
                    if (mArticleAdapter != null) {
                        mArticleAdapter.hideAd();
                    }
                }

            }

        }

        @Override
        public String getName() {
            return "AdTask";
        }
    };

    /**
     * Only one ad request runs at a time; extra calls are dropped, not queued.
     */
    private void doRetrieveAd() {
        if (mAdTask == null || mAdTask.getStatus() != AsyncTask.Status.RUNNING) {
            TaskParams params = new TaskParams();
            params.put("type", 14);
            mAdTask = new AdTask(context);
            mAdTask.setListener(mAdTaskListener);
            mAdTask.execute(params);
        }
    }

    /**
     * Sends the subscription in the background with no listener attached, so nothing here reacts
     * to its result; hasSubAuthor turns true as soon as the request is sent.
     */
    private void doSubscibeAuthor(int id, boolean check) {
        TaskParams params = new TaskParams();
        params.put("id", id);
        params.put("is_subscibe", check);
        new SubscibeAuthorTask(context).execute(params);
        hasSubAuthor = true;
    }

}
