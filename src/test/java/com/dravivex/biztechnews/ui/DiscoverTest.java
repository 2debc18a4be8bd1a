/*
 * Runs the author, topic, special, search, search result and subscription screens against a fresh
 * ApiServer after a login. The tests check the rows listed, the activities and broadcasts that
 * taps cause, and how paging recovers from a failed load. The static helpers wait for adapters to
 * fill, tap rows by building each row view from its adapter, move the list to its loading footer
 * and switch the active network on or off. Paging tests fail one page offline and then load it
 * online before counting rows.
 */
package com.dravivex.biztechnews.ui;

import static com.dravivex.biztechnews.ui.MyCentreTest.waitFor;
import static com.dravivex.biztechnews.ui.ReadingTest.next;
import static com.dravivex.biztechnews.ui.ReadingTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import apiserver.ApiServer;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.Author;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start();
		HttpRequestHelper.BASE_URL = "http://127.0.0.1:" + server.getPort() + "/1.0/";
		HttpRequestHelper.READ_URL = "http://127.0.0.1:" + server.getPort() + "/";
		MyCentreTest.login(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls until the view's adapter exists and holds at least count rows; the returned list may
	 * already hold more.
	 */
	private static AbsListView list(Activity a, int id, int count) throws Exception {
		AbsListView l = a.findViewById(id);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() >= count);
		return l;
	}

	/**
	 * The row view is built by the adapter rather than taken from the layout, and its position
	 * also serves as the item id passed to performItemClick.
	 */
	private static View tap(AbsListView l, int p) {
		View v = l.getAdapter().getView(p, null, l);
		l.performItemClick(v, p, p);
		return v;
	}

	private static <T extends Activity> ActivityController<T> build(Class<T> c, Intent i) {
		// setClass points the intent at c on the application context, so callers can pass intents
		// without a component. setup then brings the activity to the resumed, visible state.
		return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup();
	}

	/** Lays the list out with its last row (the loading footer) in view. */
	private static void atEnd(AbsListView l) {
		// Idling 100 ms of main-looper time lets whatever the list posts after the new selection
		// run before the test goes on.
		l.setSelection(l.getCount() - 1);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	private static void online(boolean on) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
	}

	/** Ends the list, fails a next-page load offline, then ends it again online. */
	private static void failOnePageThenLoadIt(AbsListView l) throws Exception {
		online(false);
		atEnd(l);
		HomeTestSupport.stopped(l);
		// The toast is the sign that the offline load failed. The second end-of-list after going
		// online must then request the same page again.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		online(true);
		atEnd(l);
		HomeTestSupport.stopped(l);
	}

	private static boolean sent(String action) {
		// Searches every broadcast the application has sent so far, so an action sent earlier in
		// the same test still counts.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> action.equals(i.getAction()));
	}

	@Test
	public void authorHeaderArticlesAndSubscribe() throws Exception {
		AuthorActivity a = open(AuthorActivity.class, new Intent("ACTION.BTN.INTENT.AUTHOR").putExtra("autid", 3L));
		waitFor(() -> "王芳".contentEquals(((TextView) a.findViewById(R.id.header_title)).getText()));
		AbsListView l = list(a, R.id.home_content_listview, 5);
		tap(l, 0);
		// Tapping row 0 must start no activity, while row 2 opens article 103. Subscribing then
		// changes the header button to the cancel text, surrounding spaces included.
		assertNull(shadowOf(a).getNextStartedActivity());
		tap(l, 2);
		assertEquals(103L, next(a, ArticleActivity.class).getLongExtra("artid", 0));
		a.findViewById(R.id.header_btn_second).performClick();
		waitFor(() -> sent("ACTION.BTN.MY.FOCUS"));
		assertEquals(" 取消订阅 ", ((Button) a.findViewById(R.id.header_btn_second)).getText().toString());
	}

	@Test
	public void authorFooterTapOpensNothingAndAFailedPageIsAskedAgain() throws Exception {
		// Moving every seeded article to author 3 gives this author enough articles for a second
		// page; server.seed is changed before the activity asks for them.
		JSONArray arts = server.seed.getJSONArray("articles");
		for (int i = 0; i < arts.length(); i++) {
			arts.getJSONObject(i).put("author_id", 3);
		}
		AuthorActivity a = open(AuthorActivity.class, new Intent("ACTION.BTN.INTENT.AUTHOR").putExtra("autid", 3L));
		AbsListView l = list(a, R.id.home_content_listview, 8);
		// The last row is the loading footer, and tapping it must start nothing.
		tap(l, l.getCount() - 1);
		assertNull(shadowOf(a).getNextStartedActivity());
		failOnePageThenLoadIt(l);
		// The retried page is expected to be appended once after the first rows, giving 13 rows in
		// all with article 106 at index 7.
		waitFor(() -> l.getCount() == 13);
		assertEquals(106L, ((Article) l.getAdapter().getItem(7)).getArticleId());
	}

	@Test
	public void topicInfoArticlesAndFollow() throws Exception {
		TopicActivity t = open(TopicActivity.class, new Intent().putExtra("topic_id", 3));
		TextView title = t.findViewById(R.id.tv_topic_title);
		waitFor(() -> "电子商务".contentEquals(title.getText()));
		AbsListView l = list(t, R.id.lv_topic, 3);
		waitFor(() -> l.getAdapter().getView(1, null, l).findViewById(R.id.include_adbar).getVisibility() == View.VISIBLE);
		tap(l, 1);
		assertEquals(103L, next(t, ArticleActivity.class).getLongExtra("artid", 0));
		Button add = t.findViewById(R.id.btn_add);
		online(false);
		// Following while offline must fail quietly: the button comes back enabled with its old
		// text. Only the online click shows the success toast and the followed text.
		add.performClick();
		waitFor(add::isEnabled);
		assertEquals("关注", add.getText().toString());
		online(true);
		add.performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已关注", add.getText().toString());
	}

	@Test
	public void specialListsGroupArticlesAndStopsItsCarouselWhenClosed() throws Exception {
		ActivityController<SpecialActivity> c = build(SpecialActivity.class, new Intent().putExtra("artid", 103L));
		SpecialActivity s = c.get();
		AbsListView l = list(s, R.id.home_content_listview, 4);
		tap(l, 0);
		tap(l, 1);
		assertEquals(104L, next(s, ArticleActivity.class).getLongExtra("artid", 0));
		// The carousel shows up as a queued what-0 message on the activity's handler; destroying
		// the activity must leave none queued.
		waitFor(() -> s.handler.hasMessages(0));
		c.destroy();
		assertFalse(s.handler.hasMessages(0));
	}

	@Test
	public void searchRefusesEmptyAndOpensResultsForTypedOrHotWord() throws Exception {
		SearchActivity s = open(SearchActivity.class, new Intent());
		s.findViewById(R.id.header_btn_second).performClick();
		// An empty keyword gets a toast and opens nothing. A hot word opens results with that
		// word, and the author tab with a typed word sends search type 101.
		assertEquals("关键词为空", ShadowToast.getTextOfLatestToast());
		AbsListView hot = list(s, R.id.gv_hot_keys, 3);
		hot.getAdapter().getView(0, null, hot).findViewById(R.id.tv_hot_key).performClick();
		assertEquals("电商", next(s, SearchResultActivity.class).getStringExtra("search_keyword"));
		s.findViewById(R.id.rb_author).performClick();
		((EditText) s.findViewById(R.id.et_search_key)).setText("张晓");
		s.findViewById(R.id.header_btn_second).performClick();
		assertEquals(101, next(s, SearchResultActivity.class).getIntExtra("search_type", 0));
	}

	@Test
	public void searchTabChosenDuringTheFirstFetchShowsItsOwnWords() throws Exception {
		SearchActivity s = open(SearchActivity.class, new Intent());
		// The author tab is chosen before the first hot-word fetch finishes. The grid must still
		// end up with the author tab's two words, not the first tab's three or more.
		s.findViewById(R.id.rb_author).performClick();
		AbsListView hot = s.findViewById(R.id.gv_hot_keys);
		waitFor(() -> hot.getCount() == 2);
		hot.getAdapter().getView(0, null, hot).findViewById(R.id.tv_hot_key).performClick();
		assertEquals("张晓", next(s, SearchResultActivity.class).getStringExtra("search_keyword"));
	}

	@Test
	public void searchResultsAskAFailedPageAgainAndANewSearchStartsOver() throws Exception {
		SearchResultActivity r = open(SearchResultActivity.class,
				new Intent().putExtra("search_type", 100).putExtra("search_keyword", "。"));
		AbsListView l = list(r, R.id.lv_search_result, 6);
		failOnePageThenLoadIt(l);
		waitFor(() -> l.getCount() == 11);
		assertEquals(106L, ((Article) l.getAdapter().getItem(5)).getArticleId());
		// Reaching the end again starts a page load while the new keyword is submitted. The new
		// search shows its dialog, and once loading stops the list is back to the six rows of a
		// first page, with no old page appended.
		atEnd(l);
		((EditText) r.findViewById(R.id.et_search_key)).setText("商");
		r.findViewById(R.id.header_btn_second).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		HomeTestSupport.stopped(l);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(6, l.getCount());
	}

	@Test
	public void searchResultsOpenRowsAndFollowTheTopic() throws Exception {
		SearchResultActivity r = open(SearchResultActivity.class,
				new Intent().putExtra("search_type", 100).putExtra("search_keyword", "云计算"));
		AbsListView l = list(r, R.id.lv_search_result, 1);
		assertTrue(((TextView) r.findViewById(R.id.tv_search_result_count)).getText().toString().endsWith("条搜索结果"));
		tap(l, 0);
		next(r, ArticleActivity.class);
		SearchResultActivity t = open(SearchResultActivity.class,
				new Intent().putExtra("search_type", 100).putExtra("search_keyword", "电子商务"));
		// For a topic keyword the follow button appears; clicking it is expected to replace it
		// with the already-followed marker.
		waitFor(() -> t.findViewById(R.id.btn_attent_subscribe).getVisibility() == View.VISIBLE);
		t.findViewById(R.id.btn_attent_subscribe).performClick();
		waitFor(() -> t.findViewById(R.id.tv_has_attented_subscrited).getVisibility() == View.VISIBLE);
		SearchResultActivity au = open(SearchResultActivity.class,
				new Intent().putExtra("search_type", 101).putExtra("search_keyword", "王芳"));
		AbsListView al = list(au, R.id.lv_search_result, 1);
		// Subscribing from an author row sends the subscribe broadcast, and tapping the row itself
		// opens the author.
		al.getAdapter().getView(0, null, al).findViewById(R.id.tv_author_add_sub).performClick();
		waitFor(() -> sent("ACTION.BTN.SUBSCRIBE"));
		tap(al, 0);
		next(au, AuthorActivity.class);
	}

	@Test
	public void myAuthorsCancelAndKeepTheirHintAndSubAuthorSubscribesOneAtATime() throws Exception {
		ActivityController<MyAuthorActivity> c = build(MyAuthorActivity.class, new Intent());
		MyAuthorActivity m = c.get();
		AbsListView l = list(m, R.id.home_content_listview, 2);
		l.getAdapter().getView(0, null, l).findViewById(R.id.tv_author_add_sub).performClick();
		// Cancelling removes the row at once, so the second click acts on what was row 1. After a
		// full stop and restart, the empty-list image is shown.
		assertEquals(1, l.getAdapter().getCount());
		l.getAdapter().getView(0, null, l).findViewById(R.id.tv_author_add_sub).performClick();
		c.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, m.findViewById(R.id.iv_no_author).getVisibility());
		waitFor(() -> sent("ACTION.BTN.MY.FOCUS"));
		SubAuthorActivity s = open(SubAuthorActivity.class, new Intent());
		AbsListView sl = list(s, R.id.home_content_listview, 4);
		// Two subscribe taps in a row: only the first is expected to take effect, and the activity
		// sets result code 302.
		sl.getAdapter().getView(1, null, sl).findViewById(R.id.tv_author_add_sub).performClick();
		sl.getAdapter().getView(2, null, sl).findViewById(R.id.tv_author_add_sub).performClick();
		waitFor(() -> shadowOf(s).getResultCode() == 302);
		assertTrue(((Author) sl.getAdapter().getItem(1)).isSubscribed());
		assertFalse(((Author) sl.getAdapter().getItem(2)).isSubscribed());
		tap(sl, 0);
		next(s, AuthorActivity.class);
	}

	@Test
	public void myInterestUnfollowsAndSubInterestFollows() throws Exception {
		MyInterestActivity m = open(MyInterestActivity.class, new Intent());
		AbsListView g = list(m, R.id.gv_topic_list, 2);
		assertEquals(View.GONE, tap(g, 0).getVisibility());
		// The real-time sleep gives the unfollow request time to reach the server before a new
		// activity reads the list, which should then hold one topic.
		Thread.sleep(500);
		assertEquals(1, list(open(MyInterestActivity.class, new Intent()), R.id.gv_topic_list, 1).getCount());
		SubInterestActivity s = open(SubInterestActivity.class, new Intent());
		AbsListView sg = list(s, R.id.gv_topic_list, 4);
		tap(sg, 3);
		// Following a topic sets result code 402 at once, and the header button sends the interest
		// broadcast.
		assertEquals(402, shadowOf(s).getResultCode());
		s.findViewById(R.id.header_btn_second).performClick();
		assertTrue(sent("ACTION.BTN.INTEREST"));
	}

	@Test
	public void subscribeManagerTogglesAndFollowDialogFollows() throws Exception {
		SubscibeAcitivty s = open(SubscibeAcitivty.class, new Intent());
		AbsListView topics = list(s, R.id.gv_topic_list, 2);
		AbsListView authors = list(s, R.id.gv_author_list, 2);
		// Tapping a topic or an author hides its cell. The header button then finishes the manager
		// and sends the focus broadcast, and the follow dialog finishes after its follow button is
		// clicked.
		assertEquals(View.GONE, tap(topics, 0).getVisibility());
		assertEquals(View.GONE, tap(authors, 0).getVisibility());
		s.findViewById(R.id.btn_sub_author).performClick();
		next(s, SubAuthorActivity.class);
		s.findViewById(R.id.header_btn_second).performClick();
		assertTrue(s.isFinishing() && sent("ACTION.BTN.MY.FOCUS"));
		FollowDialogActivity f = open(FollowDialogActivity.class, new Intent().putExtra("follow", 2));
		f.findViewById(R.id.btn_follow).performClick();
		assertTrue(f.isFinishing());
	}
}
