/*
 * Compares the latest versionCode stored under VER_CODE in the default preferences with the
 * installed package's versionCode, and asks the user to update when the stored value is higher.
 * Accepting starts a background download of the package under APK_NAME, then installs it on the
 * main thread or shows a failure toast. When the context is a SplashActivity, it then starts
 * HomeActivity and finishes the splash screen. That happens when the dialog is dismissed, or at
 * once if no dialog is shown.
 */
package com.dravivex.biztechnews.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.ui.HomeActivity;
import com.dravivex.biztechnews.ui.SplashActivity;
import com.dravivex.util.DownloadImageUtil;
import com.dravivex.util.Utility;

/**
 * 版本检查：登录返回保存的最新 versionCode 大于本应用的 versionCode 时提示更新，
 * 更新即下载 getAppUpdateUrl() 的安装包并安装。从启动页调用时，结束后由这里进入首页。
 */
public class CheckVersion {

	private static final String APK_NAME = "biztechnews_update.apk";

	private final Context mContext;

	public CheckVersion(Context context) {
		mContext = context;
	}

	/** 服务器动作 10，没有新版本时不提示。 */
	public void check() {
		check(null, false);
	}

	public void check(boolean showTip) {
		check(null, showTip);
	}

	/** target 为动作的目标，下载地址固定为 getAppUpdateUrl()，所以不使用。 */
	public void check(String target, boolean showTip) {
		// A missing stored value reads as 0, and a failed package lookup leaves current at 0. With
		// nothing stored, 0 > 0 is false and there is no prompt; a stored 12 against an installed
		// 11 prompts.
		int latest = WeibaoApplication.mDefaultPref.getInt(Preferences.VER_CODE, 0);
		int current = 0;
		try {
			current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (latest > current) {
			new AlertDialog.Builder(mContext).setTitle(R.string.update_check).setMessage(R.string.new_version)
					.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							download();
						}
					}).setNegativeButton(R.string.wait_update, null)
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						// Runs after either button or a cancel, since each of them dismisses the
						// dialog.
						public void onDismiss(DialogInterface dialog) {
							goHomeFromSplash();
						}
					}).show();
		} else {
			if (showTip) {
				Toast.makeText(mContext, R.string.no_new_version, Toast.LENGTH_SHORT).show();
			}
			goHomeFromSplash();
		}
	}

	/** SplashActivity 等待版本检查时停止了自己的跳转。 */
	private void goHomeFromSplash() {
		if (mContext instanceof SplashActivity) {
			mContext.startActivity(new Intent(mContext, HomeActivity.class));
			((Activity) mContext).finish();
		}
	}

	private void download() {
		// The application context is used inside the thread and the posted runnable, so the result
		// can still be reported after the activity that showed the dialog has finished.
		final Context app = mContext.getApplicationContext();
		final String url = HttpRequestHelper.getInstance(mContext).getAppUpdateUrl();
		// Created on the thread that handles the dialog click, the main thread, so the posted
		// result runs there, where toasts are shown.
		final Handler handler = new Handler();
		Toast.makeText(app, R.string.app_downloading, Toast.LENGTH_SHORT).show();
		new Thread() {
			public void run() {
				// Blocks only this worker thread; the boolean is sent back through handler.post
				// because UI calls cannot be made from here.
				final boolean ok = DownloadImageUtil.writeImageAdFile(url, app, APK_NAME);
				handler.post(new Runnable() {
					public void run() {
						if (ok) {
							// Installs APK_NAME from the cache storage path; the download above
							// was given the same constant as its file name.
							Utility.installPkgByFile(app, DirUtil.getStoragePath(DirUtil.CACHE_PATH), APK_NAME);
						} else {
							Toast.makeText(app, R.string.update_failed, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}
}
