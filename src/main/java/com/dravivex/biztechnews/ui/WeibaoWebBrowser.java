/*
 * Hosts an in-app browser built around a WebView. onCreate takes the page address from the
 * launching intent, applies day or night theming to the header, configures the WebView and loads
 * the page, adding custom request headers when HttpRequestHelper accepts the host or a News extra
 * is present. Links tapped inside the page go through shouldOverrideUrlLoading to the app's own
 * URI handler, to system apps, or back into the same WebView. Load progress reaches the progress
 * bar through mHandler, which also receives results from the background share-count thread.
 */
package com.dravivex.biztechnews.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.common.Constants;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.IntentUriExtract;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.News;
import com.dravivex.biztechnews.entity.Share;
import com.dravivex.biztechnews.entity.ShowShare;
import com.dravivex.biztechnews.share.ShareUtil;
import com.dravivex.biztechnews.share.ShareWeibaoEditActivity;
import com.dravivex.imgcache.ImageCacheCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the single click listener for the header title, both header buttons and the three bottom
 * navigation images, and dispatches each click by view id in onClick.
 */
public class WeibaoWebBrowser extends BaseActivity implements View.OnClickListener {

	private WebView web;
	private TextView header_title;
	private Button header_btn_frist, header_btn_second;
	private String url;
	/**
	 * Stays 0 unless a News extra is supplied; a non-zero value is what makes the share button
	 * visible.
	 */
	private long weiboId;
	private ImageView btn_go_back, btn_go_next, btn_refresh;

	private News news;

	/**
	 * Latest progress (0 to 100) from the chrome client. It is written in the callback and read
	 * when mHandler handles message 0.
	 */
	private int mProgress;

	private ArrayList<ShowShare> shareItems;

	private PopupWindow popupWindow;

	private Map<String, Share> shares;

	private ProgressBar mProgressBar;

	private boolean isNightModel = false;

	/**
	 * True only when launched with the push action; leaving the page then starts HomeActivity
	 * instead of just finishing.
	 */
	private boolean isPush = false;

	/**
	 * Extra headers for pages whose host passes isReadHost. They are built once in onCreate, so
	 * the night flag keeps the value it had at creation.
	 */
	private Map<String, String> headers;

	private Context context;

