/*
 * Binds a list of Subject entries to rows inflated from subject_item, reusing each row's views
 * through a ViewHolder kept in the row's tag. On every bind the row is restyled for night or day
 * mode from Preferences. Only the first row can show a banner ad, and only while refreshAd has
 * supplied one. Photos come from the app-wide image cache; when a bitmap arrives later,
 * photoCallback calls refresh, so getView runs again and asks the cache again. Callers replace the
 * contents with refresh(List), append with add or delete with remove, and each of these notifies
 * the list.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Ad;
import com.dravivex.biztechnews.entity.Subject;
import com.dravivex.imgcache.ImageCacheCallback;
import com.dravivex.widget.ad.AdUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SubjectAdapter extends BaseAdapter implements EBOAdapter {

	/**
	 * Owned by the adapter, but getSubjects returns this same list, so changes made through it
	 * only show after a refresh call.
	 */
	private List<Subject> subjects;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Reassigned on every getView call, so it holds the holder of whichever row was bound last.
	 */
	ViewHolder holder = null;
	/**
	 * Banner ad for the first row; null means no ad. refreshAd sets it and hideAd clears it.
	 */
	private Ad ad = null;
	class ViewHolder {
		private LinearLayout frame;
		private TextView title;
		private TextView viewCount;
		private TextView uptime;
		private TextView content;
		private ImageView photo;
		private View adView;
	}

	public SubjectAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		subjects = new ArrayList<Subject>(); 
	}

	@Override
	public int getCount() {
		return subjects.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing; with an empty list getCount() -
		// 1 is -1, so every position returns null.
		return (position < 0 || position > getCount() - 1) ? null : subjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing the parent with attachToRoot false lets the row's layout params resolve
			// against the list without adding the row to it.
			convertView = mInflater.inflate(R.layout.subject_item, parent, false);
			holder.frame = (LinearLayout) convertView.findViewById(R.id.subject_frame_layou);
			holder.title = (TextView) convertView.findViewById(R.id.tv_subject_title);
			holder.viewCount = (TextView) convertView.findViewById(R.id.tv_subject_viewsum);
			holder.uptime = (TextView) convertView.findViewById(R.id.tv_subject_uptime);
			holder.content = (TextView) convertView.findViewById(R.id.tv_subject_content);
			holder.photo = (ImageView) convertView.findViewById(R.id.iv_subject_photo);
			holder.adView = convertView.findViewById(R.id.include_adbar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Styling is applied on every bind, not only at inflation, because a recycled row may
		// still carry the other mode's background and text styles.
		if(Preferences.isNightModel()){
			holder.frame.setBackgroundResource(R.drawable.subject_frame_bg_night);
			holder.title.setTextAppearance(mContext, R.style.article_title_night);
			holder.viewCount.setTextAppearance(mContext, R.style.subject_summary_night);
			holder.content.setTextAppearance(mContext, R.style.subject_summary_night);
			holder.uptime.setTextAppearance(mContext, R.style.subject_summary_night);
		}else{
			holder.frame.setBackgroundResource(R.drawable.subject_frame_bg);
			holder.title.setTextAppearance(mContext, R.style.article_title);
			holder.viewCount.setTextAppearance(mContext, R.style.subject_summary);
			holder.content.setTextAppearance(mContext, R.style.subject_summary);
			holder.uptime.setTextAppearance(mContext, R.style.subject_summary);
		}
		
		Subject subject = subjects.get(position);
		// The ad bar is hidden explicitly for every other row, since a recycled first row would
		// otherwise keep showing the ad at a later position.
		if(position == 0 && ad != null){
			AdUtil.showBannerAd(mContext, ad, holder.adView);
		}else{
			holder.adView.setVisibility(View.GONE);
		}
		holder.title.setText(subject.getTitle());
		if(!TextUtils.isEmpty(subject.getImgUrl())){
			// The cache returns whatever bitmap it has now; once the image loads, photoCallback
			// refreshes the list so this line runs again.
			holder.photo.setImageBitmap(WeibaoApplication.mImageCacheManager.get(subject.getImgUrl(), photoCallback));
			holder.photo.setVisibility(View.VISIBLE);
		}else{
			holder.photo.setVisibility(View.GONE);
		}
		
		// A null or empty description hides the content view entirely rather than leaving an empty
		// text line.
		if(!TextUtils.isEmpty(subject.getDescription())){
			holder.content.setText(subject.getDescription());
			holder.content.setVisibility(View.VISIBLE);
		}else{
			holder.content.setVisibility(View.GONE);
		}
		holder.uptime.setText(subject.getLastUpdateTime());
		holder.viewCount.setText(subject.getCountInfo());
		return convertView;
	}
	
/**
 * One callback is shared by every row, so any image that finishes loading rebinds the whole list.
 */
private ImageCacheCallback photoCallback = new ImageCacheCallback() {

		@Override
		public void refresh(String url, Bitmap bitmap) {
			SubjectAdapter.this.refresh();
		}

	};
	
	@Override
	public void refresh() {
		notifyDataSetChanged();
	}
	
	public void refreshAd(Ad ad){
		this.ad = ad;
		notifyDataSetChanged();
	}
	public void hideAd(){
		this.ad = null;
		notifyDataSetChanged();
	}
	/**
	 * Copies the elements into the owned list rather than keeping the caller's list, so later
	 * changes to the argument do not affect the adapter.
	 */
	public void refresh(List<Subject> list) {
		subjects.clear();
		for(Subject subject : list){
			subjects.add(subject);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends after the existing entries in the given order, then notifies through refresh().
	 */
	public void add(List<Subject> list) {
		for(Subject subject : list){
			subjects.add(subject);
		}
		refresh();
	}
	
	/**
	 * ArrayList.remove throws IndexOutOfBoundsException when the position is outside 0 to
	 * getCount() - 1.
	 */
	public void remove(int position){
		subjects.remove(position);
		refresh();
	}
	
	public List<Subject> getSubjects(){
		return subjects;
	}
}
