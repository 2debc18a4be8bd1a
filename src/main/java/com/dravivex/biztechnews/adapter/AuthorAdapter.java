/*
 * Binds a private copy of Author rows to author_list_item views through ViewHolder tags. Row 0 may
 * carry the banner ad and the subscription tip. Every row shows name, intro, unread count, last
 * article and a subscribe button whose look depends on isSubscribed and canCancel. One subscribe
 * listener set by the host serves all rows, and each row is identified by the Author stored as the
 * button's tag.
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
import com.dravivex.biztechnews.entity.Author;
import com.dravivex.imgcache.ImageCacheCallback;
import com.dravivex.widget.ad.AdUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 作者列表. 第 0 行可带广告和提示 (showTip); 订阅按钮 tv_author_add_sub 的 tag 是该行的 Author.
 */
public class AuthorAdapter extends BaseAdapter implements EBOAdapter {

	private List<Author> authors = new ArrayList<Author>();
	private LayoutInflater mInflater;
	private Context mContext;
	private Ad ad = null;
	/**
	 * Only row 0 shows the tip; showTip(boolean) sets this and redraws.
	 */
	private boolean showTip;
	/** 已订阅的行显示取消按钮 (我的订阅) 而不是已订阅标记. */
	private boolean canCancel;
	/**
	 * Shared by every row's subscribe button; it is null until setSubButtonClickLinstener is
	 * called, so clicks do nothing before then.
	 */
	private View.OnClickListener subListener;

	class ViewHolder {
		View adView;
		View tip;
		ImageView profile;
		TextView name;
		TextView sub;
		TextView intro;
		TextView unread;
		TextView articleIntro;
	}

	public AuthorAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return authors.size();
	}

	@Override
	public Object getItem(int position) {
		return (position < 0 || position > getCount() - 1) ? null : authors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.author_list_item, parent, false);
			holder.adView = convertView.findViewById(R.id.include_adbar);
			holder.tip = convertView.findViewById(R.id.sub_tip);
			holder.profile = (ImageView) convertView.findViewById(R.id.iv_author_profile);
			holder.name = (TextView) convertView.findViewById(R.id.tv_authro_name);
			holder.sub = (TextView) convertView.findViewById(R.id.tv_author_add_sub);
			holder.intro = (TextView) convertView.findViewById(R.id.tv_author_intro);
			holder.unread = (TextView) convertView.findViewById(R.id.tv_unread);
			holder.articleIntro = (TextView) convertView.findViewById(R.id.tv_article_intro);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Author author = authors.get(position);
		if (position == 0 && ad != null) {
			AdUtil.showBannerAd(mContext, ad, holder.adView);
		} else {
			holder.adView.setVisibility(View.GONE);
		}
		// Set on every bind because a recycled row may have been row 0 before.
		holder.tip.setVisibility(position == 0 && showTip ? View.VISIBLE : View.GONE);
		boolean night = Preferences.isNightModel();
		holder.name.setTextAppearance(mContext, night ? R.style.author_name_night : R.style.author_name);
		holder.intro.setTextAppearance(mContext, night ? R.style.author_intro_night : R.style.author_intro);
		holder.articleIntro.setTextAppearance(mContext, night ? R.style.author_title_night : R.style.author_title);
		holder.name.setText(author.getDisplayName());
		holder.intro.setText(author.getIntro());
		// A count of 0 or below hides the badge; for example, 3 shows "3".
		if (author.getCntUnread() > 0) {
			holder.unread.setVisibility(View.VISIBLE);
			holder.unread.setText(String.valueOf(author.getCntUnread()));
		} else {
			holder.unread.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(author.getLastArticle())) {
			holder.articleIntro.setVisibility(View.GONE);
		} else {
			holder.articleIntro.setVisibility(View.VISIBLE);
			holder.articleIntro.setText(author.getLastArticle());
		}
		if (author.isSubscribed()) {
			// There are three looks: unsubscribed shows the red add icon, and subscribed shows
			// either the cancel icon or the subscribed mark, chosen by canCancel.
			holder.sub.setBackgroundResource(canCancel ? R.drawable.ic_sub_cancel : R.drawable.ic_subed);
		} else {
			holder.sub.setBackgroundResource(R.drawable.ic_sub_red);
		}
		// The tag is set again on every bind so that a recycled button always points at the Author
		// now in that row.
		holder.sub.setTag(author);
		holder.sub.setOnClickListener(subListener);
		// An empty avatar URL skips the cache; a null bitmap from either path falls back to
		// default_user.
		Bitmap bm = TextUtils.isEmpty(author.getAvatarUrl()) ? null
				: WeibaoApplication.mImageCacheManager.get(author.getAvatarUrl(), profileCallback);
		if (bm != null) {
			holder.profile.setImageBitmap(bm);
		} else {
			holder.profile.setImageResource(R.drawable.default_user);
		}
		return convertView;
	}

	private ImageCacheCallback profileCallback = new ImageCacheCallback() {
		@Override
		public void refresh(String url, Bitmap bitmap) {
			// Any loaded avatar redraws the whole list.
			AuthorAdapter.this.refresh();
		}
	};

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

	public void refresh(List<Author> list) {
		authors.clear();
		authors.addAll(list);
		notifyDataSetChanged();
	}

	public void add(List<Author> list) {
		authors.addAll(list);
		refresh();
	}

	public void removeAuthor(Author author) {
		// Removes the first entry equal to the given Author; if none matches, the rows stay as
		// they were but are still redrawn.
		authors.remove(author);
		refresh();
	}

	public void showTip(boolean show) {
		showTip = show;
		refresh();
	}

	public void setCanCancel(boolean canCancel) {
		// Does not redraw, so the new setting appears on the next refresh; set it before supplying
		// data.
		this.canCancel = canCancel;
	}

	public void setSubButtonClickLinstener(View.OnClickListener listener) {
		subListener = listener;
		refresh();
	}

	public void refreshAd(Ad ad) {
		this.ad = ad;
		notifyDataSetChanged();
	}

	public void hideAd() {
		this.ad = null;
		notifyDataSetChanged();
	}
}
