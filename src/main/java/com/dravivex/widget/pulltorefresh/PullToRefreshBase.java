/*
 * Wraps a vertical scrolling view and turns a downward drag, started while that view sits at its
 * top, into a refresh request. onInterceptTouchEvent takes over the gesture once it passes the
 * touch slop. onTouchEvent then switches between pull and release around a 60 dp threshold, and
 * lifting in release state enters refreshing and calls the listener. While refreshing, touches are
 * ignored until onRefreshComplete resets the state. Every state change shows or hides the header
 * and updates its LoadingLayout label and progress.
 */
package com.dravivex.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivex.biztechnews.R;

/**
 * 下拉刷新控件：可刷新视图在顶部时下拉超过头部高度并松开，回调 onRefresh，直到 onRefreshComplete。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * RESET hides the header; REFRESHING is the only state that shows progress, and it stops touch
	 * handling.
	 */
	private static final int RESET = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	protected final View mHeader;
	private final LoadingLayout mLoadingLayout;
	private final T mRefreshableView;
	private final int mTouchSlop, mThreshold;
	private OnRefreshListener<T> mListener;
	private int mState = RESET;
	private float mDownY;
	private boolean mDragging;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// This is the pull distance needed to arm a refresh, 60 dp in pixels; at density 2.0 it is
		// 120 px.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, null);
		mLoadingLayout = new LoadingLayout();
		// This runs inside the base constructor, so subclass fields are not yet set. The subclass
		// may use only its arguments and mHeader, which is inflated just above.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The header starts hidden; mLoadingLayout must already exist because setState updates it.
		setState(RESET);
	}

	/** 创建被包裹的视图，并把 mHeader 放到它的顶部。 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新视图是否已滚到顶部。 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public final LoadingLayout getLoadingLayoutProxy() {
		return mLoadingLayout;
	}

	public final void onRefreshComplete() {
		setState(RESET);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, touches pass through to the child.
		if (mState == REFRESHING) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = event.getY();
			mDragging = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !mDragging) {
			// The gesture is taken only for a downward move beyond the slop while the child is at
			// its top. An upward move or a scrolled child leaves it with the child until the next
			// down.
			mDragging = event.getY() - mDownY > mTouchSlop && isReadyForPull();
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mState == REFRESHING) {
			return false;
		}
		// dy is measured from the down point; on ACTION_DOWN it is unused because mDownY is reset
		// first.
		float dy = event.getY() - mDownY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			// Claiming the down event keeps the later moves coming here when no child took them.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				mDragging = dy > mTouchSlop && isReadyForPull();
			}
			if (mDragging) {
				// Past the threshold the label switches to release. With a 120 px threshold, a 130
				// px drag gives RELEASE, and dragging back to 100 px returns to PULL.
				setState(dy > mThreshold ? RELEASE : PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			if (mState == RELEASE) {
				// The state is set before the listener runs, so a listener that calls
				// onRefreshComplete at once ends in RESET.
				setState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else {
				// Lifting short of the threshold, or without a drag, hides the header again.
				setState(RESET);
			}
			return true;
		}
		// Other actions, such as a second pointer, are left unhandled.
		return false;
	}

	private void setState(int state) {
		mState = state;
		mHeader.setVisibility(state == RESET ? View.GONE : View.VISIBLE);
		mLoadingLayout.show(state);
	}

	/** 头部的文字与进度条。 */
	public class LoadingLayout {
		/**
		 * These fields are looked up in mHeader, so a LoadingLayout must be created after the
		 * header is inflated, as the constructor does.
		 */
		private final TextView mText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		private final View mProgress = mHeader.findViewById(R.id.pull_to_refresh_progress);
		private CharSequence mPull = getContext().getString(R.string.pull_to_refresh_pull_label);
		private CharSequence mRelease = getContext().getString(R.string.pull_to_refresh_release_label);
		private CharSequence mRefreshing = getContext().getString(R.string.pull_to_refresh_refreshing_label);
		private int mShown;

		public void setPullLabel(CharSequence label) {
			mPull = label;
			// Each setter repaints the text for the state last shown, so a new label appears at
			// once, even during a refresh.
			show(mShown);
		}

		public void setReleaseLabel(CharSequence label) {
			mRelease = label;
			show(mShown);
		}

		public void setRefreshingLabel(CharSequence label) {
			mRefreshing = label;
			show(mShown);
		}

		void show(int state) {
			mShown = state;
			// RESET and PULL both use the pull label; only REFRESHING shows the progress view.
			mText.setText(state == RELEASE ? mRelease : state == REFRESHING ? mRefreshing : mPull);
			mProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		}
	}
}
