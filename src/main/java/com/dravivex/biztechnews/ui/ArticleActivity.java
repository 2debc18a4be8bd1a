/*
 * Shows one article in a WebView: it first tries a stored offline copy keyed by the article id,
 * then, when a network is up, loads the server page and fetches the article's details in the
 * background to fill the header, comment count and collection icon. The intent action sets the id
 * and URL and decides where the back key and back button go: the splash screen, the home screen,
 * or back to the caller with a refresh flag. Collection and share-count requests run off the main
 * thread, and their results come back through task listeners or mHandler. Share items in a popup
 * dispatch by type to helpers that fill text templates from the shares map. Every touch also goes
 * to a gesture detector, so a rightward fling closes the screen.
 */
package com.dravivex.biztechnews.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.TaskResultHandler;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.biztechnews.common.Constants;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.IntentUriExtract;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.Author;
import com.dravivex.biztechnews.entity.ImageBean;
import com.dravivex.biztechnews.entity.Share;
import com.dravivex.biztechnews.entity.ShowShare;
import com.dravivex.biztechnews.share.ShareEditActivity;
import com.dravivex.biztechnews.share.ShareUtil;
import com.dravivex.biztechnews.task.AddCollectionTask;
import com.dravivex.biztechnews.task.ArticleInfoTask;
import com.dravivex.biztechnews.task.DelCollectionTask;
import com.dravivex.imgcache.ImageCacheCallback;
import com.dravivex.offline.WebArchiveReader;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;
import com.dravivex.util.DeviceUtil;
import com.dravivex.util.Player;
import com.dravivex.util.Utility;
import com.dravivex.widget.image.ImageDetailActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows one article in a WebView with a header, a comment, collect and share footer, and an
 * optional video player.
 */
