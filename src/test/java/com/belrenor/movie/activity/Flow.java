/*
 * Helpers the movie screen tests share for driving screens under Robolectric. waitFor polls a
 * condition while draining the main looper, so work that requests post from other threads runs
 * between checks. fresh and settle bracket each test around the static ThreadManger.dialog.
 * started empties the application's queue of started intents, and open builds the activity from
 * the intent it found, so each lookup sees only screens started since the previous one. texts,
 * rows, shown and tap read and click views.
 */
package com.belrenor.movie.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrenor.movie.net.ThreadManger;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the movie tests share: following the screens the app starts, waiting for the server, reading what a screen shows. */
final class Flow {

	private Flow() {
	}

	/** Runs the main looper until the condition holds (the requests run on other threads). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		boolean met = condition.call();
		// Checks once before sleeping, so a condition that already holds costs nothing. At most
		// 1000 rounds of 20 ms, about 20 seconds, run before the assertion fails the test.
		for (int i = 0; i < 1000 && !met; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			met = condition.call();
		}
		assertTrue(met);
	}

	/** A loading dialog left by an earlier test belongs to a window gone since: a new test starts without it. */
	static void fresh() {
		// The field is static, so it outlives each test's activities in the same process; clearing
		// it keeps settle from waiting on a dialog no test owns.
		ThreadManger.dialog = null;
	}

	/** Waits for the requests that show the shared loading dialog, so none answers into the next test. */
	static void settle() throws Exception {
		waitFor(() -> ThreadManger.dialog == null || !ThreadManger.dialog.isShowing());
	}

	/** The intent of the latest screen started of that kind, or null. */
	static Intent started(Class<? extends Activity> type) {
		Intent found = null;
		// Each call empties the whole queue and keeps only the last match, so a second call, even
		// for another type, sees only screens started after the first.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
				found = i;
			}
		}
		return found;
	}

	/** Builds the screen the app just started, with the intent it was started with. */
	static <T extends Activity> T open(Class<T> type) {
		Intent intent = started(type);
		assertNotNull(type.getSimpleName() + " was not started", intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts of the view and all its visible children, one per line. */
	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/**
	 * Walks depth first in child order. A view that is GONE or INVISIBLE drops its whole subtree.
	 * Any TextView subclass, such as a Button or EditText, adds its text.
	 */
	private static void collect(View view, StringBuilder sb) {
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

	/** The rows a list's adapter builds, as texts. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row each time. Rows are joined
			// with "|\n", which tests split on to find a single row.
			View row = adapter.getView(i, null, list);
			if (row != null) {
				sb.append(texts(row)).append("|\n");
			}
		}
		return sb.toString();
	}

	/** The rows a list shows, its footer left out. */
	static int shown(ListView list) {
		// Once a ListView has footers, the adapter it returns counts them. With 6 rows and a
		// next-page footer this gives 7 − 1 = 6; header views are not subtracted.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Taps a list's row as a user does. */
	static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}
}
