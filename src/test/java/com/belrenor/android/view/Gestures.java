package com.belrenor.android.view;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;

import java.lang.reflect.Field;

/** Test support: what a user's finger does to the app's lists. */
public final class Gestures {

	private Gestures() {
	}

	/** Pulls the list down from its top, far past its header, and lets go: a refresh. */
	public static void pull(PullToRefreshListView view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 350; y += 10) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 350, 0));
	}

	/** A scroll of the list comes to rest, as its scroll listener hears it. */
	public static void scrollStops(AbsListView list) throws Exception {
		Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
		listener.setAccessible(true);
		((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A screen's own field, read or set as the test needs it. */
	public static Field field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
