/*
 * Handles a tapped ad and fills a banner bar with an ad. adImageClick either queues a background
 * download of a package or opens the ad's link in the app's own browser screen. showBannerAd loads
 * the ad image from the shared image cache, routes a tap on the bar to adImageClick, and shows the
 * bar only when the ad has an image.
 */
package com.dravivex.widget.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.Constants;
import com.dravivex.biztechnews.entity.Ad;
import com.dravivex.biztechnews.task.DownloadAppTask;
import com.dravivex.biztechnews.ui.WeibaoWebBrowser;
import com.dravivex.imgcache.ImageCacheCallback;
import com.dravivex.task.TaskParams;

/**
 * 广告点击与横幅显示。
 */
public class AdUtil {

	/**
	 * 下载类广告（9）后台下载安装包，其余有链接的广告用内置浏览器打开。
	 */
	public static void adImageClick(Ad ad, Context context) {
		if (ad == null) {
			return;
		}
		if (ad.getType() == Constants.AD_TYPE_DOWNLOAD_APP) {
			TaskParams params = new TaskParams();
			params.put("apkUrl", ad.getUrl());
			// The file name is built from the ad id, so the same ad always gives the same name,
			// e.g. id 12 gives app_12.apk.
			params.put("apkName", "app_" + ad.getId() + ".apk");
			new DownloadAppTask(context).execute(params);
		} else if (!TextUtils.isEmpty(ad.getUrl())) {
			// Ads of other types with an empty link fall through and do nothing on tap.
			Intent intent = new Intent("ACTION.BTN.BROWSER", Uri.parse(ad.getUrl()));
			intent.setClass(context, WeibaoWebBrowser.class);
			context.startActivity(intent);
		}
	}

	/**
	 * 有图片的广告显示在广告条（ad_bar）里，否则隐藏广告条。
	 */
	public static void showBannerAd(final Context context, final Ad ad, View adBar) {
		// A null ad or an ad without an image hides the whole bar, so callers can pass whatever
		// they got.
		if (ad == null || TextUtils.isEmpty(ad.getImg())) {
			adBar.setVisibility(View.GONE);
			return;
		}
		final ImageView iv = (ImageView) adBar.findViewById(R.id.iv_ad_img);
		// The cache's immediate result is shown first, and refresh replaces it on the same view
		// when the callback delivers a bitmap.
		iv.setImageBitmap(WeibaoApplication.mImageCacheManager.get(ad.getImg(), new ImageCacheCallback() {
			@Override
			public void refresh(String url, Bitmap bitmap) {
				iv.setImageBitmap(bitmap);
			}
		}));
		// The listener holds this ad and context, so each call rebinds the bar to the latest ad.
		adBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adImageClick(ad, context);
			}
		});
		adBar.setVisibility(View.VISIBLE);
	}
}
