/*
 * Drives the article, video, news, comment, browser and picture screens under Robolectric against
 * a local ApiServer started fresh for each test. Each test opens a screen with an intent, taps its
 * views, and checks the intents it starts, its toasts, its WebView requests, or private fields
 * read by reflection. The static helpers open, next, clickShare and field are also used by other
 * test classes, and setUp repoints HttpRequestHelper's static URLs, so every test depends on setUp
 * running first. Work that finishes on other threads is polled with waitFor from MyCentreTest;
 * work queued on the main thread is run with ShadowLooper.
 */
package com.dravivex.biztechnews.ui;

import static com.dravivex.biztechnews.ui.MyCentreTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import apiserver.ApiServer;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.Comment;
import com.dravivex.biztechnews.entity.ShowShare;
import com.dravivex.util.Utility;
import com.dravivex.widget.image.ImageDetailActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

	private ApiServer server;
	private String host;

	@Before
	public void setUp() throws Exception {
		// The server gets a new port on each start, and the URLs are static fields that outlive a
		// test, so they are reset here every time; one test later points BASE_URL at a dead port
		// and relies on this reset.
		server = ApiServer.start();
		host = "http://127.0.0.1:" + server.getPort() + "/";
		HttpRequestHelper.BASE_URL = host + "1.0/";
		HttpRequestHelper.READ_URL = host;
		MyCentreTest.login(0);
		WeibaoApplication.mDefaultPref.edit().putString("access_token", "t").putLong("expires_in", 9999)
				.putString("user_name", "读者").commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// setClass fills in the component, so callers may pass intents built from an action or
		// data alone; setup() runs the activity through create, start and resume, so its views can
		// be tapped right away.
		return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	static Intent next(Activity a, Class<?> c) {
		// getNextStartedActivity removes the intent from the queue, so each call checks the next
		// screen in start order; it returns null when nothing was started, which makes the
		// assertion fail with a NullPointerException.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static void clickShare(String name) {
		// The share panel is the newest popup, so this only works right after a share button has
		// been tapped.
		GridView g = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gv_share);
		// Every entry whose name matches is clicked and the loop does not stop early; a name that
		// is not in the grid clicks nothing.
		for (int p = 0; p < g.getCount(); p++) {
			if (((ShowShare) g.getItemAtPosition(p)).getName().equals(name)) {
				g.performItemClick(null, p, p);
			}
		}
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void articleLoadsPageFavouritesCommentsAndSharesByEmail() throws Exception {
		ArticleActivity a = open(ArticleActivity.class, new Intent("ACTION.BTN.BROWSER",
				Uri.parse(host + "read/article/101/")).putExtra("artid", 101L));
		WebView web = a.findViewById(R.id.webview);
		// The page URL gains a showtopic=1 flag and a font parameter, and the load carries a std
		// header, so both the query and the headers are checked.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(host + "read/article/101/?showtopic=1&font="));
		assertEquals("a1.3", shadowOf(web).getLastAdditionalHttpHeaders().get("std"));
		TextView title = a.findViewById(R.id.header_title);
		// The header title changes only after the article details arrive from the server, so it is
		// polled.
		waitFor(() -> title.getText().toString().equals("作者：张晓"));
		// The same button toggles the favourite state, so the two taps must produce two different
		// toasts in turn.
		a.findViewById(R.id.btn_collection).performClick();
		waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.btn_collection).performClick();
		waitFor(() -> "成功添加到“我的收藏”".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.btn_comment).performClick();
		assertEquals(101L, next(a, CommentActivity.class).getLongExtra("id", 0));
		a.findViewById(R.id.header_btn_second).performClick();
		next(a, AuthorActivity.class);
		a.findViewById(R.id.btn_share).performClick();
		clickShare("邮件");
		// The email intent is started only after asynchronous work, so peek, which does not
		// consume it, is polled until it appears, and then it is taken.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("云计算进入价格战", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("几家云厂商同时宣布降价。", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
	}

	/** Opens video article id, its source lasting durationMs; mp[0] gets each player made. */
	private Intent video(long id, int durationMs, MediaPlayer[] mp) throws Exception {
		String url = host + "video/" + id + ".mp4";
		// Registers the duration the shadow player reports for this URL; for example 600000 ms
		// makes a ten-minute source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		// The listener overwrites mp[0] on every creation, so after a retry mp[0] holds the newest
		// player and not the first one.
		ShadowMediaPlayer.setCreateListener((p, s) -> mp[0] = p);
		Article video = new Article(new JSONObject("{id:" + id + ",title:'v',is_video:true,video:{url:'" + url + "'}}"));
		// The article is passed as an extra with is_video set, so the screen builds the player
		// from it rather than from a fetched page.
		return new Intent("ACTION.BTN.BROWSER", Uri.parse(host + "read/article/" + id + "/")).putExtra("artid", id).putExtra("article", video);
	}

	@Test
	public void videoPlaysPausesSeeksMutesAndGoesFullScreen() throws Exception {
		MediaPlayer[] mp = new MediaPlayer[1];
		ArticleActivity a = open(ArticleActivity.class, video(107, 600000, mp));
		a.findViewById(R.id.btn_play_middle).performClick();
		// the tap only starts preparing; the prepared event comes through the looper and starts playback and the tick
		assertEquals(ShadowMediaPlayer.State.PREPARING, ((ShadowMediaPlayer) Shadow.extract(mp[0])).getState());
		// Running the queued prepared event is what moves the player from PREPARING to playing.
		ShadowLooper.idleMainLooper();
		assertTrue(mp[0].isPlaying());
		a.findViewById(R.id.btn_play).performClick();
		assertFalse(mp[0].isPlaying());
		SeekBar progress = a.findViewById(R.id.sb_progress);
		// Calls the listener directly with fromUser true, as a drag would, to seek to 5000 ms.
		shadowOf(progress).getOnSeekBarChangeListener().onProgressChanged(progress, 5000, true);
		ShadowLooper.idleMainLooper();
		assertEquals(5000, mp[0].getCurrentPosition());
		a.findViewById(R.id.btn_play).performClick();
		// Three seconds of main-looper time let the progress ticks run, so progress must move past
		// the seek point of 5000.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(progress.getProgress() > 5000);
		// the minute clock passes and the progress keeps moving
		ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
		int atMinute = progress.getProgress();
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(progress.getProgress() > atMinute);
		((SeekBar) a.findViewById(R.id.sb_voice)).setProgress(0);
		assertEquals(0f, ((ShadowMediaPlayer) Shadow.extract(mp[0])).getLeftVolume(), 0);
		a.findViewById(R.id.btn_fullscreen).performClick();
		// Full screen switches to landscape and hides the title bar; the second tap must restore a
		// fixed player height with weight 0.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		assertEquals(android.view.View.GONE, a.findViewById(R.id.title_bar).getVisibility());
		a.findViewById(R.id.btn_fullscreen).performClick();
		LinearLayout.LayoutParams small = (LinearLayout.LayoutParams) a.findViewById(R.id.ll_main).getLayoutParams();
		assertEquals(0f, small.weight, 0);
		assertEquals(Utility.getPlayerHeight(a), small.height);
	}

	@Test
	public void videoStopEndsTheClockAndAFailedSourceCanBeTappedAgain() throws Exception {
		MediaPlayer[] mp = new MediaPlayer[1];
		// The controller is kept so the test can drive pause, stop, restart and resume itself.
		ActivityController<ArticleActivity> c = Robolectric.buildActivity(ArticleActivity.class, video(108, 60000, mp)).setup();
		// The player is read before playback has started, so this checks that stopping the
		// activity leaves no message 60 queued even on an unused player.
		Object unplayed = field(c.get(), "player");
		c.pause().stop();
		assertFalse(((Handler) field(unplayed, "handler")).hasMessages(60));
		c.restart().resume();
		ArticleActivity a = c.get();
		a.findViewById(R.id.btn_play_middle).performClick();
		MediaPlayer first = mp[0];
		// the source is unreachable: the phone reports an error in place of the prepared event
		((ShadowMediaPlayer) Shadow.extract(first)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		assertEquals(View.GONE, a.findViewById(R.id.load_progress_view).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_play_middle).getVisibility());
		a.findViewById(R.id.btn_play_middle).performClick();
		ShadowLooper.idleMainLooper();
		// The retry must create a new player, because the listener stored a different instance,
		// and that new player must reach playing.
		assertTrue(mp[0] != first && mp[0].isPlaying());
	}

	@Test
	public void articleFromAnOfflinePushAndUnderASecondScreenKeepsToItsOwn() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the push article opens in offline mode; the saved NetworkInfo is
		// put back before the second screen opens.
		shadowOf(cm).setActiveNetworkInfo(null);
		ArticleActivity a = open(ArticleActivity.class, new Intent("ACTION.BTN.PUSH.ARTICLE").putExtra("artid", 102L));
		WebView web = a.findViewById(R.id.webview);
		// Returning true means the screen handles the image link itself, without the WebView
		// navigating.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "biztechnews://images/0"));
		shadowOf(cm).setActiveNetworkInfo(online);
		ArticleActivity b = open(ArticleActivity.class, new Intent("ACTION.BTN.BROWSER",
				Uri.parse(host + "read/article/101/")).putExtra("artid", 101L));
		// An error is reported to the first screen's WebView client for article 102; only that
		// WebView may hide, and screen b's must stay visible.
		shadowOf(web).getWebViewClient().onReceivedError(web, -6, "", host + "read/article/102/");
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, b.findViewById(R.id.webview).getVisibility());
		a.findViewById(R.id.btn_collection).performClick();
		waitFor(() -> "成功添加到“我的收藏”".equals(ShadowToast.getTextOfLatestToast()));
		// Pocket, not installed, is not started, and its failed share count opens no email composer
		TextView title = b.findViewById(R.id.header_title);
		waitFor(() -> title.getText().toString().equals("作者：张晓"));
		// Drains every intent b started while loading, so the final null check sees only what the
		// Pocket share starts.
		while (shadowOf(b).getNextStartedActivity() != null) {
		}
		// Port 1 has no server, so the share-count request fails; setUp restores the URL for the
		// next test.
		HttpRequestHelper.BASE_URL = "http://127.0.0.1:1/1.0/";
		b.findViewById(R.id.btn_share).performClick();
		clickShare("Pocket");
		// About one second in total, during which main-looper work and background replies are
		// given time to run before the queue is checked.
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		assertEquals(null, shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void newsShowsWeibaoAndOpensReadLaterAndPicture() throws Exception {
		NewsActivity n = open(NewsActivity.class, new Intent("ACTION.BTN.INTENT.NEWS").putExtra("newsid", 301));
		TextView content = n.findViewById(R.id.tv_news_content);
		waitFor(() -> content.getText().toString().contains("云计算降价潮来了"));
		n.findViewById(R.id.ll_later_read).performClick();
		Intent later = next(n, WeibaoWebBrowser.class);
		assertTrue(later.getDataString().startsWith(host + "read/newsnew?url="));
		n.findViewById(R.id.iv_news_content).performClick();
		// The picture URL for news 301 must reach the zoom screen unchanged in the PhotoUrl extra.
		assertTrue(next(n, ZoomActivity.class).getStringExtra("PhotoUrl").contains("n301"));
	}

	@Test
	public void newsOfAnItemThatCannotBeFetchedSaysSo() throws Exception {
		// News 399 cannot be fetched; the error toast must appear and the loading dialog must be
		// dismissed rather than left showing.
		NewsActivity n = open(NewsActivity.class, new Intent("ACTION.BTN.PUSH.NEWS").putExtra("newsid", 399L));
		waitFor(() -> "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void commentsListPostAppendReplyAndDeleteOwn() throws Exception {
		CommentActivity c = open(CommentActivity.class, new Intent().putExtra("commenttype", "article").putExtra("id", 101L));
		ListView list = c.findViewById(R.id.lv_comment);
		// The list field stays null until the first page arrives, so it marks the end of loading;
		// its size n is the comment count before posting.
		waitFor(() -> field(c, "commentList") != null);
		int n = ((java.util.List<?>) field(c, "commentList")).size();
		c.findViewById(R.id.btn_et_comment).performClick();
		PostCommentActivity post = open(PostCommentActivity.class, next(c, PostCommentActivity.class));
		((EditText) post.findViewById(R.id.et_comment)).setText("写得好");
		post.findViewById(R.id.header_btn_second).performClick();
		waitFor(post::isFinishing);
		Intent result = shadowOf(post).getResultIntent();
		// The posted comment comes back in the result with its content encoded, so it is decoded
		// before comparing.
		assertEquals("写得好", HttpRequestHelper.getInstance(c).decode(((Comment) result.getSerializableExtra("comment")).getContent()));
		// Robolectric does not deliver the result to the opener, so the test passes it on by hand
		// with request code 100.
		c.onActivityResult(100, Activity.RESULT_OK, result);
		// A ListView has no child views until it is measured and laid out; the 4000-pixel height
		// leaves room for all rows so getChildAt returns real views.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		TextView menu = (TextView) field(c, "btnReply");
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("回复", menu.getText().toString());
		menu.performClick();
		ReplyCommentActivity reply = open(ReplyCommentActivity.class, next(c, ReplyCommentActivity.class));
		EditText et = reply.findViewById(R.id.et_comment);
		// Builds 81 copies of one character: 81 NULs are replaced with a and then with the
		// character, and the reply screen must refuse that length, while the two-character text
		// below is accepted.
		et.setText(new String(new char[81]).replace('\0', 'a').replace("a", "长"));
		reply.findViewById(R.id.header_btn_second).performClick();
		assertEquals("输入的文字太长!", ShadowToast.getTextOfLatestToast());
		et.setText("同意");
		reply.findViewById(R.id.header_btn_second).performClick();
		waitFor(() -> "发布成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Position n is the comment just appended after the n earlier ones, so it belongs to this
		// reader and its menu offers 删除.
		list.performItemClick(list.getChildAt(n), n, n);
		assertEquals("删除", menu.getText().toString());
		menu.performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void commentsFooterTapDeletesInTurnAndARefusedDeleteComesBack() throws Exception {
		HttpRequestHelper h = HttpRequestHelper.getInstance(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 4; i++) {
			// Posts four comments straight through the helper as the same user name, so the screen
			// counts them as this reader's own.
			h.addComment("article", "101", new JSONObject().put("content", "第" + i).put("username", h.encode("读者")).toString());
		}
		CommentActivity c = open(CommentActivity.class, new Intent().putExtra("commenttype", "article").putExtra("id", 101L));
		ListView list = c.findViewById(R.id.lv_comment);
		waitFor(() -> field(c, "commentList") != null);
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		// the loading footer of the second page is no comment
		list.performItemClick((View) field(c, "footer"), list.getCount() - 1, 0);
		TextView menu = (TextView) field(c, "btnReply");
		for (int i = 0; i < 2; i++) {
			list.performItemClick(list.getChildAt(0), 0, 0);
			assertEquals("删除", menu.getText().toString());
			menu.performClick();
		}
		// Polls page 1 from the server until totalcount is 4, which shows the two queued deletes
		// have been carried out one after the other.
		waitFor(() -> new JSONObject(h.getCommentList("101", "1", "0", "article", "").getData().toString()).getInt("totalcount") == 4);
		// a reader of the same name: the row shows 删除, the server keeps the comment and the row comes back
		WeibaoApplication.mDefaultPref.edit().putString("user_name", "读者乙").commit();
		List<?> rows = (List<?>) field(c, "commentList");
		int p = 0;
		// Scans for the row with id 502; if no such row exists, the index runs past the end and
		// get throws.
		while (((Comment) rows.get(p)).getId() != 502) {
			p++;
		}
		list.performItemClick(list.getChildAt(p), p, p);
		menu.performClick();
		waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the refused delete the comment must be put back into the list, so the test waits
		// for id 502 to appear again.
		waitFor(() -> ((List<?>) field(c, "commentList")).stream().anyMatch(x -> ((Comment) x).getId() == 502));
	}

	@Test
	public void browserOpensTheBizSchemeLink() throws Exception {
		WeibaoWebBrowser b = open(WeibaoWebBrowser.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("biz://browser?url=" + host + "page/about/")));
		WebView web = b.findViewById(R.id.webview);
		assertEquals(host + "page/about/", shadowOf(web).getLastLoadedUrl());
		// a link to another host that names the brand gets no keys
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/dravivex?x=1");
		Map<String, String> sent = shadowOf(web).getLastAdditionalHttpHeaders();
		// A header map of null also passes, because no headers may have been sent at all.
		assertTrue(sent == null || !sent.containsKey("keys"));
		assertEquals(WeibaoWebBrowser.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("biz://browser?url=x")), 0).activityInfo.name);
	}

	@Test
	public void pictureShownAtPositionAndZoomSaves() throws Exception {
		Article art = new Article(new JSONObject("{id:101,title:'t',imgs:[{url:'" + host + "img/a.png'},{url:'" + host + "img/b.png'}]}"));
		ImageDetailActivity d = open(ImageDetailActivity.class, new Intent().putExtra("article", art).putExtra("position", 1));
		// The position extra picks the page, so position 1 opens on the second image.
		assertEquals(1, ((android.support.v4.view.ViewPager) d.findViewById(R.id.pager)).getCurrentItem());
		// Saving needs mounted external storage, which the shadow environment does not report by
		// default.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String url = host + "img/n301.png";
		ZoomActivity z = open(ZoomActivity.class, new Intent().putExtra("PhotoUrl", url));
		// The save button needs the downloaded bitmap, so the test waits for the field to be set.
		waitFor(() -> field(z, "bitmap") != null);
		z.findViewById(R.id.btn_save_zoom).performClick();
		// The saved name is the absolute value of the URL's hashCode plus .jpg, in the photo
		// directory.
		assertTrue(new File(DirUtil.getStoragePath(DirUtil.PHOTO_PATH), Math.abs(url.hashCode()) + ".jpg").exists());
	}
}
