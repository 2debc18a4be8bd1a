/*
 * Wraps an ad pager, inflated from a layout, together with its adapter, and arms the host's
 * auto-advance by posting message 0 after 5 seconds. The Handler must be set through setHandler
 * before setAds or startAd, and it does the page turn itself.
 */
package com.dravivex.widget.ad;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.entity.Ad;
import com.dravivex.biztechnews.adapter.AdImageAdapter;

import java.util.List;

/**
 * 轮播广告。翻页由宿主 Handler 完成：它收到消息 0 时翻一页并在 5 秒后再发消息 0。
 */
public class CarouselAd {

	private final View mAdView;
	private final ViewPager mViewPager;
	private final AdImageAdapter mAdapter;
	private Handler mHandler;

	public CarouselAd(Context context) {
		mAdView = LayoutInflater.from(context).inflate(R.layout.ad_viewpager, null);
		mViewPager = (ViewPager) mAdView.findViewById(R.id.ad_pager);
		mAdapter = new AdImageAdapter(context);
		mViewPager.setAdapter(mAdapter);
	}

	public View getAdView() {
		return mAdView;
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setAds(List<Ad> ads) {
		mAdapter.setAds(ads);
		// 从中间开始，两个方向都能一直翻
		mViewPager.setCurrentItem(ads.isEmpty() ? 0 : AdImageAdapter.LOOP / 2 / ads.size() * ads.size(), false);
		if (!ads.isEmpty()) {
			startAd();
		}
	}

	public void startAd() {
		if (mHandler != null) {
			// Removing pending messages first keeps only one timer armed, so repeated calls do not
			// make the carousel turn faster.
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, 5000);
		}
	}

	public void stopAd() {
		// Without a handler, both starting and stopping do nothing.
		if (mHandler != null) {
			mHandler.removeMessages(0);
		}
	}
}
