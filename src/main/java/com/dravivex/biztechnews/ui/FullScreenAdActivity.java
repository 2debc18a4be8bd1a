/*
 * Shows a cached full-screen ad image for up to five seconds, then moves on to the home screen, or
 * to the screen a push message leads to when one was passed in. onCreate reads the push and ad
 * extras. initFullScreenAd loads the image, starts the timeout and installs a touch handler. The
 * timeout, a tap and a return from the browser all end in goHomeActivity, which starts the next
 * activity and finishes this one.
 */
package com.dravivex.biztechnews.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.Constants;
import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.biztechnews.entity.Ad;
import com.dravivex.push.PushIntentParser;
import com.dravivex.push.PushMessage;
import com.dravivex.util.UncaughtExceptionHandler;
import com.dravivex.widget.ad.AdUtil;

public class FullScreenAdActivity extends Activity {
	private Ad ad;
	private SharedPreferences mPreferences;
	private String imageAdName;
	private int screenHeight;// 屏幕高度
	private PushMessage push;
	/** 超时默认5秒 */
	private int timeOut = 5;

	private static int TIME_OUT = 0;
	/**
	 * True only when the ad has a non-empty URL; without one, every released tap goes straight
	 * home.
	 */
	boolean hasDetail = false;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == TIME_OUT) {
				goHomeActivity();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			push = (PushMessage) extras.getSerializable("push");
		}

		// The ad extra must be present, because initFullScreenAd calls ad.getUrl() without a null
		// check.
		ad = (Ad) intent.getSerializableExtra("ad");
		initFullScreenAd();
	}

	// 加载全屏广告
	private void initFullScreenAd() {
		setContentView(R.layout.activity_fullscreen_ad);

		mPreferences = WeibaoApplication.mDefaultPref;
		imageAdName = mPreferences.getString("imageAdName", "");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;

		if (!TextUtils.isEmpty(ad.getUrl())) {
			hasDetail = true;
		}

		ImageView ivAd = (ImageView) findViewById(R.id.iv_ad);
		// The image is read from the cache directory under the file name stored in preferences,
		// not taken from the ad object.
		ivAd.setImageDrawable(Drawable.createFromPath(DirUtil.getStoragePath(DirUtil.CACHE_PATH) + imageAdName));
		handler.sendEmptyMessageDelayed(TIME_OUT, timeOut * 1000);

		// 点击屏幕下半部分打开广告详情，否则进入首页
		ivAd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Any touch event cancels the pending timeout, so after the first touch only a
				// released tap leaves this screen.
				handler.removeMessages(TIME_OUT);
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					double y = event.getY();
					if (hasDetail) {
						// On a 1920-pixel-high screen the threshold is 960, so a release at y =
						// 1000 opens the ad and one at y = 500 goes home.
						if (y > screenHeight / 2) {
							if (ad.getType() == Constants.AD_TYPE_DOWNLOAD_APP) {
								AdUtil.adImageClick(ad, FullScreenAdActivity.this);
								goHomeActivity();
							} else {
								// The home screen is not opened here; onActivityResult opens it
								// when the browser returns.
								openUrl(ad.getUrl());
							}
						} else {
							goHomeActivity();
						}
					} else {
						goHomeActivity();
					}
				}
				return true;
			}
		});

	}

	/**
	 * Runs whatever result code the browser started by openUrl returns, so leaving the ad page
	 * continues on to the home screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		goHomeActivity();
	};

	// 跳转浏览器
	private void openUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent("ACTION.BTN.BROWSER", uri);
		intent.setClass(FullScreenAdActivity.this, WeibaoWebBrowser.class);
		startActivityForResult(intent, 1000);
	}

	// 跳转首页
	private void goHomeActivity() {
		if (null == push) {
			startActivity(new Intent(FullScreenAdActivity.this, HomeActivity.class));
		} else {
			startActivity(PushIntentParser.handlePushMessage(FullScreenAdActivity.this, push));
		}
		finish();
	}

}
