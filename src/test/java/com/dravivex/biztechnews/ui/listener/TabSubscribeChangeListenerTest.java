package com.dravivex.biztechnews.ui.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ListView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.Author;
import com.dravivex.biztechnews.ui.HomeActivity;
import com.dravivex.biztechnews.ui.HomeTestSupport;

import java.net.URL;

import org.junit.Test;

public class TabSubscribeChangeListenerTest extends HomeTestSupport {

	@Test
	public void withSubscriptionsTheirArticlesShowAndTheHeaderOpensManagement() throws Exception {
		HomeActivity home = home();
		click(home, R.id.btn_subscribe);
		run(2500);
		assertTrue(shown(home, R.id.home_content_article_listview));
		tapRow((ListView) home.findViewById(R.id.home_content_article_listview), o -> o instanceof Article);
		assertEquals(".ui.ArticleActivity", started(next()));
		Button header = (Button) home.findViewById(R.id.header_search_icon_second);
		assertEquals("订阅管理", header.getText().toString());
		header.performClick();
		assertEquals(".ui.MyAuthorActivity", started(next()));
	}

	@Test
	public void withoutSubscriptionsARecommendedAuthorIsSubscribedByItsButton() throws Exception {
		HomeActivity home = home();
		for (int id = 1; id <= 2; id++) {
			new URL(HttpRequestHelper.BASE_URL + "author/" + id + "/unsubscribe?keys=" + Preferences.getKeys()).openStream().close();
		}
		click(home, R.id.btn_subscribe);
		run(2500);
		ListView authors = (ListView) home.findViewById(R.id.home_content_listview);
		assertTrue(shown(home, R.id.home_content_listview));
		Author a = (Author) tapRow(authors, o -> o instanceof Author);
		assertEquals(".ui.AuthorActivity", started(next()));
		int row = authors.getHeaderViewsCount();
		while (!(authors.getAdapter().getItem(row) instanceof Author)) row++;
		authors.getAdapter().getView(row, null, authors).findViewById(R.id.tv_author_add_sub).performClick();
		run(1000);
		assertTrue(((Author) authors.getAdapter().getItem(row)).isSubscribed());
		Button header = (Button) home.findViewById(R.id.header_search_icon_second);
		header.performClick();
		run(2500);
		assertEquals("订阅管理", header.getText().toString());
		assertTrue(shown(home, R.id.home_content_article_listview));
	}
}
