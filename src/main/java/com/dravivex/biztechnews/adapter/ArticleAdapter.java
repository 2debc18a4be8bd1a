/*
 * Binds a private copy of Article rows to article_list_item views and reuses inflated rows through
 * ViewHolder tags. Each bind picks day or night styles from Preferences, queries the Markread
 * provider to choose read or unread styles, and shows the banner only when an ad is set. Image
 * loads and data changes all end in notifyDataSetChanged, so the list redraws and getView reads
 * the cache and the read marks again.
 */
package com.dravivex.biztechnews.adapter;

import android.content.Context;
import android.database.Cursor;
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
import com.dravivex.biztechnews.db.Biztech;
import com.dravivex.biztechnews.entity.Ad;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.imgcache.ImageCacheCallback;
import com.dravivex.util.Utility;
import com.dravivex.widget.ad.AdUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表. 广告只在第 0 行; 已读 (Markread 里有记录) 的行用 *_read 样式.
 */
public class ArticleAdapter extends BaseAdapter implements EBOAdapter {

	private List<Article> articles = new ArrayList<Article>();
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Null means no banner; refreshAd and hideAd set it and redraw.
	 */
	private Ad ad = null;

	class ViewHolder {
		View adView;
		View photoFrame;
		ImageView photo;
		TextView title;
		TextView content;
		TextView date;
		TextView source;
		TextView type;
	}

	public ArticleAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions out of range, negative ones included, give null instead of throwing.
		return (position < 0 || position > getCount() - 1) ? null : articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an article through refresh, add or
		// remove.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing the parent with attachToRoot false gives the row its layout params and
			// leaves the ListView to attach it.
			convertView = mInflater.inflate(R.layout.article_list_item, parent, false);
			holder.adView = convertView.findViewById(R.id.include_adbar);
			holder.photoFrame = convertView.findViewById(R.id.ll_article_photo_frame);
			holder.photo = (ImageView) convertView.findViewById(R.id.iv_article_photo);
			holder.title = (TextView) convertView.findViewById(R.id.tv_article_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_article_content);
			holder.date = (TextView) convertView.findViewById(R.id.tv_article_date);
			holder.source = (TextView) convertView.findViewById(R.id.tv_article_source);
			holder.type = (TextView) convertView.findViewById(R.id.tv_article_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Article article = articles.get(position);
		if (position == 0 && ad != null) {
			AdUtil.showBannerAd(mContext, ad, holder.adView);
		} else {
			// A recycled row may have shown the banner before, so every other row must hide it
			// explicitly.
			holder.adView.setVisibility(View.GONE);
		}
		boolean night = Preferences.isNightModel();
		// The provider is queried on every bind, so an article that was just marked read takes the
		// read style on the next redraw.
		if (isRead(article.getArticleId())) {
			holder.title.setTextAppearance(mContext, night ? R.style.article_title_read_night : R.style.article_title_read);
			holder.content.setTextAppearance(mContext, night ? R.style.article_summary_read_night : R.style.article_summary_read);
			holder.date.setTextAppearance(mContext, night ? R.style.article_meta_read_night : R.style.article_meta_read);
			holder.source.setTextAppearance(mContext, night ? R.style.article_meta_read_night : R.style.article_meta_read);
		} else {
			holder.title.setTextAppearance(mContext, night ? R.style.article_title_night : R.style.article_title);
			holder.content.setTextAppearance(mContext, night ? R.style.article_summary_night : R.style.article_summary);
			holder.date.setTextAppearance(mContext, night ? R.style.article_meta_night : R.style.article_meta);
			holder.source.setTextAppearance(mContext, night ? R.style.article_meta_night : R.style.article_meta);
		}
		// The type label keeps the same style whether or not the article is read.
		holder.type.setTextAppearance(mContext, night ? R.style.article_meta_type_night : R.style.article_meta_type);
		holder.title.setText(article.getTitle());
		holder.content.setText(article.getSummary());
		holder.date.setText(Utility.getRelativeDate(mContext, article.getDate()));
		holder.source.setText(article.getSource());
		if (TextUtils.isEmpty(article.getTypeText())) {
			holder.type.setVisibility(View.GONE);
		} else {
			holder.type.setVisibility(View.VISIBLE);
			holder.type.setText(article.getTypeText());
			// Type 4 gets the red badge background; every other type gets the plain one.
			holder.type.setBackgroundResource(article.getType() == 4 ? R.drawable.ic_article_type_red : R.drawable.ic_article_type);
		}
		if (TextUtils.isEmpty(article.getImgUrl())) {
			// An article without an image URL hides the whole photo frame instead of showing an
			// empty image.
			holder.photoFrame.setVisibility(View.GONE);
		} else {
			holder.photoFrame.setVisibility(View.VISIBLE);
			// Whatever the cache returns now is shown; when photoCallback fires, the whole list
			// redraws and this call runs again.
			holder.photo.setImageBitmap(WeibaoApplication.mImageCacheManager.get(article.getImgUrl(), photoCallback));
		}
		return convertView;
	}

	private boolean isRead(long id) {
		Cursor cursor = mContext.getContentResolver().query(Biztech.Markread.CONTENT_ID_URI, null, "_id = ?",
				new String[] { String.valueOf(id) }, null);
		// A null cursor is treated as unread.
		if (cursor == null)
			return false;
		boolean read = cursor.getCount() != 0;
		cursor.close();
		return read;
	}

	private ImageCacheCallback photoCallback = new ImageCacheCallback() {
		@Override
		public void refresh(String url, Bitmap bitmap) {
			// The url and bitmap are ignored; one finished load refreshes every visible row.
			ArticleAdapter.this.refresh();
		}
	};

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

	public void refreshAd(Ad ad) {
		this.ad = ad;
		notifyDataSetChanged();
	}

	public void hideAd() {
		this.ad = null;
		notifyDataSetChanged();
	}

	/** 复制到自己的列表. */
	public void refresh(List<Article> list) {
		// Passing null makes addAll throw after the old rows have already been cleared.
		articles.clear();
		articles.addAll(list);
		notifyDataSetChanged();
	}

	public void add(List<Article> list) {
		// Appends after the existing rows, for example the next page of results.
		articles.addAll(list);
		refresh();
	}

	public void remove(int position) {
		// The index must lie between 0 and getCount() - 1, or ArrayList throws.
		articles.remove(position);
		refresh();
	}

	/** 返回内部列表本身. */
	public List<Article> getArticles() {
		// Callers that change the returned list must call refresh themselves before the view
		// updates.
		return articles;
	}
}
