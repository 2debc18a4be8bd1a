/*
 * Shows topics as CheckedTextView chips, checked when the topic is followed. Each chip's
 * background depends on night mode, on whether the topic is followed and on the adapter type. A
 * followed topic gets the delete background under TYPE_SUB_MANAGER, the default, and the selected
 * background under any other type. refresh(List) adopts the caller's list itself, so later add
 * calls append to that same list.
 */
package com.dravivex.biztechnews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Topic;
import com.dravivex.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends BaseAdapter implements EBOAdapter {

	private List<Topic> topics;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Any value other than TYPE_SUB_MANAGER gives followed topics the selected look.
	 */
	private int type = TYPE_SUB_MANAGER;
	public static final int TYPE_SUB_MANAGER = 0;
	public static final int TYPE_SUB_INTEREST = 1;

	public TopicAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		topics = new ArrayList<Topic>();
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions, and every position when the list is empty, return null.
		return (position < 0 || position > getCount() - 1) ? null : topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView view;
		if (convertView == null) {
			view = (CheckedTextView) mInflater.inflate(R.layout.keyword_item, parent, false);
			// New rows fill the width and get a height of Utility.dip2px(mContext, 40.0F) pixels.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					Utility.dip2px(mContext, 40.0F));
			view.setLayoutParams(params);
		} else {
			// A recycled view is always the CheckedTextView root of keyword_item, which is what
			// makes this cast hold.
			view = (CheckedTextView) convertView;
		}
		Topic topic = topics.get(position);
		view.setText(topic.getWord());
		if(Preferences.isNightModel()){
			view.setTextColor(mContext.getResources().getColor(R.color.night_title));
			if(topic.isFollowed()){
				if(getType() == TYPE_SUB_MANAGER){
					view.setBackgroundResource(R.drawable.ic_buzzword_del_night);
				}else{
					view.setBackgroundResource(R.drawable.ic_buzzword_selected_night);
				}
			}else{
				view.setBackgroundResource(R.drawable.ic_buzzword_normal_night);
			}
		}else{
			view.setTextColor(mContext.getResources().getColor(R.color.black));
			if(topic.isFollowed()){
				if(getType() == TYPE_SUB_MANAGER){
					view.setBackgroundResource(R.drawable.ic_buzzword_del);
				}else{
					view.setBackgroundResource(R.drawable.ic_buzzword_selected);
				}
			}else{
				view.setBackgroundResource(R.drawable.ic_buzzword_normal);
			}
		}
		// The checked state mirrors the followed flag and is set on every bind, whichever
		// background was chosen.
		view.setChecked(topic.isFollowed());
		return view;
	}

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

	public void refresh(List<Topic> list) {
		// Keeps the caller's list rather than copying it, so the adapter and the caller share one
		// list from here on.
		topics = list;
		notifyDataSetChanged();
	}

	public void add(List<Topic> list) {
		// Appends to whichever list is current, which after refresh(List) is the caller's list.
		topics.addAll(list);
		refresh();
	}

	public int getType() {
		return type;
	}

	/**
	 * Changing the type does not notify the list; call refresh() so the rows are redrawn with the
	 * new backgrounds.
	 */
	public void setType(int type) {
		this.type = type;
	}
}
