/*
 * Serves as the shared base of the Robolectric tests. It starts the stub HTTP servers once per
 * class. Before each test it drops the shared AppContext and routes every request of AppClient's
 * AsyncHttpClient through a one-thread pool. Its helpers set a location, pump the main looper
 * until a condition holds and find what the server received. They also open the screen another
 * screen started and read the visible texts of a view tree. Subclasses call located before opening
 * screens that need a position, and waitFor after any step whose result comes from the network.
 */
package com.torrator.waimai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.api.AppClient;
import com.torrator.waimai.app.entity.MyLocation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/** Base of the tests: the stand-in servers, a fresh AppContext, and helpers to follow screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	/**
	 * Longitude and latitude of the fix that located and the location tests give the app.
	 */
	public static final double LNG = 116.3, LAT = 39.9;

	@BeforeClass
	public static void servers() {
		StubServers.start();
	}

	/**
	 * Here the main looper runs only when a test lets it, where a phone's runs at once; meanwhile
	 * android-async-http 1.4.4 holds a response handler only weakly, and a garbage collection would
	 * drop the answer. So the tests keep each request, and with it its handler, until the next test.
	 * They also send one request at a time: the library shares one HttpContext between requests,
	 * and Apache httpclient 4.5's interceptors read the connection from it, so a request running
	 * beside another can fail with "Connection has been shut down".
	 */
	private static final List<Runnable> SENT = new ArrayList<Runnable>();
	/**
	 * Core size 0 and maximum 1 with an unbounded queue: at most one thread ever runs, so requests
	 * go one after another, and an idle thread ends after 60 seconds.
	 */
	private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(0, 1, 60,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
		@Override
		public Future<?> submit(Runnable request) {
			// Keeps a strong reference to the request until SENT is cleared at the start of the
			// next test.
			SENT.add(request);
			return super.submit(request);
		}
	};

	@Before
	public void freshApp() throws Exception {
		// Drops the AppContext a previous test left, so state such as its location does not carry
		// over.
		AppContext.instance = null;
		SENT.clear();
		// mHttpClient is a private static field of AppClient, so it is read by reflection with
		// get(null) and then handed the one-thread pool.
		Field client = AppClient.class.getDeclaredField("mHttpClient");
		client.setAccessible(true);
		((AsyncHttpClient) client.get(null)).setThreadPool(POOL);
	}

	/** the phone knows where it is */
	protected static void located() {
		MyLocation l = new MyLocation();
		l.setLongitude(LNG);
		l.setLatitude(LAT);
		l.setAccuracy(50);
		l.setAddress("测试路1号");
		AppContext.getInstance().setLocation(l);
	}

	/** runs the main looper until cond holds: answers arrive from background threads */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		// Ten-second limit, checked only after each try, so a condition already true after the
		// first idle returns at once.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs every task queued on the main looper, including answers that background threads
			// posted since the last pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			// Short pause that lets request threads make progress before the next pass.
			Thread.sleep(20);
		}
	}

	/** the last request the server received on path */
	public static Map<String, String> last(String path) {
		List<Map<String, String>> l = StubServers.requests();
		// The server's list is locked while it is walked backwards, since server threads may
		// append to it; the newest match wins.
		synchronized (l) {
			for (int i = l.size() - 1; i >= 0; i--)
				if (path.equals(l.get(i).get("path")))
					return l.get(i);
		}
		// Fails the test instead of returning null when no request on that path arrived.
		throw new AssertionError("no request " + path);
	}

	protected static <T extends Activity> T open(Class<T> c, Intent it) {
		// setup takes the activity through create, start and resume, so the screen is laid out
		// when it is returned.
		return Robolectric.buildActivity(c, it).setup().get();
	}

	/** opens the screen that from started last, as Android would */
	protected static Activity next(Activity from) throws Exception {
		// getNextStartedActivity consumes the intent, so a second call for the same start finds
		// nothing.
		Intent it = shadowOf(from).getNextStartedActivity();
		if (it == null)
			throw new AssertionError("no screen started from " + from.getClass().getSimpleName());
		// The class is loaded by the name in the intent's component, so an intent without a
		// component fails here.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
		return open(c, it);
	}

	/** the texts a user sees on the screen */
	protected static String texts(View v) {
		// A hidden or gone view adds nothing, and neither do its children, since the walk stops
		// here.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder sb = new StringBuilder();
		// Each non-empty TextView, buttons included, adds its text and " | " in depth-first order:
		// a button 返回 before a title 我的 gives "返回 | 我的 | ".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	protected static String texts(Activity a) {
		// Starts from the decor view so that the title bar and the content both count.
		return texts(a.getWindow().getDecorView());
	}
}
