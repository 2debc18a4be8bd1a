/*
 * Runs the "popular" section of the home screen, which has three tabs (articles, subjects and
 * videos) that share one header and one container. A ViewChangeEvent sent to propertyChange puts
 * the chosen tab's list view into the container. Each list view is built lazily on first use and
 * kept for reuse. The header is restyled for day or night mode. On a visit the activity allows,
 * cached data is read from disk and shown before a network refresh starts. Article and video loads
 * share one ArticleTask slot, while subjects use their own slot. The shared isRefresh flag tells
 * each task listener whether to replace the list and rewrite its cache file, or to append a page.
 * One AdTask fetches ads, and a Handler turns the article carousel every five seconds.
 */
package com.dravivex.biztechnews.ui.listener;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.TaskResultHandler;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.adapter.AdImageAdapter;
import com.dravivex.biztechnews.adapter.ArticleAdapter;
import com.dravivex.biztechnews.adapter.SubjectAdapter;
import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.db.Biztech;
import com.dravivex.biztechnews.entity.Ad;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.ArticleWapper;
import com.dravivex.biztechnews.entity.Subject;
import com.dravivex.biztechnews.entity.SubjectWapper;
import com.dravivex.biztechnews.task.AdTask;
import com.dravivex.biztechnews.task.ArticleTask;
import com.dravivex.biztechnews.task.SubjectTask;
import com.dravivex.biztechnews.ui.ArticleActivity;
import com.dravivex.biztechnews.ui.Framework;
import com.dravivex.biztechnews.ui.HomeActivity;
import com.dravivex.biztechnews.ui.SearchActivity;
import com.dravivex.biztechnews.ui.SpecialActivity;
import com.dravivex.biztechnews.ui.ViewChangeEvent;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Utility;
import com.dravivex.widget.ad.CarouselAd;
import com.dravivex.widget.pulltorefresh.PullToRefreshBase;
import com.dravivex.widget.pulltorefresh.PullToRefreshListView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every view is looked up through the HomeActivity given to the constructor, so events must arrive
 * only after that activity's layout holds the popular header views (header_popular, header_btn_one
 * to three, header_newmsg_one to three).
 */
public class TabPopularChangeListener implements PropertyChangeListener {
    private HomeActivity context;
    /**
     * Holds the tab currently showing. It starts on articles, and it is never set to TAB_POPULAR,
     * so returning to the section as a whole reopens the last tab used.
     */
    private int currentType;
    private Resources res;
    private Dialog loadingDialog;
    private Button tabArticle, tabSubject, tabVideo;
    private LayoutInflater mInflater;

    private View vSubject, vVideo, vArticle;
    private View mFooterView, mSubjectFooterView, mVideoFooterView;

    private PullToRefreshListView mSubjectListView, mVideoListView, mArticleListView;
    private ArticleAdapter mVideoAdapter, mArticleAdapter;
    private SubjectAdapter mSubjectAdapter;

    /**
     * Holds the last page loaded for each tab. A load-more asks for this value plus one, and a
     * refresh resets it from the response.
     */
    private int pageOfArticle, pageOfSubject, pageOfVideo;
    /**
     * These totals start at 2 so that early page checks pass before any response arrives. For
     * example, the video scroll gate 0 + 1 < 2 holds, and doRetrieveArticle's page > total test
     * lets page 1 through. Each result then overwrites the total with the server's value.
     */
    private int totalpageOfArticle = 2, totalpageOfSubject = 2, totalpageOfVideo = 2;
    /**
     * The search id and since-time come back with each page and are sent again with the next page
     * request, so that paging continues the same result set. A refresh sends 0 and an empty string
     * instead.
     */
    private int searchidOfArticle, searchidOfSubject, searchidOfVideo;
    private String sinceTimeOfArticle = "", sinceTimeOfSubject = "", sinceTimeOfVideo = "";

    /**
     * Each list stays GONE until its first data arrives, whether from cache or from the network.
     * These flags record that the list has been made visible, and they are never reset to false.
     */
    private boolean hasInitArticleView = false;
    private boolean hasInitSubjectView = false;
    private boolean hasInitVideoView = false;

    /**
     * This flag is set just before every list request and read by whichever listener receives the
     * result. True means replace the list and rewrite the cache file; false means append the page.
     * All three tabs share it.
     */
    private boolean isRefresh = true;
    /** isRefresh as the running article and subject tasks were started with; a dropped call puts it back. */
    private boolean articleRefresh = true, subjectRefresh = true;
    /**
     * The container from the last view-change event is kept so that the header tab buttons can
     * redraw the same container without a new event.
     */
    private ViewGroup currentContainer;



    private Drawable tabVideoFocusDrawable;
    private Drawable tabVideoDrawable;

    private Drawable tabSubjectFocusDrawable;
    private Drawable tabSubjectDrawable;

    private Drawable tabArticleFocusDrawable;
    private Drawable tabArticleDrawable;

    /**
     * The carousel is created together with the article view, so it stays null until the article
     * tab has been shown once. That is why propertyChange checks it for null.
     */
    CarouselAd carouselAd;
    private ViewPager adViewPager;
    private ArrayList<ImageView> dots;
    private AdImageAdapter imageAdapter;

    private Ad subjectAd;
    private Ad videoAd;
    private ImageView mTab1NewMsg, mTab2NewMsg, mTab3NewMsg;
    /**
     * These keys name the per-tab "new content" flags in the update-check preferences. The same
     * strings also end the cache file paths for the article, subject and video lists.
     */
    private final String checkTab1 = "11";
    private final String checkTab2 = "12";
    private final String checkTab3 = "13";

    /**
     * The Context must be a HomeActivity, otherwise the cast throws a ClassCastException. Views
     * are not touched here; they are built when the first view-change event arrives.
     */
    public TabPopularChangeListener(Context context) {
        this.context = (HomeActivity) context;
        currentType = Framework.TYPE_POPULAR_ARTICLE;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = context.getResources();
    }

