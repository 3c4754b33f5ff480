/*
 * Walks the app's start as a user would and prints each screen. It opens the activity the manifest
 * names as launcher and simulates one network location fix. It then lets 2.5 seconds of
 * main-looper time pass so the splash moves on, and follows the screen it started. If that is the
 * guide, the test pages to its last page and presses the button there to reach the home screen. It
 * asserts almost nothing; its output is the printed texts and the ad count.
 */
package com.torrator.waimai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.torrator.waimai.activity.UserGuideActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): the host's part only. Robolectric has made the application (AppContext);
 * this opens the manifest's launcher, gives one location fix as the phone would, lets the splash
 * pass and prints each screen that opens with its visible texts.
 */
public class StartApp extends JobTest {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		show(screen);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLongitude(LNG);
		fix.setLatitude(LAT);
		fix.setAccuracy(50);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// idleFor moves the looper's clock forward, so tasks delayed by up to 2.5 seconds run now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		screen = next(screen);
		show(screen);
		if (screen instanceof UserGuideActivity) {
			// the guide: swipe to its last page, whose button opens the home screen
			ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_content_guide);
			// Index 3 is the last of the guide's four pages; the idle lets the pager lay that page
			// out before its button is looked up.
			pager.setCurrentItem(3);
			shadowOf(Looper.getMainLooper()).idle();
			show(screen);
			pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.btntest).performClick();
			screen = next(screen);
		}
		// Real time passes so that background requests from the home screen can answer before the
		// looper is idled to deliver them.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		show(screen);
		ViewPager ads = (ViewPager) screen.findViewById(R.id.vp_main);
		// The ad count is only printed when the screen has that pager.
		if (ads != null)
			System.out.println("ads from the server: " + ads.getAdapter().getCount());
	}

	private static void show(Activity a) {
		System.out.println("[" + a.getClass().getSimpleName() + "] " + texts(a));
	}
}
