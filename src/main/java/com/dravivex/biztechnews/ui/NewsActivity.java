/*
 * Shows one news item and lets the user comment on it, collect it, share it, open its image or its
 * read-later article, and leave. onCreate picks one of three entry paths by Intent action. The two
 * id-only paths show a dialog and fetch the item first, calling initData and doRetrieveAd only
 * once the fetch succeeds. The plain path renders the passed News at once and then refetches it to
 * refresh the views. The news field, isFav and favStatusChanged are shared by the task listeners
 * and the exit paths, and the non-push back paths and the fling gesture report favStatusChanged to
 * the caller as the refreshList extra.
 */
package com.dravivex.biztechnews.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.Constants;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Ad;
import com.dravivex.biztechnews.entity.News;
import com.dravivex.biztechnews.entity.ReaderLater;
import com.dravivex.biztechnews.entity.Share;
import com.dravivex.biztechnews.entity.ShowShare;
import com.dravivex.biztechnews.share.ShareUtil;
import com.dravivex.biztechnews.share.ShareWeibaoEditActivity;
import com.dravivex.biztechnews.task.AdTask;
import com.dravivex.biztechnews.task.AddCollectionTask;
import com.dravivex.biztechnews.task.DelCollectionTask;
import com.dravivex.biztechnews.task.NewsInfoTask;
import com.dravivex.imgcache.ImageCacheCallback;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.ClickableMovementMethod;
import com.dravivex.util.Connectivity;
import com.dravivex.util.DeviceUtil;
import com.dravivex.util.StatusTextHelper;
import com.dravivex.util.Utility;
import com.dravivex.widget.ad.AdUtil;

import java.util.ArrayList;
import java.util.Map;

public class NewsActivity extends BaseActivity implements View.OnClickListener, GestureDetector.OnGestureListener {

