package com.dravivex.biztechnews.ui.listener;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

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
}
