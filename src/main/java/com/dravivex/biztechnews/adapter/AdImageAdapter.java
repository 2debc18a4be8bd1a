/*
 * Feeds a ViewPager banner. With at least one ad it reports LOOP pages and maps each page to the
 * ad at position % size, so swiping appears endless. Each page is a fresh ImageView whose bitmap
 * comes from the shared image cache and whose click is passed to AdUtil.
 */
package com.dravivex.biztechnews.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.entity.Ad;
import com.dravivex.imgcache.ImageCacheCallback;
import com.dravivex.widget.ad.AdUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播广告的循环页：页号对广告数取模。
 */
public class AdImageAdapter extends PagerAdapter {

	public static final int LOOP = 100000;

	private final Context mContext;
	private List<Ad> mAds = new ArrayList<Ad>();

	public AdImageAdapter(Context context) {
		mContext = context;
	}

	public void setAds(List<Ad> ads) {
		mAds = ads;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With no ads the pager gets zero pages, so instantiateItem never takes a modulo by zero.
		return mAds.isEmpty() ? 0 : LOOP;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For example, with 3 ads page 7 shows ad 7 % 3 = 1.
		final Ad ad = mAds.get(position % mAds.size());
		final ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageBitmap(WeibaoApplication.mImageCacheManager.get(ad.getImg(), new ImageCacheCallback() {
			@Override
			public void refresh(String url, Bitmap bitmap) {
				iv.setImageBitmap(bitmap);
			}
		}));
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdUtil.adImageClick(ad, mContext);
			}
		});
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
		// setAds shows the new ads at once.
		return POSITION_NONE;
	}
}
