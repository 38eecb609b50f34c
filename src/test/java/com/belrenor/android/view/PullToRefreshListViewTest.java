/*
 * Checks a PullToRefreshListView holding a three-row adapter. A short pull springs back, and a
 * long one calls the refresh listener and keeps the header shown until onRefreshComplete. The
 * list's own row count includes no header row. pull sends a down at y 50, moves of 10 pixels and
 * an up, laying the view out after each event so padding changes take effect.
 */
package com.belrenor.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A pull down from the list's top, released past the header, calls the refresh listener. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	/**
	 * Counts onRefresh calls across all pulls of the test.
	 */
	private int refreshes;

	private void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 400);
	}

	private void pull(PullToRefreshListView view, int distance) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// For distance 30 the moves go to y 60, 70 and 80 and the up comes at 80; for 300 they
		// reach y 350.
		for (int y = 60; y <= 50 + distance; y += 10) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
			layout(view);
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 50 + distance, 0));
		layout(view);
	}

	@Test
	public void pullPastTheHeaderRefreshes() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		PullToRefreshListView view = new PullToRefreshListView(activity, null);
		view.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		activity.setContentView(view, new ViewGroup.LayoutParams(480, 400));
		layout(view);
		// The list has no header row: its first row is data row 0.
		assertEquals(3, view.getRefreshableView().getCount());
		// The resting top padding; it is negative, so the header sits above the visible area.
		int hidden = view.getPaddingTop();
		assertTrue(hidden < 0);

		// A short pull springs back without refreshing.
		pull(view, 30);
		assertEquals(0, refreshes);
		assertEquals(hidden, view.getPaddingTop());

		// A long one refreshes once, and the header stays out until the refresh completes.
		pull(view, 300);
		assertEquals(1, refreshes);
		assertEquals(0, view.getPaddingTop());
		// Still refreshing (say the last one failed), a new pull is taken.
		pull(view, 300);
		assertEquals(2, refreshes);
		// Completing the refresh restores the hiding padding, which also ends the state left by
		// both long pulls.
		view.onRefreshComplete();
		assertEquals(hidden, view.getPaddingTop());
	}
}