    /**
     * The item being shown. Both NewsInfoTask listeners replace it with the fetched copy, and
     * findViews, initNewsValue, the click handlers and the share code all read it, so it must be
     * set before initData runs.
     */
    private News news;
    /**
     * Id sent to NewsInfoTask and PostCommentActivity. On the plain path it comes from
     * news.getId(); on the id-only paths it comes from the "newsid" extra, with 0 when the extra
     * is absent.
     */
    private long newsId;
    /**
     * Created and shown only on the two id-only entry paths; mNewsInfoPushedTaskListener dismisses
     * it on both success and failure.
     */
    private Dialog loadingDialog;
    private boolean isFav = false;
    /**
     * Kept so doRetrieveAd can tell whether an ad request is still RUNNING; a new task object is
     * built for each request.
     */
    private GenericTask mAdTask;
    private boolean favStatusChanged = false;
    /**
     * Read once in onCreate and never re-read, so every drawable and color choice below follows
     * the value at launch.
     */
    private boolean isNightModel = false;
    Context context;
    /**
     * Hidden in findViews, then handed to AdUtil.showBannerAd when the ad task returns OK, or
     * hidden again on any other result.
     */
    private View adBar;
    private Ad ad;
    /**
     * True only for ACTION.BTN.PUSH.NEWS. It makes the back key and the header back button start
     * HomeActivity instead of returning a result to the caller.
     */
    private boolean isPush = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_content_bottom);
        context = this;
        isNightModel = Preferences.isNightModel();
        Intent intent = getIntent();
        // Both id-only actions take the same route: show the dialog, fetch by id, and build the
        // views in mNewsInfoPushedTaskListener. They differ only in the extra's type and in
        // isPush.
        if ("ACTION.BTN.PUSH.NEWS".equals(intent.getAction())) {
            newsId = intent.getLongExtra("newsid", 0);
            if (loadingDialog == null) {
                loadingDialog = Utility.createLoadingDialog(context, "加载中...");
            }
            loadingDialog.show();
            getPushedNewsInfo();
            isPush = true;
        } else if ("ACTION.BTN.INTENT.NEWS".equals(intent.getAction())) {
            // This action reads the id as an int extra, widened to long; a missing extra gives 0.
            newsId = intent.getIntExtra("newsid", 0);
            if (loadingDialog == null) {
                loadingDialog = Utility.createLoadingDialog(context, "加载中...");
            }
            loadingDialog.show();
            getPushedNewsInfo();
            isPush = false;
        } else {
            // The plain path expects a serialized News under "news". It renders it immediately,
            // then asks for an ad and for a fresh copy of the same id.
            news = (News) getIntent().getSerializableExtra("news");
            newsId = news.getId();
            initData();
            doRetrieveAd();
            // The fresh copy's listener calls initNewsValue(false), which rewrites the
            // already-found views rather than finding them again.
            getNewsInfo();
            isPush = false;
        }

        // Created last on every path; dispatchTouchEvent forwards every touch to it, so it must
        // exist before the first touch arrives.
        mGestureDetector = new GestureDetector(context, this);
    }

    /**
     * Order matters: findViews fills the view fields that setListeners and initNewsValue then use,
     * and findViews itself reads news.
     */
    private void initData() {
        findViews();
        setListeners();
        initNewsValue(true);
    }

    /**
     * Copies the fields of news into the views. needSetSmallImage is true on first render, which
     * uses the two-URL cache lookup with the thumbnail as the second URL; it is false on the
     * refresh after getNewsInfo, which uses the single-URL lookup.
     */
    private void initNewsValue(boolean needSetSmallImage) {

        // isFav tracks the current collected state and picks add or delete on the next tap.
        // favStatusChanged only records that a change happened.
        isFav = news.isColleted;
        // Four icons cover the collected and not-collected states in night and day mode; the
        // collection listeners later switch between the same drawables.
        if (isNightModel) {
            if (isFav) {
                btnCollection.setImageDrawable(getResources().getDrawable(R.drawable.collectioned_night));
            } else {
                btnCollection.setImageDrawable(getResources().getDrawable(R.drawable.collection_night));
            }
        } else {
            if (isFav) {
                btnCollection.setImageDrawable(getResources().getDrawable(R.drawable.collectioned));
            } else {
                btnCollection.setImageDrawable(getResources().getDrawable(R.drawable.collection));
            }
        }
        // Replaces the screen name that findViews put in the header with getSinaUserName.
        headerTitle.setText(news.getSinaUserName());
        // Appending "" turns the count into a String; passing an int to setText would instead be
        // taken as a string resource id.
        btnComment.setText(news.getCntComment() + "");
        tvDate.setText(Utility.getRelativeDate(context, news.getAddDate()));
        if (TextUtils.isEmpty(news.getSinaAppSource())) {
            tvFrom.setText("");
        } else {
            tvFrom.setText("来源:" + news.getSinaAppSource());
        }

        // The text gets a leading tab, goes through Utility.getSimpleTweetText and then
        // StatusTextHelper.url2pic_click. ClickableMovementMethod is what lets the resulting spans
        // receive taps.
        tvContent.setText(StatusTextHelper.url2pic_click(Utility.getSimpleTweetText("\t" + news.getSinaText()), context));
        tvContent.setMovementMethod(ClickableMovementMethod.getInstance());

        // Sizes are fixed here. Preferences.getFontSize only affects the read-later URL in
        // onClick.
        tvDate.setTextSize(14);
        tvFrom.setTextSize(14);
        tvContent.setTextSize(16);


        String picUrlSmall = news.getThumbnailPic();
        // The larger URL is built by swapping the path word. For example, ".../thumbnail/a.jpg"
        // becomes ".../bmiddle/a.jpg"; a URL without "thumbnail" stays unchanged.
        String picUrl = picUrlSmall.replace("thumbnail", "bmiddle");
        // Sizes the image box to keep the picture's aspect ratio: width is the display width minus
        // 20dp, and height is imageHeight / imageWidth × width. For example, a 720×480 picture on
        // a 1080px display at density 3 gives a width of 1080 − 60 = 1020 and a height of 480 /
        // 720 × 1020 = 680. Double.valueOf forces floating-point division. A width of 0 skips the
        // block, so there is no division by zero and the layout size is left unchanged.
        if (news.getImageWidth() != 0) {
            DeviceUtil deviceUtil = new DeviceUtil(context);
            int width = deviceUtil.getDisplayWidth() - Utility.dip2px(context, 20);
            int height = (int) (news.getImageHeight() / Double.valueOf(news.getImageWidth()) * width);
            ivNewsPic.getLayoutParams().height = height;
            ivNewsPic.getLayoutParams().width = width;
        }
        if (needSetSmallImage) {
            if (!TextUtils.isEmpty(picUrl)) {
                // The bitmap returned by get is shown at once, and refresh swaps in whatever
                // bitmap the cache later delivers for this view.
                ivNewsPic.setImageBitmap(WeibaoApplication.mImageCacheManager.get(picUrl, picUrlSmall, new ImageCacheCallback() {
                    @Override
                    public void refresh(String url, Bitmap bitmap) {
                        ivNewsPic.setImageBitmap(bitmap);
                    }
                }));
            } else {
                ivNewsPic.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(picUrl)) {
                ivNewsPic.setImageBitmap(WeibaoApplication.mImageCacheManager.get(picUrl, new ImageCacheCallback() {
                    @Override
                    public void refresh(String url, Bitmap bitmap) {
                        ivNewsPic.setImageBitmap(bitmap);
                    }
                }));
            } else {
                ivNewsPic.setVisibility(View.GONE);
            }
        }

        // The read-later block appears only when the item has a non-empty read-later URL. Its
        // click listener is attached only here, which is why setListeners leaves llLaterRead out.
        ReaderLater readerLater = news.getReaderLater();
        if (readerLater != null && !TextUtils.isEmpty(readerLater.getUrl())) {
            llLaterRead.setVisibility(View.VISIBLE);
            ivReadLaterLine.setVisibility(View.VISIBLE);
            tvArticleTitle.setText(readerLater.getTitle());
            if (TextUtils.isEmpty(readerLater.getSource())) {
                tvArticleFrom.setText("来源:暂无");
            } else {
                tvArticleFrom.setText("来源:" + readerLater.getSource());
            }
            tvArticleContent.setText("\t\t" + readerLater.getDesc());
            llLaterRead.setOnClickListener(this);
        } else {
            llLaterRead.setVisibility(View.GONE);
            ivReadLaterLine.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        btnBack.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnEtComment.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        btnCollection.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        ivNewsPic.setOnClickListener(this);
    }

    /**
     * Looks up every view, keeps the ad bar hidden until an ad arrives, and applies the night or
     * day backgrounds and text colors. header_btn_frist serves as back and header_btn_second as
     * the user-detail button.
     */
    private void findViews() {
        Resources res = getResources();
        btnBack = (Button) findViewById(R.id.header_btn_frist);
        btnBack.setVisibility(View.VISIBLE);
        btnMore = (Button) findViewById(R.id.header_btn_second);
        btnMore.setVisibility(View.VISIBLE);
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(news.getSinaUserScreenName());

        btnEtComment = (Button) findViewById(R.id.btn_et_comment);
        btnComment = (TextView) findViewById(R.id.btn_comment);
        btnComment.setText(news.getCntComment() + "");
        btnCollection = (ImageView) findViewById(R.id.btn_collection);
        btnShare = (ImageButton) findViewById(R.id.btn_share);
        adBar = findViewById(R.id.rl_ad_bar);
        adBar.setVisibility(View.GONE);
        tvDate = (TextView) findViewById(R.id.tv_news_date);
        tvFrom = (TextView) findViewById(R.id.tv_news_from);
        tvContent = (TextView) findViewById(R.id.tv_news_content);
        ivNewsPic = (ImageView) findViewById(R.id.iv_news_content);
        tvArticleTitle = (TextView) findViewById(R.id.tv_article_title);
        tvArticleFrom = (TextView) findViewById(R.id.tv_article_from);
        tvArticleContent = (TextView) findViewById(R.id.tv_article_content);
        ivReadLaterLine = findViewById(R.id.v_pic_line);
        llLaterRead = (LinearLayout) findViewById(R.id.ll_later_read);
        if (isNightModel) {
            findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar_night);
            findViewById(R.id.news_content_layout).setBackgroundResource(R.color.night_bg);
            tvContent.setTextColor(res.getColor(R.color.night_title));
            tvArticleTitle.setTextColor(res.getColor(R.color.night_title));
            findViewById(R.id.v_leater_read_line).setBackgroundResource(R.drawable.divider_line_night);
            findViewById(R.id.v_news_line).setBackgroundResource(R.drawable.divider_line_night);
            findViewById(R.id.v_pic_line).setBackgroundResource(R.drawable.divider_line_night);
            btnBack.setBackgroundResource(R.drawable.selector_btn_back_night);
            btnMore.setBackgroundResource(R.drawable.selector_btn_more_night);
            btnEtComment.setBackgroundResource(R.drawable.comment_textview_night);
            btnComment.setBackgroundResource(R.drawable.comment_night);
            btnCollection.setBackgroundResource(R.drawable.collection_night);
            btnShare.setBackgroundResource(R.drawable.share_night);
        } else {
            findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar);
            findViewById(R.id.news_content_layout).setBackgroundResource(R.drawable.bg);
            tvContent.setTextColor(res.getColor(R.color.black));
            tvArticleTitle.setTextColor(res.getColor(R.color.black));
            btnBack.setBackgroundResource(R.drawable.selector_btn_back);
            btnMore.setBackgroundResource(R.drawable.selector_btn_more);
            findViewById(R.id.v_leater_read_line).setBackgroundResource(R.drawable.divider_line);
            findViewById(R.id.v_news_line).setBackgroundResource(R.drawable.divider_line);
            findViewById(R.id.v_pic_line).setBackgroundResource(R.drawable.divider_line);
            btnEtComment.setBackgroundResource(R.drawable.comment_textview);
            btnComment.setBackgroundResource(R.drawable.comment);
            btnCollection.setBackgroundResource(R.drawable.collection);
            btnShare.setBackgroundResource(R.drawable.share);
        }

    }

    /**
     * Requests an ad with type 10. The status check stops a second request while one is RUNNING; a
     * finished or never-started task is replaced by a new one.
     */
    private void doRetrieveAd() {
        if (mAdTask == null || mAdTask.getStatus() != AsyncTask.Status.RUNNING) {
            TaskParams params = new TaskParams();
            params.put("type", 10);
            mAdTask = new AdTask(context);
            mAdTask.setListener(mAdTaskListener);
            mAdTask.execute(params);
        }
    }

    /**
     * On OK the ad is stored and drawn into adBar; any other result keeps the bar hidden.
     */
    private TaskListener mAdTaskListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (result == TaskResult.OK) {
                AdTask at = (AdTask) task;
                ad = at.getAd();
                AdUtil.showBannerAd(context, ad, adBar);
            } else {
                adBar.setVisibility(View.GONE);
            }
        }

        @Override
        public String getName() {
            return "AdTask";
        }

    };

    private AddCollectionTask mAddCollectionTask;
    private DelCollectionTask mDelCollectionTask;
    private GenericTask mNewsInfoTask;

    /**
     * On the push path, back starts HomeActivity with CLEAR_TOP and NEW_TASK, then finishes.
     * Otherwise it only sets the result and passes the key on to super.onKeyDown for the default
     * back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPush) {
                Intent intent = new Intent();
                intent.setClass(this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent();
                if (favStatusChanged) {
                    intent.putExtra("refreshList", true);
                } else {
                    intent.putExtra("refreshList", false);
                }
                // The result is always RESULT_CANCELED, even when data is attached, so the caller
                // must read refreshList from the data instead of checking for RESULT_OK.
                setResult(RESULT_CANCELED, intent);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of whichever view fired. ll_later_read only arrives here when
        // initNewsValue attached the listener.
        int id = v.getId();
        switch (id) {
            case R.id.btn_et_comment:
                // With a token, opens the comment editor with request code 100. Without one, it
                // opens NewAccountActivity, and nothing comes back to this page.
                if (checkToken()) {
                    startActivityForResult(PostCommentActivity.createWeiboCommentIntent(context, newsId, news.getSinaBlogId(), "news"), 100);
                } else {
                    startActivity(new Intent(context, NewAccountActivity.class));
                }
                break;
            case R.id.btn_comment:
                Intent commentListIntent = new Intent(context, CommentActivity.class);
                commentListIntent.putExtra("commenttype", "news");
                commentListIntent.putExtra("id", news.getId());
                commentListIntent.putExtra("weiboid", news.getSinaBlogId());
                startActivity(commentListIntent);
                break;
            case R.id.btn_collection:
                // The sound is optional and any exception from Utility.ring is swallowed, so the
                // collection change goes ahead either way. isFav then picks delete or add.
                if (Preferences.isVoiceOpen()) {
                    try {
                        Utility.ring(context, "guanzhu.mp3");
                    } catch (Exception ex) {
                    }
                }
                if (isFav) {
                    delCollectNews();
                } else {
                    addCollectNews();
                }
                break;
            case R.id.btn_share:
                // shares is built once, from the news held at the first tap; later refetches of
                // news do not rebuild it. shareItems is rebuilt on every tap, and
                // shareItemClickListener indexes into this same list, so it must be assigned
                // before the popup shows.
                if (shares == null) {
                    shares = ShareUtil.getShareInfo("weibao", news);
                }
                shareItems = ShareUtil.getShowShareItem(context, 1);
                popupWindow = ShareUtil.doShare(context, shareItemClickListener, shareItems);
                popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            // The header back button mirrors the back key but finishes the activity itself on both
            // branches.
            case R.id.header_btn_frist:

                if (isPush) {
                    Intent intent = new Intent();
                    intent.setClass(this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    if (favStatusChanged) {
                        intent.putExtra("refreshList", true);
                    } else {
                        intent.putExtra("refreshList", false);
                    }
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
                break;
            case R.id.header_btn_second:
                Intent sinaUserIntent = new Intent(context, SinaUserDetailActivity.class);
                sinaUserIntent.putExtra("news", news);
                startActivity(sinaUserIntent);
                break;

            case R.id.iv_news_content:
                // The zoom view gets the "large" variant. For example, ".../thumbnail/a.jpg"
                // becomes ".../large/a.jpg". An empty thumbnail URL ignores the tap.
                String url = news.getThumbnailPic();
                if (!TextUtils.isEmpty(url)) {
                    Intent photoViewIntent = new Intent();
                    photoViewIntent.setClass(context, ZoomActivity.class);
                    photoViewIntent.putExtra("PhotoUrl", url.replace("thumbnail", "large"));
                    photoViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(photoViewIntent);
                }
                break;
            case R.id.ll_later_read:
                ReaderLater readerLater = news.getReaderLater();
                if (Connectivity.isConnected(context)) {
                    int fontSize;
                    // Maps the font preference to a code: "14" gives 1, "16" gives 2, and anything
                    // else, including an unset value, gives 3. The code is only added to the URL
                    // in night mode.
                    if ("14".equals(Preferences.getFontSize())) {
                        fontSize = 1;
                    } else if ("16".equals(Preferences.getFontSize())) {
                        fontSize = 2;
                    } else {
                        fontSize = 3;
                    }
                    Intent laterReadIntent = new Intent(context, WeibaoWebBrowser.class);
                    laterReadIntent.setAction("ACTION.BTN.BROWSER");
                    // The URL comes from HttpRequestHelper.getReadLaterUrl using the article URL
                    // and the news id. Night mode appends the night and font parameters.
                    String readerLaterUrl = HttpRequestHelper.getReadLaterUrl(readerLater.getUrl(), news.getId());
                    String laterurl = readerLaterUrl;
                    if (isNightModel) {
                        laterurl = readerLaterUrl + "&night=1&font=" + fontSize;
                    }
                    laterReadIntent.setData(Uri.parse(laterurl));
                    laterReadIntent.putExtra("news", news);
                    context.startActivity(laterReadIntent);
                } else {
                    // Without a connection the browser is not opened and only a toast is shown.
                    this.showToastCenter(getString(R.string.no_network_label));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends an add request unless one is already RUNNING; the result arrives in
     * mAddCollectionTaskListener.
     */
    private void addCollectNews() {
        if (mAddCollectionTask == null || mAddCollectionTask.getStatus() != AsyncTask.Status.RUNNING) {
            TaskParams params = new TaskParams();
            params.put("collection_type", "news");
            params.put("newsid", news.getId());
            mAddCollectionTask = new AddCollectionTask(context);
            mAddCollectionTask.setListener(mAddCollectionTaskListener);
            mAddCollectionTask.execute(params);
        }
    }

    private TaskListener mAddCollectionTaskListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // Success is judged only by isAdd; the TaskResult argument is not consulted. When
            // isAdd is false, control goes back to addCollectNews, and the RUNNING guard there
            // decides whether a new request starts.
            AddCollectionTask act = (AddCollectionTask) task;
            if (act.isAdd()) {
                if (isNightModel) {
                    btnCollection.setImageResource(R.drawable.collectioned_night);
                } else {
                    btnCollection.setImageResource(R.drawable.collectioned);
                }
                showToastCenter("成功添加到“我的收藏”");
                favStatusChanged = true;
                isFav = true;
            } else {
                addCollectNews();
            }
        }

        @Override
        public String getName() {
            return "AddCollectionTask";
        }

    };

    /**
     * Same shape as addCollectNews, but it sends a delete request and its result arrives in
     * mDelCollectionTaskListener.
     */
    private void delCollectNews() {
        if (mDelCollectionTask == null || mDelCollectionTask.getStatus() != AsyncTask.Status.RUNNING) {
            TaskParams params = new TaskParams();
            params.put("collection_type", "news");
            params.put("newsid", news.getId());
            mDelCollectionTask = new DelCollectionTask(context);
            mDelCollectionTask.setListener(mDelCollectionTaskListener);
            mDelCollectionTask.execute(params);
        }
    }

    private TaskListener mDelCollectionTaskListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // As with adding, only isDelete decides the outcome; otherwise control goes back to
            // delCollectNews under the same RUNNING guard.
            DelCollectionTask act = (DelCollectionTask) task;
            if (act.isDelete()) {
                if (isNightModel) {
                    btnCollection.setImageResource(R.drawable.collection_night);
                } else {
                    btnCollection.setImageResource(R.drawable.collection);
                }
                isFav = false;
                // favStatusChanged means "the collection changed during this visit", not "is
                // collected". It is set on removal as well, so the caller receives refreshList=true
                // either way.
                favStatusChanged = true;
                showToastCenter("取消收藏");
            } else {
                delCollectNews();
            }
        }

        @Override
        public String getName() {
            return "DelCollectionTask";
        }

    };

    /**
     * getNewsInfo and getPushedNewsInfo share mNewsInfoTask, so a running fetch from either one
     * blocks the other. The two methods differ only in the listener they attach.
     */
    private void getNewsInfo() {
        if (mNewsInfoTask == null || mNewsInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
            TaskParams params = new TaskParams();
            params.put("newsid", newsId);
            mNewsInfoTask = new NewsInfoTask(context);
            mNewsInfoTask.setListener(mNewsInfoTaskListener);
            mNewsInfoTask.execute(params);
        }
    }

    private void getPushedNewsInfo() {
        if (mNewsInfoTask == null || mNewsInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
            TaskParams params = new TaskParams();
            params.put("newsid", newsId);
            mNewsInfoTask = new NewsInfoTask(context);
            mNewsInfoTask.setListener(mNewsInfoPushedTaskListener);
            mNewsInfoTask.execute(params);
        }
    }

    private TaskListener mNewsInfoTaskListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // Only an OK result replaces news. On failure the page keeps showing the News passed
            // in the Intent.
            if (result == TaskResult.OK) {
                NewsInfoTask nit = (NewsInfoTask) task;
                news = nit.getNews();
                initNewsValue(false);
            }
        }

        @Override
        public String getName() {
            return "NewsInfoTask";
        }

    };
    private TaskListener mNewsInfoPushedTaskListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // On the id-only paths the views have not been found yet, so initData runs here for
            // the first time, followed by the ad request. Any exception from dismissing the dialog
            // is ignored.
            if (result == TaskResult.OK) {
                NewsInfoTask nit = (NewsInfoTask) task;
                news = nit.getNews();
                initData();
                doRetrieveAd();
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                }

            } else {
                // Without the item there is nothing to show: the dialog goes and the failure is told.
                loadingDialog.dismiss();
                showToastCenter(getString(result == TaskResult.NETWORK_ERROR ? R.string.no_network_label : R.string.request_error));
            }
        }

        @Override
        public String getName() {
            return "NewsInfoTask";
        }

    };

    /**
     * Built with no Looper argument, so it handles messages on the thread that creates the
     * activity. Messages 10 and 11 read the share field, not the per-type entries in shares.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 10 carries the weibo id with share type SHARE_SINA_WEIBO. Message 11 sends
                // share type SHARE_QQ_WEIBO without it. Both fall back to account setup with
                // bindType "share" when there is no token.
                case 10:
                    if (checkToken()) {
                        Intent intent = new Intent(context, EditShareActivtiy.class);

                        intent.putExtra("share_type", Constants.SHARE_SINA_WEIBO);
                        intent.putExtra("share", share);
                        intent.putExtra("weiboId", news.getSinaBlogId());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, NewAccountActivity.class);
                        intent.putExtra("share_type", Constants.SHARE_SINA_WEIBO);
                        intent.putExtra("share", share);
                        intent.putExtra("weiboId", news.getSinaBlogId());
                        intent.putExtra("bindType", "share");
                        startActivity(intent);
                    }
                    break;
                case 11:

                    if (checkToken()) {
                        Intent intent = new Intent(context, EditShareActivtiy.class);
                        intent.putExtra("share_type", Constants.SHARE_QQ_WEIBO);
                        intent.putExtra("share", share);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, NewAccountActivity.class);
                        intent.putExtra("share_type", Constants.SHARE_QQ_WEIBO);
                        intent.putExtra("share", share);
                        intent.putExtra("bindType", "share");
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * The popup returned by ShareUtil.doShare. It is kept so dismissPopupWindow can close it after
     * a choice.
     */
    private PopupWindow popupWindow;
    private ArrayList<ShowShare> shareItems;
    /**
     * position indexes shareItems, the list last passed to doShare. doShareCount fires first on a
     * background thread. Each type then takes its Share from shares by key, and every choice,
     * including an unmatched type, ends by dismissing the popup.
     */
    AdapterView.OnItemClickListener shareItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            ShowShare ss = shareItems.get(position);
            doShareCount(ss.getType());
            Share share;
            switch (ss.getType()) {
                case Constants.SHARE_SINA_WEIBO:
                    share = shares.get("sinaweibo");
                    Intent shareIntent = new Intent(context, ShareWeibaoEditActivity.class);
                    shareIntent.putExtra("share", share);
                    shareIntent.putExtra("weiboId", news.getSinaBlogId());
                    startActivity(shareIntent);
                    break;
                case Constants.SHARE_QQ_WEIBO:
                    share = shares.get("qweibo");
                    Intent intent = new Intent(context, ShareWeibaoEditActivity.class);
                    intent.putExtra("share", share);
                    startActivity(intent);
                    break;
                case Constants.SHARE_WEIXIN:
                    share = shares.get("weixin");
                    // The SHARE_WEIXIN and SHARE_WEIXIN_CIRCLE cases differ only in the map key
                    // and the ShareUtil method; both send the Share's subject, body and link with
                    // the item's middle picture.
                    ShareUtil.shareToWechat(share.getSubject(), share.getBody(), share.getShareLink(), news.getSinaMiddlePic());
                    break;
                case Constants.SHARE_WEIXIN_CIRCLE:
                    share = shares.get("weixintimeline");
                    ShareUtil.shareWechatMoments(share.getSubject(), share.getBody(), share.getShareLink(), news.getSinaMiddlePic());
                    break;
                case Constants.SHARE_EMAIL:
                    shareToEmail();
                    break;
                case Constants.SHARE_POCKET:
                    // intent is the variable declared in case SHARE_QQ_WEIBO and stays in scope
                    // across the switch, so moving or removing that case breaks this one. The same
                    // holds for shareIntent, declared in case SHARE_SINA_WEIBO and reused in case
                    // SHARE_QZONE.
                    intent = new Intent();
                    // Two installed packages are checked in order. When neither is found, cn stays
                    // null and startActivity is skipped, so the choice only closes the popup.
                    ComponentName cn = null;
                    if (Utility.validateApp(context, "com.ideashower.readitlater.pro")) {
                        cn = new ComponentName("com.ideashower.readitlater.pro", "com.ideashower.readitlater.activity.AddActivity");
                    } else if (Utility.validateApp(context, "com.pocket.cn")) {
                        cn = new ComponentName("com.pocket.cn", "com.ideashower.readitlater.activity.AddActivity");
                    }
                    intent.setComponent(cn);
                    intent.putExtra(Intent.EXTRA_TEXT, news.getShareLink());
                    if (cn != null)
                        startActivity(intent);
                    break;
                case Constants.SHARE_COPY:
                    // Uses the legacy android.text.ClipboardManager and its setText. The copied
                    // text is "@", then the user name, a separator, then the item text.
                    showToastCenter("复制成功！");
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText("@" + news.getSinaUserName() + "：" + news.getSinaText());
                    break;
                case Constants.SHARE_QQ:
                    // Unlike the other cases, this one passes the Share's own image URL rather
                    // than the item's picture.
                    share = shares.get("qq");
                    ShareUtil.shareToQQ(share.getSubject(), share.getShareLink(),
                            share.getBody(), share.getImageUrl());
                    break;
                case Constants.SHARE_QZONE:
                    share = shares.get("qzone");
                    shareIntent = new Intent(context, ShareWeibaoEditActivity.class);
                    shareIntent.putExtra("share", share);
                    startActivity(shareIntent);
                    break;
                default:
                    break;
            }
            dismissPopupWindow();
        }
    };

    /**
     * Reports the share type and news id on a new raw Thread without waiting for it. Exceptions
     * are printed and dropped, so the count never affects the share itself.
     */
    private void doShareCount(final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequestHelper.getInstance(context).shareWeibao(type, news.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Keyed share entries built by ShareUtil.getShareInfo. The keys read here are sinaweibo,
     * qweibo, weixin, weixintimeline, email, qq and qzone.
     */
    private Map<String, Share> shares;
    /**
     * Read only by mHandler. It is separate from the local share variables in the click listener
     * and in shareToEmail.
     */
    private Share share;

    private ImageView ivNewsPic;

    private TextView headerTitle;

    private Button btnBack;

    private Button btnMore;

    private Button btnEtComment;

    private TextView btnComment;

    private ImageView btnCollection;

    private ImageButton btnShare;

    private TextView tvDate;

    private TextView tvFrom;

    private TextView tvContent;

    private LinearLayout llLaterRead;

    private TextView tvArticleTitle;

    private View ivReadLaterLine;

    private TextView tvArticleFrom;

    private TextView tvArticleContent;

    /**
     * Safe to call whether or not the popup was ever created or is still showing.
     */
    private void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    ImageCacheCallback callback = new ImageCacheCallback() {

        @Override
        public void refresh(String url, Bitmap bitmap) {
        }
    };

    /**
     * Builds an ACTION_SEND intent from the "email" entry. The second setType replaces the first,
     * so the intent carries text/html. Html.fromHtml turns the HTML body into styled text for
     * EXTRA_TEXT.
     */
    private void shareToEmail() {
        Share share = shares.get("email");
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("message/rfc822");
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_SUBJECT, share.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(share.getBody()));
        startActivity(intent);
    }

    private GestureDetector mGestureDetector;

    /**
     * The detector sees every touch before the child views, so a fling over the content or the
     * image still counts. Its return value is ignored and super always dispatches, so the gesture
     * never swallows taps.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    /**
     * These OnGestureListener callbacks do nothing and report nothing consumed; only onFling acts.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }


    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }


    @Override
    public void onLongPress(MotionEvent e) {

    }


    // A mostly horizontal swipe to the right closes the page.
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // The finger must travel more than 150px to the right. tan is the vertical rise over the
        // horizontal run, with y flipped so that up is positive. It is accepted above −0.4 and up
        // to 0.7, which is roughly 35° upward or 22° downward. For example, 300px right and 100px
        // up gives 0.33 and closes the page, while 300px right and 150px down gives −0.5 and does
        // not.
        if (e2.getX() - e1.getX() > 150) {
            double tan = (e1.getY() - e2.getY()) / (e2.getX() - e1.getX());
            if (tan > -0.4 && tan <= 0.7) {
                // Reports refreshList exactly as the back paths do, but it does not check isPush,
                // so this path always returns a result and never starts HomeActivity.
                Intent intent = new Intent();
                if (favStatusChanged) {
                    intent.putExtra("refreshList", true);
                } else {
                    intent.putExtra("refreshList", false);
                }
                setResult(RESULT_CANCELED, intent);
                finish();
            }
            // Any rightward fling past 150px returns true, even one too steep to close the page.
            return true;
        }
        return false;
    }

}
