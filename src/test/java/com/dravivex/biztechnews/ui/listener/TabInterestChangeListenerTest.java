/*
 * Tests the interest tab on the home screen with HomeTestSupport helpers. Until the
 * FirstIntoInterest flag is cleared the guide shows, whose buttons open the keyword and sign-in
 * screens. With it cleared, articles load and the first article opened shows a one-time tip
 * dialog. A refresh pulled while a next page is loading must not drop that page.
 */
package com.dravivex.biztechnews.ui.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.ui.HomeActivity;
import com.dravivex.biztechnews.ui.HomeTestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TabInterestChangeListenerTest extends HomeTestSupport {

	@Test
	public void theGuideShowsWhileNothingIsBound() throws Exception {
		HomeActivity home = home();
		click(home, R.id.btn_interest);
		click(home, R.id.btn_add_keyword);
		assertEquals(".ui.SubInterestActivity", started(next()));
		click(home, R.id.btn_bind_sina_weibo);
		assertEquals(".ui.NewAccountActivity", started(next()));
	}

	@Test
	public void pastTheGuideTheInterestArticlesShowWithTheirOneTimeTip() throws Exception {
		HomeActivity home = home();
		// Clearing this flag skips the guide, so the article list loads.
		WeibaoApplication.mDefaultPref.edit().putBoolean("FirstIntoInterest", false).commit();
		click(home, R.id.btn_interest);
		run(2000);
		assertTrue(tapRow(list(home), o -> o instanceof Article) != null);
		assertEquals(".ui.ArticleActivity", started(next()));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		click(home, R.id.btn_add);
		assertEquals(".ui.MyInterestActivity", started(next()));
	}

	@Test
	public void aRefreshDroppedDuringALoadMoreLeavesTheNextPageAppended() throws Exception {
		HomeActivity home = home();
		WeibaoApplication.mDefaultPref.edit().putBoolean("FirstIntoInterest", false).commit();
		click(home, R.id.btn_interest);
		run(2000);
		ListView list = list(home);
		// The first page holds 5 articles; scrolling to the last row starts a load of the next
		// page.
		assertEquals(5, articles(list));
		list.setSelection(list.getCount() - 1);
		run(200);
		stopped(list);
		pulled(home);
		run(1500);
		// The pull made during the load must leave the next page appended, giving 6 articles.
		assertEquals(6, articles(list));
	}
}
