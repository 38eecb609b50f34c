/*
 * Drives the app's screens under Robolectric as a user would, and waits on the main looper for
 * answers that come from other threads. Tests get the tab host from main and switch tabs with tab.
 * They follow the Intent a screen fired through started and open, and read lists through row,
 * rows, text and texts. Each action that posts work is followed by idle, or by waitFor when a
 * server reply is involved, so assertions see the settled screen.
 */
package com.belrenor.coupon.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Test support: the app's screens under Robolectric as a user meets them, and waiting for what the
 * replacement server answers.
 */
final class Screens {

	private Screens() {
	}

	/** The tab host as the launcher's routing leaves it, search tab in front. */
	static MainActivity main() {
		// setup() drives the activity to resumed and visible, so the tab children exist before a
		// test looks them up.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps a tab of the bottom bar and answers the tab's screen. */
	static Activity tab(MainActivity main, int barId, String childId) {
		main.findViewById(barId).performClick();
		idle();
		// Runs after idle() so the tab switch has happened; an id the host never registered gives
		// null.
		return main.getLocalActivityManager().getActivity(childId);
	}

	/** Starts the screen that an activity asked for, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		// The class comes from the intent's explicit component, so an intent without one throws;
		// the intent is passed on so the new screen gets its extras.
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().get();
	}

	/** The last screen the activity (or, for a tab, its host) asked to start. */
	static Intent started(Activity activity) {
		// A tab child's starts are recorded on the host, so the lookup climbs to the topmost
		// parent first.
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		// getNextStartedActivity removes what it returns, so a second call gives an earlier start
		// or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** A fix from the GPS, as the location service hands it on. */
	static void locate(Context context, double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		l.setAccuracy(10);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	static void idle() {
		// Runs the tasks already due on the main looper without moving its clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass on the main thread until the condition holds (replies come from the server). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// 300 rounds of 100 ms looper time plus a 20 ms real sleep allow 30 s of looper time and
		// at least 6 s of real time before the failure.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The data rows of a paged list, once loaded. */
	static int rows(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Disabled positions are not counted: 21 items whose last one is disabled give 20.
			n += list.getAdapter().isEnabled(i) ? 1 : 0;
		}
		return n;
	}

	/** Whether a shown text has the room for all of it. */
	static boolean showsAll(TextView t) {
		// A text that is not visible passes. A visible text passes when its width covers the text
		// measured on one line, so a 120 px view holding 130 px of text fails.
		return t.getVisibility() != View.VISIBLE || t.getWidth() >= t.getPaint().measureText(t.getText().toString());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row on every call, detached from the
		// list.
		return list.getAdapter().getView(position, null, list);
	}

	static void tapRow(ListView list, int position) {
		// The position is used as the row id too.
		list.performItemClick(row(list, position), position, position);
		idle();
	}

	/** The texts of the view and all its visible children, in order, one per line. */
	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A view that is not visible hides its whole subtree, so nothing below it is collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** The texts of one row of a list, as its adapter builds it. */
	static String rowText(ListView list, int position) {
		return texts(row(list, position));
	}
}
