/*
 * Saves each article page in a list for offline reading by loading it in an off-screen WebView and
 * writing a web archive once the page finishes. batchDownloadWebpage starts or resumes at
 * curPosition. storageWebpage skips articles whose file already exists, and otherwise sets
 * isOffline and loads the URL. onPageFinished saves the archive and calls moveToNext, which
 * reports progress to the caller's Handler and posts WHAT_NEXT to mHandler; mHandler advances
 * curPosition and loops back. When the list runs out or is cancelled, the caller receives
 * WHAT_FINISH.
 */
package com.dravivex.offline;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dravivex.biztechnews.common.Constants;
import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.util.Connectivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 离线下载文章网页, 附带下载图片。
 */
public class WebArticleDownload {
  private static final String TAG = "WebArticleDownload";

  /**
   * May be null when built with the two-argument constructor; maxPosition then stays 0, so
   * batchDownloadWebpage goes straight to WHAT_FINISH.
   */
  private List<Article> items;

  /**
   * Index of the article being processed; moveToNext advances it even for skipped or failed
   * articles.
   */
  private int curPosition = 0;
  private int maxPosition;

  /**
   * Checked only before the next article starts, so a load already in progress still finishes and
   * reports progress.
   */
  private boolean isCancel = false; //取消

  /**
   * True from loadUrl until the matching onPageFinished. It marks that a save is pending and holds
   * back WHAT_FINISH meanwhile.
   */
  private boolean isOffline = false; //离线

  private Context mContext;
  private Handler mBaseHandler;
  private Uri mWebUri;

  private WebView mWebView;

  /**
   * What-codes sent to the caller's Handler: progress, finish and network error; WHAT_NEXT is used
   * only internally.
   */
  public final static int DOWNLOAD_PROGRESS = 0;

  public final static int WHAT_NEXT = 1;
  public final static int WHAT_FINISH = 2;
  public final static int WHAT_NETERROR = 3;

  public WebArticleDownload(Context ctx, Handler handler) {
    mContext = ctx;
    mBaseHandler = handler;

    mWebView = new WebView(mContext);
    mWebView.setWebViewClient(new WebClientDownload());
    mWebView.setWebChromeClient(new WebChromeClientDownload());
    // JavaScript and DOM storage are on so scripted page content is present when the archive is
    // written.
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setDomStorageEnabled(true);
  }

  public WebArticleDownload(Context ctx, Handler handler, List<Article> items) {
    mContext = ctx;
    mBaseHandler = handler;

    this.items = items;
    maxPosition = items != null ? items.size() : 0;

    mWebView = new WebView(mContext);
    mWebView.setWebViewClient(new WebClientDownload());
    mWebView.setWebChromeClient(new WebChromeClientDownload());
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setDomStorageEnabled(true);
  }

  /**
   * Bound to the looper of the thread that built this object. Posting WHAT_NEXT instead of calling
   * batchDownloadWebpage directly defers the next load until the current WebView callback has
   * returned.
   */
  Handler mHandler = new Handler() {
    public void handleMessage(android.os.Message msg) {
      switch (msg.what) {
        case WHAT_NEXT:
          curPosition++;
          batchDownloadWebpage();
          break;
      }
    }
  };

  /**
   * 分批下载，回调到上一级Activity。
   */
  public void batchDownloadWebpage() {
    // With 3 items, positions 0, 1 and 2 are loaded; once WHAT_NEXT raises curPosition to 3, the
    // else branch runs.
    if (curPosition < maxPosition && !isCancel) {
      storageWebpage(items.get(curPosition));
    } else {
      if (!isOffline)
        mBaseHandler.sendEmptyMessage(WHAT_FINISH);
    }
  }

  public boolean isCancel() {
    return isCancel;
  }

  public void setCancel(boolean isCancel) {
    this.isCancel = isCancel;
  }


  /**
   * 下载webview带图片的网页
   */
  public void storageWebpage(Article item) {
    Map<String, String> headers = new HashMap<String, String>();
    headers.put(Constants.PARAM_KEYS, Preferences.getKeys());
    headers.put(Constants.PARAM_STD, Constants.STD);

    // Both query flags are appended to the article URL, and the headers from above go with the
    // request.
    String url = HttpRequestHelper.getInstance(mContext).buildArticleUrl(item.getArticleId()) + "?download=1&showtopic=1";
    String filename;
    // The extension depends only on API level: article id 42 gives "art_42.mht" above
    // JELLY_BEAN_MR2, and "art_42.xml" otherwise.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
      //mht
      filename = "art_" + item.getArticleId() + ".mht";
    } else {
      //xml
      filename = "art_" + item.getArticleId() + ".xml";
    }

    File file = new File(DirUtil.getStoragePath(DirUtil.OFFLINE_PATH), filename);
    // An existing file counts as already downloaded, so the article is reported and skipped
    // without a network load.
    if (file.exists()) {
      moveToNext();
      return;
    }

    // Set before loadUrl so onPageFinished treats the resulting finish as the one to save.
    isOffline = true;
    mWebUri = Uri.fromFile(file);
    mWebView.loadUrl(url, headers);
  }

  /**
   * 报告本篇的进度, 然后开始下一篇。
   */
  private void moveToNext() {
    // arg1 is the zero-based index and arg2 the count done so far; for the third article, arg1=2
    // and arg2=3.
    Message msg = new Message();
    msg.what = DOWNLOAD_PROGRESS;
    msg.arg1 = curPosition;
    msg.arg2 = curPosition + 1;
    mBaseHandler.sendMessage(msg);

    // Progress is queued before WHAT_NEXT, so the caller sees the count before the next article
    // starts.
    mHandler.sendEmptyMessage(WHAT_NEXT);
  }

  private class WebClientDownload extends WebViewClient {
    /**
     * Collects errors from the current load and is reset after each onPageFinished, so one failure
     * does not carry over.
     */
    private boolean loadingFailed = false;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      Log.d(TAG, "on page started");
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
      Log.d(TAG, "on received error");
      loadingFailed = true;

      // Only a lost connection is reported to the caller; other errors just suppress the save for
      // this article. The toast counts articles before curPosition as done and the rest as failed.
      if (!Connectivity.isConnected(mContext)) {
        mBaseHandler.sendEmptyMessage(WHAT_NETERROR);
        Toast.makeText(mContext, "当前无网络，离线成功" + curPosition + "篇文章；失败" + (maxPosition - curPosition) + "篇文章。",
            Toast.LENGTH_LONG).show();
      }

      super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
      // HTTP errors on sub-resources such as images are ignored; only a failed main page blocks
      // the save.
      if (request.isForMainFrame()) {
        loadingFailed = true;
      }
      super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      // onPageFinished can fire more than once per load, for example after redirects; this guard
      // saves and advances only once per article.
      if (!isOffline) { // 本篇已处理
        return;
      }
      isOffline = false;

      if (loadingFailed) {
        Log.d(TAG, "loading failed");
      } else {
        // Writes to the file path computed in storageWebpage for this article.
        view.saveWebArchive(mWebUri.getPath()); //保存文章
        Log.d(TAG, "onPageFinished and downloaded:" + url);
      }
      loadingFailed = false;

      // 保存之后才开始下一篇
      moveToNext();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Redirects and navigations stay in this WebView, so the page that finally loads is the one
      // archived.
      view.loadUrl(url);
      return true;
    }
  }

  /**
   * Adds nothing beyond the default behaviour.
   */
  private class WebChromeClientDownload extends WebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      super.onProgressChanged(view, newProgress);
    }
  }
}
