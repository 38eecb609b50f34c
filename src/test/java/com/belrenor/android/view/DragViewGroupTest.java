/*
 * Drives a DragViewGroup of three 480-pixel pages with synthetic touch streams under Robolectric.
 * It checks which page ends in focus, the resulting horizontal scroll, and the (to, from, total)
 * calls the navigation receives. group builds and lays out a fresh group in a new activity. drag
 * sends a down, moves of 20 pixels and an up. settle finishes the scroll animation by idling the
 * main looper and calling computeScroll. Navigation calls accumulate in the shared changes list
 * across all drags of one test.
 */
package com.belrenor.android.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/** Pages of a DragViewGroup: a drag or snapToScreen moves one page and tells the navigation. */
@RunWith(RobolectricTestRunner.class)
public class DragViewGroupTest {

	/**
	 * Each onChange is recorded as to,from,total, in call order.
	 */
	private final List<String> changes = new ArrayList<String>();

	private DragViewGroup group(int position) {
		Activity activity = Robolectric.setupActivity(Activity.class);
		DragViewGroup group = new DragViewGroup(activity);
		// The thresholds are fixed small so the test's drags fall clearly on either side: 200
		// pixels turns a page, and 40 stays under moveDistance and springs back.
		group.moveDistance = 50;
		group.touchSlop = 10;
		for (int i = 0; i < 3; i++) {
			View page = new View(activity);
			// As the guide does: clickable pages take the touch, the group takes the drag over.
			page.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			group.addView(page);
		}
		// Set before the first layout, which shows this page without animation.
		group.position = position;
		group.setNavigation(new DragViewGroupNavigation() {
			@Override
			public void onChange(int to, int from, int total) {
				changes.add(to + "," + from + "," + total);
			}
		});
		// Measured and laid out at 480 by 800, so each page is 480 wide: page 1 starts at x 480
		// and page 2 at x 960.
		activity.setContentView(group, new ViewGroup.LayoutParams(480, 800));
		group.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		group.layout(0, 0, 480, 800);
		return group;
	}

	private void drag(DragViewGroup group, int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
		// The last move lands exactly on toX only when the distance is a multiple of 20, as the
		// 200 and 40 pixel drags here are.
		int step = toX > fromX ? 20 : -20;
		for (int x = fromX + step; step > 0 ? x <= toX : x >= toX; x += step) {
			group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 400, 0));
		}
		group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 400, 0));
		settle(group);
	}

	private void settle(DragViewGroup group) {
		// Five rounds of two seconds each. computeScroll is called by hand because nothing draws
		// the view.
		for (int i = 0; i < 5; i++) {
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			group.computeScroll();
		}
	}

	@Test
	public void dragsMoveOnePageAndTellTheNavigation() {
		DragViewGroup group = group(0);
		assertEquals(480, group.getChildAt(1).getLeft());

		// A leftward drag of 200 exceeds moveDistance, so focus goes from page 0 to page 1 and the
		// scroll lands at 1 × 480.
		drag(group, 400, 200);
		assertEquals(1, group.getFocusIndex());
		assertEquals(480, group.getScrollX());
		assertEquals("1,0,3", changes.get(0));

		// Shorter than moveDistance: back to the same page, nothing told.
		drag(group, 400, 360);
		assertEquals(1, group.getFocusIndex());
		assertEquals(480, group.getScrollX());
		assertEquals(1, changes.size());

		// A rightward drag turns back to page 0, reported as 0,1,3.
		drag(group, 100, 300);
		assertEquals(0, group.getFocusIndex());
		assertEquals("0,1,3", changes.get(1));
		// No page before the first.
		drag(group, 100, 300);
		assertEquals(0, group.getFocusIndex());
		assertEquals(2, changes.size());
	}

	@Test
	public void snapToScreenStaysInsideThePages() {
		DragViewGroup group = group(1);
		// The first layout shows page position, with no animation.
		assertEquals(1, group.getFocusIndex());
		assertEquals(480, group.getScrollX());

		// 5 is past the last page, so the group stops at page 2 with scroll 2 × 480 = 960.
		group.snapToScreen(5);
		settle(group);
		assertEquals(2, group.getFocusIndex());
		assertEquals(960, group.getScrollX());
		assertEquals("2,1,3", changes.get(0));
	}

	@Test
	public void aTapThatMovedALittleLeavesTheNextSwipeItsOwnStart() {
		DragViewGroup group = group(0);
		// A tap on the page that moved a little: the page takes it, the group only watches.
		long t = SystemClock.uptimeMillis();
		// This move is 5 pixels, under touchSlop 10, so the page keeps the stream. The following
		// 40-pixel swipe must measure from its own down and still spring back.
		group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 450, 400, 0));
		group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 455, 400, 0));
		group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 455, 400, 0));
		// A swipe shorter than moveDistance afterwards springs back.
		drag(group, 400, 360);
		assertEquals(0, group.getFocusIndex());
		assertEquals(0, changes.size());
	}
}
