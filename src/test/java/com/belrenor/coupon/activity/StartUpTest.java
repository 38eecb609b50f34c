/*
 * Checks where LogoActivity sends the user. On a first run that is the guide and then the city
 * picker, both started for a result, and then MainActivity; once the guide has been seen, it goes
 * straight to MainActivity. The splash prepares itself on another thread, so nextStarted pumps the
 * main looper and sleeps until a start is recorded. Each test then hands results back with
 * receiveResult to move the splash on. The last tests cover where a saved picture lands and how a
 * view link reaches the splash.
 */
package com.belrenor.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.movie.common.AsyncImageLoader;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The launcher's routing: the guide and the city picker on a first run, then the tab host. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	/** Runs the main looper until the splash has started its next screen (its init is threaded). */
	static Intent nextStarted(ShadowActivity splash, boolean forResult) throws InterruptedException {
		// 200 rounds with 50 ms real sleeps allow about 10 s before the failure.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Starts for a result and plain starts are recorded apart, so the caller says which
			// record to read.
			Intent next = forResult ? nextForResult(splash) : splash.getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("nothing started");
	}

	private static Intent nextForResult(ShadowActivity splash) {
		ShadowActivity.IntentForResult next = splash.getNextStartedActivityForResult();
		// Unwraps the intent; null when nothing was started for a result.
		return next == null ? null : next.intent;
	}

	@Test
	public void firstRunShowsTheGuideThenTheCityPickerThenTheTabs() throws Exception {
		ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
		ShadowActivity splash = shadowOf(logo.get());

		Intent guide = nextStarted(splash, true);
		assertEquals(YindaoActivity.class.getName(), guide.getComponent().getClassName());
		YindaoActivity yindao = Robolectric.buildActivity(YindaoActivity.class, guide).setup().get();
		// Back on the guide counts as done: the guide returns RESULT_OK and stores yindao as 1.
		yindao.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(yindao).getResultCode());
		assertEquals("1", SharePersistent.get("yindao"));
		// The splash moves on only when the guide's result is handed back.
		splash.receiveResult(guide, Activity.RESULT_OK, null);

		// Read at once without looping, so the picker must be started while the result is handled.
		Intent city = nextForResult(splash);
		assertEquals(CityActivity.class.getName(), city.getComponent().getClassName());
		CityActivity picker = Robolectric.buildActivity(CityActivity.class, city).setup().get();
		ListView cities = (ListView) picker.findViewById(R.id.public_city_list);
		// Stays -1 if the list holds no 上海; otherwise it ends as the index of the last match.
		int shanghai = -1;
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			if ("上海".equals(cities.getAdapter().getItem(i))) {
				shanghai = i;
			}
		}
		shadowOf(cities).performItemClick(shanghai);
		assertEquals("上海", SharePersistent.get("city_name"));
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertTrue(picker.isFinishing());
		splash.receiveResult(city, Activity.RESULT_OK, null);

		// The tab host comes last, and the splash finishes after starting it.
		assertEquals(MainActivity.class.getName(), splash.getNextStartedActivity().getComponent().getClassName());
		assertTrue(logo.get().isFinishing());
	}

	@Test
	public void aStartKeepsPicturesInTheAppsOwnFiles() throws Exception {
		Robolectric.buildActivity(LogoActivity.class).setup();
		// A 4 by 4 bitmap saved under a URL must land as exactly one file in the imageCache folder
		// of the app's own files.
		AsyncImageLoader.savePic(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "http://www.movieticket.example/img/red.png");
		assertEquals(1, new File(RuntimeEnvironment.getApplication().getFilesDir(), "imageCache").list().length);
	}

	@Test
	public void backingOutOfTheFirstCityPickerLeavesTheSplashWaiting() throws Exception {
		ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
		ShadowActivity splash = shadowOf(logo.get());
		// The guide's result is handed back at once to reach the city picker.
		splash.receiveResult(nextStarted(splash, true), Activity.RESULT_OK, null);
		Intent city = nextForResult(splash);
		CityActivity picker = Robolectric.buildActivity(CityActivity.class, city).setup().get();
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		splash.receiveResult(city, Activity.RESULT_CANCELED, null);
		// The last screen the splash started is still the city picker.
		assertEquals(CityActivity.class.getName(), splash.getNextStartedActivity().getComponent().getClassName());
		// A cancelled picker leaves the splash open, with nothing new started.
		assertFalse(logo.get().isFinishing());
	}

	@Test
	public void aSeenGuideGoesStraightToTheTabsEvenWithoutTheRunFlag() throws Exception {
		// Only the guide flag is stored, yet the splash must still go straight to the tabs.
		SharePersistent.set("yindao", "1", RuntimeEnvironment.getApplication());
		ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
		assertEquals(MainActivity.class.getName(),
				nextStarted(shadowOf(logo.get()), false).getComponent().getClassName());
	}

	@Test
	public void aWebLinkIsForwardedToTheSplash() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belrenor://start"));
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
		// The manifest must route this view link to BrowserStartActivity, which then starts the
		// splash.
		assertEquals(BrowserStartActivity.class.getName(), target.activityInfo.name);
		BrowserStartActivity browser = Robolectric.buildActivity(BrowserStartActivity.class, link).setup().get();
		assertEquals(LogoActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
	}
}
