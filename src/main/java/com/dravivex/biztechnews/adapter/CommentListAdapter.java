/*
 * Binds a private copy of Comment rows to comment_listview_item views through Holder tags. Names
 * and content are decoded through HttpRequestHelper before display, dates are shown relative to
 * now, avatars come from the shared cache, and colors follow night mode on every bind. Any avatar
 * load and every list change redraw through notifyDataSetChanged.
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
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Comment;
import com.dravivex.imgcache.ImageCacheCallback;
import com.dravivex.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表.
 */
public class CommentListAdapter extends BaseAdapter implements EBOAdapter {

	private List<Comment> comments = new ArrayList<Comment>();
	private Context mContext;

	class Holder {
		ImageView image;
		TextView userName;
		TextView date;
		TextView content;
	}

	public CommentListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return (position < 0 || position > getCount() - 1) ? null : comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		if (view == null) {
			holder = new Holder();
			view = LayoutInflater.from(mContext).inflate(R.layout.comment_listview_item, parent, false);
			holder.image = (ImageView) view.findViewById(R.id.iv_image);
			holder.userName = (TextView) view.findViewById(R.id.tv_username);
			holder.date = (TextView) view.findViewById(R.id.tv_date);
			holder.content = (TextView) view.findViewById(R.id.tv_content);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		Comment c = comments.get(position);
		// 用户名和内容以 URL 编码保存
		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		holder.userName.setText(helper.decode(c.getUserName()));
		holder.content.setText(helper.decode(c.getContent()));
		holder.date.setText(Utility.getRelativeDate(mContext, c.getDate()));
		// With no avatar URL or no bitmap yet, default_user is shown; the callback later redraws
		// the list so the cache is asked again.
		Bitmap bm = TextUtils.isEmpty(c.getAvatar()) ? null : WeibaoApplication.mImageCacheManager.get(c.getAvatar(), callback);
		if (bm != null) {
			holder.image.setImageBitmap(bm);
		} else {
			holder.image.setImageResource(R.drawable.default_user);
		}
		// Night mode uses night_title for the name and night_content for the body and date; day
		// mode uses black, black and gray.
		int titleColor = mContext.getResources().getColor(Preferences.isNightModel() ? R.color.night_title : R.color.black);
		int contentColor = mContext.getResources().getColor(Preferences.isNightModel() ? R.color.night_content : R.color.black);
		holder.userName.setTextColor(titleColor);
		holder.content.setTextColor(contentColor);
		holder.date.setTextColor(mContext.getResources().getColor(Preferences.isNightModel() ? R.color.night_content : R.color.gray));
		return view;
	}

	private ImageCacheCallback callback = new ImageCacheCallback() {
		@Override
		public void refresh(String url, Bitmap bitmap) {
			// It does not matter which url loaded; every visible row is bound again.
			CommentListAdapter.this.refresh();
		}
	};

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

	public void refresh(List<Comment> list) {
		// Replaces all rows; addAll on null throws after the clear.
		comments.clear();
		comments.addAll(list);
		notifyDataSetChanged();
	}

	public void add(List<Comment> list) {
		// Appends a page after the existing rows.
		comments.addAll(list);
		refresh();
	}

	/** 新发表的评论加在末尾. */
	public void addOneComment(Comment comment) {
		comments.add(comment);
		refresh();
	}

	public void removeComment(Comment comment) {
		// Removes the first equal entry; if nothing matches, the rows stay as they were but are
		// still redrawn.
		comments.remove(comment);
		refresh();
	}
}
