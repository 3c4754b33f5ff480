/*
 * Drives the splash, guide and both home screens, plus the ad pages, the place picker and small
 * library classes, against the stub servers, each test from a fresh app. Location fixes go through
 * the shadow LocationManager, and idle moves the main looper's clock. As a result, the splash
 * delay and the home screen's five-second wait run in test time, while answers from background
 * requests are awaited with waitFor. started consumes the next started intent, so each check must
 * follow exactly one start. Some tests reach private fields such as showThread and webview, and
 * StubServers.data, by reflection.
 */
package com.torrator.waimai.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrator.waimai.JobTest;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppConfig;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.entity.MyLocation;
import com.torrator.waimai.app.favorite.FavoriteActivity;
import com.torrator.waimai.app.food.FoodActivity;
import com.torrator.waimai.app.nightsnack.NightSnackActivity;
import com.torrator.waimai.app.order.BeginOrderActivity;
import com.torrator.waimai.app.orderdetail.OfficeActivity;
import com.torrator.waimai.app.review.ReviewActivity;
import com.torrator.waimai.app.view.TitleView;

import java.time.Duration;
import java.util.Properties;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServers;

public class StartJobsTest extends JobTest {
	/**
	 * Action of the location broadcast the splash sends and the home screen listens for; tests
	 * send it themselves to stand for a new fix.
	 */
	static final String LOC = "com.torrator.waimai.locaiton";
	Application app;

	@Before
	public void init() {
		app = RuntimeEnvironment.getApplication();
		// Static state on Main outlives each activity, so it is reset for every test.
		Main.isShowing = false;
		// Clears the server's record so that requested and last see only this test's requests.
		StubServers.requests().clear();
	}

