/*
 * Listens to a list's scroll state. When scrolling stops with the last adapter item visible and
 * the application's auto-load setting is on, it clicks the last on-screen row to start loading
 * more. Flings, touch scrolls and per-frame onScroll calls do nothing.
 */
package com.dravivex.biztechnews.ui.listener;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.dravivex.biztechnews.WeibaoApplication;

public class AutoLoadMoreLinstener implements OnScrollListener {

	private static final String TAG = "AutoLoadMoreListener";

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			Context context = view.getContext();
			WeibaoApplication weibao = (WeibaoApplication) context
					.getApplicationContext();
			// reached the last item: click the trailing "load more" view
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& weibao.isAutoLoadMore()) {
				// With the final item visible, the last child view is that item's row, so its own
				// click handler runs.
				view.getChildAt(view.getChildCount() - 1).performClick();
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;

		}
	}

}
