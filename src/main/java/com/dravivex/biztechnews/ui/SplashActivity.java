/*
 * Startup screen that decides where the app opens: the home screen, the target of a push message,
 * or a full-screen start ad. It takes an optional push message from the launch intent. When online
 * it runs a login task, and the login result picks a delayed handler message. That message leaves
 * the screen unless the login reports a version check, in which case this screen posts no
 * navigation message. A background thread caches the ad image and sets result and imageAdName; the
 * handler reads them on the main thread a few seconds later.
 */
package com.dravivex.biztechnews.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.CheckVersion;
import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Account;
import com.dravivex.biztechnews.entity.Action;
import com.dravivex.biztechnews.entity.Ad;
import com.dravivex.biztechnews.entity.ShareConfigWraper;
import com.dravivex.biztechnews.task.DownloadAdTask;
import com.dravivex.biztechnews.task.LoginTask;
import com.dravivex.biztechnews.task.ShareConfigTask;
import com.dravivex.push.PushIntentParser;
import com.dravivex.push.PushMessage;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;
import com.dravivex.util.DownloadImageUtil;
import com.dravivex.util.Utility;

/**
 * 启动画面
 */

public class SplashActivity extends Activity {

	private SplashActivity self;
	private  SharedPreferences mPreferences;
	private Ad ad;
	
	/**
	 * True once the ad image is cached or downloaded. AdThread sets it, and the IS_GET_AD case
	 * reads it; if the thread has not finished by then, it reads false and the app opens without
	 * the ad.
	 */
	private boolean result = false;
	private String imageAdName;
	private AdThread mAdthread;
	/**
	 * Set to "push" only for a push launch, and passed to the login task as its "source"
	 * parameter.
	 */
	private String source = "";
	private PushMessage push;
	private Account account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		push = null;
		//将后台通知incent的值拿出来，做跳转页面依据
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// A push is only taken when the device is online; offline, push stays null and the app
		// opens the home screen.
		if ("ACTION.BTN.PUSH".equals(intent.getAction()) && extras != null) {// 推送消息
			if (Connectivity.isConnected(this)) {
				push = (PushMessage) extras.getSerializable("push");
				if (push != null) {
					source = "push";// 标识是推送消息所带来的数据
				}
			}
		}
		
