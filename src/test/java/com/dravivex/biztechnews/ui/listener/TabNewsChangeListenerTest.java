package com.dravivex.biztechnews.ui.listener;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.entity.News;
import com.dravivex.biztechnews.ui.HomeActivity;
import com.dravivex.biztechnews.ui.HomeTestSupport;

import org.junit.Test;

public class TabNewsChangeListenerTest extends HomeTestSupport {

	@Test
	public void aRowOpensNewsActivityWithThatNews() throws Exception {
		HomeActivity home = home();
		click(home, R.id.btn_news);
		run(2000);
		News n = (News) tapRow(list(home), o -> o instanceof News);
		Intent i = next();
		assertEquals(".ui.NewsActivity", started(i));
		assertEquals(n.getId(), ((News) i.getSerializableExtra("news")).getId());
	}

	@Test
	public void aLoadMoreDroppedDuringARefreshLeavesTheRefreshToReplaceTheList() throws Exception {
		HomeActivity home = home();
		click(home, R.id.btn_news);
		run(2000);
		ListView list = list(home);
		int shown = news(list);
		list.setSelection(list.getCount() - 1);
		run(200);
		pulled(home);
		stopped(list);
		run(1500);
		assertEquals(shown, news(list));
	}

	private static int news(ListView l) {
		int n = 0;
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			n += l.getAdapter().getItem(i) instanceof News ? 1 : 0;
		}
		return n;
	}
}