	/**
	 * share holds the entry picked by the last popup click. emailShare is set by the background
	 * thread in doShareCount and read afterwards by shareToEmail on the main thread.
	 */
	private Share share, emailShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.dravivex_browser);

		// Read once here; the branch below picks the day or night drawables from it.
		isNightModel = Preferences.isNightModel();
		web = (WebView) findViewById(R.id.webview);
		header_title = (TextView) findViewById(R.id.header_title);
		header_btn_frist = (Button) findViewById(R.id.header_btn_frist);
		header_btn_second = (Button) findViewById(R.id.header_btn_second);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);


		header_title.setText(R.string.doing_label);
		header_title.setTextSize(16);
		header_title.setOnClickListener(this);
		header_btn_second.setOnClickListener(this);
		header_btn_frist.setOnClickListener(this);
		header_btn_frist.setVisibility(View.VISIBLE);
		header_btn_second.setVisibility(View.INVISIBLE);


		if(isNightModel){
			findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar_night);
			findViewById(R.id.header_btn_frist).setBackgroundResource(R.drawable.selector_btn_back_night);
			findViewById(R.id.header_btn_second).setBackgroundResource(R.drawable.selector_btn_more_night);
			web.setBackgroundColor(getResources().getColor(R.color.night_bg));
		}else{
			findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar);
			findViewById(R.id.header_btn_frist).setBackgroundResource(R.drawable.selector_btn_back);
			findViewById(R.id.header_btn_second).setBackgroundResource(R.drawable.selector_btn_more);
			web.setBackgroundResource(R.drawable.bg);
		}

		View view = findViewById(R.id.rl_btns);
		// The bottom back, forward and refresh bar is shown when the extra is absent.
		if(getIntent().getBooleanExtra("showBtns", true)){
			view.setVisibility(View.VISIBLE);
		}else{
			view.setVisibility(View.GONE);
		}

		btn_go_back = (ImageView) findViewById(R.id.btn_go_back);
		btn_go_next = (ImageView) findViewById(R.id.btn_go_next);
		btn_refresh = (ImageView) findViewById(R.id.btn_refresh);

		btn_go_back.setOnClickListener(this);
		btn_go_next.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);


		final WebSettings settings = web.getSettings();

		Intent intent = this.getIntent();
		news = (News) intent.getSerializableExtra("news");
		if(news != null){
			weiboId = news.getId();
		}


		// For ordinary view intents, the page is the url query parameter; the action branches
		// below replace it with the whole data URI string.
		Uri uri=intent.getData();
		if(uri!=null){
			url=uri.getQueryParameter("url");
		}

		if(weiboId != 0){
			header_btn_second.setVisibility(View.VISIBLE);
		}

		//根据点击事件发送的是哪个广播界面，加载相应的网页。

		if (("ACTION.BTN.BROWSER").equals(intent.getAction())) {
			// For these three actions the entire data URI is the page to open. The about action
			// below also hides the share button, even when a News item made it visible.
			url = uri.toString();
		}

		//2系统推送
		else if (("ACTION.BTN.PUSH.BROWSER").equals(intent.getAction())) {
			url = uri.toString();
			isPush = true;
		}

		//3菜单中的“关于”
		else if("ACTION.BTN.ABOUT".equals(intent.getAction())){
			header_btn_second.setVisibility(View.INVISIBLE);
			url = uri.toString();
		}
		settings.setJavaScriptEnabled(true); // 可用JS
		settings.setPluginState(WebSettings.PluginState.ON);// 支持插件
		settings.setPluginsEnabled(true);// 支持插件
		settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		settings.setSupportMultipleWindows(true);
		settings.setSupportZoom(true); // 设置出现缩放工具
		settings.setBuiltInZoomControls(true);// 显示放大缩小
		// Cached copies are used even when stale; the network is used only when nothing is cached.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		// From API 11 the on-screen zoom buttons can be hidden through settings; older versions
		// fall back to the reflection in setZoomControlGone.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			settings.setDisplayZoomControls(false);  //隐藏缩放按钮
		else
			setZoomControlGone(web);

		web.setEnabled(true);
		web.requestFocus();
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		headers = new HashMap<String, String>();
		headers.put("keys", Preferences.getKeys());
		headers.put("std", "a1.3");
		headers.put("night", Preferences.isNightModel() ? "1" : "0");


		// Headers are attached when the host passes isReadHost, or when the page belongs to a News
		// item; any other URL loads without them.
		if (HttpRequestHelper.getInstance(context).isReadHost(url)) {
			web.loadUrl(url, headers);
		} else if (news != null) {
			web.loadUrl(url, headers);
		} else {
			web.loadUrl(url);
		}

		// The client is set after the first loadUrl call. Only shouldOverrideUrlLoading adds
		// behaviour; the other overrides just call super.
		web.setWebViewClient(new WebViewClient() {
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
			public void onReceivedHttpAuthRequest(WebView view,
												  HttpAuthHandler handler, String host, String realm) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// biztechnews links go to IntentUriExtract with 0 as the third argument. tel, sms
				// and mailto open the matching system app. Everything else loads in this WebView
				// with the same header rule as the first load. Returning true in every branch
				// means the WebView never navigates by itself.
				if(url.startsWith("biztechnews://")){
					IntentUriExtract.extractIntentUri(context, Uri.parse(url), 0);
				}else if(url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
				else{
					if (HttpRequestHelper.getInstance(context).isReadHost(url)){
						view.loadUrl(url, headers);
					}

					else{
						view.loadUrl(url);
					}


				}
				return true;
			}
		});

		web.setWebChromeClient(new WebChromeClient() {
			// Posting message 0 leaves the progress bar update to handleMessage on the handler's
			// thread.
			public void onProgressChanged(WebView view, int newProgress) {
				mProgress = newProgress;
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The page title replaces the placeholder label set in onCreate.
				header_title.setText(title);
				super.onReceivedTitle(view, title);
			}
		});

		web.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype, long contentLength) {
				//启动浏览器来进行下载
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the WebView history in the same bundle. onCreate never calls restoreState; it
		// always loads url again.
		web.saveState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		web.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		web.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		web.stopLoading();
	}

	ImageCacheCallback callback = new ImageCacheCallback() {

		@Override
		public void refresh(String url, Bitmap bitmap) {

		}
	};

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy; nothing may use web after this.
		web.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history and leaves only from the first page. For push
		// launches, HomeActivity is started with CLEAR_TOP and NEW_TASK and this activity
		// finishes; super.onKeyDown still runs afterwards.
		if (web.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			web.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isPush){
				Intent intent = new Intent();
				intent.setClass(context, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_refresh:
				web.reload();
				break;
			case R.id.btn_go_back:
				if (web.canGoBack()) {
					web.goBack();
				}
				break;
			case R.id.btn_go_next:
				if (web.canGoForward()) {
					web.goForward();
				}
				break;
			case R.id.header_title:
				// 平滑滚动回页面顶部
				String js = "javascript:function goTop(acceleration,time){acceleration=acceleration||0.1;time=time||16;var x1=0;var y1=0;var x2=0;var y2=0;var x3=0;var y3=0;if(document.documentElement){x1=document.documentElement.scrollLeft||0;y1=document.documentElement.scrollTop||0}if(document.body){x2=document.body.scrollLeft||0;y2=document.body.scrollTop||0}var x3=window.scrollX||0;var y3=window.scrollY||0;var x=Math.max(x1,Math.max(x2,x3));var y=Math.max(y1,Math.max(y2,y3));var speed=1+acceleration;window.scrollTo(Math.floor(x/speed),Math.floor(y/speed));if(x>0||y>0){var invokeFunction='goTop('+acceleration+', '+time+')';window.setTimeout(invokeFunction,time)}}";
				web.loadUrl(js);
				// This call needs the function defined by the previous load, so the two loads must
				// stay in this order.
				web.loadUrl("javascript:goTop();return false;");
				break;
			case R.id.header_btn_frist:
				// Unlike the back key, this button always finishes, and it also opens HomeActivity
				// for push launches.
				if(isPush){
					Intent intent = new Intent();
					intent.setClass(context, HomeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				finish();
				break;
			case R.id.header_btn_second:
				if(shares == null){
					// Share data is fetched from the News item once per activity and then reused.
					// The item list is rebuilt on every click with argument 2.
					shares = ShareUtil.getShareInfo("url", news.getReaderLater());
				}
				shareItems = ShareUtil.getShowShareItem(context, 2);
				popupWindow = ShareUtil.doShare(context, shareItemClickListener, shareItems);
				popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
		}
	}

	AdapterView.OnItemClickListener shareItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
								long id) {
			// position indexes shareItems as it was last built in onClick.
			ShowShare ss = shareItems.get(position);
			// The share is reported before the target is handled. For the email type, the server
			// reply decides the mail contents later.
			doShareCount(ss.getType());

			switch (ss.getType()) {
				case Constants.SHARE_SINA_WEIBO:
					Intent sinaWeiboIntent = new Intent(context, ShareWeibaoEditActivity.class);
					share = shares.get("sinaweibo");
					sinaWeiboIntent.putExtra("share", share);
					startActivity(sinaWeiboIntent);
					break;
				case Constants.SHARE_QQ_WEIBO:
					Intent qqWeiboIntent = new Intent(context, ShareWeibaoEditActivity.class);
					share = shares.get("qweibo");
					qqWeiboIntent.putExtra("share", share);
					startActivity(qqWeiboIntent);
					break;
				case Constants.SHARE_WEIXIN:
					share = shares.get("weixin");
					// WeChat gets the subject as its title and the News item's description rather
					// than the share body.
					ShareUtil.shareToWechat(share.getSubject(), news.getReaderLater().getDesc(), share.getShareLink(), share.getImageUrl());
					break;
				case Constants.SHARE_WEIXIN_CIRCLE:
					share = shares.get("weixintimeline");
					// Moments receives the body both as title and as description.
					ShareUtil.shareWechatMoments(share.getBody(), share.getBody(), share.getShareLink(), share.getImageUrl());
					break;
				case Constants.SHARE_QQ:
					share = shares.get("qq");
					ShareUtil.shareToQQ(share.getSubject(), share.getShareLink(), share.getBody(), share.getImageUrl());
					break;
				case Constants.SHARE_QZONE:
					Intent qzoneIntent = new Intent(context, ShareWeibaoEditActivity.class);
					share = shares.get("qzone");
					qzoneIntent.putExtra("share", share);
					startActivity(qzoneIntent);
					break;
				case Constants.SHARE_COPY:
					showToastCenter("复制成功");
					ClipboardManager cm = (ClipboardManager) getSystemService(
							Context.CLIPBOARD_SERVICE);
					// Copies the url field, which link taps inside the page never change, so this
					// is the address first loaded.
					cm.setText(url);
					break;
				default:
					break;
			}

			// The popup closes after every item, including types that match no case.
			dismissPopupWindow();
		}
	};

	/**
	 * Runs the network report on a new thread. Only the email type uses the reply: non-null data
	 * becomes emailShare and message 10 triggers shareToEmail on the main thread. Null data, or
	 * any exception for any type, posts message 11.
	 */
	private void doShareCount(final int type){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					com.dravivex.biztechnews.entity.Message msg = HttpRequestHelper.getInstance(context)
							.shareReadLater(type, news.getId());
					if(type == Constants.SHARE_EMAIL){
						if(msg.getData() != null) {
							emailShare = new Share(msg.getData());
							mHandler.sendEmptyMessage(10);
						}else{
							mHandler.sendEmptyMessage(11);
						}
					}

				} catch (Exception e) {
					mHandler.sendEmptyMessage(11);
					e.printStackTrace();
				}

			}
		}).start();
	}


	/**
	 * Created without a looper argument, so it binds to the thread that builds the activity;
	 * handleMessage therefore runs where the views can be touched.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 10:
					shareToEmail();
					break;
				case 0:
					mProgressBar.setProgress(mProgress);
					break;
			}
		}
	};



	/**
	 * Prefers the server-provided emailShare. Otherwise it uses the cached email entry and
	 * replaces {article_title} in its subject with the News title. That subject is changed in
	 * place inside shares, so a later call finds no placeholder left.
	 */
	private void shareToEmail() {
		Share email = null;
		if(emailShare != null)
			email = emailShare;
		else {
			email = shares.get("email");
			email.setSubject(email.getSubject().replace("{article_title}", news.getReaderLater().getTitle()));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		// NEW_TASK is set along with the send action before the chooser or mail app is started.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("message/rfc822");
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_SUBJECT, email.getSubject());
		// The body is HTML and is converted to styled text for the mail app.
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(email.getBody()));
		startActivity(intent);
	}
	private void dismissPopupWindow() {
		// Checking isShowing first makes repeated calls, or calls before any popup exists, do
		// nothing.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}


	@SuppressWarnings("rawtypes") //android3.0以下没有hide方法
	private void setZoomControlGone(View view) {
		Class classType;

		Field field;
		try {
			classType = WebView.class;

			field = classType.getDeclaredField("mZoomButtonsController");

			// The field is private, so access checks must be turned off before set can write it.
			field.setAccessible(true);

			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					view);

			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);

			try {
				field.set(view, mZoomButtonsController);

			} catch (IllegalArgumentException e) {

				e.printStackTrace();

			} catch (IllegalAccessException e) {

				e.printStackTrace();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
