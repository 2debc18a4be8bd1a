/*
 * Drives the real launch sequence in one test and prints what a user would see: each started
 * activity's name, whether the start ad image loaded, the tab bar and the first article titles.
 * Each activity is built from whatever the previous one started, and the main looper is advanced
 * between polls. The test server is stopped at the end.
 */
package com.dravivex.biztechnews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.ui.FullScreenAdActivity;
import com.dravivex.biztechnews.ui.HomeActivity;
import com.dravivex.widget.pulltorefresh.PullToRefreshListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import apiserver.ApiServer;

/**
 * Starts the app as its host would: external storage mounted as on a phone, the API replacement on a
 * free local port, SplashActivity from the manifest's launcher intent, then every activity a screen
 * starts until HomeActivity shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ApiServer server = ApiServer.start();
		String host = "http://127.0.0.1:" + server.getPort() + "/";
		// Both request bases are static fields, so they must point at the local server before any
		// activity sends a request.
		HttpRequestHelper.BASE_URL = host + "1.0/";
		HttpRequestHelper.READ_URL = host;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// The loop starts from the manifest's launcher intent and afterwards follows only intents
		// that an activity has started.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		// At most 600 steps of about 50 ms each give the chain roughly 30 seconds to reach
		// HomeActivity.
		for (int i = 0; i < 600 && !(activity instanceof HomeActivity); i++) {
			if (intent != null) {
				System.out.println("start " + intent.getComponent().getShortClassName());
				// setup takes the activity through create, start, resume and visible, as a real
				// launch would.
				activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).setup().get();
				if (activity instanceof FullScreenAdActivity) {
					ImageView ad = (ImageView) activity.findViewById(R.id.iv_ad);
					System.out.println("  start ad image: " + (ad.getDrawable() != null ? "shown" : "blank"));
				}
			}
			step();
			// This is null when nothing was started during the step; the next pass then only steps
			// again.
			intent = shadowOf(app).getNextStartedActivity();
		}
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.home_content_listview)).getRefreshableView();
		// Home content arrives asynchronously, so the test waits up to 200 more steps for at least
		// one article row.
		for (int i = 0; i < 200 && titles(list.getAdapter(), false) == 0; i++) {
			step();
		}
		int[] tabs = {R.id.btn_popular, R.id.btn_interest, R.id.btn_news, R.id.btn_subscribe, R.id.btn_my_center};
		StringBuilder bar = new StringBuilder("tabs:");
		for (int id : tabs) {
			Button b = (Button) activity.findViewById(id);
			// A disabled button marks the selected tab and is printed with a star.
			bar.append(" [").append(b.getText()).append(b.isEnabled() ? "" : " *").append("]");
		}
		System.out.println(bar + "   (* = shown)");
		System.out.println("Popular:");
		titles(list.getAdapter(), true);
		server.stop();
	}

	private static void step() throws InterruptedException {
		// The real sleep lets background threads progress before queued main-thread messages due
		// within the next 50 ms are run.
		Thread.sleep(50);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}

	private static int titles(Adapter adapter, boolean print) {
		int n = 0;
		// A null adapter counts as zero rows. Only rows holding an Article are counted, so rows of
		// other types are skipped.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Article) {
				n++;
				if (print) {
					System.out.println("  " + ((Article) adapter.getItem(i)).getTitle());
				}
			}
		}
		return n;
	}
}