public class ArticleActivity extends BaseActivity implements
        View.OnClickListener, GestureDetector.OnGestureListener {

    /**
     * Set only in initData. A non-null author with a non-zero id makes the author button visible
     * and lets page titles replace the header text.
     */
    private Author author;
    private Article article;
    private ArrayList<ImageBean> imgs;
    /**
     * Filled by doShareCount from the server reply to an email share. While null, shareToEmail
     * builds the message from the local "email" template.
     */
    private Share emailShare;
    private ArticleInfoTask mArticleInfoTask;
    private GestureDetector mGestureDetector;
    private ProgressBar mProgressBar;
    public WebView web;
    private ImageView btnCollection;
    private Button btnEtComment;
    private TextView btnComment;
    private ImageButton btnShare;
    private TextView header_title;
    private Button header_btn_frist;
    private Button header_btn_second;
    /**
     * Comes from the "artid" extra (0 when absent) and is overwritten by initData from the
     * article. It names the offline file and is sent with every collection, share-count and info
     * request.
     */
    private long articleId;
    /**
     * Built per intent action in onCreate. When connected, the query string with the night, topic
     * and font flags is appended to it, and the error view's refresh button reloads this final
     * value.
     */
    private String url;
    private String title;
    private Context context;
    private int commentCount;
    /**
     * Share templates keyed by target name ("qq", "weixin", "email" and so on). Loaded once, on
     * the first tap of the share button, so every share helper runs only after that tap.
     */
    private Map<String, Share> shares;
    private AddCollectionTask mAddCollectionTask;
    private DelCollectionTask mDelCollectionTask;
    private ArrayList<ShowShare> shareItems;
    private PopupWindow popupWindow;
    /**
     * Mirrors article.isFav() after initData and is flipped only by the collection listeners. It
     * decides whether a collection tap adds or deletes.
     */
    private boolean isFav = false;
    /**
     * Written by the chrome client and read on the main thread when mHandler handles
     * mProgressChanged.
     */
    private int mProgress;
    private final static int mProgressChanged = 0;// 网页加载进度
    /**
     * Read from the "source" extra. The value 1 sends back navigation to the splash screen.
     */
    private int mSource = 0;
    private final static int mSendEmail = 10;
    private boolean isNightModel = false;
    /**
     * 1, 2 or 3, set by initWebView from the font preference before onCreate appends it to the URL
     * as the font parameter.
     */
    private int fontSize = 2;
    private DeviceUtil deviceUtil;
    /**
     * True only for the push action. Back navigation then restarts the home screen instead of
     * returning a result.
     */
    private boolean isPush = false;
    /**
     * When true and the connection is not WiFi, onCreate skips the online load, so the offline
     * copy stays on screen.
     */
    private boolean isOfflineFile = false;
    public View titleView;
    public View footerView;
    /**
     * Set by either collection listener and returned to the caller as the "refreshList" extra, so
     * the calling list reloads only after a change.
     */
    private boolean favStatusChanged;
    private View errorView;
    private Button errorViewBtn;
    private Player player;
    /**
     * Set when onStop releases the player. onResume then builds a new player with autoplay off.
     */
    private boolean needInitPlayAgain = false;

    private Uri offlineUri;

    // 获取文章信息
    private TaskListener mArticleInfoTaskListener = new TaskAdapter() {

        @Override
        public String getName() {
            return "ArticleInfoTask";
        }

        // On OK the fetched article replaces the one from the intent, and initData refreshes the
        // header, comment count and collection icon from it. Any other result only goes to
        // TaskResultHandler.
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            TaskResultHandler.handerMessage(context, result);
            if (result == TaskResult.OK) {
                ArticleInfoTask act = (ArticleInfoTask) task;
                article = act.getArticle();
                imgs.clear();
                initData();

            }
        }
    };

    // 添加收藏
    private TaskListener mAddCollectionTaskListener = new TaskAdapter() {

        @Override
        public String getName() {
            return "addCollectionTask";
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            AddCollectionTask act = (AddCollectionTask) task;

            // When the task reports no add, the request is issued again through addCollection,
            // whose running-task check keeps at most one add in flight.
            if (act.isAdd()) {
                // 设置收藏背景
                if (isNightModel) {
                    btnCollection.setImageResource(R.drawable.collectioned_night);
                } else {
                    btnCollection.setImageResource(R.drawable.collectioned);
                }
                showToastCenter("成功添加到“我的收藏”");
                favStatusChanged = true;

                if (article != null)
                    article.setFav(true);
                isFav = true;
            } else
                addCollection();
        }
    };

    // 删除收藏
    private TaskListener mDelCollectionTaskListener = new TaskAdapter() {

        @Override
        public String getName() {
            return "DelCollectionTask";
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            DelCollectionTask act = (DelCollectionTask) task;
            // Same pattern as the add listener: a failed delete calls delCollection again, and
            // only a confirmed delete changes the icon, isFav and favStatusChanged.
            if (act.isDelete()) {
                if (isNightModel) {
                    btnCollection.setImageResource(R.drawable.collection_night);
                } else {
                    btnCollection.setImageResource(R.drawable.collection);
                }
                if (article != null)
                    article.setFav(false);
                isFav = false;
                favStatusChanged = true;
                showToastCenter("取消收藏");
            } else
                delCollection();
        }
    };

    /**
     * The order matters. initViews assigns web and the header views, initWebView reads the font
     * preference before the URL query is built, and the intent is parsed before loadOfflineArticle
     * because that method needs articleId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.article);
        context = this;
        isNightModel = Preferences.isNightModel();

        imgs = new ArrayList<ImageBean>();
        initViews();

        deviceUtil = new DeviceUtil(context);

        // 是否显示圈子引导
        boolean hasShowInterestGuide = WeibaoApplication.mDefaultPref
                .getBoolean("HasShowInterestTab", false);
        // Once the interest tab has been shown, the first-entry flag for that tab is cleared in
        // the default preferences.
        if (hasShowInterestGuide)
            WeibaoApplication.mDefaultPref.edit()
                    .putBoolean("FirstIntoInterest", false).commit();

        // 监听手势事件
        titleView = findViewById(R.id.title_bar);
        footerView = findViewById(R.id.footer_bar);
        mGestureDetector = new GestureDetector(context, this);

        // These headers go with the online load only when isReadHost accepts the URL. Any other
        // host gets an empty map.
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("keys", Preferences.getKeys());
        headers.put("std", "a1.3");

        initWebView();

        Intent intent = getIntent();
        // 是否是断网模式
        isOfflineFile = intent.getBooleanExtra("isoffline", false);
        // An article passed in the intent is shown at once through initData, before any network
        // reply.
        article = (Article) intent.getSerializableExtra("article");
        if (article != null) {
            initData();
        }

        // The video area is hidden unless the passed article is a video. A video article with
        // video data gets a player once, sized to the display width, with autoplay taken from the
        // video.
        if (article == null || !article.isVideo()) {
            findViewById(R.id.ll_main).setVisibility(View.GONE);
        } else {
            if (article.getVideo() != null && player == null) {
                player = new Player(article.getVideo().isAutoPlay());
                player.setPlayer(article.getVideo(), this);
                player.setWidth(deviceUtil.getDisplayWidth());
            }
        }

        // The data URI is read only for the browser action, where it becomes the URL itself.
        Uri uri = intent.getData();

        // 从外部调用本应用
        if ("ACTION.BTN.BROWSER".equals(intent.getAction())) {
            url = uri.toString();
            articleId = intent.getLongExtra("artid", 0);
            title = intent.getStringExtra("title");
        } else if ("ACTION.BTN.PUSH.ARTICLE".equals(intent.getAction())) { // 推送启动文章
            isPush = true;
            articleId = intent.getLongExtra("artid", 0);
            url = HttpRequestHelper.getInstance(context)
                    .buildArticleUrl(articleId);
            mSource = intent.getIntExtra("source", 0);
        } else if ("ACTION.BTN.ARTICLE".equals(intent.getAction())
                || "ACTION.BTN.INTENT.ARTICLE".equals(intent.getAction())) {
            isPush = false;
            articleId = intent.getLongExtra("artid", 0);
            url = HttpRequestHelper.getInstance(context)
                    .buildArticleUrl(articleId);
            mSource = intent.getIntExtra("source", 0);
        }
        // The offline copy loads before the network check, so it is on screen even without a
        // connection. A later online loadUrl replaces it.
        loadOfflineArticle();
        if (Connectivity.isConnected(this)) {
            header_title.setText(R.string.label_refreshing);

            doRetrieveArticleInfo();
            // Example: night mode with fontSize 2 turns ".../art" into
            // ".../art?night=1&showtopic=1&font=2". Without night mode the result is
            // "?showtopic=1&font=2".
            if (isNightModel)
                url = url + "?night=1&showtopic=1&font=" + fontSize;
            else
                url = url + "?showtopic=1&font=" + fontSize;
            final Map<String, String> requestHeaders = HttpRequestHelper.getInstance(context).isReadHost(url)
                    ? headers : new HashMap<String, String>();
            // On WiFi the server page always loads. On other connections it loads only when the
            // intent did not mark the article as offline.
            if ("WiFi".equalsIgnoreCase(Connectivity.getConnectionMode(context))) {
                web.loadUrl(url, requestHeaders);
            } else {
                if (!isOfflineFile)
                    web.loadUrl(url, requestHeaders);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Picks the format by API level. Above JELLY_BEAN_MR2 a file such as art_123.mht is loaded as
     * a file URI. Older devices parse art_123.xml through WebArchiveReader, and nothing happens
     * when the file is missing.
     */
    private void loadOfflineArticle() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            File file = new File(DirUtil.getStoragePath("/dravivex/btn/offline/art_"
                    + articleId + ".mht"));
            if (file.exists()) {
                offlineUri = Uri.fromFile(file);
                web.loadUrl(offlineUri.toString());
            }
        } else {
            File file = new File(DirUtil.getStoragePath("/dravivex/btn/offline/art_"
                    + articleId + ".xml"));
            if (file.exists()) {
                FileInputStream is = null;
                try {
                    is = new FileInputStream(file.getPath());
                    // The reader calls onFinished after loading into the WebView, and
                    // continueWhenLoaded then reinstalls ArticleWebClient.
                    final WebArchiveReader wr = new WebArchiveReader() {
                        @Override
                        public void onFinished(WebView webView) {
                            continueWhenLoaded(webView);
                        }
                    };
                    if (wr.readWebArchive(is)) {
                        wr.loadToWebView(web);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Puts ArticleWebClient back on the view, so after an archive load, taps on links are routed
     * by shouldOverrideUrlLoading.
     */
    private void continueWhenLoaded(WebView webView) {
        webView.setWebViewClient(new ArticleWebClient());
    }

    /**
     * Stops and drops the player when the screen is no longer visible. needInitPlayAgain tells
     * onResume to rebuild it.
     */
    @Override
    protected void onStop() {
        if (player != null) {
            player.stop();
            needInitPlayAgain = true;
            player = null;
        }
        super.onStop();
    }

    /**
     * The video area shows only for a video article that has video data on an API level above
     * HONEYCOMB_MR2. Any exception while setting up the player hides the area and clears the
     * player.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (article == null) {
                findViewById(R.id.ll_main).setVisibility(View.GONE);
            } else if (!article.isVideo() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
                findViewById(R.id.ll_main).setVisibility(View.GONE);
            } else {
                if (article.getVideo() != null) {
                    findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
                }
                if (needInitPlayAgain) {
                    player = new Player(false);
                    player.setPlayer(article.getVideo(), this);
                }
            }
        } catch (Exception e) {
            player = null;
            findViewById(R.id.ll_main).setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the views, routes their clicks to onClick and picks a day or night drawable for
     * each one. It must run before initWebView, which uses web.
     */
    private void initViews() {
        web = (WebView) findViewById(R.id.webview);
        header_title = (TextView) findViewById(R.id.header_title);
        header_btn_frist = (Button) findViewById(R.id.header_btn_frist);
        header_btn_second = (Button) findViewById(R.id.header_btn_second);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        header_btn_second.setText("");
        btnComment = (TextView) findViewById(R.id.btn_comment);
        btnEtComment = (Button) findViewById(R.id.btn_et_comment);
        btnCollection = (ImageView) findViewById(R.id.btn_collection);
        btnShare = (ImageButton) findViewById(R.id.btn_share);

        header_btn_second.setOnClickListener(this);
        header_btn_frist.setOnClickListener(this);
        btnEtComment.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        btnCollection.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        header_title.setOnClickListener(this);

        header_title.setTextSize(16);
        mProgressBar.setVisibility(View.VISIBLE);

        if (isNightModel)
            findViewById(R.id.ll_content).setBackgroundColor(getResources()
                    .getColor(R.color.night_bg));
        else
            findViewById(R.id.ll_content).setBackgroundResource(R.drawable.bg);

        if (isNightModel)
            findViewById(R.id.title_bar).setBackgroundResource(
                    R.drawable.ic_topbar_night);
        else
            findViewById(R.id.title_bar).setBackgroundResource(
                    R.drawable.ic_topbar);

        if (isNightModel)
            header_btn_frist
                    .setBackgroundResource(R.drawable.selector_btn_back_night);
        else
            header_btn_frist.setBackgroundResource(R.drawable.selector_btn_back);

        if (isNightModel) {
            header_btn_second
                    .setBackgroundResource(R.drawable.selector_btn_more_night);
        } else {
            header_btn_second
                    .setBackgroundResource(R.drawable.selector_btn_more);
        }

        if (isNightModel)
            web.setBackgroundColor(getResources().getColor(R.color.night_bg));
        else
            web.setBackgroundResource(R.drawable.bg);

        if (isNightModel)
            btnEtComment.setBackgroundResource(R.drawable.comment_textview_night);
        else
            btnEtComment.setBackgroundResource(R.drawable.comment_textview);

        if (isNightModel)
            btnComment.setBackgroundResource(R.drawable.comment_night);
        else
            btnComment.setBackgroundResource(R.drawable.comment);

        if (isNightModel)
            btnCollection.setBackgroundResource(R.drawable.collection_night);
        else
            btnCollection.setBackgroundResource(R.drawable.collection);

        if (isNightModel)
            btnShare.setBackgroundResource(R.drawable.share_night);
        else
            btnShare.setBackgroundResource(R.drawable.share);

        errorView = findViewById(R.id.error_view);
        errorViewBtn = (Button) findViewById(R.id.btn_refresh);
        // The refresh button on the error view retries only when connected. It hides the error
        // view, fetches the article details again and reloads url.
        errorViewBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Connectivity.isConnected(context)) {
                    errorView.setVisibility(View.GONE);
                    web.setVisibility(View.VISIBLE);
                    doRetrieveArticleInfo();
                    web.loadUrl(url);
                } else {
                    showToastCenter(getString(R.string.no_network_label));
                }
            }
        });
    }

    /**
     * Maps the font preference to the font parameter: "14" gives 1, "16" gives 2, and any other
     * value, including a missing one, gives 3.
     */
    private void initWebView() {
        WebSettings settings = web.getSettings();
        if ("14".equals(Preferences.getFontSize())) {
            fontSize = 1;
        } else if ("16".equals(Preferences.getFontSize())) {
            fontSize = 2;
        } else {
            fontSize = 3;
        }
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setSupportZoom(true);
        // A fixed token is appended to the default user agent, so every request from this view
        // carries it.
        settings.setUserAgentString(settings.getUserAgentString() + " EEBoMobileAgent_Android");
        web.setEnabled(true);
        web.requestFocus();
        web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        web.setWebViewClient(new ArticleWebClient());
        // Progress crosses to the main thread through mHandler instead of updating the bar here.
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgress = newProgress;
                mHandler.sendEmptyMessage(mProgressChanged);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A page whose title equals this fixed string switches to the error view and swaps
                // in a fallback title. Any other title shows the page again.
                if ("找不到网页".equals(title)) {
                    title = "商业科技";
                    errorView.setVisibility(View.VISIBLE);
                    web.setVisibility(View.GONE);
                } else {
                    errorView.setVisibility(View.GONE);
                    web.setVisibility(View.VISIBLE);
                }

                // 是否显示作者
                if (author != null && author.getId() != 0)
                    header_title.setText(title);
                // The header shows the page title only when an author with a non-zero id is known.
                // Otherwise it keeps the text set by initData.
                super.onReceivedTitle(view, title);
            }
        });
    }

    /**
     * Handles page errors and routes every link tap. The other overrides only call the superclass.
     */
    class ArticleWebClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only ERROR_CONNECT shows the error view. Every other code keeps the page visible.
            if (errorCode == ERROR_CONNECT) {
                errorView.setVisibility(View.VISIBLE);
                web.setVisibility(View.GONE);
            } else {
                errorView.setVisibility(View.GONE);
                web.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("biztechnews://")) {

                if (url.contains("images")) {
                    // The image viewer opens only when the article and its image list exist, so
                    // taps before the article data arrives do nothing.
                    if (article != null && article.getImgs() != null) {
                        Intent intent = new Intent(context, ImageDetailActivity.class);
                        intent.putExtra("article", article);
                        String[] tempArr = url.split("/");
                        int position = Integer.valueOf(tempArr[tempArr.length - 1]);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                } else {
                    IntentUriExtract.extractIntentUri(context, Uri.parse(url), 0);
                }
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                Intent intent = new Intent(context, WeibaoWebBrowser.class);
                intent.setAction("ACTION.BTN.BROWSER");
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }

            return true;
        }
    }

    /**
     * Copies id, favourite flag, author and comment count from article into fields and views. It
     * runs from onCreate for an article passed in the intent and again after each successful info
     * fetch.
     */
    private void initData() {
        articleId = article.getArticleId();
        isFav = article.isFav();
        author = article.getAuthor();
        commentCount = article.getCntComments();

        // A null author and an author with id 0 are treated the same: the author button is hidden
        // and a generic title is shown.
        if (author == null) {
            header_btn_second.setVisibility(View.INVISIBLE);
            header_title.setText("文章正文");
        } else if (author != null && author.getId() == 0) {
            header_btn_second.setVisibility(View.INVISIBLE);
            header_title.setText("文章正文");
        } else {
            header_btn_second.setVisibility(View.VISIBLE);
            header_title.setText("作者：" + author.getDisplayName());
        }

        header_btn_frist.setVisibility(View.VISIBLE);
        btnComment.setText(commentCount + "");

        if (isNightModel) {
            if (isFav)
                btnCollection.setImageDrawable(this.getResources().getDrawable(R.drawable.collectioned_night));
            else
                btnCollection.setImageDrawable(this.getResources().getDrawable(R.drawable.collection_night));
        } else {
            if (isFav)
                btnCollection.setImageDrawable(this.getResources().getDrawable(R.drawable.collectioned));
            else
                btnCollection.setImageDrawable(this.getResources().getDrawable(R.drawable.collection));
        }
    }

    /**
     * Created on the main thread, so both messages are handled there: mSendEmail posted from
     * doShareCount's worker thread, and mProgressChanged posted from the chrome client.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case mSendEmail:
                    shareToEmail();
                    break;
                case mProgressChanged: {
                    mProgressBar.setProgress(mProgress);
                    // The bar is hidden only at exactly 100, so it stays visible after a load that
                    // never reports full progress.
                    if (mProgress == 100)
                        mProgressBar.setVisibility(View.GONE);
                    break;
                }
            }
        }
    };

    /**
     * While the video plays full screen, back only shrinks it and the screen stays open. Otherwise
     * back goes to the splash screen, to the home screen (cleared to the top, in a new task), or
     * returns result code 1 to the caller with refreshList, and then finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && player != null
                && player.isFullScreenPlaying) {
            player.smallScreenPlay();
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSource == 1) {// 启动页
                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
                finish();
            } else if (isPush) { // 点击推送消息
                Intent intent = new Intent();
                intent.setClass(context, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {// 文章列表点进来
                Intent intent = new Intent();
                if (favStatusChanged)
                    intent.putExtra("refreshList", true);
                else
                    intent.putExtra("refreshList", false);
                this.setResult(1, intent);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dispatches the header and footer buttons. The header back button repeats the back-key
     * routing, and writing a comment needs a valid token; without one the account screen opens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_et_comment:
                if (checkToken()) {
                    // Request code 100 brings the comment screen's result back to this activity.
                    startActivityForResult(PostCommentActivity
                                    .createArticleCommentIntent(context, articleId,
                                            "article", article),
                            100);
                } else {
                    context.startActivity(new Intent(context, NewAccountActivity.class));
                }
                break;
            case R.id.btn_comment:
                Intent intent = new Intent(context, CommentActivity.class);
                intent.putExtra("commenttype", "article");
                intent.putExtra("id", articleId);
                intent.putExtra("article", article);
                startActivity(intent);
                break;
            case R.id.btn_collection:
                if (Preferences.isVoiceOpen()) {
                    // The optional sound is best effort, and any exception from playing it is
                    // ignored.
                    try {
                        Utility.ring(context, "guanzhu.mp3");
                    } catch (Exception e) {
                    }
                }
                // Toggles the collection by the current isFav. The task listeners flip isFav only
                // after the server confirms.
                if (isFav)
                    delCollection();
                else
                    addCollection();
                break;
            case R.id.btn_share:
                // The share templates are loaded on the first tap only, while the item list and
                // popup are rebuilt on every tap.
                if (shares == null)
                    shares = ShareUtil.getShareInfo("article", article);
                shareItems = ShareUtil.getShowShareItem(context, 0);
                popupWindow = ShareUtil.doShare(context, shareItemClickListener, shareItems);
                popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                break;

            case R.id.header_btn_frist:
                if (mSource == 1) {// 启动页
                    Intent in = new Intent(this, SplashActivity.class);
                    startActivity(in);
                } else if (isPush) { // 点击推送消息
                    Intent intent1 = new Intent();
                    intent1.setClass(context, HomeActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                } else {// 文章列表点进来
                    Intent result = new Intent();
                    if (favStatusChanged)
                        result.putExtra("refreshList", true);
                    else
                        result.putExtra("refreshList", false);
                    setResult(1, result);
                }
                finish();
                break;
            case R.id.header_btn_second:
                // 跳转到作者页面
                Intent intent2 = new Intent();
                intent2.setClass(context, AuthorActivity.class);
                intent2.putExtra("author", author);
                // The activity is added to WeibaoApplication.activities before the author page
                // opens.
                WeibaoApplication.activities.add(this);
                startActivity(intent2);
            default:
                break;
        }
    }

    /**
     * position indexes shareItems from the latest share tap. The popup is dismissed after every
     * branch, including unknown types.
     */
    AdapterView.OnItemClickListener shareItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
                                int position, long paramLong) {
            final ShowShare ss = shareItems.get(position);
            Intent intent;
            // Type codes match the values from ShareUtil.getShowShareItem. SHARE_EMAIL only counts
            // the share; the email composer opens when mSendEmail is handled.
            switch (ss.getType()) {

                case Constants.SHARE_SINA_WEIBO:// 新浪微博
                    shareToSina();
                    break;
                case Constants.SHARE_QZONE:// QQ空间
                    shareToQZone();
                    break;
                case Constants.SHARE_WEIXIN:// 微信
                    shareToWeichat();
                    break;
                case Constants.SHARE_WEIXIN_CIRCLE:// 微信朋友圈
                    shareToWeichatMoments();
                    break;
                case Constants.SHARE_EMAIL:// 邮件
                    doShareCount(Constants.SHARE_EMAIL);
                    break;
                case Constants.SHARE_EVERNOTE:// 印象笔记
                    doShareCount(Constants.SHARE_EVERNOTE);
                    Intent intentEvernote = new Intent();
                    ComponentName cnEvernote = null;
                    // The first installed package of the two is targeted. If neither is installed,
                    // cn stays null and nothing is started.
                    if (Utility.validateApp(context, "com.evernote")) {
                        cnEvernote = new ComponentName("com.evernote",
                                "com.evernote.note.composer.NewNoteAloneActivity");
                    } else if (Utility.validateApp(context, "com.evernote.world")) {
                        cnEvernote = new ComponentName("com.evernote.world",
                                "com.evernote.note.composer.NewNoteAloneActivity");
                    }
                    // The placeholder is replaced inside the shared Share object, so the filled
                    // body stays in shares for later shares to the same target.
                    Share share = shares.get("evernote");
                    if (share.getBody().contains("{article_abstract}"))
                        share.setBody(share.getBody().replace(
                                "{article_abstract}",
                                article.getShareAbstract()));
                    intentEvernote.setComponent(cnEvernote);
                    intentEvernote.putExtra(Intent.EXTRA_TITLE, share.getSubject());
                    intentEvernote.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(share.getBody()));
                    if (cnEvernote != null)
                        startActivity(intentEvernote);
                    break;
                case Constants.SHARE_QQ:// QQ
                    shareToQq();
                    break;
                case Constants.SHARE_COPY:
                    // The toast is shown before the share link is written to the clipboard.
                    showToastCenter("复制成功！");
                    // 复制文章地址
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(article.getShareLink());
                    break;
                case Constants.SHARE_QQ_WEIBO:// QQ微博
                    shareToQqWeibo();
                    break;
                // Uses the same two-package lookup as the SHARE_EVERNOTE branch. The article's
                // original URL is sent as the text, and nothing starts when neither package is
                // installed.
                case Constants.SHARE_POCKET:// Pocket
                    doShareCount(Constants.SHARE_POCKET);
                    intent = new Intent();
                    ComponentName cn = null;
                    if (Utility.validateApp(context, "com.ideashower.readitlater.pro")) {
                        cn = new ComponentName("com.ideashower.readitlater.pro", "com.ideashower.readitlater.activity.AddActivity");
                    } else if (Utility.validateApp(context, "com.pocket.cn")) {
                        cn = new ComponentName("com.pocket.cn", "com.ideashower.readitlater.activity.AddActivity");
                    }
                    intent.setComponent(cn);
                    intent.putExtra(Intent.EXTRA_TEXT, article.getOriginalUrl());
                    if (cn != null)
                        startActivity(intent);
                    break;
                default:
                    break;
            }
            dismissPopupWindow();
        }
    };

    /**
     * Dismisses only a popup that exists and is showing, so it is safe to call after any item.
     */
    private void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 增加分享计数
     *
     * @param shareTo
     */
    private void doShareCount(final int shareTo) {
        // The share count runs on a worker thread. For SHARE_EMAIL the email message is posted
        // whether the call succeeds or throws, so the composer always opens. emailShare is filled
        // only when the server returns data; otherwise shareToEmail falls back to the local
        // template.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The returned message's data, when present, becomes emailShare before the
                    // email message is posted.
                    com.dravivex.biztechnews.entity.Message msg = HttpRequestHelper.getInstance(context).shareArticle(shareTo, articleId);
                    if (shareTo == Constants.SHARE_EMAIL) {
                        if (msg.getData() != null) {
                            emailShare = new Share(msg.getData());
                        }
                        mHandler.sendEmptyMessage(mSendEmail);
                    }
                } catch (Exception e) {
                    // Only an email share opens the composer when the count fails.
                    if (shareTo == Constants.SHARE_EMAIL)
                        mHandler.sendEmptyMessage(mSendEmail);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Opens the share edit screen with the article, source "article" and this target key.
     * shareToQqWeibo and shareToQZone differ only in the target key.
     */
    private void shareToSina() {
        Intent intent = new Intent(context, ShareEditActivity.class);
        intent.putExtra("article", article);
        intent.putExtra("source", "article");
        intent.putExtra("target", "sinaweibo");
        startActivity(intent);
    }

    private void shareToQqWeibo() {
        Intent intent = new Intent(context, ShareEditActivity.class);
        intent.putExtra("article", article);
        intent.putExtra("target", "qweibo");
        intent.putExtra("source", "article");
        startActivity(intent);
    }

    /**
     * Counts the share in the background, fills the abstract placeholder in the "qq" template and
     * hands subject, link, body and image URL to ShareUtil.
     */
    private void shareToQq() {
        doShareCount(Constants.SHARE_QQ);
        Share share = shares.get("qq");
        if (share.getBody().contains("{article_abstract}"))
            share.setBody(share.getBody().replace("{article_abstract}",
                    article.getShareAbstract()));
        ShareUtil.shareToQQ(share.getSubject(), share.getShareLink(),
                share.getBody(), share.getImageUrl());
    }

    private void shareToQZone() {
        Intent intent = new Intent(context, ShareEditActivity.class);
        intent.putExtra("article", article);
        intent.putExtra("target", "qzone");
        intent.putExtra("source", "article");
        startActivity(intent);
    }

    /**
     * Runs from mHandler after doShareCount. The second setType replaces the first, so the intent
     * goes out as text/html. The server's emailShare wins over the local template, whose
     * placeholder is filled in place.
     */
    private void shareToEmail() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setType("message/rfc822");
        intent.setType("text/html");
        if (emailShare == null) {
            Share share = shares.get("email");
            intent.putExtra(Intent.EXTRA_SUBJECT, share.getSubject());
            if (share.getBody().contains("{article_abstract}"))
                share.setBody(share.getBody().replace(
                        "{article_abstract}",
                        article.getShareAbstract()));
            intent.putExtra(Intent.EXTRA_TEXT,
                    Html.fromHtml(share.getBody()));
        } else {
            intent.putExtra(Intent.EXTRA_SUBJECT, emailShare.getSubject());
            intent.putExtra(Intent.EXTRA_TEXT,
                    Html.fromHtml(emailShare.getBody()));
        }
        startActivity(intent);
    }

    /**
     * Uses the "weixin" template with the article's image URL after the same placeholder fill. The
     * moments variant below uses the "weixintimeline" template.
     */
    private void shareToWeichat() {
        doShareCount(Constants.SHARE_WEIXIN);
        Share share = shares.get("weixin");
        if (share.getBody().contains("{article_abstract}"))
            share.setBody(share.getBody().replace("{article_abstract}", article.getShareAbstract()));
        ShareUtil.shareToWechat(share.getSubject(), share.getBody(), share.getShareLink(), article.getImgUrl());
    }

    private void shareToWeichatMoments() {
        doShareCount(Constants.SHARE_WEIXIN_CIRCLE);
        Share share = shares.get("weixintimeline");
        if (share.getBody().contains("{article_abstract}"))
            share.setBody(share.getBody().replace("{article_abstract}", article.getShareAbstract()));
        ShareUtil.shareWechatMoments(share.getBody(), share.getBody(), share.getShareLink(), article.getImgUrl());
    }

    // 添加收藏
    private void addCollection() {
        if (mAddCollectionTask != null
                && mAddCollectionTask.getStatus() == AsyncTask.Status.RUNNING)
            return;
        TaskParams params = new TaskParams();
        params.put("collection_type", "article");
        params.put("artid", articleId);
        mAddCollectionTask = new AddCollectionTask(context);
        mAddCollectionTask.setListener(mAddCollectionTaskListener);
        mAddCollectionTask.execute(params);
    }

    // 删除收藏
    private void delCollection() {
        if (mDelCollectionTask != null
                && mDelCollectionTask.getStatus() == AsyncTask.Status.RUNNING)
            return;
        TaskParams params = new TaskParams();
        params.put("collection_type", "article");
        params.put("artid", articleId);
        mDelCollectionTask = new DelCollectionTask(context);
        mDelCollectionTask.setListener(mDelCollectionTaskListener);
        mDelCollectionTask.execute(params);
    }

    /**
     * Skipped while a fetch is running. On success the listener replaces article and re-runs
     * initData.
     */
    private void doRetrieveArticleInfo() {
        if (mArticleInfoTask != null
                && mArticleInfoTask.getStatus() == AsyncTask.Status.RUNNING)
            return;
        TaskParams params = new TaskParams();
        params.put("artid", articleId);
        mArticleInfoTask = new ArticleInfoTask(context);
        mArticleInfoTask.setListener(mArticleInfoTaskListener);
        mArticleInfoTask.execute(params);
    }

    /**
     * Its refresh method is empty, so image cache updates passed to it change nothing.
     */
    ImageCacheCallback callback = new ImageCacheCallback() {
        @Override
        public void refresh(String url, Bitmap bitmap) {

        }
    };

    /**
     * Every touch reaches the gesture detector before normal dispatch. The detector's return value
     * is ignored, so the WebView still gets all events.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Closes the screen on a mostly horizontal rightward fling. x must grow by more than 150 px,
     * and (y1 - y2)/(x2 - x1) must be above -0.4 and at most 0.7. E.g. (100,500) to (400,440)
     * gives 60/300 = 0.2, so the screen finishes. The vertical branches do nothing, and the result
     * is always false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if ((e2.getX() - e1.getX()) > 150) {
            float x1 = e1.getX();
            float y1 = e1.getY();
            float x2 = e2.getX();
            float y2 = e2.getY();
            float a = y1 - y2;
            float b = x2 - x1;
            double tan = a / b;
            if (tan > -0.4 && tan <= 0.7) {
                finish();
            }

        } else if ((e1.getY() - e2.getY()) > 50) {

        } else if ((e2.getY() - e1.getY()) > 50) {

        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Shows the same error state as a connection error in ArticleWebClient: error view visible,
     * WebView gone.
     */
    public void setErrorView() {
        errorView.setVisibility(View.VISIBLE);
        web.setVisibility(View.GONE);
    }

}
