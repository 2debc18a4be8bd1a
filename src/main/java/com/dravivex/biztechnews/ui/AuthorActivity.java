/*
 * Shows one author's profile header above a paged list of that author's articles, with an optional
 * ad banner as the topmost list header and subscribe and back buttons in the title bar. onCreate
 * builds the views once in initViews, then handleIntent reads the author id from the intent and
 * starts the background tasks. Each task reports back through its own TaskListener, which updates
 * the shared paging fields (page, totalPage, sid, sincetime), the author object or the ad banner.
 * Scrolling to the footer while idle asks for the next page through the same doRetrieveArticle
 * path, and the subscribe listener flips the author's subscribed flag after the server call
 * succeeds.
 */
package com.dravivex.biztechnews.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.dravivex.biztechnews.entity.Ad;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.Author;
import com.dravivex.biztechnews.task.AdTask;
import com.dravivex.biztechnews.task.ArticleTask;
import com.dravivex.biztechnews.task.AuthorInfoTask;
import com.dravivex.biztechnews.task.SubscibeAuthorTask;
import com.dravivex.biztechnews.ui.listener.TitlebarOnClickListener;
import com.dravivex.imgcache.ImageCacheCallback;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Utility;
import com.dravivex.widget.ad.AdUtil;

public class AuthorActivity extends BaseActivity {

    private AuthorActivity self;
    private Button btnBack;
    private TextView tvTitle;
    private ListView mArticleListView;
    private View mFooterView;
    private View mHeaderView;
    /**
     * True until the first scroll-triggered load, so only the initial article request also fetches
     * the ad.
     */
    private boolean isRefresh = true;
    /**
     * Page number sent as "p". It stays 0 for the first request, then is overwritten by the page
     * the server returns and bumped by the scroll listener before each further load.
     */
    private int page = 0;
    private int totalPage;
    /**
     * Search id and since-time returned with each article page; they are sent back unchanged on
     * the next request so the server continues the same result set.
     */
    private int sid = 0;
    private String sincetime = "";
    private LayoutInflater mInflater;
    private GenericTask mArticleTask;
    private GenericTask mAuthorInfoTask;
    private GenericTask mAdTask;
    private ArticleAdapter mArticleAdapter;
    private ImageView adimg;
    private View adbar;
    private int mSource = 0; // 为1时返回启动页
    private boolean isPush = false;// 是否是推送进入
    /**
     * Banner height in pixels; a top padding of minus this value pulls the hidden banner fully out
     * of view.
     */
    private int adHeight; // 广告条所占控件高度
    /**
     * Author id used by every request; it stays 0 if no branch in handleIntent sets it.
     */
    private long autid;
    private Dialog loadingDialog; // 加载动画
    Dialog dialog;
    private ImageView ivAuthorImg;
    private TextView tvAuthorName;
    private TextView tvAuthorIntro;
    private Button btnSubscribe;


    private Author author;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        self = this;
        setContentView(R.layout.author);

        mInflater = (LayoutInflater) self
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initViews();

