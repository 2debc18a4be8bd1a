package com.dravivex.biztechnews.ui.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.db.Biztech;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.Subject;
import com.dravivex.biztechnews.ui.HomeActivity;
import com.dravivex.biztechnews.ui.HomeTestSupport;

import org.junit.Test;

public class TabPopularChangeListenerTest extends HomeTestSupport {

	@Test
	public void rowsMarkTheirArticleReadAndOpenItsScreen() throws Exception {
		HomeActivity home = home();
		Article a = (Article) tapRow(list(home), o -> o instanceof Article && ((Article) o).getType() != 4);
		Intent i = next();
		assertEquals(".ui.ArticleActivity", started(i));
		assertEquals(a.getArticleId(), i.getLongExtra("artid", 0));
		Cursor c = app.getContentResolver().query(Biztech.Markread.CONTENT_ID_URI, null, "_id = " + a.getArticleId(), null, null);
		assertEquals(1, c.getCount());
		Article special = (Article) tapRow(list(home), o -> o instanceof Article && ((Article) o).getType() == 4);
		Intent s = next();
		assertEquals(".ui.SpecialActivity", started(s));
		TextView title = launch(s).findViewById(R.id.header_title);
		assertEquals(special.getTitle(), title.getText().toString());
		click(home, R.id.header_btn_search);
		assertEquals(".ui.SearchActivity", started(next()));
	}

	@Test
	public void segmentButtonsShowTheSubjectAndVideoLists() throws Exception {
		HomeActivity home = home();
		click(home, R.id.header_btn_two);
		run(1500);
		tapRow(list(home), o -> o instanceof Subject);
		assertEquals(".ui.SpecialActivity", started(next()));
		click(home, R.id.header_btn_three);
		run(1500);
		tapRow(list(home), o -> o instanceof Article && ((Article) o).getType() != 4);
		assertEquals(".ui.ArticleActivity", started(next()));
	}

	@Test
	public void theVideoTabOpenedWhileArticlesLoadGetsItsOwnList() throws Exception {
		HomeActivity home = home();
		ListView list = list(home);
		list.setSelection(list.getCount() - 1);
		run(200);
		stopped(list);
		click(home, R.id.header_btn_three);
		run(3000);
		assertTrue(articles(list(home)) > 0);
	}

	@Test
	public void tappingTheLoadingFooterOpensNothing() throws Exception {
		HomeActivity home = home();
		click(home, R.id.header_btn_two);
		ListView list = list(home);
		list.performItemClick(null, list.getCount() - 1, 0);
		assertNull(next());
	}

	@Test
	public void loadMoreAtTheEndAppendsAndPullToRefreshStartsOver() throws Exception {
		HomeActivity home = home();
		ListView list = list(home);
		assertEquals(5, articles(list));
		list.setSelection(list.getCount() - 1);
		run(200);
		stopped(list);
		run(1500);
		assertTrue(articles(list) > 5);
		list.setSelection(0);
		run(200);
		// Out of touch mode the selection skips the ad header: scroll it into view too.
		list.scrollListBy(-list.getHeight());
		run(200);
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
			home.findViewById(R.id.home_content_listview).dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
		run(1500);
		assertEquals(5, articles(list));
	}
}
