/*
 * Checks the settings screen, the update flow, platform binding through ShareSDK and the share
 * edit screens against a local ApiServer. setUp points HttpRequestHelper at the server, mounts
 * external storage and logs in, then runs ShareConfigTask and blocks on get() until it finishes,
 * so the share configuration it saves under shareConfig exists before any screen reads it. Tests
 * read results from toasts, started intents, Preferences and the ShareSDK platform state. The
 * read-later tests reuse ReadingTest.clickShare to pick a platform from the share popup.
 */
package com.dravivex.biztechnews.ui;

import static com.dravivex.biztechnews.ui.MyCentreTest.login;
import static com.dravivex.biztechnews.ui.MyCentreTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import apiserver.ApiServer;

import cn.sharesdk.framework.ShareSDK;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.News;
import com.dravivex.biztechnews.entity.Share;
import com.dravivex.biztechnews.share.ShareBindActivity;
import com.dravivex.biztechnews.share.ShareEditActivity;
import com.dravivex.biztechnews.share.ShareWeibaoEditActivity;
import com.dravivex.biztechnews.task.ShareConfigTask;
import com.dravivex.util.Utility;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsShareTest {

	private ApiServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start();
		HttpRequestHelper.BASE_URL = "http://127.0.0.1:" + server.getPort() + "/1.0/";
		HttpRequestHelper.READ_URL = "http://127.0.0.1:" + server.getPort() + "/";
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login(0);
		WeibaoApplication.mDefaultPref.edit().putString("access_token", "t").putLong("expires_in", 9999).commit();
		ShareConfigTask t = new ShareConfigTask(app);
		t.execute();
		// get() waits for the background task, so the wrapper saved below is the finished result
		// rather than an empty one.
		t.get();
		Utility.saveObj(t.getWraper(), "shareConfig", app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void settingsScreenRowsWork() throws Exception {
		// A 2048-byte file in the cache makes the size label show a K value, so clearing must
		// later empty the label.
		try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "c.bin"))) {
			out.write(new byte[2048]);
		}
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		TextView size = (TextView) a.findViewById(R.id.tv_cache_size);
		assertTrue(size.getText().toString().endsWith("K"));
		assertEquals("v1.0", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
		a.findViewById(R.id.rb_small).performClick();
		// The small font option stores a size of 14.
		assertEquals("14", Preferences.getFontSize());
		boolean voice = Preferences.isVoiceOpen();
		a.findViewById(R.id.btn_voice_switch).performClick();
		assertEquals(!voice, Preferences.isVoiceOpen());

		a.findViewById(R.id.rl_clear_cache).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "清理完成".equals(toast()));
		assertEquals("", size.getText().toString());

		a.findViewById(R.id.rl_update_check).performClick();
		// With the server's default version no update is offered and only a toast appears.
		assertEquals(a.getString(R.string.no_new_version), toast());
		a.findViewById(R.id.rl_beginners_guide).performClick();
		Intent guide = shadowOf(app).getNextStartedActivity();
		// The guide URL ends with the app version, v=1.0, which matches the version label above.
		assertEquals(HttpRequestHelper.READ_URL + "page/help/?v=1.0", guide.getDataString());
		assertEquals(WeibaoWebBrowser.class.getName(), guide.getComponent().getClassName());
		a.findViewById(R.id.rl_share_manager).performClick();
		assertEquals(ShareBindActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		a.findViewById(R.id.rl_recommend_app).performClick();
		GridView grid = (GridView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gv_share);
		// Position 0 is taken as the Sina Weibo entry, because the check reads that platform's
		// last share.
		grid.performItemClick(null, 0, 0);
		waitFor(() -> "发布成功！".equals(toast()));
		assertEquals("推荐商业科技新闻", ShareSDK.getPlatform(a, "SinaWeibo").lastShare.text);
	}

	@Test
	public void updateWithANewerServerVersionHandsTheDownloadedPackageToTheInstaller() throws Exception {
		// Version code 2 makes the server offer an update, so the confirm dialog appears and leads
		// to a download.
		server.seed.put("version_code", 2);
		login(0);
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		a.findViewById(R.id.rl_update_check).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must point at a downloaded file that is not empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void shareManagerBindsAndUnbindsEachPlatform() throws Exception {
		ShareBindActivity a = Robolectric.buildActivity(ShareBindActivity.class).setup().get();
		String[] names = {"SinaWeibo", "TencentWeibo", "QZone"};
		// The arrays run in parallel, so index i pairs each button with its platform name.
		int[] ids = {R.id.btn_share_sinaweibo, R.id.btn_share_qweibo, R.id.btn_bind_qzone};
		for (int i = 0; i < ids.length; i++) {
			Button b = (Button) a.findViewById(ids[i]);
			assertEquals("绑定", b.getText().toString());
			b.performClick();
			assertEquals("解绑", b.getText().toString());
			// Binding stores a token that starts with token- and the platform name; unbinding must
			// clear it to null.
			assertTrue(ShareSDK.getPlatform(a, names[i]).getDb().getToken().startsWith("token-" + names[i]));
			b.performClick();
			assertEquals("绑定", b.getText().toString());
			assertNull(ShareSDK.getPlatform(a, names[i]).getDb().getToken());
		}
	}

	@Test
	public void shareEditScreensCountRefuseOverLimitAndPost() throws Exception {
		Article art = new Article(HttpRequestHelper.getInstance(app).getArticle(101).getData());
		Intent i = new Intent(app, ShareEditActivity.class).putExtra("article", art)
				.putExtra("source", "article").putExtra("target", "qweibo");
		ShareEditActivity a = Robolectric.buildActivity(ShareEditActivity.class, i).setup().get();
		EditText et = (EditText) a.findViewById(R.id.et_comment);
		assertEquals(art.getShareAbstract(), et.getText().toString());
		// 141 characters leave a count of -1, so the limit is 140, and posting must be refused.
		et.setText(new String(new char[141]).replace('\0', '字'));
		assertEquals("-1", ((TextView) a.findViewById(R.id.tv_words_count)).getText().toString());
		a.findViewById(R.id.header_btn_second).performClick();
		assertEquals("您已超出字数限制！", toast());
		et.setText("好文");
		a.findViewById(R.id.header_btn_second).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("分享成功!", toast());

		Share s = new Share();
		s.setTarget("sinaweibo");
		s.setBody("微报");
		i = new Intent(app, ShareWeibaoEditActivity.class).putExtra("share", s).putExtra("weiboId", 7L);
		ShareWeibaoEditActivity w = Robolectric.buildActivity(ShareWeibaoEditActivity.class, i).setup().get();
		// Authorizes Sina first, so the post goes out with a token and succeeds.
		ShareSDK.getPlatform(w, "SinaWeibo").authorize();
		assertEquals("分享到新浪微博", ((TextView) w.findViewById(R.id.header_title)).getText().toString());
		// The two-character body leaves 138 of 140.
		assertEquals("138", ((TextView) w.findViewById(R.id.tv_words_count)).getText().toString());
		w.findViewById(R.id.header_btn_second).performClick();
		waitFor(() -> w.isFinishing());
		assertEquals("分享成功!", toast());
	}

	@Test
	public void tencentPostRefusedSaysShareFailed() throws Exception {
		Share s = new Share();
		s.setTarget("qweibo");
		s.setBody("微报");
		Intent i = new Intent(app, ShareWeibaoEditActivity.class).putExtra("share", s);
		ShareWeibaoEditActivity w = Robolectric.buildActivity(ShareWeibaoEditActivity.class, i).setup().get();
		// Tokens are cleared after the screen has opened, so the post is sent without a token and
		// refused, and the screen stays open.
		Preferences.clearSnsUserToken();
		w.findViewById(R.id.header_btn_second).performClick();
		waitFor(() -> "分享失败!".equals(toast()));
		assertFalse(w.isFinishing());

		// Clearing the toasts keeps the second wait from matching the first screen's failure
		// toast.
		ShadowToast.reset();
		EditShareActivtiy e = Robolectric.buildActivity(EditShareActivtiy.class,
				new Intent(app, EditShareActivtiy.class).putExtra("share", s).putExtra("share_type", 2)).setup().get();
		e.findViewById(R.id.header_btn_second).performClick();
		waitFor(() -> "分享失败!".equals(toast()));
		assertFalse(e.isFinishing());
	}

	@Test
	public void articleShareToSinaWithoutSignInSignsInThenPosts() throws Exception {
		Preferences.clearSnsUserToken();
		Article art = new Article(HttpRequestHelper.getInstance(app).getArticle(101).getData());
		Intent i = new Intent(app, ShareEditActivity.class).putExtra("article", art)
				.putExtra("source", "article").putExtra("target", "sinaweibo");
		// With no Sina sign-in the edit screen finishes at once and sends the reader to the
		// account screen with bindType share.
		assertTrue(Robolectric.buildActivity(ShareEditActivity.class, i).setup().get().isFinishing());
		i = shadowOf(app).getNextStartedActivity();
		assertEquals("share", i.getStringExtra("bindType"));
		Robolectric.buildActivity(NewAccountActivity.class, i).setup().get().findViewById(R.id.btn_login_sina).performClick();
		i = shadowOf(app).getNextStartedActivity();
		// After signing in, the account screen opens the other edit screen with share_type 1, and
		// posting from it stores the Sina token.
		assertEquals(1, i.getIntExtra("share_type", 0));
		EditShareActivtiy e = Robolectric.buildActivity(EditShareActivtiy.class, i).setup().get();
		e.findViewById(R.id.header_btn_second).performClick();
		waitFor(e::isFinishing);
		assertTrue(Preferences.getSnsAccesstoken().startsWith("token-SinaWeibo"));
	}

	/**
	 * Opens the browser with news 301, taps the header share button and picks a platform; the
	 * caller then reads what was started.
	 */
	private WeibaoWebBrowser shareReadLater(String to) throws Exception {
		News news = new News(HttpRequestHelper.getInstance(app).getNews(301).getData());
		Intent i = new Intent("ACTION.BTN.BROWSER", Uri.parse(HttpRequestHelper.READ_URL + "read/newsnew?url=x"));
		WeibaoWebBrowser b = Robolectric.buildActivity(WeibaoWebBrowser.class, i.putExtra("news", news)).setup().get();
		b.findViewById(R.id.header_btn_second).performClick();
		ReadingTest.clickShare(to);
		return b;
	}

	@Test
	public void readLaterShareToSinaShowsThePageTitle() throws Exception {
		Intent i = shadowOf(shareReadLater("新浪微博")).getNextStartedActivity();
		ShareWeibaoEditActivity w = Robolectric.buildActivity(ShareWeibaoEditActivity.class, i).setup().get();
		assertEquals("云计算进入价格战", ((EditText) w.findViewById(R.id.et_comment)).getText().toString());
	}

	@Test
	public void readLaterShareOffersEmail() throws Exception {
		WeibaoWebBrowser b = shareReadLater("邮件");
		waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
		Intent mail = shadowOf(b).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("云计算进入价格战", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
