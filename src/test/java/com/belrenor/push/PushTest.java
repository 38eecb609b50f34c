/*
 * Runs NotificationService's pull against StubServer, with Robolectric's main-looper clock
 * advanced to a chosen hour. It then checks the notifications posted and the seen ids kept in
 * preferences. Each test sets the city and the seen ids; pullAt creates the service, waits for it
 * to schedule work, runs the clock past that work and reads back the titles. The default time zone
 * is set to UTC before each test and restored after, so the hours passed to pullAt mean the same
 * on every machine.
 */
package com.belrenor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.activity.LogoActivity;
import com.belrenor.coupon.util.FileUtil;
import com.belrenor.server.StubServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The push poll on the emulated clock (PushManager reads it once its package is instrumented),
 * which starts at midnight UTC: the service's pull in a window, the server's notifications for the
 * city, and the seen ids.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.belrenor.push")
public class PushTest {
	private TimeZone zone;
	private Application app;
	private ShadowNotificationManager notifications;

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Before
	public void utc() {
		// Kept so restore() can put back the JVM-wide default, which would otherwise leak into
		// later tests.
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		app = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
	}

	/** Lets the pull's random delay pass, then waits for the server's notifications. */
	private List<String> pullAt(int hour, int count) throws InterruptedException {
		// Moves the clock to half past the given hour, e.g. 10 gives 10:30, before the service
		// exists.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(hour).plusMinutes(30));
		Robolectric.buildService(NotificationService.class).create();
		// Waits up to 5 s (100 × 50 ms) for the service to queue a task on the main looper; a zero
		// next-task time means nothing is queued yet.
		for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero(); i++) {
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
		// Replies arrive off the main thread, so this waits up to 10 s for count notifications. It
		// then waits 300 ms more, so an extra notification would fail the size checks.
		for (int i = 0; i < 200 && notifications.size() < count; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(300);
		List<String> titles = new ArrayList<String>();
		for (Notification n : notifications.getAllNotifications()) {
			// String.valueOf turns a missing title into "null" rather than failing.
			titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		}
		return titles;
	}

	@Test
	public void theMorningPullNotifiesTheCitysNotificationsAndOpensTheApp() throws Exception {
		SharePersistent.set("city_name", "上海", app);
		new File(FileUtil.BACKUPUPUSH_SDCARD_PATH).delete();
		List<String> titles = pullAt(10, 2);
		assertEquals(2, titles.size());
		assertTrue(titles.contains("欢迎使用"));
		assertTrue(titles.contains("上海美食节"));
		// Seen ids are stored joined by ';', so both 1 and 3 are now recorded.
		assertEquals("1;3", SharePersistent.getPerference(app, PushManager.PUSH_KEY));

		// Opening one cancels it.
		Notification first = notifications.getNotification(0);
		Intent open = shadowOf(first.contentIntent).getSavedIntent();
		assertEquals(LogoActivity.class.getName(), open.getComponent().getClassName());
		// Starting LogoActivity with the saved intent must cancel that notification, leaving one
		// of the two.
		Robolectric.buildActivity(LogoActivity.class, open).create();
		assertEquals(1, notifications.size());
	}

	@Test
	public void theEveningPullLeavesOutTheIdsAlreadySeen() throws Exception {
		SharePersistent.set("city_name", "上海", app);
		// With id 1 already seen, only the other notification may be posted, and the stored ids
		// still end as "1;3".
		SharePersistent.set(PushManager.PUSH_KEY, "1", app);
		List<String> titles = pullAt(20, 1);
		assertEquals(1, titles.size());
		assertEquals("上海美食节", titles.get(0));
		assertEquals("1;3", SharePersistent.getPerference(app, PushManager.PUSH_KEY));
	}

	@Test
	public void bootStartsThePushService() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NotificationService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
