/*
 * Binds Author entries to CheckedTextView cells in which both the check state and the background
 * mirror Author.isSubscribed, each in a day or night variant. The adapter keeps the caller's
 * Author objects, so changing one's subscribed flag and calling refresh() redraws that cell from
 * the same object.
 */
package com.dravivex.biztechnews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Author;

import java.util.ArrayList;
import java.util.List;

/**
 * 已订阅作者的格子: 选中状态即是否订阅.
 */
public class SubedAuthorAdapter extends BaseAdapter implements EBOAdapter {

	private List<Author> authors = new ArrayList<Author>();
	private Context mContext;

	public SubedAuthorAdapter(Context context) {
		mContext = context;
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
		// The layout root must be a CheckedTextView, because both recycled and freshly inflated
		// views are cast to it.
		CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.author_sub_list_item, parent, false));
		Author author = authors.get(position);
		boolean night = Preferences.isNightModel();
		view.setText(author.getDisplayName());
		view.setTextColor(mContext.getResources().getColor(night ? R.color.night_title : R.color.black));
		// Both branches set a background, so a recycled cell never keeps the previous author's
		// state.
		if (author.isSubscribed()) {
			view.setBackgroundResource(night ? R.drawable.ic_buzzword_selected_night : R.drawable.ic_buzzword_selected);
		} else {
			view.setBackgroundResource(night ? R.drawable.ic_buzzword_normal_night : R.drawable.ic_buzzword_normal);
		}
		view.setChecked(author.isSubscribed());
		return view;
	}

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * list must not be null. Its elements are shared rather than copied, so setSubscribed on them
	 * shows at the next redraw.
	 */
	public void refresh(List<Author> list) {
		authors.clear();
		authors.addAll(list);
		notifyDataSetChanged();
	}
}
