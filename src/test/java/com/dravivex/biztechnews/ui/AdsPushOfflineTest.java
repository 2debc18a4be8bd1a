/*
 * Exercises the start and exit ads, the push channel and offline article saving against a local
 * ApiServer. setUp mounts external storage, sets a connected Wi-Fi network and logs in. Ad tests
 * put a cached picture on disk and in the default preferences before building the ad activity,
 * then follow the intents it starts. The push test runs an embedded MQTT broker with a Paho client
 * on PushService's topic to watch notifications and keep-alives across a broker restart. The
 * offline tests reach private fields by reflection and fire the WebView callbacks by hand, so page
 * loads finish when the test says.
 */
package com.dravivex.biztechnews.ui;

import static com.dravivex.biztechnews.ui.MyCentreTest.login;
import static com.dravivex.biztechnews.ui.MyCentreTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import apiserver.ApiServer;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Ad;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.task.DownloadAdTask;
import com.dravivex.offline.OfflineActivity;
import com.dravivex.offline.WebArticleDownload;
import com.dravivex.push.PushMessage;
import com.dravivex.push.PushIntentParser;
import com.dravivex.push.PushReceiver;
import com.dravivex.push.PushService;
import com.dravivex.task.TaskParams;
import com.dravivex.util.Utility;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AdsPushOfflineTest {

	private ApiServer server;
	private Application app;
	private String host;

	@Before
	public void setUp() throws Exception {
		// Every file these tests write or check lives under a DirUtil storage path, so storage is
		// mounted before anything else.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = ApiServer.start();
		host = "http://127.0.0.1:" + server.getPort() + "/";
		HttpRequestHelper.BASE_URL = host + "1.0/";
		HttpRequestHelper.READ_URL = host;
		app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		login(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Ad ad(int type, String url) throws Exception {
		return new Ad(new JSONObject().put("id", 7).put("type", type).put("img", host + "img/ad7.png").put("url", url));
	}

	private void storeAdPicture() throws Exception {
		// Writes an empty cached picture file and records its name under imageAdName. commit()
		// writes synchronously, so the activity built right after sees the name.
		new FileOutputStream(new File(DirUtil.getStoragePath("/dravivex/btn/cache/"), "start_ad_7")).close();
		WeibaoApplication.mDefaultPref.edit().putString("imageAdName", "start_ad_7").commit();
	}

	private static void tapBottom(android.view.View v) {
		// Only an ACTION_UP is sent, at x 10 and y 5000, with no ACTION_DOWN before it; the ad
		// view is expected to act on this single event.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 5000, 0));
	}

	@Test
	public void startAdOpensItsLinkThenGoesOnToThePushTarget() throws Exception {
		storeAdPicture();
		PushMessage push = new PushMessage();
		push.setUxid(1);
		push.setRef(101);
		Intent i = new Intent(app, FullScreenAdActivity.class).putExtra("ad", ad(1, host + "page/about/")).putExtra("push", push);
		FullScreenAdActivity a = Robolectric.buildActivity(FullScreenAdActivity.class, i).setup().get();
		tapBottom(a.findViewById(R.id.iv_ad));
		Intent link = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(WeibaoWebBrowser.class.getName(), link.getComponent().getClassName());
		assertEquals(host + "page/about/", link.getDataString());
		// Returning from the browser is what moves the ad on. The result leads to the push target,
		// here ArticleActivity for ref 101, and the ad activity finishes.
		shadowOf(a).receiveResult(link, 0, null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(101L, next.getLongExtra("artid", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void downloadAppAdFetchesThePackageForTheInstaller() throws Exception {
		storeAdPicture();
		Intent i = new Intent(app, FullScreenAdActivity.class).putExtra("ad", ad(9, host + "img/app.apk"));
		FullScreenAdActivity a = Robolectric.buildActivity(FullScreenAdActivity.class, i).setup().get();
		tapBottom(a.findViewById(R.id.iv_ad));
		// The download ad sends the user on to HomeActivity at once and fetches the package in the
		// background. The test looks for the installer intent on the application, where
		// peekNextStartedActivity leaves it queued while polling.
		assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> {
			Intent install = shadowOf(app).peekNextStartedActivity();
			return install != null && "application/vnd.android.package-archive".equals(install.getType());
		});
		assertTrue(new File(DirUtil.getStoragePath("/dravivex/btn/cache/"), "app_7.apk").length() > 0);
	}

	@Test
	public void downloadAdTaskStoresTheStartupAdsOnWifi() throws Exception {
		new DownloadAdTask(app).execute(new TaskParams());
		final File f = new File(DirUtil.getStoragePath("/dravivex/btn/cache/"), "start_ad_701");
		waitFor(() -> f.length() > 0);
	}

	@Test
	public void exitAdShowsThenEndsTheAppAfterItsTimer() throws Exception {
		storeAdPicture();
		ExitAdActivity a = Robolectric.buildActivity(ExitAdActivity.class).setup().get();
		// Building the exit ad is expected to clear the stored picture name to an empty string.
		assertEquals("", WeibaoApplication.mDefaultPref.getString("imageAdName", null));
		SecurityManager old = System.getSecurityManager();
		final int[] status = {-1};
		// The manager lets every permission through and traps only System.exit. It records the
		// status and throws, so the JVM running the tests keeps going.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkExit(int s) {
				status[0] = s;
				throw new SecurityException("exit trapped");
			}
		});
		try {
			// Two seconds of main-looper time runs the exit timer. The SecurityException thrown
			// from checkExit is the expected end, and the old manager is restored in every case.
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(old);
		}
		assertEquals(0, status[0]);
		assertTrue(a.isFinishing());
	}
	@Test
	public void pushArrivesFromTheBrokerAsANotificationThatRoutesToItsTarget() throws Exception {
		// An in-memory Moquette broker on a fixed local port that accepts anonymous clients and
		// keeps nothing on disk; the push service is expected to reach it at this address.
		Properties p = new Properties();
		p.put("host", "127.0.0.1");
		p.put("port", "28283");
		p.put("allow_anonymous", "true");
		p.put("persistence_enabled", "false");
		p.put("telemetry_enabled", "false");
		Server broker = new Server();
		broker.startServer(new MemoryConfig(p));
		MqttClient tester = new MqttClient("tcp://127.0.0.1:28283", "tester", new MemoryPersistence());
		TimeZone zone = TimeZone.getDefault();
		try {
			// No service is started in this test before this line, so the START intent comes from
			// setUp. Robolectric only records started services, so the test builds the service and
			// calls startCommand itself.
			Intent start = shadowOf(app).getNextStartedService();
			assertEquals("DRAVIVEX.START", start.getAction());
			PushService service = Robolectric.buildService(PushService.class, start).create().startCommand(0, 1).get();
			android.app.AlarmManager am = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
			// A scheduled alarm is taken as the sign that the service is connected; after the
			// broker stops, the test waits for the alarm to be gone.
			waitFor(() -> shadowOf(am).getNextScheduledAlarm() != null);
			String topic = app.getSharedPreferences("push_service_preference", 0).getString("push_topic", null);
			final java.util.List<byte[]> got = new java.util.ArrayList<>();
			tester.connect();
			// The tester subscribes to the service's own topic, so it receives both its own
			// publishes and whatever the service sends there.
			tester.subscribe(topic, (t, m) -> got.add(m.getPayload()));
			tester.publish(topic, new MqttMessage(new JSONObject().put("message", "新文章").put("uxid", 1).put("ref", 101)
					.toString().getBytes("UTF-8")));
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
			assertEquals("ACTION.BTN.PUSH", open.getAction());
			// The notification only carries the PushMessage to SplashActivity. PushIntentParser is
			// called directly to check that uxid 1 with ref 101 routes to ArticleActivity.
			Intent target = PushIntentParser.handlePushMessage(app, (PushMessage) open.getSerializableExtra("push"));
			assertEquals(ArticleActivity.class.getName(), target.getComponent().getClassName());
			assertEquals(101L, target.getLongExtra("artid", 0));

			// Clearing drops the tester's own publish from got, so the next payload counted is the
			// service's keep-alive: one message of a single zero byte.
			got.clear();
			service.onStartCommand(new Intent("DRAVIVEX.KEEP_ALIVE"), 0, 2);
			waitFor(() -> got.size() == 1 && got.get(0).length == 1 && got.get(0)[0] == 0);

			// outside the receiver's quiet hours (0-7)
			TimeZone.setDefault(TimeZone.getTimeZone("GMT" + String.format("%+d", 12 - java.time.LocalTime.now(java.time.ZoneOffset.UTC).getHour())));
			// The zone set above is GMT offset by 12 minus the current UTC hour, which makes the
			// local hour 12. For example, at 03 UTC it is GMT+9, and at 20 UTC it is GMT-8. With
			// the network still connected, the receiver is expected to start the service again and
			// mark it started.
			new PushReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			assertEquals("DRAVIVEX.START", shadowOf(app).getNextStartedService().getAction());
			assertTrue(app.getSharedPreferences("push_service_preference", 0).getBoolean("push_isStarted", false));

			// the link drops while offline; when the network is back the receiver's START connects again
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, false));
			broker.stopServer();
			waitFor(() -> shadowOf(am).getNextScheduledAlarm() == null);
			// A new broker instance on the same port and settings. With persistence off it holds
			// none of the old subscriptions, and the tester's connection dropped with the old
			// broker. That is why the tester connects and subscribes again below.
			broker = new Server();
			broker.startServer(new MemoryConfig(p));
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, true));
			new PushReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// The receiver's START intent is taken from the recorded services and handed to the
			// service by hand, the same way as at the start of the test.
			service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
			waitFor(() -> shadowOf(am).getNextScheduledAlarm() != null);
			tester.connect();
			tester.publish(topic, new MqttMessage(new JSONObject().put("message", "又一篇").put("uxid", 1).put("ref", 102)
					.toString().getBytes("UTF-8")));
			waitFor(() -> shadowOf(nm).getAllNotifications().size() == 2);
			// the keep-alive goes out on the new link
			got.clear();
			tester.subscribe(topic, (t, m) -> got.add(m.getPayload()));
			service.onStartCommand(new Intent("DRAVIVEX.KEEP_ALIVE"), 0, 4);
			waitFor(() -> got.size() == 1 && got.get(0).length == 1 && got.get(0)[0] == 0);
		} finally {
			// By now broker refers to the second instance, so this stops whichever broker is
			// running. The tester is disconnected forcibly because its broker may already be
			// unreachable.
			TimeZone.setDefault(zone);
			tester.disconnectForcibly();
			broker.stopServer();
		}
	}
	@Test
	public void offlineSavesTheListsAndArticlePagesThatThenOpenFromTheirFiles() throws Exception {
		OfflineActivity a = Robolectric.buildActivity(OfflineActivity.class).setup().get();
		// Clicking the second header button starts the offline run. The download object appears in
		// the private mArticleDownload field, and its own WebView is read from its mWebView field.
		a.findViewById(R.id.header_btn_second).performClick();
		Field f = OfflineActivity.class.getDeclaredField("mArticleDownload");
		f.setAccessible(true);
		waitFor(() -> f.get(a) != null);
		Field w = f.get(a).getClass().getDeclaredField("mWebView");
		w.setAccessible(true);
		WebView web = (WebView) w.get(f.get(a));
		android.widget.Button btn = (android.widget.Button) a.findViewById(R.id.header_btn_second);
		// Each round reads the article id from the URL the download WebView last loaded and
		// creates that article's .mht file. It then reports the page finished and fully loaded, so
		// the download moves on. The loop ends when the button text returns to the value checked
		// below, or after 100 rounds, so a stuck run fails instead of hanging.
		for (int i = 0; i < 100 && !"离线".equals(btn.getText().toString()); i++) {
			String url = shadowOf(web).getLastLoadedUrl();
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("article/(\\d+)").matcher(url);
			assertTrue(url, m.find());
			// the host's WebView saves the page it loaded
			new FileOutputStream(new File(DirUtil.getStoragePath("/dravivex/btn/offline/"), "art_" + m.group(1) + ".mht")).close();
			shadowOf(web).getWebViewClient().onPageFinished(web, url);
			shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("离线", btn.getText().toString());
		assertTrue(new File(DirUtil.getStoragePath("/dravivex/btn/article/"), "11").exists());
		assertTrue(Utility.isOfflineFile(101));
		// With no active network, opening article 101 as offline is expected to load its saved
		// .mht file by file URI.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ArticleActivity art = Robolectric.buildActivity(ArticleActivity.class,
				new Intent("ACTION.BTN.ARTICLE").putExtra("artid", 101L).putExtra("isoffline", true)).setup().get();
		assertEquals(android.net.Uri.fromFile(new File(DirUtil.getStoragePath("/dravivex/btn/offline/"), "art_101.mht")).toString(),
				shadowOf((WebView) art.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void offlineCancelledWhileTheListsLoadStartsNothingAndTheNextRunWaitsForEveryList() throws Exception {
		OfflineActivity a = Robolectric.buildActivity(OfflineActivity.class).setup().get();
		android.view.View btn = a.findViewById(R.id.header_btn_second);
		Field f = OfflineActivity.class.getDeclaredField("mArticleDownload");
		f.setAccessible(true);
		File dir = new File(DirUtil.getStoragePath("/dravivex/btn/article/"));
		java.util.concurrent.Callable<Boolean> lists = () -> new File(dir, "11").exists() && new File(dir, "20").exists()
				&& new File(dir, "140").exists();
		// The second click comes before any list is back, so it cancels the run. Once the three
		// list files exist and the main looper has run, no download object has been made.
		btn.performClick();
		btn.performClick();
		waitFor(lists);
		ShadowLooper.idleMainLooper();
		assertNull(f.get(a));

		// Removing the list files makes the next run fetch every list again, and the waits below
		// treat their reappearance as the point where all lists are in.
		for (String name : new String[] {"11", "20", "140"}) {
			new File(dir, name).delete();
		}
		btn.performClick();
		waitFor(() -> f.get(a) != null);
		Object download = f.get(a);
		waitFor(lists);
		ShadowLooper.idleMainLooper();
		// The download created at the first sign of progress must still be the one in the field
		// after every list arrives. Its maxPosition must also equal the size of the full articles
		// list.
		assertSame(download, f.get(a));
		Field max = WebArticleDownload.class.getDeclaredField("maxPosition");
		max.setAccessible(true);
		Field articles = OfflineActivity.class.getDeclaredField("articles");
		articles.setAccessible(true);
		assertEquals(((java.util.List<?>) articles.get(a)).size(), max.get(download));
	}

	@Test
	public void articleDownloadSavesEachGoodPageOnceUnderItsOwnNameAndReportsTheEnd() throws Exception {
		java.util.List<Article> items = new java.util.ArrayList<>();
		for (int id = 101; id <= 104; id++) {
			items.add(new Article(new JSONObject().put("id", id).put("title", "t")));
		}
		final java.util.List<Integer> what = new java.util.ArrayList<>();
		// The handler records the what of every message the download sends on the main looper; the
		// last one is checked to be WHAT_FINISH.
		WebArticleDownload d = new WebArticleDownload(app, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what.add(msg.what);
			}
		}, items);
		final java.util.List<String> saved = new java.util.ArrayList<>();
		// A separate WebView whose saveWebArchive only records the file name. The callbacks below
		// are passed this view, so saves land in saved instead of on disk.
		WebView view = new WebView(app) {
			@Override
			public void saveWebArchive(String filename) {
				saved.add(new File(filename).getName());
			}
		};
		Field w = WebArticleDownload.class.getDeclaredField("mWebView");
		w.setAccessible(true);
		WebView web = (WebView) w.get(d);
		WebViewClient client = shadowOf(web).getWebViewClient();
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// batchDownloadWebpage loads the first article, 101; each step below then fires the
		// internal WebView's callbacks by hand.
		d.batchDownloadWebpage();
		// 101: progress reaches 100 twice, before the page has finished
		chrome.onProgressChanged(view, 100);
		chrome.onProgressChanged(view, 100);
		ShadowLooper.idleMainLooper();
		client.onPageFinished(view, shadowOf(web).getLastLoadedUrl());
		// The two early progress reports of 100 must neither save nor advance. Only this report,
		// after onPageFinished, saves 101 and moves on to 102.
		chrome.onProgressChanged(view, 100);
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("article/102"));
		// 102 fails on the network, 103 answers a server error
		client.onReceivedError(view, WebViewClient.ERROR_CONNECT, "refused", shadowOf(web).getLastLoadedUrl());
		client.onPageFinished(view, shadowOf(web).getLastLoadedUrl());
		ShadowLooper.idleMainLooper();
		// The proxy answers true to every call, so the request reports itself as the main frame;
		// any WebResourceRequest method that does not return boolean would fail on it.
		WebResourceRequest mainFrame = (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {WebResourceRequest.class}, (p, m, args) -> true);
		client.onReceivedHttpError(view, mainFrame, new WebResourceResponse("text/html", "utf-8", 500, "Error", null, null));
		client.onPageFinished(view, shadowOf(web).getLastLoadedUrl());
		ShadowLooper.idleMainLooper();
		// 104 gets only onPageFinished and is still expected to be saved, leaving exactly art_101
		// and art_104 in that order, with 102 and 103 skipped.
		client.onPageFinished(view, shadowOf(web).getLastLoadedUrl());
		ShadowLooper.idleMainLooper();
		assertEquals(java.util.Arrays.asList("art_101.mht", "art_104.mht"), saved);
		assertEquals(Integer.valueOf(WebArticleDownload.WHAT_FINISH), what.get(what.size() - 1));
	}
}
