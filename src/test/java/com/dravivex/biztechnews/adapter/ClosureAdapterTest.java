/*
 * Tests ArticleAdapter and AuthorAdapter by building rows with getView under a detached
 * FrameLayout parent and checking child visibility, text color and tags. The article tests check
 * that the ad bar appears only on the first row until it is hidden, and that rows whose id has a
 * read mark get a grey title. The author test checks the subscription tip on row zero, the tag on
 * the subscribe control, and removal.
 */
package com.dravivex.biztechnews.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.db.Biztech;
import com.dravivex.biztechnews.entity.Ad;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.Author;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ClosureAdapterTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final FrameLayout parent = new FrameLayout(ctx);

	private static Article article(long id) throws Exception {
		// Entities are built from the smallest JSON their constructors accept: an id plus a title
		// or a display name.
		return new Article(new JSONObject().put("id", id).put("title", "t" + id));
	}

	private static Author author(int id) throws Exception {
		return new Author(new JSONObject().put("id", id).put("display_name", "a" + id));
	}

	private int visibility(ArticleAdapter a, int position, int id) {
		// Passing no convertView forces a newly inflated row on every call, so no state from an
		// earlier row can carry over.
		return a.getView(position, null, parent).findViewById(id).getVisibility();
	}

	@Test
	public void adShowsOnlyOnRowZeroUntilHidden() throws Exception {
		ArticleAdapter a = new ArticleAdapter(ctx);
		a.refresh(Arrays.asList(article(1), article(2)));
		// Only an image URL is set, and the bar is expected to show whether or not the image ever
		// loads.
		a.refreshAd(new Ad(new JSONObject().put("img", "http://127.0.0.1:9/ad.png")));
		assertEquals(View.VISIBLE, visibility(a, 0, R.id.include_adbar));
		assertEquals(View.GONE, visibility(a, 1, R.id.include_adbar));
		// After hideAd, even row zero must drop the bar.
		a.hideAd();
		assertEquals(View.GONE, visibility(a, 0, R.id.include_adbar));
	}

	@Test
	public void readArticleRowTakesTheReadStyle() throws Exception {
		ContentValues values = new ContentValues();
		values.put("_id", "7");
		values.put("isread", 1);
		// The read mark for id 7 is written before the adapter is built, so the rows can see it
		// when they are made.
		ctx.getContentResolver().insert(Biztech.Markread.CONTENT_URI, values);
		ArticleAdapter a = new ArticleAdapter(ctx);
		a.refresh(Arrays.asList(article(7), article(8)));
		TextView read = (TextView) a.getView(0, null, parent).findViewById(R.id.tv_article_title);
		TextView unread = (TextView) a.getView(1, null, parent).findViewById(R.id.tv_article_title);
		// Read rows use the opaque grey 0xff999999; the unread row only has to differ from it.
		assertEquals(0xff999999, read.getCurrentTextColor());
		assertNotEquals(read.getCurrentTextColor(), unread.getCurrentTextColor());
	}

	@Test
	public void authorTipOnRowZeroAndRemoveAuthor() throws Exception {
		AuthorAdapter a = new AuthorAdapter(ctx);
		Author first = author(1), second = author(2);
		a.refresh(Arrays.asList(first, second));
		// With the tip turned on it must appear only on the first row.
		a.showTip(true);
		View row0 = a.getView(0, null, parent);
		assertEquals(View.VISIBLE, row0.findViewById(R.id.sub_tip).getVisibility());
		// The subscribe control carries its Author as its tag, the same instance that was passed
		// in.
		assertSame(first, row0.findViewById(R.id.tv_author_add_sub).getTag());
		assertEquals(View.GONE, a.getView(1, null, parent).findViewById(R.id.sub_tip).getVisibility());
		// Removal takes the Author object, and the list closes the gap, so the second author
		// becomes item 0.
		a.removeAuthor(first);
		assertEquals(1, a.getCount());
		assertSame(second, a.getItem(0));
	}
}
