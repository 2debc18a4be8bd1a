/*
 * Shows a full-screen image ad loaded from the cache directory under the name stored in the
 * default preferences, then ends the whole process. There are three ways out: the timed message
 * two seconds after creation, a touch on the image, and Back. Each one calls finish() and then
 * System.exit(0). The stored name is cleared as soon as the image has been set.
 */
package com.dravivex.biztechnews.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.util.UncaughtExceptionHandler;

public class ExitAdActivity extends Activity{
	private ImageView ivAd;
	private String imageAdName="";
	
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			finish();
			System.exit(0);
		};
	};
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		setContentView(R.layout.activity_fullscreen_ad);
		ivAd=(ImageView) findViewById(R.id.iv_ad);
		imageAdName=WeibaoApplication.mDefaultPref.getString("imageAdName", "");
		ivAd.setImageDrawable(Drawable.createFromPath(DirUtil.getStoragePath(DirUtil.CACHE_PATH)+imageAdName));
		//两秒后如果用户不点击关闭广告就自动退出
		handler.sendEmptyMessageDelayed(0, 2000);
		// Clearing happens after the drawable was built from the old value, so this showing is
		// unaffected.
		WeibaoApplication.mDefaultPref.edit().putString("imageAdName", "").commit();
		ivAd.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Drops the pending timed message so the handler cannot also run.
				handler.removeMessages(0);
				finish();
				System.exit(0);
				return true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			finish();
			System.exit(0);
			ret = true;
		} else {

			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	

}