        handleIntent();
    }

    /**
     * The null checks keep the footer, header and ad bar views from being inflated again if this
     * runs more than once, but the list headers and footer are added on every call.
     */
    private void initViews() {
        // 底部视图
        if (mFooterView == null) {
            mFooterView = mInflater.inflate(R.layout.listview_footer_loading,
                    null);
            mFooterView.setVisibility(View.GONE);
        }
        // 头部视图
        if (mHeaderView == null) {
            mHeaderView = mInflater.inflate(R.layout.author_header, null);
        }
        btnBack = (Button) findViewById(R.id.header_btn_frist);
        btnBack.setText(R.string.back);
        btnBack.setVisibility(View.VISIBLE);
        btnSubscribe = (Button) findViewById(R.id.header_btn_second);
        btnSubscribe.setVisibility(View.VISIBLE);
        tvTitle = (TextView) findViewById(R.id.header_title);
        tvTitle.setOnClickListener(new TitlebarOnClickListener(1));

        ivAuthorImg = (ImageView) mHeaderView.findViewById(R.id.iv_author_profile);
        tvAuthorName = (TextView) mHeaderView.findViewById(R.id.tv_author_name);
        tvAuthorIntro = (TextView) mHeaderView.findViewById(R.id.tv_author_sub_article_num);

        if (adbar == null) {
            adbar = mInflater.inflate(R.layout.ad_bar, null);
            adHeight = (int) getResources().getDimension(R.dimen.banner2_height);
        }

        adimg = (ImageView) adbar.findViewById(R.id.iv_ad_img);
        // The banner starts hidden, both by a negative top padding equal to its height and by
        // GONE, until mAdTaskListener gets a usable ad.
        adbar.setPadding(0, (adHeight * -1), 0, 0);
        adbar.setVisibility(View.GONE);
        adimg.setOnClickListener(adbarOnClickListener);

        mArticleListView = (ListView) findViewById(R.id.home_content_listview);
        if (Preferences.isNightModel()) {
            findViewById(R.id.author_layout).setBackgroundColor(getResources().getColor(
                    R.color.night_bg));
            findViewById(R.id.title_bar).setBackgroundResource(
                    R.drawable.ic_topbar_night);
            btnBack.setBackgroundResource(R.drawable.selector_btn_back_night);
            btnSubscribe.setBackgroundResource(R.drawable.selector_btn_ok_night);
            mHeaderView.findViewById(R.id.author_header_layout).setBackgroundResource(R.drawable.author_detail_bg_night);
            tvAuthorName.setTextColor(getResources().getColor(R.color.night_title));
            mArticleListView.setBackgroundColor(getResources().getColor(R.color.night_bg));
            mArticleListView.setDivider(getResources().getDrawable(R.drawable.divider_line_night));
            mArticleListView.setSelector(getResources().getDrawable(R.color.selector_list_item_night));
            ((TextView)mFooterView.findViewById(R.id.tvLoading)).setTextColor(getResources().getColor(R.color.night_title));
        } else {
            findViewById(R.id.title_bar).setBackgroundResource(
                    R.drawable.ic_topbar);
            findViewById(R.id.author_layout).setBackgroundResource(R.drawable.bg);
            btnBack.setBackgroundResource(R.drawable.selector_btn_back);
            btnSubscribe.setBackgroundResource(R.drawable.selector_btn_ok);
            tvAuthorName.setTextColor(getResources().getColor(R.color.black));
            mHeaderView.findViewById(R.id.author_header_layout).setBackgroundResource(R.drawable.author_detail_bg);
            mArticleListView.setBackgroundColor(getResources().getColor(R.color.white));
            mArticleListView.setDivider(getResources().getDrawable(R.drawable.divider_line));
            mArticleListView.setSelector(getResources().getDrawable(R.color.selector_list_item));
            ((TextView)mFooterView.findViewById(R.id.tvLoading)).setTextColor(getResources().getColor(R.color.black));
        }

        // The ad bar is added before the author header, so list positions 0 and 1 are the two
        // headers and articles start at getHeaderViewsCount().
        mArticleListView.addHeaderView(adbar);
        mArticleListView.addHeaderView(mHeaderView);
        mArticleListView.addFooterView(mFooterView);

        mArticleAdapter = new ArticleAdapter(this);
        mArticleListView.setAdapter(mArticleAdapter);

        mArticleListView.setOnItemClickListener(articleOnItemClickListener);
        mArticleListView.setOnScrollListener(onScrollListener);

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Source 1 returns to the splash screen and push entry returns to the home screen
                // with the task cleared above it. Otherwise a focus broadcast lets the
                // subscription list refresh. All three paths then finish this activity.
                if (mSource == 1) {
                    Intent intent = new Intent(AuthorActivity.this,
                            SplashActivity.class);
                    startActivity(intent);
                } else if (isPush) {
                    Intent intent = new Intent();
                    intent.setClass(AuthorActivity.this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    sendBroadcast(new Intent(
                            "ACTION.BTN.MY.FOCUS"));
                }
                self.finish();
            }
        });

        if (loadingDialog == null) {
            loadingDialog = Utility.createLoadingDialog(self, "加载中...");
        }
    }

    /**
     * Both action branches start the article and author-info requests from the "autid" extra. Any
     * other intent must carry a serialized Author, which fills the header right away before the
     * fresh info arrives.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if ("ACTION.BTN.PUSH.AUTHOR".equals(intent.getAction())) {
            autid = getIntent().getLongExtra("autid", 0);
            doRetrieveArticle(autid, sincetime);
            doRetrieveAuthorInfo(autid);

            mSource = intent.getIntExtra("source", 0);

            isPush = true;

        } else if ("ACTION.BTN.INTENT.AUTHOR".equals(
                intent.getAction())) {
            autid = getIntent().getLongExtra("autid", 0);
            doRetrieveArticle(autid, sincetime);
            doRetrieveAuthorInfo(autid);

            mSource = intent.getIntExtra("source", 0);

            isPush = false;

        } else {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                author = (Author) bundle.getSerializable("author");
                autid = author.getId();
                initData();
                doRetrieveArticle(autid, sincetime);
            }
        }
        // Runs for every intent, including the two action branches that already started the info
        // request; while an earlier info task is still running, the guard in doRetrieveAuthorInfo
        // skips this call.
        doRetrieveAuthorInfo(autid);
    }

    /**
     * Called both with the Author from the intent and with the one returned by AuthorInfoTask, so
     * each call rebinds the subscribe button to the current author object.
     */
    private void initData() {
        tvTitle.setText(author.getDisplayName());
        if (author.isSubscribed()) {
            btnSubscribe.setText(" 取消订阅 ");
        } else {
            btnSubscribe.setText(R.string.subscribe);
        }
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current subscribed state, so the server call means "toggle"; the
                // local flag is flipped only once the task reports OK.
                doSubscibeAuthor(author.getId(), author.isSubscribed());
            }
        });

        // The cache's return value is shown at once, and authorImgCallback replaces it with the
        // bitmap passed to refresh.
        ivAuthorImg.setImageBitmap(WeibaoApplication.mImageCacheManager.get(author.getAvatarUrl(),
                authorImgCallback));
        tvAuthorName.setText(author.getIntro());
        tvAuthorIntro.setText(author.getCountDesc());
        autid = author.getId();
    }


    /**
     * For splash or push entry the replacement screen is started and this one finished before the
     * default back handling runs; in the other case only the default handling runs, with no focus
     * broadcast as the title-bar button sends.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSource == 1) {
                Intent intent = new Intent(AuthorActivity.this,
                        SplashActivity.class);
                startActivity(intent);
                finish();
            } else if (isPush) {
                Intent intent = new Intent();
                intent.setClass(AuthorActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取用户的文章信息
     */
    private void doRetrieveArticle(long autid, String sinceTime) {

        // A new request is started only when no article task exists or the previous one has
        // stopped running, so repeated scroll events cannot stack requests.
        if (mArticleTask == null
                || mArticleTask.getStatus() != AsyncTask.Status.RUNNING) {
            if (isRefresh) {
                doRetrieveAd();
            }
            // The loading footer is shown only for follow-up pages; the first load leaves it
            // hidden.
            if (page != 0) {
                mFooterView.setVisibility(View.VISIBLE);
            }

            TaskParams params = new TaskParams();
            params.put("type", ArticleTask.TYPE_AUTHOR_ARTICLE);
            params.put("autid", autid);
            params.put("p", page);
            params.put("sid", sid);
            params.put("st", sinceTime);

            mArticleTask = new ArticleTask(self);
            mArticleTask.setListener(mArticleTaskListener);
            mArticleTask.execute(params);
        }
    }

    /**
     * 从服务器获取用户的信息
     */
    private void doRetrieveAuthorInfo(long autid) {

        // Same single-running-task guard as doRetrieveArticle, applied to the author-info task.
        if (mAuthorInfoTask == null
                || mAuthorInfoTask.getStatus() != AsyncTask.Status.RUNNING) {

            TaskParams params = new TaskParams();
            params.put("autid", autid);

            mAuthorInfoTask = new AuthorInfoTask(self);
            mAuthorInfoTask.setListener(mAuthorInfoTaskListener);
            mAuthorInfoTask.execute(params);
        }
    }

    /**
     * 请求广告
     */
    private void doRetrieveAd() {
        // The ad request uses a fixed type value of 15 and is skipped while an earlier ad task is
        // still running.
        if (mAdTask == null || mAdTask.getStatus() != AsyncTask.Status.RUNNING) {
            TaskParams params = new TaskParams();
            params.put("type", 15);
            mAdTask = new AdTask(self);
            mAdTask.setListener(mAdTaskListener);
            mAdTask.execute(params);
        }
    }

    /**
     * 订阅用户
     * @param id 用户ID
     * @param check 用户订阅状态
     */
    private void doSubscibeAuthor(int id, boolean check) {
        // 播放提示音
        if (Preferences.isVoiceOpen()) {
            // Any failure while playing the sound is swallowed so the subscribe request still goes
            // out.
            try {
                Utility.ring(self, "guanzhu.mp3");
            } catch (Exception e) {
            }
        }

        TaskParams params = new TaskParams();
        params.put("id", id);
        params.put("is_subscibe", check);

        // A fresh task is created for every tap, with no running check, so each tap sends its own
        // toggle request.
        GenericTask mSubscibeAuthorTask = new SubscibeAuthorTask(this);
        mSubscibeAuthorTask.setListener(mSubscibeAuthorListener);
        mSubscibeAuthorTask.execute(params);
    }


    private TaskListener mArticleTaskListener = new TaskAdapter() {

        @Override
        public void onPreExecute(GenericTask task) {
            super.onPreExecute(task);

        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // The result message is handled before the result is checked, so failures are also
            // reported to the user.
            TaskResultHandler.handerMessage(self, result);

            ArticleTask at = (ArticleTask) task;
            // A failed load keeps the list and its paging, and takes back the page the scroll
            // listener added, so the next scroll asks for the same page again.
            if (result != TaskResult.OK) {
                if (page != 0) {
                    page--;
                }
                mFooterView.setVisibility(View.GONE);
                return;
            }

            // Page 0 replaces the adapter's contents and any later page is appended. For example,
            // after page 1 loads and a scroll sets page to 2, the response is added below the
            // existing articles.
            if (page == 0) {
                mArticleAdapter.refresh(at.getArticles());
            } else {
                mArticleAdapter.add(at.getArticles());
            }
            sid = at.getSearchid();
            page = at.getPage();
            totalPage = at.getTotalpage();
            sincetime = at.getSincetime();
            // Only 1 page
            if (totalPage == 1) {
                mArticleListView.removeFooterView(mFooterView);
            }

            mFooterView.setVisibility(View.GONE);
            mArticleListView.setVisibility(View.VISIBLE);
        }

        public String getName() {
            return "ArticleTask";
        }
    };

    private TaskListener mAuthorInfoTaskListener = new TaskAdapter() {

        @Override
        public void onPreExecute(GenericTask task) {
            super.onPreExecute(task);
            // The loading dialog covers only the author-info request; article pages show the list
            // footer instead.
            if (null != loadingDialog) {
                loadingDialog.show();
            }
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            try {
                // Dismissal is wrapped in a try block, so an exception thrown while closing the
                // dialog here is dropped.
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {

            }
            TaskResultHandler.handerMessage(self, result);
            // Only a successful result replaces the author, so an author passed in the intent
            // stays on screen when the refresh fails.
            if (result == TaskResult.OK) {
                AuthorInfoTask at = (AuthorInfoTask) task;
                author = at.getAuthor();
                initData();
            }
        }

        public String getName() {
            return "ArticleTask";
        }
    };


    private TaskListener mAdTaskListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (result == TaskResult.OK) {
                AdTask at = (AdTask) task;
                final Ad ad = at.getAd();
                // A missing ad, an ad with id 0, or an ad with no image collapses the banner the
                // same way a failed request does.
                if (ad == null) {
                    adbar.setPadding(0, (adHeight * -1), 0, 0);
                    adbar.setVisibility(View.GONE);
                } else if (ad.getId() == 0 || ad.getImg() == null || TextUtils.isEmpty(ad.getImg())) {
                    adbar.setPadding(0, (adHeight * -1), 0, 0);
                    adbar.setVisibility(View.GONE);
                } else {
                    // The ad is stored before it is shown so a tap on the banner opens this ad
                    // through getAd.
                    setAd(ad);
                    adimg.setImageBitmap(WeibaoApplication.mImageCacheManager.get(ad.getImg(),
                            new ImageCacheCallback() {
                                @Override
                                public void refresh(String url, Bitmap bitmap) {
                                    adimg.setImageBitmap(bitmap);
                                }
                            }));
                    // Clearing the negative padding and making the bar visible brings the banner
                    // back to its full height above the author header.
                    adbar.setPadding(0, 0, 0, 0);
                    adbar.setVisibility(View.VISIBLE);
                }

            } else {
                adbar.setPadding(0, (adHeight * -1), 0, 0);
                adbar.setVisibility(View.GONE);
            }
        }

        public String getName() {
            return "AdTask";
        }

    };


    private View.OnClickListener adbarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the ad saved by setAd; the image is only clickable once the banner is visible,
            // which happens after setAd.
            AdUtil.adImageClick(getAd(), self);
        }
    };

    private AdapterView.OnItemClickListener articleOnItemClickListener = new AdapterView.OnItemClickListener() {
        /**
         * Here:<br> 1, Move to the activity/interface<br> 2, Save read
         *
         * @param parent
         *            Current listView
         * @param view
         *            Current item view
         * @param position
         *            Current position
         * @param id
         *            Current item id
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Move to the interface
            if (position >= mArticleListView.getHeaderViewsCount()) {
                // The parent's adapter is the header-wrapping adapter, so the position includes
                // the two headers and maps straight to getItem.
                Adapter adapter = parent.getAdapter();
                Article a = (Article) adapter.getItem(position);
                // The loading footer holds no article.
                if (a == null) {
                    return;
                }

                ContentValues values = new ContentValues();
                values.put("_id", a.getArticleId() + "");
                values.put("isread", 1);
                // The read mark is inserted only when isExists reports no row for this article id,
                // so repeated taps do not insert again.
                if (!isExists(a.getArticleId())) {
                    self.getContentResolver().insert(Biztech.Markread.CONTENT_URI, values);
                }
                // Refreshing the adapter lets the tapped row redraw in its read style before the
                // article screen opens.
                mArticleAdapter.refresh();

                Intent intent = new Intent();
                // The article is opened through a URL built from its id, with the Article object,
                // id, title and offline flag passed as extras.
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


    // ListView onScrollListener
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    WeibaoApplication app = (WeibaoApplication) self.getApplicationContext();
                    // A load starts only when scrolling stops with the last list position, the
                    // footer, visible and auto-load is on in the application settings.
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && app.isAutoLoadMore()) { // load
                        // Clearing isRefresh means later page loads no longer request the ad.
                        isRefresh = false;
                        // For example, with page 1 and totalPage 3 the page becomes 2 and is
                        // requested; at page 3 nothing happens. A failed request decrements page
                        // again in mArticleTaskListener.
                        if (page < totalPage) {
                            page++;
                            doRetrieveArticle(autid, sincetime);
                        }
                    }

                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

        }
    };

    private ImageCacheCallback authorImgCallback = new ImageCacheCallback() {
        @Override
        public void refresh(String imageUrl, Bitmap bitmap) {
            // Called by the image cache once the avatar bitmap is available, after initData showed
            // the immediate return value.
            ivAuthorImg.setImageBitmap(bitmap);
        }
    };

    private TaskListener mSubscibeAuthorListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            TaskResultHandler.handerMessage(self, result);
            if (result == TaskResult.OK) {
                // 发送一个广播消息到我的订阅，让它进行设置
                sendBroadcast(new Intent("ACTION.BTN.MY.FOCUS"));

                // The local flag is flipped only after the server confirms, so the button text and
                // the next toggle request always match the last confirmed state.
                author.setSubscribed(!author.isSubscribed());
                if (author.isSubscribed()) {
                    btnSubscribe.setText(" 取消订阅 ");

                    // The preference defaults to true and is set to false right after the dialog
                    // is shown, so the confirmation dialog appears only on the first subscription
                    // made from this screen.
                    boolean firstSubAuthorInAuthor = WeibaoApplication.mDefaultPref.getBoolean("FirstSubAuthorInAuthor", true);
                    if (firstSubAuthorInAuthor) {

                        dialog = Utility.createConfirmDialog3(self, "成功添加到\u201c我的订阅\u201d，随时查看TA最新文章", new View.OnClickListener() {
                            @Override
                            public void onClick(View paramView) {
                                // Confirming broadcasts ACTION.BTN.SUBSCRIBE, finishes every
                                // activity held in WeibaoApplication.activities and then this one.
                                dialog.dismiss();
                                AuthorActivity.this.sendBroadcast(new Intent("ACTION.BTN.SUBSCRIBE"));
                                for (int i = 0; i < WeibaoApplication.activities.size(); i++) {
                                    WeibaoApplication.activities.get(i).finish();
                                }
                                self.finish();
                            }

                        });
                        // Showing the dialog is wrapped in a try block, so an exception here is
                        // dropped and the preference is still written.
                        try {
                            dialog.show();
                        } catch (Exception e) {
                        }
                        WeibaoApplication.mDefaultPref.edit().putBoolean("FirstSubAuthorInAuthor", false).commit();
                    } else {
                        // Result code 302 tells the caller that the subscription changed; it is
                        // set on every successful toggle except the first-time subscribe, which
                        // shows the dialog instead.
                        setResult(302);
                    }
                } else {
                    btnSubscribe.setText(R.string.subscribe);
                    setResult(302);
                }
            }
        }

        public String getName() {
            return "mSubscibeAuthorListener";
        }
    };

    /**
     * Returns the last ad stored by setAd; it stays null until an ad request succeeds with a
     * usable image.
     */
    public Ad getAd() {
        return ad;
    }

    /**
     * Written only by mAdTaskListener through setAd and read by the banner click listener.
     */
    private Ad ad;

    public void setAd(Ad ad) {
        this.ad = ad;
    }
}
