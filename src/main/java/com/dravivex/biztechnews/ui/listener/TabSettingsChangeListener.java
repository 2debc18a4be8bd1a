/*
 * Builds and drives the settings tab. When a tab-change event selects Framework.TAB_SETTINGS, it
 * puts the cached settings layout into the event's container, adjusts the activity header, looks
 * up the rows, attaches listeners and fills in the current values from Preferences. Row clicks
 * open other activities, toggle stored preferences, start a version check, clear cached files on
 * an AsyncTask, or show a share popup. That popup's item listener sends a count request on a
 * background thread and shares through ShareUtil. SDK share results come back through
 * platformActionListener, which posts to handler so a centered toast is shown. The "new" badges on
 * three rows read booleans from the shared check-update preferences, and opening a row clears its
 * flag.
 */
package com.dravivex.biztechnews.ui.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.CheckVersion;
import com.dravivex.biztechnews.common.Constants;
import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Share;
import com.dravivex.biztechnews.entity.ShowShare;
import com.dravivex.biztechnews.share.ShareBindActivity;
import com.dravivex.biztechnews.share.ShareUtil;
import com.dravivex.biztechnews.ui.FeedBackActivity;
import com.dravivex.biztechnews.ui.Framework;
import com.dravivex.biztechnews.ui.HomeActivity;
import com.dravivex.biztechnews.ui.ViewChangeEvent;
import com.dravivex.biztechnews.ui.WeibaoWebBrowser;
import com.dravivex.util.Utility;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TabSettingsChangeListener implements PropertyChangeListener, View.OnClickListener {
	// Held as an Activity: SettingsActivity, not HomeActivity, hosts this screen.
	private Activity context;
	private LayoutInflater mInflater;
	private View			vSetting;
	private RadioGroup 		switchFontsizeRadioGroup;
	private RelativeLayout	rlClearCache;
	private RelativeLayout	rlFeedback;
	private ImageView		btnVoiceSwitch;
	private RelativeLayout	rlShareManager;
	private RelativeLayout	rlUpdateCheck;
	private RelativeLayout	rlBeginnersGuide;
	private RelativeLayout	rlRecommendApp;
	private RelativeLayout	rlAbout;
	private TextView 		tvVersion;
	private TextView 		tvCacheSize;

	private AlertDialog		mAlertDialog;
	private ProgressDialog  mProgressDialog;
	
	/**
	 * shares is loaded on the first recommend click and then reused. shareItems is rebuilt on each
	 * click, and item clicks index it by position, so it must be the same list given to the popup.
	 */
	private ArrayList<ShowShare> shareItems;
	private Map<String, Share>	shares;

	private PopupWindow 	popupWindow;
	
	private SharedPreferences prefCheck;
	/**
	 * Keys for the update, guide and about badges in prefCheck. A missing key reads as false, so
	 * its badge stays hidden.
	 */
	private final String CheckUpdateNewVersion = "53";
	private final String CheckUpdateNewHelp = "54";
	private final String CheckUpdateNewAbout = "55";
	
	private ImageView newVersion,newHelp,newAbout;
	
	/**
	 * position indexes shareItems, so the list must match the one passed to ShareUtil.doShare. The
	 * count request starts before sharing and does not wait for it. An unmatched type shares
	 * nothing, but it is still counted and the popup still closes.
	 */
	AdapterView.OnItemClickListener shareItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ShowShare ss = shareItems.get(position);
			doShareCount(ss.getType());
			switch (ss.getType()) {
				case Constants.SHARE_QQ:
					shareToQQ();
					break;
				case Constants.SHARE_QZONE:
					shareToQZone();
					break;
				case Constants.SHARE_WEIXIN:
					shareToWeichat();
					break;
				case Constants.SHARE_WEIXIN_CIRCLE:
					shareToWeichatMoments();
					break;
				case Constants.SHARE_QQ_WEIBO:
					shareToQWeibo();
					break;
				case Constants.SHARE_SINA_WEIBO:
					shareToSina();
					break;
				case Constants.SHARE_EMAIL:
					shareToEmail();
					break;
			}
			dismissPopupWindow();

		}

	};
	
	/**
	 * Handler() binds to the looper of the thread that builds this object, so SDK callbacks post
	 * here to show their toasts. what 0 means success and any other value means failure.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				showToastCenter("发布成功！");
			} else {
				showToastCenter("发布失败！");
			}
		}
	};
	
	/**
	 * onError puts the Throwable in msg.obj, which handler does not read. onCancel posts nothing,
	 * so a cancelled share shows no toast.
	 */
	PlatformActionListener platformActionListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = t;
			handler.sendMessage(msg);
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> response) {
			handler.sendEmptyMessage(0);
		}

		@Override
		public void onCancel(Platform platform, int action) {

		}
	};


	/**
	 * The context must be an Activity (SettingsActivity), or the cast throws ClassCastException.
	 */
	public TabSettingsChangeListener(Context context) {
		this.context =(Activity)context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Uses the application's check-update preferences, so badge flags set elsewhere appear
		// here.
		prefCheck = WeibaoApplication.mCheckUpdatePref;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// Other events are ignored. getNewValue must be an Integer tab id, or the cast throws.
		if (e instanceof ViewChangeEvent) {
			if (((Integer) e.getNewValue()).intValue() == Framework.TAB_SETTINGS) {
				ViewChangeEvent vce = (ViewChangeEvent) e;
				ViewGroup container = (ViewGroup) vce.getView();
				viewChange(container);
				// Must come after viewChange, because the badge views are looked up in
				// updateViews.
				refreshNewMessage();
			}
		}
	}

	private void viewChange(ViewGroup container) {
		if (container != null) {
			View view = getNewChangeView();
			// The layout is added before updateViews because the lookups go through the activity
			// and find only attached views. Listeners are set before initValues, so checking the
			// saved font size button also fires the font listener.
			container.removeAllViews();
			container.addView(view);
			updateViews();
			setListeners();
			initValues();
		}
	}

	private void updateViews() {
		context.findViewById(R.id.home_ll_header_root).setVisibility(View.VISIBLE);
		//header
		context.findViewById(R.id.header_popular).setVisibility(View.GONE);
		context.findViewById(R.id.header_search_icon).setVisibility(View.GONE);
		context.findViewById(R.id.header_default).setVisibility(View.VISIBLE);
		context.findViewById(R.id.header_btn_second).setVisibility(View.GONE);
		context.findViewById(R.id.header_btn_frist).setVisibility(View.GONE);
		((TextView)context.findViewById(R.id.header_title)).setText("更  多");
		
		
		
		switchFontsizeRadioGroup = (RadioGroup) context.findViewById(R.id.rg_switch_fontsize);
		rlClearCache = (RelativeLayout) context.findViewById(R.id.rl_clear_cache);
		btnVoiceSwitch = (ImageView)context.findViewById(R.id.btn_voice_switch);
		
		if(Preferences.isVoiceOpen()){
			btnVoiceSwitch.setImageResource(R.drawable.switch_open);
		}else{
			btnVoiceSwitch.setImageResource(R.drawable.switch_close);
		}
		rlFeedback = (RelativeLayout) context.findViewById(R.id.rl_feedback);
		rlShareManager = (RelativeLayout) context.findViewById(R.id.rl_share_manager);
		rlUpdateCheck = (RelativeLayout) context.findViewById(R.id.rl_update_check);
		rlBeginnersGuide = (RelativeLayout) context.findViewById(R.id.rl_beginners_guide);
		rlRecommendApp = (RelativeLayout) context.findViewById(R.id.rl_recommend_app);
		rlAbout = (RelativeLayout) context.findViewById(R.id.rl_about);
		tvVersion = (TextView) context.findViewById(R.id.tv_version);
		tvCacheSize = (TextView) context.findViewById(R.id.tv_cache_size);
		
		// The test-mode toggle is hidden but still wired. Changing it stores the mode, toasts
		// which environment is now active and finishes the activity.
		context.findViewById(R.id.tb_test_mode).setVisibility(View.GONE);
		ToggleButton toggleMode = (ToggleButton)context.findViewById(R.id.tb_test_mode);
		toggleMode.setChecked(Preferences.isTestMode());
		toggleMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Preferences.setTestMode(isChecked);
				if (Preferences.isTestMode()) {
					Toast.makeText(context, "当前为【测试环境】", Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(context, "当前为【正式环境】", Toast.LENGTH_LONG).show();
				}
				context.finish();
			}
		});
		
		newVersion = (ImageView)context.findViewById(R.id.iv_update_new);
		newHelp = (ImageView)context.findViewById(R.id.iv_help_new);
		newAbout = (ImageView)context.findViewById(R.id.iv_about_new);
	}
	
	private void setListeners() {
		// Stores the size as a string. initValues maps the same three strings back to a child
		// index.
		switchFontsizeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_big:
					Preferences.setFontSize("18");
					break;
				case R.id.rb_middle:
					Preferences.setFontSize("16");
					break;
				case R.id.rb_small:
					Preferences.setFontSize("14");
					break;
				}
			}
		});

		rlClearCache.setOnClickListener(this);
		rlFeedback.setOnClickListener(this);
		rlShareManager.setOnClickListener(this);
		rlUpdateCheck.setOnClickListener(this);
		rlBeginnersGuide.setOnClickListener(this);
		rlRecommendApp.setOnClickListener(this);
		rlAbout.setOnClickListener(this);
		btnVoiceSwitch.setOnClickListener(this);
		
		
	}

	private void initValues() {
		String fontsize = Preferences.getFontSize();
		// index is a child position, so it relies on the buttons being big, middle and small in
		// that order. Any other stored value, including null, checks the middle button. If that
		// child is rb_middle, the listener then stores "16".
		int index = 1;
		if ("18".equals(fontsize)) {
			index = 0;
		}else if ("16".equals(fontsize)) {
			index = 1;
		}else if ("14".equals(fontsize)) {
			index = 2;
		}
		
		((RadioButton)switchFontsizeRadioGroup.getChildAt(index)).setChecked(true);
		tvVersion.setText("v" + Utility.getAppVersionName(context));
		refreshCacheSize();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rl_share_manager:
			//分享管理
			Intent intent = new Intent(context,ShareBindActivity.class);
			context.startActivity(intent);
			break;
		case R.id.btn_voice_switch:
			// Flips the stored flag and swaps the icon to match, using the same mapping
			// updateViews applies on open.
			if(Preferences.isVoiceOpen()){
				Preferences.setVoiceSwitch(false);
				btnVoiceSwitch.setImageResource(R.drawable.switch_close);
			}else{
				Preferences.setVoiceSwitch(true);
				btnVoiceSwitch.setImageResource(R.drawable.switch_open);
				
			}
			
			break;
		case R.id.rl_clear_cache:
			//清除缓存
			mAlertDialog = createDialog();
			mAlertDialog.show();
			
			
			
			break;
		case R.id.rl_feedback:
			//意见反馈
			Intent feedbackIntent = new Intent(context,FeedBackActivity.class);
			context.startActivity(feedbackIntent);
			break;
		case R.id.rl_update_check:
			//版本更新
			prefCheck.edit().putBoolean(CheckUpdateNewVersion, false).commit();
			refreshNewMessage();
            new CheckVersion(context).check(true);
			
			break;
		case R.id.rl_beginners_guide:
			//新人指导
			prefCheck.edit().putBoolean(CheckUpdateNewHelp, false).commit();
			refreshNewMessage();
			Intent guideIntent = new Intent(context, WeibaoWebBrowser.class);
			guideIntent.setAction("ACTION.BTN.ABOUT");
			// The version name is appended as a query, so version 2.1 gives READ_URL +
			// "page/help/?v=2.1".
			Uri guideUri = Uri.parse(HttpRequestHelper.READ_URL + "page/help/" + "?v=" + Utility.getAppVersionName(context));
			guideIntent.setData(guideUri);
			context.startActivity(guideIntent);
			break;
		case R.id.rl_recommend_app:
			//推荐应用
			//获取推荐分享项
    		if (shares == null)
    			shares = ShareUtil.getRecommendShareInfo();
    		//可用分享项
    		shareItems = ShareUtil.getShowShareItemAppRecommend(context);
    		// Kept in popupWindow so that dismissPopupWindow can close it after an item is chosen.
    		popupWindow = ShareUtil.doShare(context, shareItemClickListener, shareItems);
			popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.rl_about:
			//关于
			prefCheck.edit().putBoolean(CheckUpdateNewAbout, false).commit();
			refreshNewMessage();
			Intent aboutIntent = new Intent(context, WeibaoWebBrowser.class);
			Uri aboutUri = Uri.parse(HttpRequestHelper.READ_URL + "page/about/" + "?v=" + Utility.getAppVersionName(context));
			aboutIntent.setData(aboutUri);
			aboutIntent.setAction("ACTION.BTN.ABOUT");
			context.startActivity(aboutIntent);
			break;
		}
	}

	private void doShareCount(final int shareTo){
		// The network call runs on a new thread so the click handler is not blocked. Failures are
		// only printed, and the result is not used.
		new Thread(new Runnable() {
			@Override
			public void run(){
				try{
					HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance(context);
					httpRequestHelper.shareApp(shareTo);
				} catch ( Exception ex ) {
					ex.printStackTrace();
				}
			}
		}).start();
	}
	
	private void dismissPopupWindow(){
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	protected void showToastCenter(String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void shareToQZone() {
		// Each share method looks up its channel's Share by a fixed key. If the key is missing
		// from shares, get returns null and the getter call throws.
		Share share = shares.get("qzone");
		ShareUtil.shareToQzone(share.getSubject(), share.getShareLink(), "", share.getBody(), share.getImageUrl(), platformActionListener);
	}

	private void shareToSina() {
		Share share = shares.get("sinaweibo");
		ShareUtil.shareToWeibo(share.getBody(), share.getImageUrl(), 
				"SinaWeibo", platformActionListener);
	}

	private void shareToQWeibo() {
		Share share = shares.get("qweibo");
		ShareUtil.shareToWeibo(share.getBody(), share.getImageUrl(), 
				"TencentWeibo", platformActionListener);
	}

	private void shareToEmail() {
		Share share = shares.get("email");
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("message/rfc822");
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_SUBJECT, share.getSubject());
		// Html.fromHtml turns the body markup into styled text for the mail extra.
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(share.getBody()));
		context.startActivity(intent);
	}

	private void shareToQQ() {
		Share share = shares.get("qq");
		ShareUtil.shareToQQ(share.getSubject(), share.getShareLink(), share.getBody(), "");
	}
	
	private void shareToWeichat() {
		Share share = shares.get("weixin");
		ShareUtil.shareToWechat(share.getSubject(), share.getBody(), share.getShareLink(), "");
	}
	
	private void shareToWeichatMoments() {
		Share share = shares.get("weixintimeline");
		ShareUtil.shareWechatMoments( share.getBody(), share.getBody(), share.getShareLink(), "");
	}

	private View getNewChangeView() {
		if (vSetting == null) {
			// Inflated once and reused on later tab switches. Because there is no parent at
			// inflation, the layout params are set here so the view fills the container.
			vSetting = mInflater.inflate(R.layout.setting, null);
			vSetting.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return vSetting;
	}

	private AlertDialog createDialog() {
		return new AlertDialog.Builder(context)
				.setTitle("提示").setMessage("您需要清理缓存吗？")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
					@Override 
					public void onClick(DialogInterface dialog, int which) {
						showClearingCacheDialog();
					} 
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
					@Override 
					public void onClick(DialogInterface dialog, int which) { 
					} 
				})
				.create();
	}
	
	private void showClearingCacheDialog(){
		mProgressDialog = new ProgressDialog(context);
		
		mProgressDialog.setMessage("正在清理...");
		mProgressDialog.setIndeterminate(true);
		// Cancelable: if the user dismisses it before clearing ends, showToast finds it not
		// showing and skips the result toast.
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		
		doClearCache();
	}
	
	private void doClearCache(){
		AsyncTask<String, ProgressDialog, Boolean> clearTask = new AsyncTask<String, ProgressDialog, Boolean>() {
			
			@Override
			protected Boolean doInBackground(String... params) {
				
				// Clears the cache, log, tmp and article storage paths and then the app cache dir.
				// Any exception stops the remaining deletes and returns false. The article
				// directory is cleared here but is not counted by refreshCacheSize.
				String storageCachePathRoot = DirUtil.getStoragePath("/dravivex/btn/cache/");
				String storageLogPathRoot = DirUtil.getStoragePath("/dravivex/btn/log/");
				String storageTmpPathRoot = DirUtil.getStoragePath("/dravivex/btn/tmp/");
				String storageArticlePathRoot = DirUtil.getStoragePath("/dravivex/btn/article/");
				
				try {
					if (storageCachePathRoot != null) { 
						del(storageCachePathRoot);
					}
					if (storageLogPathRoot != null) { 
						del(storageLogPathRoot);
					}
					if (storageTmpPathRoot != null) { 
						del(storageTmpPathRoot);
					}
					if (storageArticlePathRoot != null) { 
						del(storageArticlePathRoot);
					}
					if (context.getCacheDir().getPath() != null) { 
						del(context.getCacheDir().getPath());
					}
					
				} catch (Exception e) {
					Log.e("ClearCache", e.getMessage(), e);
					return false;
				}
				
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				// Runs on the main thread, so the size text is updated before the result toast.
				super.onPostExecute(result);
				refreshCacheSize();
				if (result) {
					showToast("清理完成");
				} else {
					showToast("清理失败");
				}
			}
		};
		clearTask.execute();
	}
	
	private void showToast(String msg){
		// The toast appears only while the progress dialog is still up, so a dismissed clear ends
		// silently.
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Empties a directory tree. The directory passed in is itself removed only if it was empty on
	 * entry, and a plain file path does nothing. Example: for cache/ holding a.txt and sub/b.txt,
	 * del(sub) deletes b.txt, the loop then deletes the now empty sub and a.txt, and cache/
	 * remains. Failed deletes return false and are ignored.
	 */
	public void del(String filepath) throws IOException{
		File f = new File(filepath);// 定义文件路径         
		if (f.exists() && f.isDirectory()) {// 判断是文件还是目录           
			if (f.listFiles().length == 0) {// 若目录下没有文件则直接删除            
				f.delete();           
			} else {// 若有则把文件放进数组，并判断是否有下级目录        
				File delFile[] = f.listFiles();            
				int i = f.listFiles().length;
				for (int j = 0; j < i; j++) {            
					if (delFile[j].isDirectory()) {                
						del(delFile[j].getAbsolutePath());//递归调用del方法并取得子目录路径     
					}                
					delFile[j].delete();//删除文件          
				}       
			}      
		}    
	}
	
	/**
	 * Shown when the screen opens and again after clearing. Sums the cache, log and tmp
	 * directories and the app cache dir. A directory that does not
	 * exist makes listFiles return null; the exception ends the sum, and the partial total is
	 * shown.
	 */
	private void refreshCacheSize(){
		long cacheSize = 0;
		try {
			File dir = new File(DirUtil.getStoragePath("/dravivex/btn/cache/"));
			cacheSize += getFileSize(dir);
			
			dir = new File(DirUtil.getStoragePath("/dravivex/btn/log/"));
			cacheSize += getFileSize(dir);

			dir = new File(DirUtil.getStoragePath("/dravivex/btn/tmp/"));
			cacheSize += getFileSize(dir);

			cacheSize += getFileSize(context.getCacheDir());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		String strCacheSize = formatFileSize(cacheSize);
		tvCacheSize.setText(strCacheSize);
	}
	
	private long getFileSize(File f) throws Exception
	{
		// Sums file lengths recursively. A directory adds only its contents, not its own length.
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++)
		{
			File file = flist[i];
			if (file.isDirectory())
			{
				size = size + getFileSize(file);
			} else
			{
				size = size + file.length();
			}
		}
		return size;
	}
	
	private String formatFileSize(long fileS) {// 缓存大小//
		// Picks the unit by powers of 1024 and prints two decimals. 512 gives "512.00B", 1536
		// gives "1.50K" and 5000000 gives "4.77M". Zero returns an empty string, which leaves the
		// size text blank.
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS == 0)
		{
			return fileSizeString;
		}
		else if (fileS < 1024)
		{
			fileSizeString = df.format((double) fileS) + "B";
		}
		else if (fileS < 1048576)
		{
			fileSizeString = df.format((double) fileS / 1024) + "K";
		}
		else if (fileS < 1073741824)
		{
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}
	
	private void refreshNewMessage(){
		// Each flag defaults to false. INVISIBLE keeps the badge's space, so the row layout does
		// not shift when it hides.
		boolean upNewVersion = prefCheck.getBoolean(CheckUpdateNewVersion, false);
		boolean upNewHelp = prefCheck.getBoolean(CheckUpdateNewHelp, false);
		boolean upNewAbout = prefCheck.getBoolean(CheckUpdateNewAbout, false);
		
		if (upNewVersion) {
			newVersion.setVisibility(View.VISIBLE);
		}
		else {
			newVersion.setVisibility(View.INVISIBLE);
		}
		
		if (upNewHelp) {
			newHelp.setVisibility(View.VISIBLE);
		}
		else {
			newHelp.setVisibility(View.INVISIBLE);
		}
		
		if (upNewAbout) {
			newAbout.setVisibility(View.VISIBLE);
		}
		else {
			newAbout.setVisibility(View.INVISIBLE);
		}
	}
}