	static boolean requested(String path) {
		// Locked because server threads append to the same list while the stream walks it.
		synchronized (StubServers.requests()) {
			return StubServers.requests().stream().anyMatch(r -> path.equals(r.get("path")));
		}
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static Intent started(Activity a) {
		Intent it = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started", it);
		return it;
	}

	static String cls(Intent it) {
		// Implicit intents, such as the installer's ACTION_VIEW, have no component, so their
		// action is returned instead.
		return it.getComponent() == null ? it.getAction() : it.getComponent().getClassName();
	}

	static void tap(View v) {
		// A down and then an up event make a tap that goes through the view's own touch handling,
		// unlike performClick; idle(300) lets any click the view posted run.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle(300);
	}

	ShadowLocationManager phone() {
		return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * s counts minutes: the time becomes s*60000 ms and the elapsed realtime s*60e9 ns, so fix(x,
	 * a, 2) is one minute newer than fix(x, a, 1).
	 */
	static Location fix(double lng, float acc, int s) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLongitude(lng);
		l.setLatitude(LAT);
		l.setAccuracy(acc);
		l.setTime(s * 60000L);
		l.setElapsedRealtimeNanos(s * 60000000000L);
		return l;
	}

	static MyLocation where() {
		return AppContext.getInstance().getLocation();
	}

	@Test
	public void splashStoresFixThenOpensGuideOnceThenHome() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity wel = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		// The splash must hold its next screen until 2.5 s have passed: nothing has started at
		// 2400 ms, and something has after 100 ms more.
		phone().simulateLocation(fix(LNG, 50, 1));
		idle(2400);
		assertNull(shadowOf(wel).peekNextStartedActivity());
		idle(100);
		// By then the fix is stored in AppContext and the location broadcast has gone out.
		assertEquals(LNG, where().getLongitude(), 1e-9);
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> LOC.equals(i.getAction())));
		assertTrue(next(wel) instanceof UserGuideActivity);
		// A second launch in the same app skips the guide and opens Main.
		wel = open(WelActivity.class, launch);
		idle(2500);
		assertEquals(Main.class.getName(), cls(started(wel)));
	}

	@Test
	public void splashKeepsTheMostAccurateFixAndStopsUnder200m() {
		open(WelActivity.class, new Intent());
		ShadowLocationManager lm = phone();
		// The 500 m fix is kept; the later but worse 600 m fix is ignored, so the longitude stays
		// 116.1.
		lm.simulateLocation(fix(116.1, 500, 1));
		lm.simulateLocation(fix(116.2, 600, 2));
		idle(0);
		assertEquals(116.1, where().getLongitude(), 1e-9);
		// The 150 m fix is better and under 200 m, so it is kept and the splash removes its
		// location listener.
		lm.simulateLocation(fix(116.3, 150, 3));
		idle(0);
		assertEquals(116.3, where().getLongitude(), 1e-9);
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void guideHasFourPagesAndTheLastButtonOpensHome() throws Exception {
		UserGuideActivity g = open(UserGuideActivity.class, new Intent());
		ViewPager p = g.findViewById(R.id.vp_content_guide);
		// Four pages; the button on the last one reads 开始使用, opens Main and closes the guide.
		assertEquals(4, p.getAdapter().getCount());
		p.setCurrentItem(3);
		idle(0);
		Button b = p.getChildAt(p.getChildCount() - 1).findViewById(R.id.btntest);
		assertEquals("开始使用 | ", texts(b));
		b.performClick();
		assertEquals(Main.class.getName(), cls(started(g)));
		assertTrue(g.isFinishing());
	}

	Main home() throws Exception {
		located();
		Main m = open(Main.class, new Intent());
		ViewPager p = m.findViewById(R.id.vp_main);
		// Main is ready once its ad pager holds the four ads the stub server returns.
		waitFor(() -> p.getAdapter().getCount() == 4);
		return m;
	}

	@Test
	public void homeLoadsAdsAndTilesAndACategoryOpensTheList() throws Exception {
		Main m = home();
		// The category and entry tiles appear in this order among the visible texts.
		assertTrue(texts(m).contains("快餐 | 粉面 | 饮料甜品 | 附近商家 | 我的收藏 | 我的订单 | 我的账户"));
		View flex = m.findViewById(R.id.main_ll_flexible);
		// The tap is repeated inside the wait loop until some screen has started.
		waitFor(() -> {
			tap(flex);
			return shadowOf(m).peekNextStartedActivity() != null;
		});
		assertEquals(NightSnackActivity.class.getName(), cls(started(m)));
		tap(m.findViewById(R.id.main_ll_noodle));
		Intent it = started(m);
		assertEquals(BeginOrderActivity.class.getName(), cls(it));
		// The chosen category reaches the list as the stype extra.
		assertEquals("粉面", it.getStringExtra("stype"));
	}

	/** ads that stop parsing stop the rotation, and it starts again with the next ads; leaving ends it */
	@Test
	public void adRotationStopsAndStartsAgain() throws Exception {
		located();
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
		Main m = c.get();
		waitFor(() -> ((ViewPager) m.findViewById(R.id.vp_main)).getAdapter().getCount() == 4);
		// The stub server's ads are its static JSON data. One ad of an unknown type is added so
		// that the next ad load fails, and the finally removes it so later tests see four ads
		// again.
		ArrayNode ads = (ArrayNode) ((JsonNode) ReflectionHelpers.getStaticField(StubServers.class, "data")).path("ads");
		ads.addObject().put("type", "x");
		try {
			Main.isShowing = false;
			m.sendBroadcast(new Intent(LOC));
			// The no-ad picture becoming visible means the rotation has stopped.
			waitFor(() -> m.findViewById(R.id.iv_no_ad_default_home).getVisibility() == View.VISIBLE);
		} finally {
			ads.remove(ads.size() - 1);
		}
		((Thread) ReflectionHelpers.getField(m, "showThread")).join(1000);
		m.sendBroadcast(new Intent(LOC));
		waitFor(() -> m.findViewById(R.id.rel_ad_main).getVisibility() == View.VISIBLE);
		Thread t = ReflectionHelpers.getField(m, "showThread");
		// With good ads back, a new rotation thread runs; pausing, stopping and destroying the
		// screen must end it within a second.
		assertTrue(t.isAlive());
		c.pause().stop().destroy();
		t.join(1000);
		assertFalse(t.isAlive());
	}

	@Test
	public void homeWithoutFixWaitsFiveSecondsThenAsksForAPlace() throws Exception {
		// No located() here, so Main has no position.
		Main m = open(Main.class, new Intent());
		View fast = m.findViewById(R.id.main_ll_fastfood);
		tap(fast);
		// A tile tapped without a fix shows the progress dialog and waits. After 5 s of looper
		// time, the place picker opens with tag main, together with a toast.
		assertTrue(m.progressDialog.isShowing());
		idle(5000);
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		Intent it = started(m);
		assertEquals(OfficeActivity.class.getName(), cls(it));
		assertEquals("main", it.getStringExtra("tag"));
		assertEquals("无法定位到你的位置，请选择你的位置", ShadowToast.getTextOfLatestToast());
		// a fix arriving during the wait goes on to the list
		tap(fast);
		located();
		m.sendBroadcast(new Intent(LOC));
		idle(0);
		assertFalse(m.progressDialog.isShowing());
		it = started(m);
		assertEquals(BeginOrderActivity.class.getName(), cls(it));
		assertEquals("快餐", it.getStringExtra("stype"));
		// A fresh AppContext with no active network: the tap shows the network toast at once and
		// leaves the dialog closed.
		AppContext.instance = null;
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(fast);
		assertEquals("无法连接到网络", ShadowToast.getTextOfLatestToast());
		assertFalse(m.progressDialog.isShowing());
	}

	Intent clickAd(ViewPager p, Activity a, int i) {
		// Lets the pager lay out, jumps to ad i without smooth scrolling and clicks the pager's
		// first child.
		idle(0);
		p.setCurrentItem(i, false);
		p.getChildAt(0).performClick();
		return started(a);
	}

	@Test
	public void adsOpenListShopAppAndWebPageByType() throws Exception {
		Main m = home();
		ViewPager p = m.findViewById(R.id.vp_main);
		// Ads by position: 0 opens the list with all categories, 1 opens shop 1, 2 opens the app
		// page and 3 opens a web page.
		Intent it = clickAd(p, m, 0);
		assertEquals(BeginOrderActivity.class.getName(), cls(it));
		assertEquals("全部", it.getStringExtra("stype"));
		it = clickAd(p, m, 1);
		assertEquals(FoodActivity.class.getName(), cls(it));
		assertEquals(1, it.getIntExtra("shopidfrommain", 0));
		assertEquals(AdAppActivity.class.getName(), cls(clickAd(p, m, 2)));
		Activity web = open(AdWebActivity.class, clickAd(p, m, 3));
		// AdWebActivity's WebView is the first child of its content view.
		WebView w = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.takeout.example:8080/app/pages/ad4.html", shadowOf(w).getLastLoadedUrl());
	}

	@Test
	public void adAppPageDownloadFetchesTheFile() throws Exception {
		Main m = home();
		AdAppActivity a = open(AdAppActivity.class, clickAd(m.findViewById(R.id.vp_main), m, 2));
		// The app page shows the helper app's name, version and blurb.
		assertTrue(texts(a).startsWith("外卖助手 | 版本：V1.1 | 订餐提醒"));
		// Clicking the view with id 888 must make the page's WebView load the apk URL.
		a.findViewById(888).performClick();
		WebView w = ReflectionHelpers.getField(a, "webview");
		String url = shadowOf(w).getLastLoadedUrl();
		assertEquals("http://www.takeaway-shop.example:8080/shop/apps/helper.apk", url);
		// The download listener is called by hand, as a WebView would call it for an apk link. The
		// page must then fetch the file from the server and start an ACTION_VIEW on the saved
		// file.
		shadowOf(w).getDownloadListener().onDownloadStart(url, "", null, "application/vnd.android.package-archive", 0);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent it = started(a);
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertTrue(it.getData().getPath().endsWith("helper.apk"));
		assertTrue(requested("/shop/apps/helper.apk"));
	}

	@Test
	public void oldHomeLoadsAdsOpensItsEntriesAndThePictureAd() throws Exception {
		located();
		// The older home screen, MainActivity, gets the same four ads and has a favourites button.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		ViewPager p = m.findViewById(R.id.vp_main);
		waitFor(() -> p.getAdapter().getCount() == 4);
		m.findViewById(R.id.btn_fav_main).performClick();
		assertEquals(FavoriteActivity.class.getName(), cls(started(m)));
		// Its third ad opens AdActivity, which loads the large picture from the server.
		Activity ad = open(AdActivity.class, clickAd(p, m, 2));
		ImageView iv = ad.findViewById(R.id.ivads_ad);
		waitFor(() -> iv.getDrawable() != null);
		assertTrue(requested("/shop/ads/ad3big.png"));
		Thread t = ReflectionHelpers.getField(m, "showThread");
		c.pause().stop().destroy();
		// Destroying must end the rotation thread; up to 4 s are allowed here.
		t.join(4000);
		assertFalse(t.isAlive());
	}

	/**
	 * Finds a place tag by its exact text among the children of a flow layout, all taken as
	 * TextViews; the failure message lists what was there.
	 */
	static TextView tag(ViewGroup g, String name) {
		for (int i = 0; i < g.getChildCount(); i++)
			if (((TextView) g.getChildAt(i)).getText().equals(name))
				return (TextView) g.getChildAt(i);
		throw new AssertionError("no tag " + name + " in " + texts(g));
	}

	@Test
	public void placeTagSetsTheLocationAndOpensTheListOrReturnsIt() throws Exception {
		OfficeActivity o = open(OfficeActivity.class, new Intent().putExtra("tag", "main"));
		ViewGroup schools = o.findViewById(R.id.flow_school_office), offices = o.findViewById(R.id.flow_office_office);
		// The places come from the server: two schools and four offices.
		waitFor(() -> offices.getChildCount() > 0);
		assertEquals(2, schools.getChildCount());
		assertEquals(4, offices.getChildCount());
		// With tag main, a tag sets the app location to that place (科技大厦 at longitude 116.305),
		// opens the list and finishes the picker.
		tag(offices, "科技大厦").performClick();
		assertEquals("科技大厦", where().getAddress());
		assertEquals(116.305, where().getLongitude(), 1e-9);
		assertEquals(BeginOrderActivity.class.getName(), cls(started(o)));
		assertTrue(o.isFinishing());
		// started for a result (by the restaurant list): nearby only, handed back
		located();
		OfficeActivity r = open(OfficeActivity.class, new Intent());
		ViewGroup s2 = r.findViewById(R.id.flow_school_office);
		waitFor(() -> s2.getChildCount() > 0);
		assertFalse(texts(r).contains("远郊工业园"));
		tag(s2, "北方大学").performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		Intent res = shadowOf(r).getResultIntent();
		assertEquals("北方大学", res.getStringExtra("address"));
		assertEquals("39.9050", res.getStringExtra("latitude"));
		assertEquals(LNG, where().getLongitude(), 1e-9);
		assertNull(shadowOf(r).getNextStartedActivity());
	}

	@Test
	public void libraryPartsConfigFileTitleBarAndReviewScreen() {
		Activity r = open(ReviewActivity.class, new Intent());
		assertEquals("暂无评价 | ", texts(r));
		// Clearing the static instance starts AppConfig afresh, so city reads null.
		ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
		AppConfig c = AppConfig.getInstance(r);
		assertNull(c.get("city"));
		c.set("city", "北京");
		c.set("user", "张三");
		assertEquals("北京", c.get("city"));
		// A second getInstance, this time with the application context, sees the same values.
		assertEquals("张三", AppConfig.getInstance(app).get("user"));
		Properties p = new Properties();
		p.setProperty("only", "1");
		// setProps replaces every property: city is gone and get() returns exactly p.
		c.setProps(p);
		assertNull(c.get("city"));
		assertEquals(p, c.get());

		TitleView t = new TitleView(r, null);
		assertEquals("", texts(t));
		int[] clicks = { 0 };
		t.setTitle("我的");
		// The left button adds 1 and the right one adds 10, so one click on each gives 11.
		t.setLeftBtn("返回", v -> clicks[0]++);
		t.setRightBtn(R.string.about_us, v -> clicks[0] += 10);
		assertEquals("返回 | 我的 | 关于我们 | ", texts(t));
		t.findViewById(R.id.view_title_left_btn).performClick();
		t.findViewById(R.id.view_title_right_btn).performClick();
		assertEquals(11, clicks[0]);
		// After this, the right button's text is gone and clicking it no longer counts, so the
		// total stays 11; showLeftBtn brings 返回 back.
		t.hiddenLeftBtn();
		t.removeRightBtn();
		assertEquals("我的 | ", texts(t));
		t.getRightButton().performClick();
		t.showLeftBtn();
		assertEquals("返回 | 我的 | ", texts(t));
		assertEquals(11, clicks[0]);
	}
}
