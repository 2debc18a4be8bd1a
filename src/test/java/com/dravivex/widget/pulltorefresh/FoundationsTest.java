package com.dravivex.widget.pulltorefresh;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivex.biztechnews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FoundationsTest {

	private int refreshes;

	private void drag(View v, float... ys) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 0, 0));
		for (float y : ys) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
	}

	@Test
	public void pullPastHeaderRefreshesUntilComplete() {
		View screen = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.home_content_news, null);
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.home_content_listview);
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshes++;
			}
		});
		TextView label = (TextView) ptr.getRefreshableView().findViewById(R.id.pull_to_refresh_text);

		drag(ptr, 30, 40, 50);
		assertEquals(0, refreshes);
		drag(ptr, 30, 150, 300);
		assertEquals(1, refreshes);
		assertEquals("正在刷新…", label.getText().toString());
		drag(ptr, 30, 150, 300);
		assertEquals(1, refreshes);

		ptr.onRefreshComplete();
		assertEquals(View.GONE, ptr.mHeader.getVisibility());
		drag(ptr, 30, 150, 300);
		assertEquals(2, refreshes);
	}
}
