/*
 * Checks that ActivityManager.getCurrent() follows the BaseActivity on top as Robolectric
 * controllers drive lifecycle calls. Each test moves screens through pause, resume and finish in
 * the order a real stack would see them, and asserts which instance is current after each step.
 */
package com.belrenor.coupon.activity;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** ActivityManager.getCurrent() is the screen on top through start, resume and finish. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void currentFollowsTheScreenOnTop() {
		// setup() runs create, start and resume, so the first screen is current before any other
		// screen is built.
		ActivityController<BaseActivity> first = Robolectric.buildActivity(BaseActivity.class).setup();
		assertSame(first.get(), ActivityManager.getCurrent());

		// A second screen on top, then back: resuming the first again does not stack it twice.
		ActivityController<BaseActivity> second = Robolectric.buildActivity(BaseActivity.class);
		// The first screen is paused before the second is set up, which is the order Android uses
		// when one screen covers another.
		first.pause();
		second.setup();
		assertSame(second.get(), ActivityManager.getCurrent());
		second.get().finish();
		assertSame(first.get(), ActivityManager.getCurrent());
		first.resume();
		// Resuming the first screen again and again must still leave a single entry for it. If it
		// were stacked twice, finishing it at the end would leave its second copy current and the
		// last assert would fail.
		first.pause().resume();
		assertSame(first.get(), ActivityManager.getCurrent());

		// finish pops at once, before onDestroy.
		first.get().finish();
		// Only finish() is called and destroy() never is, so the pop has to happen at finish for
		// this to hold.
		assertNotSame(first.get(), ActivityManager.getCurrent());
	}

	@Test
	public void aScreenResumedUnderAnotherIsStackedOnce() {
		// As tabs take turns: the first comes back while the second is still open.
		ActivityController<BaseActivity> first = Robolectric.buildActivity(BaseActivity.class).setup();
		first.pause();
		ActivityController<BaseActivity> second = Robolectric.buildActivity(BaseActivity.class).setup();
		second.pause();
		// The first screen comes back while the second is only paused and not finished, so it must
		// move above the second rather than be added again.
		first.resume();
		assertSame(first.get(), ActivityManager.getCurrent());
		first.get().finish();
		// Finishing the first screen uncovers the second, which shows that the second stayed in
		// the stack underneath.
		assertSame(second.get(), ActivityManager.getCurrent());
		second.get().finish();
		assertNotSame(first.get(), ActivityManager.getCurrent());
	}
}