		mPreferences = WeibaoApplication.mDefaultPref;
		if (Connectivity.isConnected(self)) {
			LoginTask lt = new LoginTask(this);
			TaskParams params = new TaskParams("source", source);
			lt.setListener(mLoginListener);
			lt.execute(params);
		} else {
			// Offline, login is skipped and the screen leaves for home after 3 seconds.
			handler.sendEmptyMessageDelayed(NOT_GET_AD, 3000);
		}

	}

	private void doRequestAd() {
		if (mAdthread == null) {
			mAdthread = new AdThread();
			mAdthread.start();
		} else {
			if (!mAdthread.isAlive()) {
				mAdthread.start();
			}
		}
	}
	
	class AdThread extends Thread {
		public AdThread() {

		}
		public void run() {
			super.run();
			try {			
				com.dravivex.biztechnews.entity.Message msg = HttpRequestHelper
						.getInstance(self).getStartAd();
				// Any failure here, such as a failed request or bad data, is caught below, so
				// result stays false and no ad is shown.
				ad = new Ad(msg.getData());
				if (ad != null) {
					String imgUrl = ad.getImg();
					if (!TextUtils.isEmpty(imgUrl)) {
						// Clears the stored name before the new image is checked; the handler
						// stores imageAdName again only when it actually shows the ad.
						mPreferences.edit().putString("imageAdName", "").commit();
						//定义图片缓存文件路径 .../dravivex/btn/cache/name
						imageAdName = "start_ad_" + ad.getId();
						String cachePath = DirUtil.getStoragePath("/dravivex/btn/cache/");
						//判断本地图片是否存在，如果存在加载本地图片，否则加载更新图片
						result = DownloadImageUtil.isImageAdExist(cachePath + imageAdName);
						// The image is downloaded only when no cached file exists.
						if (!result) {
							result = DownloadImageUtil.writeImageAdFile(imgUrl, self, imageAdName);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private TaskListener mLoginListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Message 3 starts the ad resource download after 10 seconds, and it is scheduled for
			// every login outcome.
			handler.sendEmptyMessageDelayed(3, 10000);//延迟10秒获取广告资源
			if (TaskResult.OK == result) {
				LoginTask lt = (LoginTask)task;
				account = lt.getAccount();
				// The default of 0 means that a server config version other than 0 triggers a
				// fetch on the first run.
				long configVer = mPreferences.getLong("mconfig_ver", 0);
				if (configVer != account.getConfig_ver()) {//当分享配置文件有改变时候
					ShareConfigTask shareConfigTask = new ShareConfigTask(self);
					shareConfigTask.setListener(mShareConfigListener);
					shareConfigTask.execute();
				}
				boolean isContinue = true;
				Action action = account.getAction();
				if(action != null){
					for(int i = 0; i < action.getActions().size(); i++){
						Action a = action.getActions().get(i);
						// Action code 11 runs a version check and clears isContinue, so neither
						// NOT_GET_AD nor IS_GET_AD is posted.
						if(a.getAction() == 11){//检查系统更新
							new CheckVersion(self).check(a.getTarget(), true);
							isContinue = false;
						}
					}
				}
				if(isContinue){
					// The 3 second delay before IS_GET_AD gives the ad thread time to finish.
					if(account.isNeedCallLoadAd()){
						doRequestAd();
						//需要加载广告时，调用接口加载广告
						handler.sendEmptyMessageDelayed(IS_GET_AD, 3000);
					} else {
						handler.sendEmptyMessageDelayed(NOT_GET_AD, 1500);//不加载广告
					}
				}
					
			} else {
				// A failed login skips the ad and leaves at once.
				handler.sendEmptyMessage(NOT_GET_AD);
			}

		}
		@Override
		public String getName() {
			return "ShareConfigTask";
		}
	};

	private TaskListener mShareConfigListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (TaskResult.OK == result) {
				ShareConfigTask sct = (ShareConfigTask)task;
				ShareConfigWraper wraper = sct.getWraper();
				Utility.saveObj(wraper, "shareConfig", self);
				// The new version is stored only after the config is saved, so a failed fetch is
				// retried on the next launch.
				mPreferences.edit().putLong("mconfig_ver", account.getConfig_ver()).commit();
			}
		}
		@Override
		public String getName() {
			return "ShareConfigTask";
		}
	};
	
	/**
	 * Handler message codes; message 3 starts the ad resource download.
	 */
	private final int NOT_GET_AD = 0;// 没有获得广告数据
	private final int IS_GET_AD = 1;// 有获取广告数据

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOT_GET_AD:
				//没有缓存广告，显示默认广告
				handler.removeMessages(2);
				// Without a push the stored ad name is cleared and the home screen opens; with a
				// push the parsed push intent is opened.
				if (push == null) {  
					Intent i = new Intent(self, HomeActivity.class);
					mPreferences.edit().putString("imageAdName", "").commit();
					startActivity(i);
				} else {
					startActivity(PushIntentParser.handlePushMessage(self, push));
				}
				self.finish();
				break;
			case IS_GET_AD:
				// result is false if the thread failed, found no image URL, or had not finished
				// yet.
				if (result) {
					handler.removeMessages(2);
						Intent intent = new Intent(self, FullScreenAdActivity.class);
						// Stores the name of the image being shown, and forwards the push so the
						// ad screen can pass it on.
						mPreferences.edit().putString("imageAdName", imageAdName).commit();
						if (push != null) {
							intent.putExtra("push", push);
						}
						intent.putExtra("ad", ad);
						startActivity(intent);
						self.finish();
					
				} else {
					// 如果广告缓存没有，更新广告缓存，显示默认广告页
					if (push == null) {
						startActivity(new Intent(self, HomeActivity.class));
					} else {
						startActivity(PushIntentParser.handlePushMessage(self, push));
					}
					self.finish();
				}
				break;
			case 3:
				//获取广告资源
				getDownloadAds();
				break;
		  }
		}

	};
	
	
	private void getDownloadAds(){
		GenericTask task = new DownloadAdTask(self);
		TaskParams params = new TaskParams();
		task.execute(params);
	}

}
