/*
 * Exercises MainActivity, the tab host, under Robolectric against StubServer. It covers switching
 * tabs through the bottom bar and BaseActivity.segmentPosition, guest registration on start, and
 * GPS fixes feeding AroundActivity.location and the city prompt. It also covers the options menu,
 * the logoff broadcast, BACK handling and the update download and install. Much of this runs on
 * background threads, so waitFor idles the main looper between sleeps until a condition holds.
 * Static state is shared across screens and tests, so some tests reset it first: segmentPosition,
 * AroundActivity.location and AppUpdateHelper.state.
 */
package com.belrenor.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.movie.common.AppContext;
import com.belrenor.protocol.json.CProtocol;
import com.belrenor.update.AppUpdateHelper;
import com.tencent.weibo.utils.Cache;
import com.belrenor.server.StubServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tab host: its tabs, its options menu, BACK and the version check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	/**
	 * Tries up to 600 times with a 50 ms sleep each, about 30 s in all. Each round idles the main
	 * looper so results posted from other threads get delivered. The final assert fails the test
	 * if the condition never became true.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String started(MainActivity main) {
		// getNextStartedActivity pops the intent, so consecutive menu clicks below each read their
		// own started screen.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theBarSwitchesTabsAndResumeShowsTheChosenOne() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		LinearLayout container = (LinearLayout) main.findViewById(R.id.LinearLayout);
		// Right after setup the search tab is the one shown.
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof SearchActivity);

		main.findViewById(R.id.youhui_layout).performClick();
		// A bar click writes the shared static segmentPosition, 1 for this tab, which other
		// screens also read and write.
		assertEquals(1, BaseActivity.segmentPosition);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof YouhuiActivity);
		// Only one child is left in the container after a switch, so the old tab's view was
		// replaced rather than kept alongside.
		assertEquals(1, container.getChildCount());

		// Another screen's bottom bar picks the group tab and returns here.
		BaseActivity.segmentPosition = 3;
		// The pause and resume make MainActivity read segmentPosition again. Without them the
		// value set just above would never be acted on.
		controller.pause().resume();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof GroupActivity);
		assertEquals(1, container.getChildCount());
		// location_layout is hidden on the group tab and shown again on the around tab below.
		assertEquals(View.GONE, main.findViewById(R.id.location_layout).getVisibility());

		main.findViewById(R.id.around_layout).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof AroundActivity);
		assertEquals(View.VISIBLE, main.findViewById(R.id.location_layout).getVisibility());
	}

	/** The number of guests the server holds, read from its answer to one more registration. */
	private static int guests() throws Exception {
		// Builds the same guest_register URL the app uses and posts a registration of its own with
		// the fixed imei probe. The start test expects the count to rise by exactly one across any
		// number of these calls, so it relies on repeated probes with that imei not adding guests.
		HttpURLConnection post = (HttpURLConnection) new URL(
				new CProtocol(null, null, "guest_register", null).getUrl()).openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write("imei=probe&ct=0".getBytes("UTF-8"));
		String reply = new String(post.getInputStream().readAllBytes(), "UTF-8");
		// (?s) lets . span newlines, so the whole reply is replaced by the captured digits. A
		// reply without a guests element leaves non-numeric text, which Integer.parseInt rejects.
		return Integer.parseInt(reply.replaceAll("(?s).*<guests>(\\d+)</guests>.*", "$1"));
	}

	@Test
	public void theDeviceRegistersAsAGuestOnStart() throws Exception {
		final int before = guests();
		start();
		waitFor(() -> {
			try {
				// An exception from the connection counts as not yet done, so a server that is
				// briefly unreachable only delays the check.
				return guests() == before + 1;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void aFixSetsTheLocationShowsTheAddressAndOffersTheCity() throws Exception {
		// The static location and the cached address are cleared so an earlier test's fix cannot
		// satisfy the wait below.
		AroundActivity.location = null;
		Cache.remove("gps_address");
		Application app = RuntimeEnvironment.getApplication();
		// Grants the permission and enables the GPS provider so the app can listen for the
		// simulated fix.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Starting from a different saved city gives the next start a reason to offer a switch.
		SharePersistent.set("city_name", "上海", app);
		final MainActivity main = start();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9129);
		fix.setLongitude(116.4011);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		// an address of an earlier fix may show first; wait for this fix's
		waitFor(() -> AroundActivity.location != null
				&& ((TextView) main.findViewById(R.id.location)).getText().toString().contains("西城区"));
		// The fix's coordinates reach both AroundActivity.location and AppContext, and the city
		// found for them is stored as gps_city.
		assertEquals(39.9129, AroundActivity.location.lat, 1e-6);
		assertEquals(116.4011, AppContext.lon, 1e-6);
		assertEquals("北京", SharePersistent.get("gps_city"));

		// The next start asks to switch to the located city.
		start();
		// The second start compares gps_city with city_name. The prompt is picked out by its title
		// because earlier dialogs are still in the shown list.
		AlertDialog ask = (AlertDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> "切换城市".equals(String.valueOf(shadowOf(d).getTitle()))).findFirst().get();
		assertTrue(shadowOf(ask).getMessage().toString().contains("北京"));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets work queued by the click run before city_name is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京", SharePersistent.get("city_name"));
	}

	@Test
	public void theMenuOpensSettingsCityFeedbackAndTheHotline() {
		MainActivity main = start();
		// clickMenuItem takes the menu item id. Here 0 opens settings, 1 the city list, 4 feedback
		// and 3 dials the hotline, while 5 shows a dialog whose message holds the version.
		shadowOf(main).clickMenuItem(0);
		assertEquals(MydoujiaoSettingActivity.class.getName(), started(main));
		shadowOf(main).clickMenuItem(1);
		assertEquals(CityActivity.class.getName(), started(main));
		shadowOf(main).clickMenuItem(4);
		assertEquals(FeedbackActivity.class.getName(), started(main));
		shadowOf(main).clickMenuItem(3);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4001234567", dial.getDataString());
		shadowOf(main).clickMenuItem(5);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("4.2.1"));
	}

	@Test
	public void theSettingsBoxIsTheWeiboSwitchThatSavingAFavouriteReads() {
		MainActivity main = start();
		shadowOf(main).clickMenuItem(0);
		MydoujiaoSettingActivity settings = Robolectric
				.buildActivity(MydoujiaoSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		CheckBox box = (CheckBox) settings.findViewById(R.id.check_box);
		// The box starts unchecked, and each click writes its state to the isallowsendweibo
		// preference. MerchantDetailActivityTest sets the same key before saving a favourite that
		// then gets posted.
		assertFalse(box.isChecked());
		box.performClick();
		assertTrue(SharePersistent.getInstance().getPerferenceBoolean(settings, "isallowsendweibo"));
		box.performClick();
		assertFalse(SharePersistent.getInstance().getPerferenceBoolean(settings, "isallowsendweibo"));
	}

	@Test
	public void feedbackIsSentToTheServerAndEmptyFeedbackIsNot() throws Exception {
		MainActivity main = start();
		shadowOf(main).clickMenuItem(4);
		final FeedbackActivity feedback = Robolectric
				.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Submitting empty text only shows a toast, and the screen stays open.
		feedback.findViewById(R.id.submit_feedback).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.feedback_field)).setText("希望增加更多城市");
		feedback.findViewById(R.id.submit_feedback).performClick();
		// Non-empty text goes to the server, and the screen finishes once the answer comes.
		waitFor(() -> feedback.isFinishing());
		assertEquals("感谢您的反馈!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggingOutForgetsTheCustomerAndTellsTheOpenScreens() {
		MainActivity main = start();
		// A customer id is set first so that logging out has something to clear.
		SharePersistent.set("customer_id", "1", main);
		final List<String> heard = new ArrayList<String>();
		// The receiver listens on the logoff action, and exactly one delivery is expected per
		// logout.
		main.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
			}
		}, new IntentFilter("belrenor.logoff"));
		shadowOf(main).clickMenuItem(2);
		// Robolectric delivers broadcasts and queued work on the main looper, so it is idled
		// before counting.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(SharePersistent.get("customer_id"));
		assertEquals(1, heard.size());
	}

	@Test
	public void backOnTheSearchTabClosesTheCoverBeforeAskingToQuit() {
		MainActivity main = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// SearchActivity.cover is a static view; making it visible stands for the search tab's
		// overlay being open.
		SearchActivity.cover.setVisibility(View.VISIBLE);
		// The first BACK is used up hiding the cover, and no quit dialog exists yet. Only the
		// second BACK creates DIALOG_QUIT.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(View.GONE, SearchActivity.cover.getVisibility());
		assertNull(shadowOf(main).getDialogById(MainActivity.DIALOG_QUIT));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog quit = (AlertDialog) shadowOf(main).getDialogById(MainActivity.DIALOG_QUIT);
		assertTrue(quit.isShowing());
		assertEquals("是否退出折扣宝？", shadowOf(quit).getMessage().toString());
	}

	@Test
	public void aNewerServerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		final MainActivity main = start();
		// The start checks the server's version and shows an update dialog once the answer
		// arrives. The server offers 4.2.2, newer than the 4.2.1 in the about dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 4.2.2", shadowOf(update).getTitle().toString());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// peekNextStartedActivity looks without removing, so the install intent is still there for
		// getNextStartedActivity on the next line.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must open as a zip whose version.txt holds the new version digits,
		// which shows the whole package arrived intact.
		try (ZipFile apk = new ZipFile(install.getData().getPath())) {
			assertTrue(new String(apk.getInputStream(apk.getEntry("version.txt")).readAllBytes(), "UTF-8")
					.contains("422"));
		}

		// Tapping the download notification installs the package again.
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The progress notification is posted under the id R.id.down_pb, and its content intent is
		// what a tap would start.
		Notification progress = shadowOf(nm).getNotification(R.id.down_pb);
		Intent tap = shadowOf(progress.contentIntent).getSavedIntent();
		InstallActivity installer = Robolectric.buildActivity(InstallActivity.class, tap).setup().get();
		assertEquals(Intent.ACTION_VIEW, shadowOf(installer).getNextStartedActivity().getAction());

		// After a failed download, half of it here, the same tap downloads again, then installs; the
		// server sends the whole package again (no range), which is kept whole.
		java.io.File apkFile = new java.io.File(install.getData().getPath());
		// The file is cut to half its length and the state is forced to FAILED, so the tap has to
		// download again before it installs.
		long whole = apkFile.length();
		try (java.io.RandomAccessFile half = new java.io.RandomAccessFile(apkFile, "rw")) {
			half.setLength(whole / 2);
		}
		AppUpdateHelper.state = AppUpdateHelper.State.FAILED;
		Robolectric.buildActivity(InstallActivity.class, tap).setup();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
		// After the repeat download the helper is back to STOP and the length equals the first
		// download. The full reply therefore replaced the half file rather than being added to it.
		assertEquals(AppUpdateHelper.State.STOP, AppUpdateHelper.state);
		assertEquals(whole, apkFile.length());
	}
}
