/*
 * Hosts the main tabbed screen, a Framework view whose content type selects the visible tab or
 * column. onCreate resets the per-tab refresh flags and picks the first content type from the
 * saved state or a push message. It then registers a receiver for in-app broadcasts that switch or
 * reload tabs, and schedules cached actions that open dialogs or a version check. The content type
 * is the shared state: it is read from and saved to the "CONTENT_TYPE" key, passed between methods
 * in Bundles built by buildState, and applied through setContentType. Social sign-in and a
 * double-back exit with an optional exit ad are handled here too.
 */
package com.dravivex.biztechnews.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.CheckVersion;
import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Action;
import com.dravivex.biztechnews.task.LoginTask;
import com.dravivex.push.PushMessage;
import com.dravivex.sns.Authorization;
import com.dravivex.sns.AuthorizeHelper;
import com.dravivex.sns.AuthorizeListener;
import com.dravivex.sns.SNSProvider;
import com.dravivex.task.TaskParams;
import com.dravivex.util.Connectivity;
import com.dravivex.util.Utility;

import java.io.File;
import java.util.List;

public class HomeActivity extends BaseActivity {
	public ImageView ivGuide;

	private HomeReceiver mHomeReceiver;

	private Framework mFramework = null;

	AuthorizeListener authorizeListener = new AuthorizeListener() {
		@Override
		public void onVersionMisMatch() {
		}

		@Override
		public void onNotInstalled() {
		}

		@Override
		public void onFailed(int code, String msg) {
		}

		@Override
		public void onComplete(Authorization auth) {
			// Stores the token first, then starts a login task with the type value 1001.
			Preferences.setSnsUserToken(auth);
			TaskParams params = new TaskParams();
			params.put("type", 1001);
			new LoginTask(HomeActivity.this).execute(params);
		}

		@Override
		public void onCancel() {
		}
	};

	private AuthorizeHelper authorizeHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The framework must be set before handleIntent runs, because every path there calls
        // mFramework.setContentType.
        setFramework(new Framework(this));
        setContentView(mFramework);

		// Clearing these keys makes canRefresh return its default of true for them on each launch.
		clearRefreshStatus();
		handleIntent(savedInstanceState);

		mHomeReceiver = new HomeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION.BTN.INTEREST");
		filter.addAction("ACTION.BTN.SUBSCRIBE");
		filter.addAction("ACTION.BTN.MY.FOCUS");
		filter.addAction("ACTION.BTN.NIGHT.MODEL");

		registerReceiver(mHomeReceiver, filter);

