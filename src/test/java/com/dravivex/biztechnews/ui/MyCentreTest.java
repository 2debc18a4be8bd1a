/*
 * Exercises the account and personal-centre screens (collections, account binding, dynamics,
 * messages, feedback and sharing) against an in-process ApiServer, with each test starting logged
 * in through a real LoginTask. Activities are built directly with Robolectric. waitFor handles
 * background work by advancing the main looper and sleeping in turns until a condition holds.
 * Results are checked both in the lists, via count, and by asking HttpRequestHelper what the
 * server now returns. pull, row and top drive list views through touch and layout so the screens'
 * own listeners fire.
 */
package com.dravivex.biztechnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import apiserver.ApiServer;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.MyMessage;
import com.dravivex.biztechnews.entity.News;
import com.dravivex.biztechnews.entity.Share;
import com.dravivex.widget.pulltorefresh.PullToRefreshBase;
import com.dravivex.widget.pulltorefresh.PullToRefreshListView;

import cn.sharesdk.framework.ShareSDK;
import com.dravivex.biztechnews.task.LoginTask;
import com.dravivex.task.TaskParams;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyCentreTest {

	private ApiServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start();
		// The URLs are static, and some tests point BASE_URL at port 1 to make requests fail.
		// Resetting them here keeps that from reaching the next test.
		HttpRequestHelper.BASE_URL = "http://127.0.0.1:" + server.getPort() + "/1.0/";
		HttpRequestHelper.READ_URL = "http://127.0.0.1:" + server.getPort() + "/";
		app = RuntimeEnvironment.getApplication();
		// Every test starts logged in with the default login type.
		login(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static void login(int type) throws Exception {
		TaskParams p = new TaskParams();
		// Type 0 leaves the parameter out altogether rather than sending 0.
		if (type != 0) {
			p.put("type", type);
		}
		LoginTask t = new LoginTask(RuntimeEnvironment.getApplication());
		t.execute(p);
		// Blocks until the task's result is ready, then drains the main looper so anything the
		// task posted there has run before the test goes on.
		t.get();
		ShadowLooper.idleMainLooper();
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// At most 400 rounds of 10 ms looper time and 15 ms real sleep, about 6 s of wall time,
		// before failing with a timeout. The condition is checked right after each idle, so it can
		// pass on the first round.
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			if (done.call()) {
				return;
			}
			Thread.sleep(15);
		}
		fail("timed out");
	}

	private Intent nextStarted() {
		// Consumes the next started-activity intent, or returns null if none is queued.
		return shadowOf(app).getNextStartedActivity();
	}

	private static void clickOk() {
		// Confirms the most recently shown dialog through its btn_ok button.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void collectionListsOpenAndDeleteKeepingTheRowClickInStep() throws Exception {
		// Two news entries are added on the server before the screen loads; the test then expects
		// one article row and three news rows.
		HttpRequestHelper.getInstance(app).addCollection("302", "news");
		HttpRequestHelper.getInstance(app).addCollection("303", "news");
		CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		final ListView articles = (ListView) a.findViewById(R.id.lv_article);
		final ListView news = (ListView) a.findViewById(R.id.lv_news);
		// count excludes headers and footers, so these are data rows only.
		waitFor(() -> count(articles.getAdapter()) == 1 && count(news.getAdapter()) == 3);
		articles.performItemClick(null, 0, 0);
		Intent open = nextStarted();
		assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(101L, open.getLongExtra("artid", 0));

		// Switching tabs shows the news list. The item at position 1 is remembered before row 0 is
		// deleted, because afterwards it should sit at position 0. Clicking there must then open
		// it, showing the click handler reads the updated data.
		a.findViewById(R.id.rb_weibao).performClick();
		assertEquals(View.VISIBLE, news.getVisibility());
		News second = (News) news.getAdapter().getItem(1);
		news.getOnItemLongClickListener().onItemLongClick(news, null, 0, 0);
		clickOk();
		waitFor(() -> count(news.getAdapter()) == 2);
		// Waiting on the server as well ensures the delete request completed, not only the local
		// removal.
		waitFor(() -> HttpRequestHelper.getInstance(app).getCollectionNewsList("1", "0", "")
				.getData().getJSONArray("list").length() == 2);
		news.performItemClick(null, 0, 0);
		News opened = (News) nextStarted().getSerializableExtra("news");
		assertEquals(second.getId(), opened.getId());
	}

	private static void pull(PullToRefreshBase<?> v) {
		// A downward drag of 1000 px fed straight to the view's onTouchEvent, with every event
		// stamped at time 0.
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1000, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1000, 0));
	}

	private static View row(ListView list, int pos) {
		// Lays the list out in a 480 x 4000 area, then asks the adapter for a fresh row view. The
		// header count is added because the wrapped adapter's positions include headers, so
		// row(list, 0) is the first data row.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return list.getAdapter().getView(pos + list.getHeaderViewsCount(), null, list);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void newAccountBindsSinaLogsInThenUnbinds() throws Exception {
		NewAccountActivity a = Robolectric.buildActivity(NewAccountActivity.class).setup().get();
		a.findViewById(R.id.btn_login_sina).performClick();
		// The login-success toast is awaited because binding completes in the background.
		waitFor(() -> "登录成功！".equals(toast()));
		assertEquals(1, Preferences.getAccountType());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_logout).getVisibility());
		assertEquals("user-SinaWeibo", ((TextView) a.findViewById(R.id.tv_username)).getText().toString());
		a.findViewById(R.id.btn_logout).performClick();
		// Logout is expected to clear both the SNS type and the account type; both are polled.
		waitFor(() -> Preferences.getSnsType() == null && Preferences.getAccountType() == 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_login_tip).getVisibility());
		a.findViewById(R.id.btn_login_qq).performClick();
		// Only checks that the QQ click leaves a token in the QZone platform's store.
		assertNotNull(ShareSDK.getPlatform(a, "QZone").getDb().getToken());
	}

	@Test
	public void oldAccountScreenBindsTencentAndUnbinds() throws Exception {
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		TextView bind = (TextView) a.findViewById(R.id.btn_bind_qq);
		// The same button toggles: after binding, its text becomes the unbind label, and a second
		// click unbinds.
		bind.performClick();
		waitFor(() -> "登录成功！".equals(toast()));
		assertEquals(2, Preferences.getAccountType());
		assertEquals(a.getString(R.string.unbind), bind.getText().toString());
		bind.performClick();
		// The account type is saved on the task's background thread before onPostExecute
		// updates the button, so wait for the button and then check the account type.
		waitFor(() -> a.getString(R.string.bind).equals(bind.getText().toString()));
		assertEquals(0, Preferences.getAccountType());
		assertEquals(a.getString(R.string.bind), bind.getText().toString());
	}

	@Test
	public void myDynamicLoadsRefreshesAndDeletes() throws Exception {
		MyDynamicActivity a = Robolectric.buildActivity(MyDynamicActivity.class).setup().get();
		PullToRefreshListView plv = (PullToRefreshListView) a.findViewById(R.id.listview);
		final ListView list = plv.getRefreshableView();
		waitFor(() -> count(list.getAdapter()) == 1);
		final Object loaded = list.getItemAtPosition(list.getHeaderViewsCount());
		pull(plv);
		// The count is 1 before and after the refresh, so wait for the reloaded row: a delete
		// clicked while the refresh is still in flight would race it.
		waitFor(() -> count(list.getAdapter()) == 1 && list.getItemAtPosition(list.getHeaderViewsCount()) != loaded);
		// The delete goes through the action button the adapter bound on the first data row, and
		// is checked again on the server afterwards.
		row(list, 0).findViewById(R.id.btn_dynamic_action).performClick();
		waitFor(() -> count(list.getAdapter()) == 0);
		assertEquals(0, HttpRequestHelper.getInstance(app).getMyDynamicList("1", "0", "").getData().getJSONArray("list").length());
	}

	@Test
	public void messageTimelineReplyPostsThroughReplyActivity() throws Exception {
		MyNewMessageActivity a = Robolectric.buildActivity(MyNewMessageActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
		waitFor(() -> count(list.getAdapter()) == 1);
		// On this screen the row's action button is expected to start ReplyActivity.
		row(list, 0).findViewById(R.id.btn_dynamic_action).performClick();
		Intent reply = nextStarted();
		assertEquals(ReplyActivity.class.getName(), reply.getComponent().getClassName());
		// ReplyActivity is built from the very intent the row started, so it receives the row's
		// extras.
		ReplyActivity r = Robolectric.buildActivity(ReplyActivity.class, reply).setup().get();
		((EditText) r.findViewById(R.id.et_comment)).setText("同意");
		// header_btn_second sends the reply. Finishing and the reply toast are awaited, and the
		// text is then expected in the dynamics the server returns.
		r.findViewById(R.id.header_btn_second).performClick();
		waitFor(() -> r.isFinishing());
		assertEquals("回复成功", toast());
		assertTrue(HttpRequestHelper.getInstance(app).getMyDynamicList("1", "0", "").getData().toString().contains("同意"));
	}

	@Test
	public void myMessageTabsShowCommentsAndRepliesAndDeleteOne() throws Exception {
		MyMessageActivity a = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		final ListView comments = ((PullToRefreshListView) a.findViewById(R.id.lv_comment)).getRefreshableView();
		final ListView replies = ((PullToRefreshListView) a.findViewById(R.id.lv_reply)).getRefreshableView();
		waitFor(() -> count(comments.getAdapter()) == 1);
		// Each radio button shows its own list; the reply list is expected to fill after its tab
		// is chosen.
		a.findViewById(R.id.rb_reply).performClick();
		waitFor(() -> count(replies.getAdapter()) == 1);
		a.findViewById(R.id.rb_comment).performClick();
		// Deleting through the row's iv_del_msg button is expected to empty the comment list.
		row(comments, 0).findViewById(R.id.iv_del_msg).performClick();
		waitFor(() -> count(comments.getAdapter()) == 0);
	}

	@Test
	public void systemMessagesRefuseEmptyAndSend() throws Exception {
		SystemMessageActivity a = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
		waitFor(() -> count(list.getAdapter()) == 1);
		a.findViewById(R.id.btn_send).performClick();
		// The empty-content toast is checked without waiting, so the refusal must happen within
		// the click itself.
		assertEquals("请输入内容！", toast());
		((EditText) a.findViewById(R.id.et_comment)).setText("你好");
		a.findViewById(R.id.btn_send).performClick();
		// A successful send adds one row and clears the input.
		waitFor(() -> count(list.getAdapter()) == 2);
		assertEquals("", ((EditText) a.findViewById(R.id.et_comment)).getText().toString());
	}

	@Test
	public void feedbackRefusesEmptyOverLimitAndBadContactThenSends() throws Exception {
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText text = (EditText) a.findViewById(R.id.feed_back_et);
		EditText contact = (EditText) a.findViewById(R.id.feed_back_email_et);
		View send = a.findViewById(R.id.header_btn_second);
		send.performClick();
		assertEquals(a.getString(R.string.send_msg_no_content), toast());
		// new String(new char[141]) holds 141 NUL chars, and replace turns them into 141 copies of
		// one character. The awaited toast reports one character over.
		text.setText(new String(new char[141]).replace('\0', '长'));
		send.performClick();
		waitFor(() -> "已超出1个字".equals(toast()));
		text.setText("很好用");
		// A two-digit contact is refused with the contact hint toast, while an 11-digit phone
		// number is accepted.
		contact.setText("12");
		send.performClick();
		assertEquals(a.getString(R.string.label_feed_back_contact_hint), toast());
		contact.setText("13800138000");
		send.performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("感谢您的反馈", toast());
	}

	@Test
	public void editShareCountsAndPostsToSina() throws Exception {
		Share share = new Share();
		share.setBody("分享");
		// A stored access token and expiry are written before the screen is built, so share type 1
		// finds existing credentials.
		WeibaoApplication.mDefaultPref.edit().putString("access_token", "t").putLong("expires_in", 9999).commit();
		Intent i = new Intent(app, EditShareActivtiy.class).putExtra("share", share).putExtra("share_type", 1);
		EditShareActivtiy a = Robolectric.buildActivity(EditShareActivtiy.class, i).setup().get();
		TextView counter = (TextView) a.findViewById(R.id.tv_words_count);
		// The counter reads 138 with the two-character share body and -1 after 141 typed
		// characters, both consistent with 140 minus the text length.
		assertEquals("138", counter.getText().toString());
		EditText et = (EditText) a.findViewById(R.id.et_comment);
		et.setText(new String(new char[141]).replace('\0', '字'));
		assertEquals("-1", counter.getText().toString());
		// A negative count blocks sending and shows the over-limit toast.
		a.findViewById(R.id.header_btn_second).performClick();
		assertEquals("您已超出字数限制！", toast());
		et.setText("好文");
		a.findViewById(R.id.header_btn_second).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("分享成功!", toast());
	}

	@Test
	public void sinaUserDetailAndPersonalCentreShow() throws Exception {
		// sina_user is stored as a JSON string inside the outer object, not as a nested object.
		News n = new News(new JSONObject().put("sina_user", new JSONObject().put("screen_name", "财经观察")
				.put("verified", true).put("verified_reason", "知名博主").toString()));
		Intent i = new Intent(app, SinaUserDetailActivity.class).putExtra("news", n);
		SinaUserDetailActivity a = Robolectric.buildActivity(SinaUserDetailActivity.class, i).setup().get();
		assertEquals("财经观察", ((TextView) a.findViewById(R.id.tv_username)).getText().toString());
		assertEquals("知名博主", ((TextView) a.findViewById(R.id.tv_verified)).getText().toString());
		// verified set to true is expected to show the iv_vip badge.
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_vip).getVisibility());
		PersonalCenterActivity p = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		assertEquals("个人中心", ((TextView) p.findViewById(R.id.header_title)).getText().toString());
		// header_btn_frist acts as the back button and finishes the screen.
		p.findViewById(R.id.header_btn_frist).performClick();
		assertTrue(p.isFinishing());
	}

	private static void top(ListView list) {
		// Selects the first row and forces a layout through row(), so the selection is applied
		// before a pull.
		list.setSelection(0);
		row(list, 0);
	}

	private static boolean pulling(PullToRefreshListView v) {
		// The pull header's progress view being visible is taken to mean a refresh is in progress.
		return v.findViewById(R.id.pull_to_refresh_progress).getVisibility() == View.VISIBLE;
	}

	@Test
	public void myDynamicPullEndsWhenTheRefreshFails() throws Exception {
		MyDynamicActivity a = Robolectric.buildActivity(MyDynamicActivity.class).setup().get();
		PullToRefreshListView plv = (PullToRefreshListView) a.findViewById(R.id.listview);
		waitFor(() -> count(plv.getRefreshableView().getAdapter()) == 1);
		// With no active network, the pull is expected to show progress at once, then the
		// no-network toast, then hide the progress.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pull(plv);
		assertTrue(pulling(plv));
		waitFor(() -> a.getString(R.string.no_network_label).equals(toast()));
		assertFalse(pulling(plv));
	}

	@Test
	public void systemMessagesPulledDuringAReloadKeepItAndAFailedLoadMoreEndsThePull() throws Exception {
		HttpRequestHelper h = HttpRequestHelper.getInstance(app);
		for (int i = 0; i < 5; i++) {
			// Five system messages are added, with their content passed through h.encode, so the
			// list loads with five rows.
			h.addSystemComment(new JSONObject().put("conversation_id", 1).put("content", h.encode("m" + i)).toString());
		}
		SystemMessageActivity a = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
		PullToRefreshListView plv = (PullToRefreshListView) a.findViewById(R.id.listview);
		final ListView list = plv.getRefreshableView();
		waitFor(() -> count(list.getAdapter()) == 5);
		EditText et = (EditText) a.findViewById(R.id.et_comment);
		et.setText("你好");
		a.findViewById(R.id.btn_send).performClick();
		// The send has come back and its reload of the first page is running: a pull now is dropped.
		waitFor(() -> et.getText().length() == 0);
		// The pull made during the reload is expected to end without changing the row count.
		top(list);
		pull(plv);
		waitFor(() -> !pulling(plv));
		assertEquals(5, count(list.getAdapter()));

		// Port 1 on localhost is used as an address where requests fail; setUp restores BASE_URL
		// for the next test.
		HttpRequestHelper.BASE_URL = "http://127.0.0.1:1/1.0/";
		top(list);
		pull(plv);
		assertTrue(pulling(plv));
		waitFor(() -> !pulling(plv));
	}

	@Test
	public void myMessageTabSwitchedMidFetchGetsItsOwnRowsAndAFailedLoadShowsTheErrorView() throws Exception {
		HttpRequestHelper h = HttpRequestHelper.getInstance(app);
		// The expected contents are fetched first so the assertions below can tell the two lists'
		// rows apart.
		String comment = h.getMyMessage("1", "0", "comment", "").getData().getJSONArray("list").getJSONObject(0).getString("content");
		String reply = h.getMyMessage("1", "0", "reply", "").getData().getJSONArray("list").getJSONObject(0).getString("content");
		// The reply tab is chosen while the comment fetch that onCreate started is still running.
		ActivityController<MyMessageActivity> c = Robolectric.buildActivity(MyMessageActivity.class).create();
		// Only create() has run, so the click lands before start and resume.
		MyMessageActivity a = c.get();
		a.findViewById(R.id.rb_reply).performClick();
		c.start().resume().visible();
		final ListView comments = ((PullToRefreshListView) a.findViewById(R.id.lv_comment)).getRefreshableView();
		final ListView replies = ((PullToRefreshListView) a.findViewById(R.id.lv_reply)).getRefreshableView();
		waitFor(() -> count(replies.getAdapter()) == 1);
		// The reply list must hold the reply row, not the comment row from the fetch begun in
		// onCreate.
		assertEquals(reply, ((MyMessage) replies.getItemAtPosition(replies.getHeaderViewsCount())).getContent());
		a.findViewById(R.id.rb_comment).performClick();
		waitFor(() -> count(comments.getAdapter()) == 1);
		assertEquals(comment, ((MyMessage) comments.getItemAtPosition(comments.getHeaderViewsCount())).getContent());

		String url = HttpRequestHelper.BASE_URL;
		HttpRequestHelper.BASE_URL = "http://127.0.0.1:1/1.0/";
		MyMessageActivity b = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		// With requests failing, the comment load is expected to show error_view. Restoring the
		// URL and pressing btn_refresh then fills the list.
		waitFor(() -> b.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
		HttpRequestHelper.BASE_URL = url;
		b.findViewById(R.id.btn_refresh).performClick();
		final ListView again = ((PullToRefreshListView) b.findViewById(R.id.lv_comment)).getRefreshableView();
		waitFor(() -> count(again.getAdapter()) == 1);
	}

	@Test
	public void collectionLongPressOnlyAsksFooterTapOpensNothingAndASecondDeleteWaits() throws Exception {
		// Adds articles with ids 102 to 106; the comment below counts six articles in all.
		for (int id = 102; id <= 106; id++) {
			HttpRequestHelper.getInstance(app).addCollection(String.valueOf(id), "article");
		}
		HttpRequestHelper.getInstance(app).addCollection("302", "news");
		HttpRequestHelper.getInstance(app).addCollection("303", "news");
		CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		final ListView articles = (ListView) a.findViewById(R.id.lv_article);
		final ListView news = (ListView) a.findViewById(R.id.lv_news);
		waitFor(() -> count(articles.getAdapter()) == 5 && count(news.getAdapter()) == 3);
		// Six articles make two pages, so the loading footer stays as the last row.
		articles.performItemClick(null, articles.getCount() - 1, 0);
		// Tapping the footer row starts nothing.
		assertNull(nextStarted());

		articles.measure(0, 0);
		articles.layout(0, 0, 480, 4000);
		View first = articles.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A real touch held past the long-press timeout: the looper advances by the timeout plus
		// 500 ms between down and up. The confirm dialog must show, and the release must not also
		// open the article.
		articles.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, first.getTop() + 5, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 500, TimeUnit.MILLISECONDS);
		articles.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, first.getTop() + 5, 0));
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(nextStarted());

		// The second delete is confirmed while the first one's task still runs.
		news.getOnItemLongClickListener().onItemLongClick(news, null, 0, 0);
		clickOk();
		news.getOnItemLongClickListener().onItemLongClick(news, null, 0, 0);
		clickOk();
		// Right after both confirmations only one row is gone, and the server is expected to end
		// with two news entries.
		assertEquals(2, count(news.getAdapter()));
		waitFor(() -> HttpRequestHelper.getInstance(app).getCollectionNewsList("1", "0", "")
				.getData().getJSONArray("list").length() == 2);
	}

	private static int count(ListAdapter a) {
		// Returns -1 while no adapter is set, so a wait for 0 cannot pass early. Otherwise headers
		// and footers are subtracted: 1 header, 1 footer and 3 items give 3.
		return a == null ? -1 : a.getCount() - (a instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) a).getFootersCount() + ((android.widget.HeaderViewListAdapter) a).getHeadersCount() : 0);
	}
}
