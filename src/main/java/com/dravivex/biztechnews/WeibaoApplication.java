/*
 * Builds the process-wide state in onCreate: the application context, both SharedPreferences
 * files, the image cache that every adapter reads through mImageCacheManager, an empty activity
 * list, ShareSDK and the app directories. All fields are static and stay null until onCreate has
 * run.
 */
package com.dravivex.biztechnews;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.sharesdk.framework.ShareSDK;

import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.imgcache.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口: sets the shared statics before any Activity or Preferences call.
 */
public class WeibaoApplication extends Application {

	public static SharedPreferences mDefaultPref;
	public static SharedPreferences mCheckUpdatePref;
	public static Context mContext;
	public static ImageCacheManager mImageCacheManager;
	public static List<Activity> activities;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		mDefaultPref = PreferenceManager.getDefaultSharedPreferences(this);
		mCheckUpdatePref = getSharedPreferences(Preferences.PREF_CHECK_UPDATE, MODE_PRIVATE);
		mImageCacheManager = new ImageCacheManager(this);
		// Starts empty; nothing in this class adds to it or clears it.
		activities = new ArrayList<Activity>();
		ShareSDK.initSDK(this);
		DirUtil.isCreateDir();
	}

	/** 列表滚到底自动加载下一页; no setting turns it off. */
	public boolean isAutoLoadMore() {
		return true;
	}
}