		ivGuide = (ImageView) findViewById(R.id.iv_guide);
		checkAction();
		getFramework().refreshNewMessage(Framework.TAB_POPULAR);
	};

	private void handleIntent(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Only an intent with the push action and extras takes the push route; any other intent
		// restores the saved or default content type.
		if (!"ACTION.BTN.PUSH".equals(intent.getAction()) || extras == null) {
			updateContextView(savedInstanceState);
			return;
		}

		// With no connection, the push is ignored and no login is started.
		if (!Connectivity.isConnected(this)) {
			updateContextView(savedInstanceState);
			return;
		}

		LoginTask login = new LoginTask(this);
		login.execute();

		// The extras must hold a PushMessage under "push" whenever the action is the push action.
		PushMessage push = (PushMessage) extras.getSerializable("push");
		int uxid = push.getUxid();
		long refid = push.getRef();

		// 根据推送类型打开对应页面或切换栏目
		Intent pushIntent = new Intent();
		// uxid 0 to 4 first choose the tab underneath, then open a browser or detail screen on
		// top. Values 10 to 50 only switch the tab. 51 and 52 open message screens over the
		// settings tab. -1 or an unknown value keeps the saved or default tab. For example, uxid 3
		// with ref 42 selects the subject type and opens AuthorActivity with "autid" = 42.
		switch (uxid) {
		case -1:
			updateContextView(savedInstanceState);
			break;
		case 0:
			// With no URL there is nothing to open, so the code falls back to the saved or default
			// tab.
			if (TextUtils.isEmpty(push.getUrl())) {
				updateContextView(savedInstanceState);
				return;
			}
			updateContextView(buildState(intent, Framework.TYPE_POPULAR_ARTICLE));
			pushIntent.setAction("ACTION.BTN.BROWSER");
			pushIntent.setClass(this, WeibaoWebBrowser.class);
			pushIntent.setData(Uri.parse(push.getUrl()));
			startActivity(pushIntent);
			break;
		case 1:
			updateContextView(buildState(intent, Framework.TYPE_POPULAR_ARTICLE));
			pushIntent.setClass(this, ArticleActivity.class);
			pushIntent.setAction("ACTION.BTN.PUSH.ARTICLE");
			pushIntent.putExtra("artid", refid);
			startActivity(pushIntent);
			break;
		case 2:
			updateContextView(buildState(intent, Framework.TYPE_POPULAR_ARTICLE));
			pushIntent.setClass(this, SpecialActivity.class);
			pushIntent.setAction("ACTION.BTN.PUSH.SPECIAL");
			pushIntent.putExtra("artid", refid);
			startActivity(pushIntent);
			break;
		case 3:
			updateContextView(buildState(intent, Framework.TYPE_POPULAR_SUBJECT));
			pushIntent.setClass(this, AuthorActivity.class);
			pushIntent.setAction("ACTION.BTN.PUSH.AUTHOR");
			pushIntent.putExtra("autid", refid);
			startActivity(pushIntent);
			break;
		case 4:
			updateContextView(buildState(intent, Framework.TAB_NEWS));
			pushIntent.setClass(this, NewsActivity.class);
			pushIntent.setAction("ACTION.BTN.PUSH.NEWS");
			pushIntent.putExtra("newsid", refid);
			startActivity(pushIntent);
			break;
		case 10:
			mFramework.setContentType(Framework.TAB_POPULAR);
			break;
		case 11:
			mFramework.setContentType(Framework.TYPE_POPULAR_ARTICLE);
			break;
		case 12:
			mFramework.setContentType(Framework.TYPE_POPULAR_SUBJECT);
			break;
		case 13:
			mFramework.setContentType(Framework.TYPE_POPULAR_VIDEO);
			break;
		case 20:
			mFramework.setContentType(Framework.TAB_INTEREST);
			break;
		case 30:
			mFramework.setContentType(Framework.TAB_NEWS);
			break;
		case 40:
			mFramework.setContentType(Framework.TAB_SUBSCRIBE);
			break;
		case 50:
			mFramework.setContentType(Framework.TAB_SETTINGS);
			break;
		case 51:
			updateContextView(buildState(intent, Framework.TAB_SETTINGS));
			pushIntent.setClass(this, MyNewMessageActivity.class);
			startActivity(pushIntent);
			break;
		case 52:
			updateContextView(buildState(intent, Framework.TAB_SETTINGS));
			pushIntent.setClass(this, SystemMessageActivity.class);
			startActivity(pushIntent);
			break;
		default:
			updateContextView(savedInstanceState);
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// A re-delivered intent without the extra switches to the popular-article type.
		int contentType = newIntent.getIntExtra("CONTENT_TYPE", Framework.TYPE_POPULAR_ARTICLE);
		mFramework.setContentType(contentType);
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only positive content types are saved; for any other value, updateContextView falls back
		// to the popular-article type when the activity is recreated.
		if (null != mFramework && mFramework.getContentType() > 0) {
			outState.putInt("CONTENT_TYPE", mFramework.getContentType());
		}
	};

	public Framework getFramework() {
		return mFramework;
	}

	public void setFramework(Framework framework) {
		mFramework = framework;
	}

	/**
	 * 根据保存的状态来更新FrameLayout布局
	 * 
	 * @param savedInstanceState
	 */
	public void updateContextView(Bundle savedInstanceState) {
		// Defaults to the popular-article type when the bundle is null or has no "CONTENT_TYPE"
		// key.
		int contentType = Framework.TYPE_POPULAR_ARTICLE;
		if (null != savedInstanceState && savedInstanceState.containsKey("CONTENT_TYPE")) {
			contentType = savedInstanceState.getInt("CONTENT_TYPE");
		}

		mFramework.setContentType(contentType);
	}

	/**
	 * 新浪微博授权
	 */
	public void signSinaWeibo() {
		try {
			authorizeHelper = new AuthorizeHelper(this, new Authorization(SNSProvider.Sina), authorizeListener);
			authorizeHelper.requestAccessToken();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 腾讯微博授权
	 */
	public void signTencentWeibo() {
		try {
			authorizeHelper = new AuthorizeHelper(this, new Authorization(SNSProvider.Tencent), authorizeListener);
			authorizeHelper.requestAccessToken();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to whichever helper signSinaWeibo or signTencentWeibo created last;
		// before either has been called, results are ignored.
		if (authorizeHelper != null) {
			authorizeHelper.parserSinaCallback(requestCode, resultCode, data);
		}
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return exitApp(keyCode, event);
	}

	long exitTime = 0;

	/**
	 * A first back press shows a toast and records the time, and a second press within 2000 ms
	 * exits. For example, presses at 0 ms and 1500 ms exit, while presses 2500 ms apart only show
	 * the toast again. Because exitTime starts at 0, the very first press always shows the toast.
	 */
	public boolean exitApp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(HomeActivity.this, "再按一次返回键退出", Toast.LENGTH_LONG).show();
				exitTime = System.currentTimeMillis();
			} else {
				String imageAdName = WeibaoApplication.mDefaultPref.getString("imageAdName", "");
				String cachePath = DirUtil.getStoragePath("/dravivex/btn/cache/");
				File file = new File(cachePath + imageAdName);
				// The exit ad opens only when a cached image name is stored and its file exists;
				// this activity finishes in both cases.
				if (file.exists() && !TextUtils.isEmpty(imageAdName)) {
					Intent i = new Intent(HomeActivity.this, ExitAdActivity.class);
					startActivity(i);
					finish();
				} else {
					finish();
				}

			}
		}
		// Back is always reported as handled, so the default back action never finishes the
		// activity by itself; other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public boolean canRefresh(int contentType) {
		// Each flag is stored under "FCT" plus the content type and reads as true when absent.
		return WeibaoApplication.mDefaultPref.getBoolean("FCT" + contentType, true);
	}

	public void setCanRefresh(int contentType, boolean flag) {
		SharedPreferences.Editor editor = WeibaoApplication.mDefaultPref.edit();
		editor.putBoolean("FCT" + contentType, flag);
		editor.commit();
	}

	private void clearRefreshStatus() {
		SharedPreferences.Editor editor = WeibaoApplication.mDefaultPref.edit();
		editor.remove("FCT10");
		editor.remove("FCT20");
		editor.remove("FCT30");
		editor.remove("FCT40");

		editor.remove("FCT11");
		editor.remove("FCT12");
		editor.remove("FCT13");
		editor.commit();
	}

	// 读取缓存的动作列表，每隔5秒依次触发
	private void checkAction() {
		// The cached file must deserialize to an Action whose getActions list holds the actions to
		// run; a null or different object does nothing.
		String cachePath = DirUtil.getStoragePath("/dravivex/btn/cache/") + "actions";

		Object obj = Utility.deserializationOfObject(new File(cachePath));
		if (obj == null || !(obj instanceof Action)) {
			return;
		}
		Action action = (Action) obj;
		List<Action> acts = action.getActions();

		// Actions fire 5 seconds apart, starting at 5 seconds: three actions are posted at 5000,
		// 10000 and 15000 ms, each using its action code as the message's what value.
		long exectime = 5000;
		for (int i = 0; i < acts.size(); i++) {
			Action act = acts.get(i);
			mHandler.sendEmptyMessageDelayed(act.getAction(), exectime);
			exectime = exectime + 5000;
		}

	}

	Handler mHandler = new Handler() {
		// dispatchMessage is overridden instead of handleMessage, so this switch sees every
		// message; codes with no case are ignored.
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 2:
				showDialog(5001);
				break;
			case 3:
				showDialog(5002);
				break;
			case 5:
				showDialog(5003);
				break;
			case 6:
				showDialog(5003);
				break;
			case 7:
				showDialog(5004);
				break;
			case 8:
				showDialog(5003);
				break;
			case 10:
				// Code 10 runs a version check instead of showing a dialog.
				new CheckVersion(HomeActivity.this).check();
				break;
			}
		};
	};

	/**
	 * Handles the broadcasts registered in onCreate; each branch calls updateContextView with a
	 * bundle from buildState that carries the target content type.
	 */
	class HomeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("ACTION.BTN.INTEREST".equals(action)) {
				// Sets the interest tab's refresh flag to true before switching to it.
				setCanRefresh(Framework.TAB_INTEREST, true);
				updateContextView(buildState(intent, Framework.TAB_INTEREST));
			}
 else if ("ACTION.BTN.SUBSCRIBE".equals(action)) {
				mFramework.setContentType(Framework.TAB_SUBSCRIBE);
				setCanRefresh(Framework.TAB_SUBSCRIBE, true);
				updateContextView(buildState(intent, Framework.TAB_SUBSCRIBE));
			}
 else if ("ACTION.BTN.MY.FOCUS".equals(action)) {
				// Applies the current tab again; the interest and subscribe tabs also have their
				// refresh flags set first.
				switch (mFramework.getContentType()) {
				case Framework.TAB_INTEREST:
					setCanRefresh(Framework.TAB_INTEREST, true);
					updateContextView(buildState(intent, Framework.TAB_INTEREST));
					break;
				case Framework.TAB_SUBSCRIBE:
					setCanRefresh(Framework.TAB_SUBSCRIBE, true);
					updateContextView(buildState(intent, Framework.TAB_SUBSCRIBE));
					break;
				default:
					updateContextView(buildState(intent, mFramework.getContentType()));
					break;
				}
			}
 else if ("ACTION.BTN.NIGHT.MODEL".equals(action)) {
				mFramework.setContentType(Framework.TAB_SETTINGS);

				updateContextView(buildState(intent, Framework.TAB_SETTINGS));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mHomeReceiver);
		// Pending cached actions are dropped, so no dialog or version check runs after the
		// activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Uses the intent's extras bundle, or a new one when the intent is null or has no extras, and
	 * sets "CONTENT_TYPE" in it.
	 */
	private Bundle buildState(Intent intent, int contentType) {
		Bundle bundle = null;
		if (null != intent) {
			bundle = intent.getExtras();
		}
		if (null == bundle) {
			bundle = new Bundle();
		}
		bundle.putInt("CONTENT_TYPE", contentType);
		return bundle;
	}
}
