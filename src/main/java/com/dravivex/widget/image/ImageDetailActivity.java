/*
 * Shows an article's images one per page in a swipeable pager, opening at the index passed in the
 * intent. Each page is a new ImageView filled from the shared image cache. The pager adds the view
 * when it creates the page and removes it when the page is dropped, so only the pages near the
 * current one exist at a time.
 */
package com.dravivex.widget.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.ImageBean;
import com.dravivex.imgcache.ImageCacheCallback;

import java.util.List;

/**
 * 文章图片浏览：extra "article" 的图片，从 "position" 开始。
 */
public class ImageDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail);
		Article article = (Article) getIntent().getSerializableExtra("article");
		// The intent must carry an article whose image list is not null, because getCount reads
		// its size directly.
		final List<ImageBean> imgs = article.getImgs();
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imgs.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final ImageView iv = new ImageView(ImageDetailActivity.this);
				// The cached bitmap is shown at once, and refresh swaps in the loaded bitmap on
				// this page's own view.
				iv.setImageBitmap(WeibaoApplication.mImageCacheManager.get(imgs.get(position).getUrl(),
						new ImageCacheCallback() {
							@Override
							public void refresh(String url, Bitmap bitmap) {
								iv.setImageBitmap(bitmap);
							}
						}));
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The object handed back here is the ImageView returned by instantiateItem, so
				// removing it is enough to free the page.
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are the views themselves, so the key from instantiateItem is matched by
				// identity.
				return view == object;
			}
		});
		// Position 0 is used when the extra is absent.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
