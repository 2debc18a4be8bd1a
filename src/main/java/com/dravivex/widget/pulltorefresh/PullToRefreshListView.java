/*
 * Supplies a ListView to the pull-to-refresh base and places the shared header as the list's first
 * header row. It treats the list as ready to pull only when its first row is fully at the top, and
 * the setters pass straight to that list.
 */
package com.dravivex.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新的 ListView。刷新头部是 ListView 的第一个 header，所以条目位置从 1 开始。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context);
		FrameLayout frame = new FrameLayout(context);
		frame.addView(mHeader);
		// Wrapping the header in a FrameLayout lets it be hidden while the header row stays in the
		// list; false makes that row not selectable.
		lv.addHeaderView(frame, null, false);
		return lv;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView lv = getRefreshableView();
		// An empty list counts as ready. Otherwise the first visible row must be position 0 and
		// its top must not be above the list's edge, so a partly scrolled first row blocks the
		// pull.
		return lv.getFirstVisiblePosition() == 0 && (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= 0);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}
}
