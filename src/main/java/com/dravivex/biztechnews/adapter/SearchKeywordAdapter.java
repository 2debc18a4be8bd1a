/*
 * Shows hot search keywords as text rows. Clicking a row starts SearchResultActivity with that
 * keyword and the search type set by the last refresh(List, int), then finishes the hosting
 * activity. The keyword list and the type are always replaced together.
 */
package com.dravivex.biztechnews.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.common.Constants;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.SearchKeyword;
import com.dravivex.biztechnews.ui.SearchResultActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门搜索词. 点一个词即按当前搜索类型打开搜索结果, 同搜索按钮.
 */
public class SearchKeywordAdapter extends BaseAdapter implements EBOAdapter {

	/**
	 * An Activity rather than a plain Context, because the click handler calls finish on it.
	 */
	private Activity context;
	private List<SearchKeyword> keywords = new ArrayList<SearchKeyword>();
	private int searchType;

	public SearchKeywordAdapter(Activity context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return keywords.size();
	}

	@Override
	public Object getItem(int position) {
		return (position < 0 || position > getCount() - 1) ? null : keywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(context).inflate(R.layout.hot_key_item, parent, false);
		TextView tv = (TextView) view.findViewById(R.id.tv_hot_key);
		// Final so the listener captures it; a new listener replaces the old one on every bind, so
		// a recycled row always sends its current keyword.
		final String word = keywords.get(position).getWord();
		tv.setText(word);
		tv.setBackgroundResource(Preferences.isNightModel() ? R.drawable.hot_key_bg_night : R.drawable.hot_key_bg);
		tv.setTextColor(context.getResources().getColor(Preferences.isNightModel() ? R.color.night_title : R.color.hot_key_color));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SearchResultActivity.class);
				intent.putExtra(Constants.SEARCH_KEYWORD, word);
				// searchType is read when the click happens, so a refresh between binding and
				// clicking sends the newer type.
				intent.putExtra(Constants.SEARCH_TYPE, searchType);
				context.startActivity(intent);
				context.finish();
			}
		});
		return view;
	}

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

	public void refresh(List<SearchKeyword> list, int searchType) {
		this.searchType = searchType;
		keywords.clear();
		// A null list simply leaves the adapter empty.
		if (list != null)
			keywords.addAll(list);
		notifyDataSetChanged();
	}
}
