/*
 * Shared base for the home-screen tests: each test gets a fresh ApiServer, points
 * HttpRequestHelper's static URLs at its port before any activity is built, and stops the server
 * afterwards. The helpers then act like the host would. launch follows started-activity intents
 * and run advances real time and the main looper together. The rest read or poke views, mostly the
 * pull-to-refresh list.
 */
package com.dravivex.biztechnews.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.widget.pulltorefresh.PullToRefreshBase;
import com.dravivex.widget.pulltorefresh.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import apiserver.ApiServer;

/** Runs the API replacement in-process and drives activities the way the host would. */
@RunWith(RobolectricTestRunner.class)
public abstract class HomeTestSupport {
	protected ApiServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start();
		// Both URLs are static, so they must be set before any screen issues a request.
		// Reassigning them for every test also undoes any test that changed them.
		HttpRequestHelper.BASE_URL = "http://127.0.0.1:" + server.getPort() + "/1.0/";
		HttpRequestHelper.READ_URL = "http://127.0.0.1:" + server.getPort() + "/";
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets real time and the main looper's clock run together, so tasks and delayed messages both progress. */
	protected static void run(long ms) throws InterruptedException {
		// One 50 ms step per iteration: sleeping lets background threads progress, and idling the
		// looper runs messages due in that window. run(100) is two steps, and a value that is not
		// a multiple of 50 rounds up, so run(120) takes three.
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	protected Intent next() {
		// Pops the intent from Robolectric's started-activity queue, so each intent is returned
		// only once.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Runs until a screen starts an activity (or ms pass); returns its intent. */
	protected Intent awaitStart(long ms) throws InterruptedException {
		Intent i = null;
		// Polls after every 50 ms of run time and returns null if nothing starts within ms.
		for (long t = 0; t < ms && (i = next()) == null; t += 50) {
			run(50);
		}
		return i;
	}

	protected static Activity launch(Intent intent) throws Exception {
		// The activity class comes from the intent's component name; the activity is built with
		// that same intent and taken through setup().
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	protected Activity splash() throws Exception {
		return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** From the launcher intent, follows every started activity until HomeActivity shows. */
	protected HomeActivity home() throws Exception {
		Activity a = splash();
		// Each screen in the chain is launched from the intent its predecessor started, waiting up
		// to 15 s for each one.
		while (!(a instanceof HomeActivity)) {
			a = launch(awaitStart(15000));
		}
		// An extra 1.5 s so the home screen's startup requests and posted updates land before the
		// test inspects it.
		run(1500);
		return (HomeActivity) a;
	}

	protected static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.home_content_listview)).getRefreshableView();
	}

	/** Taps the first row whose item passes the test; fails when none does. */
	protected static Object tapRow(ListView l, Predicate<Object> test) {
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (test.test(l.getAdapter().getItem(i))) {
				// Clicks with no row view and id 0, then reads the item from the adapter again
				// after the click.
				l.performItemClick(null, i, 0);
				return l.getAdapter().getItem(i);
			}
		}
		throw new AssertionError("no such row");
	}

	protected static String started(Intent i) {
		return i.getComponent().getShortClassName();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The list's scroll listener hears that scrolling stopped, as after a fling to the end. */
	protected static void stopped(AbsListView l) throws Exception {
		// Reads the listener AbsListView keeps in a private field and calls it directly with
		// SCROLL_STATE_IDLE, with no real scrolling.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(l)).onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The shown list's pull-to-refresh listener hears a pull. */
	protected static void pulled(Activity a) throws Exception {
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) a.findViewById(R.id.home_content_listview);
		// Same reflective approach: the registered OnRefreshListener is called with the view
		// itself, skipping the touch gesture.
		Field f = PullToRefreshBase.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener) f.get(pull)).onRefresh(pull);
	}

	protected static int articles(ListView l) {
		int n = 0;
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Counts only Article items, so rows of any other type in the adapter are not
			// included.
			n += l.getAdapter().getItem(i) instanceof Article ? 1 : 0;
		}
		return n;
	}
}
