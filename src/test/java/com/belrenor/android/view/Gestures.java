/*
 * Helpers that feed synthetic touch and key events to the app's lists and screens, and reach
 * private fields by reflection. pull and refresh act on a PullToRefreshListView, and backStepsBack
 * acts on an activity holding a WebView. scrollStops works on any AbsListView, and field works on
 * any object.
 */
package com.belrenor.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.AbsListView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Test support: what a user's finger does to the app's lists. */
public final class Gestures {

	private Gestures() {
	}

	/** Pulls the list down from its top, far past its header, and lets go: a refresh. */
	public static void pull(PullToRefreshListView view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// The pull runs from y 50 to 350 in steps of 10, a travel of 300 pixels, well past the
		// header.
		for (int y = 60; y <= 350; y += 10) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 350, 0));
	}

	/** A refresh pulled and started; the answer tells when it has ended (its header out of sight again). */
	public static Callable<Boolean> refresh(final PullToRefreshListView view) {
		// Read before the pull: this is the resting top padding that hides the header, and the
		// value the returned callable waits to see again.
		final int hidden = view.getPaddingTop();
		pull(view);
		// Padding 0 means the header is fully shown, the sign that the refresh has started.
		assertEquals(0, view.getPaddingTop());
		// The callable reports true once onRefreshComplete has restored the hiding padding, so a
		// caller can poll it.
		return () -> view.getPaddingTop() == hidden;
	}

	/**
	 * A page in the screen's web view with history of its own (Robolectric's web view keeps none):
	 * another key's release goes nowhere, and BACK steps back within the page and keeps the screen.
	 */
	public static void backStepsBack(Activity screen, WebView web) {
		// Robolectric's shadow reports no history on its own, so it is told the page can go back.
		shadowOf(web).setCanGoBack(true);
		screen.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(0, shadowOf(web).getGoBackInvocations());
		// BACK is checked on both press and release: the press must not finish the screen, and the
		// single goBack call comes on release.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(screen.isFinishing());
		screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
	}

	/** A scroll of the list comes to rest, as its scroll listener hears it. */
	public static void scrollStops(AbsListView list) throws Exception {
		// Read from AbsListView's private mOnScrollListener because the public API offers no
		// getter. A list with no listener set makes the following call throw NullPointerException.
		Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
		listener.setAccessible(true);
		((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A screen's own field, read or set as the test needs it. */
	public static Field field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the object's own class, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