    /**
     * Only ViewChangeEvent instances are handled, and their new value must be an Integer. Any view
     * type outside the popular section stops the carousel, so it does not keep turning while the
     * section is hidden.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt instanceof ViewChangeEvent) {
            int newViewType = (Integer) evt.getNewValue();
            if (newViewType == Framework.TAB_POPULAR || newViewType == Framework.TYPE_POPULAR_ARTICLE
                    || newViewType == Framework.TYPE_POPULAR_SUBJECT || newViewType == Framework.TYPE_POPULAR_VIDEO) {
                ViewChangeEvent viewEvent = (ViewChangeEvent) evt;
                // For these events the event's view is the container that the tab content is
                // placed into.
                ViewGroup container = (ViewGroup) viewEvent.getView();
                viewChange(newViewType, container);

                // The carousel is started after viewChange, because on the first visit to the
                // article tab that call is what creates carouselAd.
                if (carouselAd != null)
                    carouselAd.startAd();
            } else {
                if (carouselAd != null)
                    carouselAd.stopAd();
            }
        }
    }
    /**
     * Swaps the container to the content of the chosen tab, then restyles the header, starts any
     * allowed load and updates the tab badges, in that order.
     */
    private void viewChange(int newViewType, ViewGroup container) {
        // A null container changes nothing, and currentType is not updated either.
        if (container == null)
            return;

        // TAB_POPULAR stands for the section as a whole, so it keeps whichever tab was last shown
        // instead of picking one.
        if (newViewType != Framework.TAB_POPULAR)
            currentType = newViewType;

        currentContainer = container;

        View content = null;

        // Each adapter that already exists is told to rebuild its rows, so lists redraw when the
        // section or tab is shown again.
        if (mArticleAdapter != null) {
            mArticleAdapter.notifyDataSetChanged();
        }

        if (mVideoAdapter != null) {
            mVideoAdapter.notifyDataSetChanged();
        }

        if (mSubjectAdapter != null) {
            mSubjectAdapter.notifyDataSetChanged();
            // mSubjectListView is always set whenever mSubjectAdapter is, because
            // getSubjectContentView creates both in the same branch.
            mSubjectListView.requestFocus();
        }

        switch (currentType) {
            case Framework.TYPE_POPULAR_ARTICLE:
                content = getArticleContentView();
                break;
            case Framework.TYPE_POPULAR_SUBJECT:
                content = getSubjectContentView();
                break;
            case Framework.TYPE_POPULAR_VIDEO:
                content = getVideoContentView();
                break;
            default:
                break;
        }

        // Content views are cached and re-added on every switch, so the container is emptied first
        // and only the current tab's view stays inside it.
        container.removeAllViews();
        container.addView(content);
        // updateViews runs after the content view is built, because its cache-loading branches use
        // the adapters and list views that the getters create.
        updateViews();

        // This call comes after updateViews, which is where the badge ImageViews are looked up.
        refreshNewMessage(currentType);
    }
    /**
     * Restyles the shared header for the current tab and, if the activity still permits a first
     * load for that tab, shows cached data and starts the network requests.
     */
    private void updateViews() {
        // The loading dialog is created once and reused on every later call.
        if (loadingDialog == null)
            loadingDialog = Utility.createLoadingDialog(context, "加载中...");

        context.findViewById(R.id.home_ll_header_root).setVisibility(View.VISIBLE);
        context.findViewById(R.id.header_popular).setVisibility(View.VISIBLE);
        context.findViewById(R.id.header_default).setVisibility(View.GONE);
        context.findViewById(R.id.header_search_icon).setVisibility(View.GONE);

        tabArticle = (Button) context.findViewById(R.id.header_btn_one);
        tabSubject = (Button) context.findViewById(R.id.header_btn_two);
        tabVideo = (Button) context.findViewById(R.id.header_btn_three);

        mTab1NewMsg = ((ImageView) context.findViewById(R.id.header_newmsg_one));
        mTab2NewMsg = ((ImageView) context.findViewById(R.id.header_newmsg_two));
        mTab3NewMsg = ((ImageView) context.findViewById(R.id.header_newmsg_three));

        // The search button goes through the same click listener as the tabs, which tells them
        // apart by view id.
        context.findViewById(R.id.header_btn_search).setOnClickListener(tabClickListener);

        LinearLayout topbar = (LinearLayout) context.findViewById(R.id.header_popular);
        RelativeLayout tabButtonLeft = (RelativeLayout) context.findViewById(R.id.header_left);
        RelativeLayout tabButtonCenter = (RelativeLayout) context.findViewById(R.id.header_center);
        RelativeLayout tabButtonRight = (RelativeLayout) context.findViewById(R.id.header_right);

        // Normal and selected drawables are chosen for day or night here, and applied to the three
        // buttons by the switch below.
        if (Preferences.isNightModel()) {
            topbar.setBackgroundResource(R.drawable.ic_topbar_night);

            tabArticleDrawable = res.getDrawable(R.drawable.btn_header_left_normal_night);
            tabArticleFocusDrawable = res.getDrawable(R.drawable.btn_header_left_selected_night);

            tabSubjectDrawable = res.getDrawable(R.drawable.btn_header_center_normal_night);
            tabSubjectFocusDrawable = res.getDrawable(R.drawable.btn_header_center_selected_night);

            tabVideoDrawable = res.getDrawable(R.drawable.btn_header_right_normal_night);
            tabVideoFocusDrawable = res.getDrawable(R.drawable.btn_header_right_selected_night);

            tabButtonLeft.setBackgroundResource(R.drawable.selector_btn_header_left_night);
            tabButtonCenter.setBackgroundResource(R.drawable.selector_btn_header_center_night);
            tabButtonRight.setBackgroundResource(R.drawable.selector_btn_header_right_night);
        } else {
            topbar.setBackgroundResource(R.drawable.ic_topbar);

            tabArticleDrawable = res.getDrawable(R.drawable.btn_header_left_normal);
            tabArticleFocusDrawable = res.getDrawable(R.drawable.btn_header_left_selected);

            tabSubjectDrawable = res.getDrawable(R.drawable.btn_header_center_normal);
            tabSubjectFocusDrawable = res.getDrawable(R.drawable.btn_header_center_selected);

            tabVideoDrawable = res.getDrawable(R.drawable.btn_header_right_normal);
            tabVideoFocusDrawable = res.getDrawable(R.drawable.btn_header_right_selected);

            tabButtonLeft.setBackgroundResource(R.drawable.selector_btn_header_left);
            tabButtonCenter.setBackgroundResource(R.drawable.selector_btn_header_center);
            tabButtonRight.setBackgroundResource(R.drawable.selector_btn_header_right);
        }

        // All three buttons get the tab-switching listener first. The switch below then gives the
        // selected tab a new TitlebarOnClickListener instead, so tapping the active tab does not
        // switch tabs.
        tabArticle.setOnClickListener(tabClickListener);
        tabSubject.setOnClickListener(tabClickListener);
        tabVideo.setOnClickListener(tabClickListener);

        tabArticle.setEnabled(true);
        tabSubject.setEnabled(true);
        tabVideo.setEnabled(true);

        switch (currentType) {
            case Framework.TYPE_POPULAR_ARTICLE:
                tabArticle.setBackgroundDrawable(tabArticleFocusDrawable);
                tabSubject.setBackgroundDrawable(tabSubjectDrawable);
                tabVideo.setBackgroundDrawable(tabVideoDrawable);
                tabArticle.setOnClickListener(new TitlebarOnClickListener());

                // canRefresh is the activity's per-tab gate. It is cleared right after the cached
                // data is shown, so later visits to this tab reuse the list already loaded instead
                // of reloading.
                if (context.canRefresh(currentType)) {
                    // Ads saved earlier are shown in the carousel before the network answers.
                    // carouselAd is non-null here because viewChange built the article view first.
                    String adCachePath = DirUtil.getStoragePath("/dravivex/btn/article/")
                            + currentType + "adgroup";
                    Object adobj = Utility
                            .deserializationOfObject(new File(adCachePath));
                    ArrayList<Ad> ads = null;
                    if (adobj != null && adobj instanceof List<?>)
                        ads = (ArrayList<Ad>) adobj;
                    if (ads != null && ads.size() > 0) {
                        carouselAd.setAds(ads);
                    }

                    // The saved article wrapper fills the list at once and makes it visible. An
                    // absent or unreadable file leaves the list hidden until the task returns.
                    String cachePath = DirUtil.getStoragePath("/dravivex/btn/article/") + "11";
                    Object obj = Utility
                            .deserializationOfObject(new File(cachePath));
                    ArticleWapper wapper = null;
                    if (obj instanceof ArticleWapper) {
                        wapper = (ArticleWapper) obj;
                    }
                    if (wapper != null) {
                        mArticleAdapter.refresh(wapper.getArticles());
                        mArticleListView.setVisibility(View.VISIBLE);
                        hasInitArticleView = true;
                    }

                    context.setCanRefresh(currentType, false);

                    // Any exception thrown while showing the dialog is ignored, so the load below
                    // still starts.
                    try {
                        loadingDialog.show();
                    } catch (Exception e) {
                    }

                    // A first load is always a refresh, so the listener replaces the list and
                    // writes the cache file again.
                    isRefresh = true;
                    doRetrieveArticle(currentType, 0, 0, "");
                    // Article refreshes request the carousel here, because doRetrieveArticle only
                    // calls getAd itself for the video and subject types.
                    getAd();
                }

                break;

            case Framework.TYPE_POPULAR_SUBJECT:
                tabArticle.setBackgroundDrawable(tabArticleDrawable);
                tabSubject.setBackgroundDrawable(tabSubjectFocusDrawable);
                tabVideo.setBackgroundDrawable(tabVideoDrawable);
                tabSubject.setOnClickListener(new TitlebarOnClickListener());

                if (context.canRefresh(currentType)) {
                    String cachePath = DirUtil.getStoragePath("/dravivex/btn/article/") + "12";
                    Object obj = Utility
                            .deserializationOfObject(new File(cachePath));
                    SubjectWapper wapper = null;
                    if (obj instanceof SubjectWapper) {
                        wapper = (SubjectWapper) obj;
                    }
                    if (wapper != null) {
                        mSubjectAdapter.refresh(wapper.getSubjects());
                        mSubjectListView.setVisibility(View.VISIBLE);
                        hasInitSubjectView = true;
                    }

                    context.setCanRefresh(currentType, false);

                    try {
                        loadingDialog.show();
                    } catch (Exception e) {
                    }

                    isRefresh = true;
                    // doRetrieveSubject requests the subject ad itself on a refresh, so no getAd
                    // call is needed here.
                    doRetrieveSubject(Framework.TYPE_POPULAR_SUBJECT, 0, 0, "");
                }

                break;

            case Framework.TYPE_POPULAR_VIDEO:
                tabArticle.setBackgroundDrawable(tabArticleDrawable);
                tabSubject.setBackgroundDrawable(tabSubjectDrawable);
                tabVideo.setBackgroundDrawable(tabVideoFocusDrawable);
                tabVideo.setOnClickListener(new TitlebarOnClickListener());

                if (context.canRefresh(currentType)) {
                    String cachePath = DirUtil.getStoragePath("/dravivex/btn/article/") + "13";
                    Object obj = Utility
                            .deserializationOfObject(new File(cachePath));
                    ArticleWapper wapper = null;
                    if (obj instanceof ArticleWapper) {
                        wapper = (ArticleWapper) obj;
                    }
                    if (wapper != null) {
                        mVideoAdapter.refresh(wapper.getArticles());
                        mVideoListView.setVisibility(View.VISIBLE);
                        hasInitVideoView = true;
                    }

                    context.setCanRefresh(currentType, false);

                    try {
                        loadingDialog.show();
                    } catch (Exception e) {
                    }

                    isRefresh = true;
                    // With the video type, doRetrieveArticle also requests the video ad. If an
                    // article load is still running, this call is dropped, and the article
                    // listener reissues it once that load ends.
                    doRetrieveArticle(currentType, 0, 0, "");
                }

                break;
            default:
                break;
        }
    }
    /**
     * Closes the loading dialog only if it exists and is showing. Any exception is swallowed, so
     * every task listener can call this without checking.
     */
    private void dismissDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the subject view, building it and its list wiring only on the first call. Colours
     * are reapplied on every call, so a change of night mode shows up on the next switch.
     */
    private View getSubjectContentView() {
        if (mSubjectFooterView == null)
            mSubjectFooterView = mInflater.inflate(R.layout.listview_footer_loading,
                    null);

        // The loading footer starts hidden; doRetrieveSubject shows it only while a load-more
        // runs.
        mSubjectFooterView.setVisibility(View.GONE);

        // On later calls the cached view is reused and only the list reference is looked up again.
        if (vSubject != null) {
            mSubjectListView = (PullToRefreshListView) vSubject
                    .findViewById(R.id.home_content_listview);
        } else {
            vSubject = mInflater.inflate(R.layout.home_content_subject, null);
            vSubject.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

            mSubjectListView = (PullToRefreshListView) vSubject
                    .findViewById(R.id.home_content_listview);
            // The list stays hidden until the subject listener or the cache path in updateViews
            // has data for it.
            mSubjectListView.setVisibility(View.GONE);

            mSubjectAdapter = new SubjectAdapter(context);

            // The footer is added before setAdapter, because older ListView versions reject
            // footers added after an adapter is set.
            mSubjectListView.getRefreshableView().addFooterView(mSubjectFooterView);

            mSubjectListView.setAdapter(mSubjectAdapter);
            mSubjectListView.setOnItemClickListener(subjectOnItemClickListener);

            mSubjectListView
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                        public void onRefresh(
                                PullToRefreshBase<ListView> refreshView) {
                            // A pull-down always reloads from page 0 with no search id or
                            // since-time.
                            isRefresh = true;
                            doRetrieveSubject(Framework.TYPE_POPULAR_SUBJECT, 0, 0, "");
                        }
                    });
            mSubjectListView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

            mSubjectListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            Context c = view.getContext();
                            WeibaoApplication wb = (WeibaoApplication) c
                                    .getApplicationContext();
                            // 滚动到底部且开启自动加载时加载下一页
                            if (view.getLastVisiblePosition() == view.getCount() - 1
                                    && wb.isAutoLoadMore()) {
                                // False makes the subject listener append this page.
                                // doRetrieveSubject's page > totalpageOfSubject check stops
                                // requests past the end, for example page 3 when the total is 2.
                                isRefresh = false;
                                doRetrieveSubject(Framework.TYPE_POPULAR_SUBJECT, pageOfSubject + 1,
                                        searchidOfSubject, sinceTimeOfSubject);
                            }

                            break;
                        default:
                            break;
                    }
                }

                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                }
            });
        }

        if (Preferences.isNightModel()) {
            vSubject.setBackgroundColor(context.getResources().getColor(R.color.night_bg));
            mSubjectListView.getRefreshableView().setSelector(context.getResources().getDrawable(R.color.selector_list_item_night));
            ((TextView) mSubjectFooterView.findViewById(R.id.tvLoading)).setTextColor(context.getResources().getColor(R.color.night_title));
        } else {
            vSubject.setBackgroundResource(R.drawable.bg);
            mSubjectListView.getRefreshableView().setSelector(context.getResources().getDrawable(R.color.selector_list_item));
            ((TextView) mSubjectFooterView.findViewById(R.id.tvLoading)).setTextColor(context.getResources().getColor(R.color.black));
        }

        return vSubject;
    }
    /**
     * Builds the video tab from the article layout, without the carousel header. Like the others,
     * it is built once and its colours are reapplied on each call.
     */
    private View getVideoContentView() {
        if (mVideoFooterView == null) {
            mVideoFooterView = mInflater.inflate(R.layout.listview_footer_loading, null);
        }

        mVideoFooterView.setVisibility(View.GONE);

        if (vVideo != null) {
            mVideoListView = (PullToRefreshListView) vVideo.findViewById(R.id.home_content_listview);
        } else {
            vVideo = mInflater.inflate(R.layout.home_content_article, null);
            vVideo.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

            mVideoListView = (PullToRefreshListView) vVideo
                    .findViewById(R.id.home_content_listview);

            mVideoListView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

            // Videos reuse ArticleAdapter, and tapping a row goes through the same article click
            // listener as the article tab.
            mVideoAdapter = new ArticleAdapter(context);

            mVideoListView.setVisibility(View.GONE);
            mVideoListView.getRefreshableView().addFooterView(mVideoFooterView);

            mVideoListView.setAdapter(mVideoAdapter);
            mVideoListView.setOnItemClickListener(articleOnItemClickListener);

            mVideoListView
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                        public void onRefresh(
                                PullToRefreshBase<ListView> refreshView) {
                            isRefresh = true;
                            // currentType is the video type while this list is on screen, so the
                            // request goes to the video listener through the shared article task
                            // slot.
                            doRetrieveArticle(currentType, 0, 0, "");
                        }
                    });
            mVideoListView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

            mVideoListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            Context c = view.getContext();
                            WeibaoApplication wb = (WeibaoApplication) c
                                    .getApplicationContext();
                            // Unlike the other tabs, load-more here also needs a next page below
                            // the total. For example, with totalpageOfVideo 3, finishing page 1
                            // asks for page 2, and finishing page 2 asks for nothing more.
                            if (view.getLastVisiblePosition() == view.getCount() - 1
                                    && wb.isAutoLoadMore()
                                    && pageOfVideo + 1 < totalpageOfVideo) {
                                isRefresh = false;
                                doRetrieveArticle(currentType,
                                        pageOfVideo + 1, searchidOfVideo,
                                        sinceTimeOfVideo);
                            }

                            break;
                        default:
                            break;
                    }
                }

                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                }
            });
        }
        if (Preferences.isNightModel()) {
            vVideo.setBackgroundColor(context.getResources().getColor(
                    R.color.night_bg));
            mVideoListView.getRefreshableView().setDivider(context.getResources().getDrawable(
                    R.drawable.divider_line_night));
            mVideoListView.getRefreshableView().setSelector(context.getResources().getDrawable(
                    R.color.selector_list_item_night));
            ((TextView) mVideoFooterView.findViewById(R.id.tvLoading)).setTextColor(context
                    .getResources().getColor(R.color.night_title));
        } else {
            vVideo.setBackgroundResource(R.drawable.bg);
            mVideoListView.getRefreshableView().setDivider(
                    context.getResources().getDrawable(R.drawable.divider_line));
            mVideoListView.getRefreshableView().setSelector(
                    context.getResources().getDrawable(R.color.selector_list_item));
            ((TextView) mVideoFooterView.findViewById(R.id.tvLoading)).setTextColor(context
                    .getResources().getColor(R.color.black));
        }

        return vVideo;
    }
    /**
     * Builds the article tab once: a pull-to-refresh list with the ad carousel as its header row
     * and the loading footer below. Colours are reapplied on every call.
     */
    private View getArticleContentView() {
        if (mFooterView == null) {
            mFooterView = mInflater.inflate(R.layout.listview_footer_loading, null);
        }
        mFooterView.setVisibility(View.GONE);

        if (vArticle != null) {
            mArticleListView = (PullToRefreshListView) vArticle.findViewById(R.id.home_content_listview);
        } else {
            vArticle = mInflater.inflate(R.layout.home_content_article_ad, null);
            vArticle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

            mArticleListView = (PullToRefreshListView) vArticle.findViewById(R.id.home_content_listview);
            mArticleAdapter = new ArticleAdapter(context);
            mArticleListView.setVisibility(View.GONE);

            // The carousel is created only here, and it is given the Handler that turns its pages
            // on a timer.
            carouselAd = new CarouselAd(context);
            carouselAd.setHandler(handler);
            // The header and footer are both added before setAdapter, as ListView on older
            // platforms requires.
            mArticleListView.getRefreshableView().addHeaderView(carouselAd.getAdView());
            mArticleListView.getRefreshableView().addFooterView(mFooterView);

            mArticleListView.setAdapter(mArticleAdapter);
            mArticleListView.setOnItemClickListener(articleOnItemClickListener);

            mArticleListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                            // A pull-down refreshes the carousel ads as well as the first page of
                            // articles.
                            getAd();
                            isRefresh = true;
                            doRetrieveArticle(currentType, 0, 0, "");
                        }
                    });

            mArticleListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            mArticleListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            Context c = view.getContext();
                            WeibaoApplication wb = (WeibaoApplication) c.getApplicationContext();

                            if (view.getLastVisiblePosition() == view.getCount() - 1
                                    && wb.isAutoLoadMore()) {
                                isRefresh = false;
                                // The next page number and the search id and since-time saved from
                                // the last result carry the paging forward.
                                doRetrieveArticle(currentType, pageOfArticle + 1,
                                        searchidOfArticle, sinceTimeOfArticle);
                            }

                            break;
                        default:
                            break;
                    }
                }

                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                }
            });
        }

        if (Preferences.isNightModel()) {
            vArticle.setBackgroundColor(context.getResources().getColor(
                    R.color.night_bg));
            mArticleListView.getRefreshableView()
                    .setDivider(context.getResources().getDrawable(
                            R.drawable.divider_line_night));
            mArticleListView.getRefreshableView().setSelector(
                    context.getResources().getDrawable(
                            R.color.selector_list_item_night));
            ((TextView) mFooterView.findViewById(R.id.tvLoading)).setTextColor(context
                    .getResources().getColor(R.color.night_title));
        } else {
            vArticle.setBackgroundResource(R.drawable.bg);
            mArticleListView.getRefreshableView().setDivider(
                    context.getResources().getDrawable(R.drawable.divider_line));
            mArticleListView.getRefreshableView().setSelector(
                    context.getResources().getDrawable(
                            R.color.selector_list_item));
            ((TextView) mFooterView.findViewById(R.id.tvLoading)).setTextColor(context
                    .getResources().getColor(R.color.black));
        }

        return vArticle;
    }

    /**
     * This single slot allows only one ad request at a time; getAd ignores calls while it runs.
     */
    private GenericTask mAdTask;
    private TaskListener mAdTaskListener = new TaskAdapter() {
        @Override
        public void onPreExecute(GenericTask task) {
            super.onPreExecute(task);
        }

        // A type 3 result fills the carousel and replaces its cache file. Other results are a
        // single ad, routed by the tab showing when the result arrives, not when it was requested.
        public void onPostExecute(GenericTask task, TaskResult result) {
            AdTask aTask = (AdTask) task;
            if (TaskResult.OK == result) {
                if (aTask.getType() == 3) {
                    if (aTask.getAds() != null) {
                        carouselAd.setAds(aTask.getAds());
                        String cachePath = DirUtil
                                .getStoragePath("/dravivex/btn/article/")
                                + "11adgroup";
                        if (cachePath != null) {
                            File f = new File(cachePath);
                            if (f.exists()) {
                                // The old file is deleted before the new ad list is serialised, so
                                // the file holds only the latest list.
                                f.delete();

                            }
                            Utility.serializationOfObject(aTask.getAds(), f);
                        }
                    }

                } else if (currentType == Framework.TYPE_POPULAR_SUBJECT) {
                    // An ad without an image URL is treated as no ad, and the adapter hides its ad
                    // row instead.
                    subjectAd = aTask.getAd();
                    if (subjectAd != null && !TextUtils.isEmpty(subjectAd.getImg()))
                        mSubjectAdapter.refreshAd(subjectAd);
                    else
                        mSubjectAdapter.hideAd();
                } else if (currentType == Framework.TYPE_POPULAR_VIDEO) {
                    videoAd = aTask.getAd();
                    if (videoAd != null && !TextUtils.isEmpty(videoAd.getImg()))
                        mVideoAdapter.refreshAd(videoAd);
                    else
                        mVideoAdapter.hideAd();
                }
            } else {
                // 轮播广告加载失败时使用缓存数据
                if (aTask.getType() == 3) {
                    // On failure the carousel falls back to the saved list. If no file exists or
                    // it holds no ads, the current ads stay unchanged.
                    String cachePath = DirUtil
                            .getStoragePath("/dravivex/btn/article/")
                            + "11adgroup";
                    Object adobj = Utility.deserializationOfObject(new File(
                            cachePath));
                    ArrayList<Ad> ads = null;
                    if (adobj != null && adobj instanceof ArrayList<?>) {
                        ads = (ArrayList<Ad>) adobj;
                    }

                    if (ads != null && ads.size() > 0) {
                        carouselAd.setAds(ads);
                    }

                }
            }
        }

        @Override
        public String getName() {
            return "adTask";
        }
    };

    /**
     * This one slot serves both the article and the video tabs, so at most one of them loads at a
     * time. doRetrieveArticle drops a request while it runs.
     */
    private GenericTask mArticleTask;
    // 轮播广告每 5 秒翻到下一页
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // Each message moves the carousel one page ahead and schedules the next move 5000 ms
        // later. The removeMessages call first clears any pending message, so extra messages
        // cannot make it turn faster.
        public void handleMessage(Message msg) // handle message
        {
            carouselAd.getViewPager().setCurrentItem(carouselAd.getViewPager().getCurrentItem() + 1, true);
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    };
    /**
     * Handles article pages: on success it fills the list, caches refreshes and saves the paging
     * state; on a failed refresh it falls back to the cached wrapper. It ends by reissuing a video
     * load that was dropped.
     */
    private TaskListener mArticleTaskListener = new TaskAdapter() {
        @Override
        public void onPreExecute(GenericTask task) {
            super.onPreExecute(task);
        }

        public void onPostExecute(GenericTask task, TaskResult result) {
            // The dialog is closed and errors are reported before the result is checked, so this
            // happens on both success and failure.
            dismissDialog();
            TaskResultHandler.handerMessage(context, result);// 处理任务返回错误信息

            ArticleTask articleTask = (ArticleTask) task;
            if (TaskResult.OK == result) {
                // isRefresh is read when the result arrives, not when the task began.
                // doRetrieveArticle restores it when it drops a call, so that it still matches
                // this task.
                if (isRefresh) {
                    mArticleAdapter.refresh(articleTask.getArticles());
                    String cachePath = DirUtil
                            .getStoragePath("/dravivex/btn/article/")
                            + "11";
                    if (cachePath != null) {
                        File f = new File(cachePath);
                        if (f.exists()) {
                            f.delete();
                        }
                        // The whole wrapper is saved, not just the list, so that the failure path
                        // can restore the page, total and since-time along with the articles.
                        Utility.serializationOfObject(articleTask.getWapper(), f);
                    }
                } else {
                    mArticleAdapter.add(articleTask.getArticles());
                }

                // 当第一次资讯只有一页时，移除底部
                if (mArticleListView.getRefreshableView().getFooterViewsCount() > 0
                        && totalpageOfArticle <= 1)
                    mArticleListView.getRefreshableView().removeFooterView(
                            mFooterView);

                // The paging state is taken from the response after the list changes, so the next
                // load-more asks for the page after this one.
                pageOfArticle = articleTask.getPage();
                searchidOfArticle = articleTask.getSearchid();
                totalpageOfArticle = articleTask.getTotalpage();
                sinceTimeOfArticle = articleTask.getSincetime();

                if (!hasInitArticleView) {
                    mArticleListView.setVisibility(View.VISIBLE);
                    hasInitArticleView = true;
                }
            } else {
                // 加载失败，本地有数据时取本地数据
                if (isRefresh) {
                    // Only a failed refresh falls back to the cache. A failed load-more leaves the
                    // list as it is.
                    String cachePath = DirUtil
                            .getStoragePath("/dravivex/btn/article/")
                            + "11";
                    Object obj = Utility.deserializationOfObject(new File(
                            cachePath));
                    ArticleWapper wapper = null;
                    if (obj != null && obj instanceof ArticleWapper) {
                        wapper = (ArticleWapper) obj;
                    }

                    if (wapper != null) {
                        mArticleAdapter.refresh(wapper.getArticles());
                        // The paging state is restored from the cache, so a later load-more
                        // continues from where the cached list ended.
                        pageOfArticle = wapper.getPage();
                        searchidOfArticle = wapper.getSearchId();
                        totalpageOfArticle = wapper.getTotalPage();
                        sinceTimeOfArticle = wapper.getSinceTime();
                    }

                    // 当第一次资讯只有一页时，移除底部
                    if (mArticleListView.getRefreshableView().getFooterViewsCount() > 0
                            && totalpageOfArticle <= 1)
                        mArticleListView.getRefreshableView().removeFooterView(
                                mFooterView);

                    if (!hasInitArticleView) {
                        mArticleListView.setVisibility(View.VISIBLE);
                        hasInitArticleView = true;
                    }
                }
            }

            // The footer and the pull-to-refresh indicator are cleared in both outcomes, so
            // neither stays spinning after a failure.
            mFooterView.setVisibility(View.GONE);
            mArticleListView.onRefreshComplete();

            // 视频页在文章加载时打开, 其首次加载被丢弃, 此时补上 (本任务仍为 RUNNING)
            if (currentType == Framework.TYPE_POPULAR_VIDEO && !hasInitVideoView) {
                // The slot is cleared and isRefresh forced true, so the reissued call starts a
                // fresh first-page load that the video listener will treat as a refresh.
                mArticleTask = null;
                isRefresh = true;
                doRetrieveArticle(Framework.TYPE_POPULAR_VIDEO, 0, 0, "");
            }
        }

        @Override
        public String getName() {
            return "ArticleTask";
        }
    };

    /**
     * Handles video pages with the same replace-or-append rule as the article listener, using the
     * video adapter, the paging fields and the cache file ending in "13".
     */
    private TaskListener mVideoTaskListener = new TaskAdapter() {
        @Override
        public void onPreExecute(GenericTask task) {
            super.onPreExecute(task);
        }

        public void onPostExecute(GenericTask task, TaskResult result) {
            dismissDialog();
            TaskResultHandler.handerMessage(context, result);// 处理任务返回错误信息

            if (TaskResult.OK == result) {
                ArticleTask videoTask = (ArticleTask) task;
                if (isRefresh) {
                    mVideoAdapter.refresh(videoTask.getArticles());
                    String cachePath = DirUtil
                            .getStoragePath("/dravivex/btn/article/")
                            + "13";
                    if (cachePath != null) {
                        File f = new File(cachePath);
                        if (f.exists()) {
                            f.delete();
                        }
                        Utility.serializationOfObject(videoTask.getWapper(), f);
                    }
                } else {
                    mVideoAdapter.add(videoTask.getArticles());
                }

                mVideoFooterView.setVisibility(View.GONE);
                pageOfVideo = videoTask.getPage();
                searchidOfVideo = videoTask.getSearchid();
                totalpageOfVideo = videoTask.getTotalpage();
                sinceTimeOfVideo = videoTask.getSincetime();

                // Once the last page has arrived (for example page 3 of 3), the footer is removed
                // so it no longer shows. The footer count check stops a second removal.
                if (pageOfVideo == totalpageOfVideo
                        && mVideoListView.getRefreshableView()
                        .getFooterViewsCount() > 0)
                    mVideoListView.getRefreshableView().removeFooterView(
                            mVideoFooterView);

                if (!hasInitVideoView) {
                    mVideoListView.setVisibility(View.VISIBLE);
                    hasInitVideoView = true;
                }

            } else {
                // 加载失败，本地有数据时取本地数据
                if (isRefresh) {
                    String cachePath = DirUtil
                            .getStoragePath("/dravivex/btn/article/")
                            + "13";
                    Object obj = Utility.deserializationOfObject(new File(
                            cachePath));
                    ArticleWapper wapper = null;
                    if (obj != null && obj instanceof ArticleWapper) {
                        wapper = (ArticleWapper) obj;
                    }

                    if (wapper != null) {
                        mVideoAdapter.refresh(wapper.getArticles());
                        pageOfVideo = wapper.getPage();
                        searchidOfVideo = wapper.getSearchId();
                        totalpageOfVideo = wapper.getTotalPage();
                        sinceTimeOfVideo = wapper.getSinceTime();
                    }
                    // If no cache file exists, the paging fields keep their old values, and the
                    // same footer rule is applied to them.
                    mVideoFooterView.setVisibility(View.GONE);
                    if (pageOfVideo == totalpageOfVideo
                            && mVideoListView.getRefreshableView()
                            .getFooterViewsCount() > 0)
                        mVideoListView.getRefreshableView().removeFooterView(
                                mVideoFooterView);

                    if (!hasInitVideoView) {
                        mVideoListView.setVisibility(View.VISIBLE);
                        hasInitVideoView = true;
                    }
                }
            }

            // This runs on every result, so the pull-to-refresh header always closes.
            mVideoListView.onRefreshComplete();
        }

        @Override
        public String getName() {
            return "ArticleTask";
        }
    };
    /**
     * Shared by the article and video lists. It marks the tapped article as read, redraws the list
     * that is showing and opens the article.
     */
    private AdapterView.OnItemClickListener articleOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Adapter adapter = parent.getAdapter();
            // Positions include header and footer rows, so the item comes from the list's own
            // adapter. Those rows give no Article and are ignored by the instanceof test.
            Object obj = adapter.getItem(position);

            if (obj instanceof Article) {
                Article item = (Article) obj;
                // 点击文章后将文章标记为已读
                ContentValues values = new ContentValues();
                values.put("_id", "" + item.getArticleId());
                values.put("isread", 1);
                // A read-mark row is inserted only when none exists for this id, so repeated taps
                // add no duplicate rows.
                if (!isExists(item.getArticleId()))
                    context.getContentResolver().insert(
                            Biztech.Markread.CONTENT_URI, values);

                // Only the adapter of the tab showing is redrawn, since only the article and video
                // lists use this listener.
                if (Framework.TYPE_POPULAR_ARTICLE == currentType) {
                    mArticleAdapter.refresh();
                } else {
                    mVideoAdapter.refresh();
                }

                Intent intent = new Intent();

                // Articles of type 4 open SpecialActivity with just the id and title. All others
                // open ArticleActivity with the article URL built from the id, the article itself,
                // and a flag telling whether an offline copy exists.
                if (item.getType() == 4) {
                    intent.setClass(context, SpecialActivity.class);
                    intent.putExtra("artid", item.getArticleId());
                    intent.putExtra("title", item.getTitle());
                } else {
                    String articleUrl = HttpRequestHelper.getInstance(context)
                            .buildArticleUrl(item.getArticleId());
                    intent.setClass(context, ArticleActivity.class);
                    intent.setAction("ACTION.BTN.BROWSER");
                    intent.setData(Uri.parse(articleUrl));
                    intent.putExtra("article", item);
                    intent.putExtra("artid", item.getArticleId());
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("isoffline",
                            Utility.isOfflineFile(item.getArticleId()));
                }

                context.startActivity(intent);
            }
        }
    };
    /**
     * The subject tab has its own task slot, so subject loads can run alongside an article or
     * video load.
     */
    private GenericTask mSubjectTask;
    private TaskListener mSubjectTaskListener = new TaskAdapter() {
        @Override
        public void onPreExecute(GenericTask task) {
            super.onPreExecute(task);
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            dismissDialog();
            TaskResultHandler.handerMessage(context, result);// 处理任务返回错误信息

            SubjectTask subjectTask = (SubjectTask) task;
            if (result == TaskResult.OK) {
                if (isRefresh) {
                    // An empty refresh replaces the list only when no social login is stored. For
                    // example, zero subjects with both an SNS type and a token set leave the shown
                    // list and cache file untouched, but zero subjects with no token clear them.
                    if (subjectTask.getSubjects().size() != 0
                            || Preferences.getSnsType() == null
                            || Preferences.getSnsAccesstoken() == null) {
                        mSubjectAdapter.refresh(subjectTask.getSubjects());
                        String cachePath = DirUtil
                                .getStoragePath("/dravivex/btn/article/")
                                + "12";
                        if (cachePath != null) {
                            File f = new File(cachePath);
                            if (f.exists()) {
                                f.delete();
                            }
                            Utility.serializationOfObject(subjectTask.getWapper(),
                                    f);
                        }
                    }
                } else {
                    mSubjectAdapter.add(subjectTask.getSubjects());
                }

                // The paging state is updated even when the empty-result rule kept the old list.
                pageOfSubject = subjectTask.getPage();
                totalpageOfSubject = subjectTask.getTotalpage();
                searchidOfSubject = subjectTask.getSearchid();
                sinceTimeOfSubject = subjectTask.getSincetime();

                mSubjectFooterView.setVisibility(View.GONE);

                // When the last page arrives, for example page 2 of 2, the footer is removed. The
                // count check stops a second removal.
                if (pageOfSubject == totalpageOfSubject
                        && mSubjectListView.getRefreshableView()
                        .getFooterViewsCount() > 0)
                    mSubjectListView.getRefreshableView().removeFooterView(
                            mSubjectFooterView);

                // The list is made visible on every success, so there is no init flag for
                // subjects.
                mSubjectListView.setVisibility(View.VISIBLE);
            } else {
                // Only a failed refresh with a readable cache changes anything. Otherwise the list
                // keeps its current contents and visibility.
                if (isRefresh) {
                    String cachePath = DirUtil
                            .getStoragePath("/dravivex/btn/article/")
                            + "12";
                    Object obj = Utility.deserializationOfObject(new File(
                            cachePath));
                    SubjectWapper wapper = null;
                    if (obj != null && obj instanceof SubjectWapper) {
                        wapper = (SubjectWapper) obj;
                    }
                    if (wapper != null) {
                        mSubjectAdapter.refresh(wapper.getSubjects());
                        pageOfSubject = wapper.getPage();
                        searchidOfSubject = wapper.getSearchId();
                        totalpageOfSubject = wapper.getTotalPage();
                        sinceTimeOfSubject = wapper.getSincetime();
                        mSubjectFooterView.setVisibility(View.GONE);
                        if (pageOfSubject == totalpageOfSubject
                                && mSubjectListView.getRefreshableView()
                                .getFooterViewsCount() > 0)
                            mSubjectListView.getRefreshableView()
                                    .removeFooterView(mSubjectFooterView);
                        mSubjectListView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The pull-to-refresh header closes after every result, whether it succeeded or
            // failed.
            mSubjectListView.onRefreshComplete();
        }

        @Override
        public String getName() {
            return "SubjectTask";
        }
    };
    /**
     * Opens SpecialActivity for the tapped subject, passing its id under the same "artid" extra
     * that article specials use.
     */
    private AdapterView.OnItemClickListener subjectOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Adapter adapter = parent.getAdapter();
            Subject item = (Subject) adapter.getItem(position);
            // The loading footer has no subject behind it.
            if (item == null) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(context, SpecialActivity.class);
            intent.putExtra("artid", item.getId());
            intent.putExtra("title", item.getTitle());
            context.startActivity(intent);
        }
    };
    /**
     * Switches tabs through viewChange on the saved container, clearing that tab's badge, or opens
     * search for the search button.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            if (v.getId() == R.id.header_btn_one) {
                viewChange(Framework.TYPE_POPULAR_ARTICLE, currentContainer);
                refreshNewMessage(Framework.TYPE_POPULAR_ARTICLE);
            } else if (v.getId() == R.id.header_btn_two) {
                viewChange(Framework.TYPE_POPULAR_SUBJECT, currentContainer);
                refreshNewMessage(Framework.TYPE_POPULAR_SUBJECT);
            } else if (v.getId() == R.id.header_btn_three) {
                viewChange(Framework.TYPE_POPULAR_VIDEO, currentContainer);

                refreshNewMessage(Framework.TYPE_POPULAR_VIDEO);
            } else if (v.getId() == R.id.header_btn_search) {
                // Search opens as a new activity, and the current tab and its lists stay as they
                // are.
                context.startActivity(new Intent(context, SearchActivity.class));
            }
        }
    };
    /**
     * Starts one article or video page load. While the shared task is RUNNING the call is dropped,
     * and isRefresh is put back to the value the running task began with. For example, if a
     * refresh is running and a scroll sets isRefresh to false, that value is reverted to true so
     * the refresh result is still handled as a refresh.
     */
    private void doRetrieveArticle(int type, int page, int searchid,
                                   String sincetime) {
        if (mArticleTask == null
                || mArticleTask.getStatus() != AsyncTask.Status.RUNNING) {
            // The value is recorded before the page check below. An early return leaves an
            // unexecuted task in the slot; its status is PENDING, not RUNNING, so the next call
            // still proceeds.
            articleRefresh = isRefresh;
            mArticleTask = new ArticleTask(context);
            if (type == Framework.TYPE_POPULAR_ARTICLE) {
                mArticleTask.setListener(mArticleTaskListener);
                // A page past the known total is not requested. For example, with a total of 2, a
                // request for page 3 returns here.
                if (page > totalpageOfArticle)
                    return;
            } else {
                mArticleTask.setListener(mVideoTaskListener);
                if (page > totalpageOfVideo)
                    return;
            }

            // A load-more shows the footer of the list being paged. A video refresh also fetches
            // the video ad, while the article refresh callers call getAd themselves.
            if (!isRefresh) {
                (type == Framework.TYPE_POPULAR_ARTICLE ? mFooterView : mVideoFooterView).setVisibility(View.VISIBLE);
            } else {
                if (type == Framework.TYPE_POPULAR_VIDEO
                        || type == Framework.TYPE_POPULAR_SUBJECT) {
                    getAd();
                }
            }

            // The page, search id and since-time are sent with the content type; a refresh sends
            // 0, 0 and an empty string.
            TaskParams params = new TaskParams();
            params.put("type", type);
            params.put("p", page);
            params.put("sid", searchid);
            params.put("st", sincetime);

            mArticleTask.execute(params);
        } else {
            isRefresh = articleRefresh;
        }
    }




    /**
     * 广告: 文章页为轮播 (type 3), 专题和视频页为当前页的单条广告 (type 12 / 13).
     */
    private void getAd() {
        // At most one ad request runs at a time, and calls made while one is RUNNING are ignored.
        // The request type comes from currentType at call time: 3 for articles, otherwise the
        // tab's own type constant.
        if (mAdTask == null || mAdTask.getStatus() != AsyncTask.Status.RUNNING) {
            TaskParams params = new TaskParams();
            params.put("type", currentType == Framework.TYPE_POPULAR_ARTICLE ? 3 : currentType);
            mAdTask = new AdTask(context);
            mAdTask.setListener(mAdTaskListener);
            mAdTask.execute(params);
        }
    }

    /**
     * Starts one subject page load. It uses the same drop-and-restore rule as doRetrieveArticle,
     * with subjectRefresh and its own task slot.
     */
    private void doRetrieveSubject(int contenttype, int page, int searchid,
                                   String sincetime) {
        if (mSubjectTask == null
                || mSubjectTask.getStatus() != AsyncTask.Status.RUNNING) {
            // The value is recorded before the page check, and a drop reverts isRefresh to it, so
            // the running subject task still finds the flag it started with.
            subjectRefresh = isRefresh;
            // A page past totalpageOfSubject is not requested, and this check is the only limit on
            // subject load-more.
            if (page > totalpageOfSubject)
                return;

            if (!isRefresh) {
                mSubjectFooterView.setVisibility(View.VISIBLE);
            } else {
                // Every subject refresh also fetches the subject ad. getAd sends currentType,
                // which is the subject tab when this is called from it.
                getAd();
            }
            TaskParams params = new TaskParams();
            params.put("p", page);
            params.put("sid", searchid);
            params.put("st", sincetime);
            mSubjectTask = new SubjectTask(context);
            mSubjectTask.setListener(mSubjectTaskListener);
            mSubjectTask.execute(params);
        } else {
            isRefresh = subjectRefresh;
        }
    }

    /**
     * Reports whether the read-mark table already has a row with this id, by counting the rows the
     * query returns. The cursor is closed before returning.
     */
    private boolean isExists(long id) {
        String selection = "_id = " + id;

        Cursor cursor = context.getContentResolver().query(
                Biztech.Markread.CONTENT_ID_URI, null, selection, null, null);
        boolean exists = cursor.getCount() != 0;
        cursor.close();
        return exists;
    }






    /**
     * Reads the three "new content" flags, clears the flag of the tab given both in the
     * preferences and locally, then shows or hides each badge. Requires updateViews to have run,
     * because that is where the badge views are assigned. For example, flags true, true, false on
     * the subject tab leave only the first badge visible.
     */
    public void refreshNewMessage(int contentType) {
        SharedPreferences prefChkUpdate = WeibaoApplication.mCheckUpdatePref;

        boolean nTab1 = prefChkUpdate.getBoolean(checkTab1, false);
        boolean nTab2 = prefChkUpdate.getBoolean(checkTab2, false);
        boolean nTab3 = prefChkUpdate.getBoolean(checkTab3, false);

        switch (contentType) {
            case Framework.TYPE_POPULAR_ARTICLE:
                // commit writes the cleared flag at once, so the badge stays hidden on the next
                // read even if no other write follows.
                prefChkUpdate.edit().putBoolean(checkTab1, false).commit();
                nTab1 = false;
                break;
            case Framework.TYPE_POPULAR_SUBJECT:
                prefChkUpdate.edit().putBoolean(checkTab2, false).commit();
                nTab2 = false;
                break;
            case Framework.TYPE_POPULAR_VIDEO:
                prefChkUpdate.edit().putBoolean(checkTab3, false).commit();

                nTab3 = false;
                break;
            default:
                break;
        }

        // INVISIBLE, not GONE, keeps the space the badge takes in the header, so the header layout
        // does not shift when badges appear or disappear.
        if (nTab1)
            mTab1NewMsg.setVisibility(View.VISIBLE);
        else
            mTab1NewMsg.setVisibility(View.INVISIBLE);

        if (nTab2)
            mTab2NewMsg.setVisibility(View.VISIBLE);
        else
            mTab2NewMsg.setVisibility(View.INVISIBLE);

        if (nTab3)
            mTab3NewMsg.setVisibility(View.VISIBLE);
        else
            mTab3NewMsg.setVisibility(View.INVISIBLE);



    }
}
