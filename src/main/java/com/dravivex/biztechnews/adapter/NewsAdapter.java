/*
 * Binds News items to rows of the news_list_item layout for a ListView. Each row's child views are
 * cached in a Holder stored as the row's tag, so recycled rows skip the lookups. Callers replace,
 * append or remove items through refresh(List), addNews and remove, and each of these ends in
 * notifyDataSetChanged. Images come from the application's image cache; the adapter's callback
 * redraws the whole list when the cache reports a bitmap, and getView then reads it from the cache
 * again. An Ad set through refreshAd is shown only in row 0.
 */
package com.dravivex.biztechnews.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Ad;
import com.dravivex.biztechnews.entity.News;
import com.dravivex.biztechnews.entity.ReaderLater;
import com.dravivex.imgcache.ImageCacheCallback;
import com.dravivex.util.Utility;
import com.dravivex.widget.ad.AdUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 微报列表. 广告只在第 0 行.
 */
public class NewsAdapter extends BaseAdapter implements EBOAdapter {

	/**
	 * Backing list owned by the adapter. refresh(List) fills it with the caller's items instead of
	 * keeping the caller's list, and getNewss hands out this same instance.
	 */
	private List<News> newss = new ArrayList<News>();
	private Context mContext;
	private Ad ad;

	/**
	 * Child views of one inflated row, found once at inflate time and reused whenever the row is
	 * recycled.
	 */
	class Holder {
		View adView;
		ImageView avatar;
		TextView userName;
		ImageView vip;
		TextView type;
		TextView date;
		TextView from;
		TextView content;
		ImageView image;
		View laterRead;
		TextView laterTitle;
		TextView laterContent;
	}

	public NewsAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return newss.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null rather than throwing, and so does any position on an
		// empty list; with 3 items, positions -1 and 3 both return null.
		return (position < 0 || position > getCount() - 1) ? null : newss.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so an item's id shifts when an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder h;
		// A recycled view already carries its Holder as its tag, so only a freshly inflated view
		// needs the findViewById calls.
		if (view == null) {
			h = new Holder();
			view = LayoutInflater.from(mContext).inflate(R.layout.news_list_item, parent, false);
			h.adView = view.findViewById(R.id.news_adbar);
			h.avatar = (ImageView) view.findViewById(R.id.iv_user_avatar);
			h.userName = (TextView) view.findViewById(R.id.tv_username);
			h.vip = (ImageView) view.findViewById(R.id.iv_vip);
			h.type = (TextView) view.findViewById(R.id.tv_news_type);
			h.date = (TextView) view.findViewById(R.id.tv_news_date);
			h.from = (TextView) view.findViewById(R.id.tv_news_from);
			h.content = (TextView) view.findViewById(R.id.tv_news_content);
			h.image = (ImageView) view.findViewById(R.id.iv_news_content);
			h.laterRead = view.findViewById(R.id.ll_later_read);
			h.laterTitle = (TextView) view.findViewById(R.id.tv_article_title);
			h.laterContent = (TextView) view.findViewById(R.id.tv_article_content);
			view.setTag(h);
		} else {
			h = (Holder) view.getTag();
		}
		News news = newss.get(position);
		// The else branch must hide the ad bar because a recycled row that was once row 0 may
		// still have it visible; the branches below reset their views in both directions for the
		// same reason.
		if (position == 0 && ad != null) {
			AdUtil.showBannerAd(mContext, ad, h.adView);
		} else {
			h.adView.setVisibility(View.GONE);
		}
		h.userName.setText(news.getSinaUserScreenName());
		h.vip.setVisibility(news.isSinaUserVerified() ? View.VISIBLE : View.GONE);
		if (TextUtils.isEmpty(news.getTypeText())) {
			h.type.setVisibility(View.GONE);
		} else {
			h.type.setVisibility(View.VISIBLE);
			h.type.setText(news.getTypeText());
			// The server colour is ORed with an opaque alpha byte, so a plain RGB value such as
			// 0x3366cc becomes 0xff3366cc and is not drawn fully transparent.
			h.type.setTextColor(0xff000000 | news.getTypeColor());
		}
		h.date.setText(Utility.getRelativeDate(mContext, news.getSinaCreateDate()));
		h.from.setText(news.getSinaAppSource());
		h.content.setText(news.getSinaText());
		setImage(h.avatar, news.getProfileImageUrl(), R.drawable.default_user);
		if (TextUtils.isEmpty(news.getThumbnailPic())) {
			h.image.setVisibility(View.GONE);
		} else {
			h.image.setVisibility(View.VISIBLE);
			setImage(h.image, news.getThumbnailPic(), R.drawable.ic_default);
		}
		ReaderLater rl = news.getReaderLater();
		// A read-later block whose title is empty is treated the same as having no block.
		if (rl == null || TextUtils.isEmpty(rl.getTitle())) {
			h.laterRead.setVisibility(View.GONE);
		} else {
			h.laterRead.setVisibility(View.VISIBLE);
			h.laterTitle.setText(rl.getTitle());
			h.laterContent.setText(rl.getDesc());
		}
		// Colours are set on every bind, so a change of night mode shows after the next
		// notifyDataSetChanged without re-inflating any rows.
		int titleColor = mContext.getResources().getColor(Preferences.isNightModel() ? R.color.night_title : R.color.black);
		h.userName.setTextColor(titleColor);
		h.content.setTextColor(titleColor);
		h.laterTitle.setTextColor(titleColor);
		return view;
	}

	/**
	 * Shows the cached bitmap if get returns one, otherwise the default drawable def. A null or
	 * empty url skips the cache and shows def directly.
	 */
	private void setImage(ImageView iv, String url, int def) {
		Bitmap bm = TextUtils.isEmpty(url) ? null : WeibaoApplication.mImageCacheManager.get(url, callback);
		if (bm != null)
			iv.setImageBitmap(bm);
		else
			iv.setImageResource(def);
	}

	/**
	 * The url and bitmap arguments are ignored: any reported image redraws the whole list.
	 */
	private ImageCacheCallback callback = new ImageCacheCallback() {
		@Override
		public void refresh(String url, Bitmap bitmap) {
			NewsAdapter.this.refresh();
		}
	};

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * A null ad hides the banner on row 0 at the next redraw.
	 */
	public void refreshAd(Ad ad) {
		this.ad = ad;
		notifyDataSetChanged();
	}

	/**
	 * list must not be null, because addAll would throw; SearchKeywordAdapter.refresh, by
	 * contrast, accepts null.
	 */
	public void refresh(List<News> list) {
		newss.clear();
		newss.addAll(list);
		notifyDataSetChanged();
	}

	public void addNews(List<News> list) {
		newss.addAll(list);
		refresh();
	}

	/**
	 * position indexes the backing list; a value outside 0 to getCount() - 1 throws
	 * IndexOutOfBoundsException.
	 */
	public void remove(int position) {
		newss.remove(position);
		refresh();
	}

	/** 返回内部列表本身. */
	public List<News> getNewss() {
		return newss;
	}
}
