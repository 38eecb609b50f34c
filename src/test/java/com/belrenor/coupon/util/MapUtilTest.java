/*
 * Checks how the current city is picked from stored preferences, and how location registration
 * reports either a fix or a failure to an observer. A stub server is started once for the class so
 * that the fix's address can be looked up. Observer callbacks are posted to a main-looper handler,
 * so each step idles the looper before it asserts. After a fix arrives, the test polls until the
 * address reaches a text view, then reads the cached address and the stored city.
 */
package com.belrenor.coupon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.server.StubServer;
import com.tencent.weibo.utils.Cache;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapUtilTest {
	private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

	@BeforeClass
	public static void startServer() throws Exception {
		// Runs once before any test, so the address lookup below has a server to reach.
		StubServer.start();
	}

	@Test
	public void cityIsTheChosenOneElseTheLocatedOneElseTheFirstOfTheList() {
		// With no stored city the result is 北京, which is also the first city of GenericDAO's list.
		assertEquals("北京", MapUtil.getCity(act));
		SharePersistent.set("gps_city", "上海", act);
		assertEquals("上海", MapUtil.getCity(act));
		// A chosen city_name outranks a located gps_city, and gps_city outranks the list default.
		SharePersistent.set("city_name", "广州", act);
		assertEquals("广州", MapUtil.getCity(act));
	}

	@Test
	public void aFixReachesTheObserverWithItsAddressAndNoProviderFails() throws Exception {
		// One-element arrays let the anonymous observer write results that the test reads, since
		// captured locals cannot be reassigned.
		final MapUtil.LatAndLon[] got = new MapUtil.LatAndLon[1];
		final boolean[] failed = new boolean[1];
		MapUtil.LocationObserver ob = new MapUtil.LocationObserver() {
			public void onLocationChanged(MapUtil.LatAndLon location) {
				got[0] = location;
			}

			public void onFailed() {
				failed[0] = true;
			}
		};
		Handler handler = new Handler(Looper.getMainLooper());
		LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);

		// With location turned off, registration must end in onFailed and deliver no location once
		// the looper runs.
		shadowOf(lm).setLocationEnabled(false);
		MapUtil.regist(ob, handler, null, act);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(failed[0]);
		assertNull(got[0]);

		// Clearing the cached address means the address checked later comes from this fix and not
		// from an earlier run.
		Cache.remove("gps_address");
		TextView addressView = new TextView(act);
		shadowOf(lm).setLocationEnabled(true);
		MapUtil.regist(ob, handler, addressView, act);
		shadowOf(Looper.getMainLooper()).idle();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.889);
		fix.setLongitude(116.416);
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(39.889, got[0].getLatitude(), 1e-9);
		assertEquals(116.416, got[0].getLongitude(), 1e-9);
		// Stopping here does not cancel the address lookup, as the poll below still sees the text
		// arrive.
		MapUtil.stop();

		// the address of the fix comes from the server
		for (int i = 0; i < 600 && addressView.length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String address = (String) Cache.getCache("gps_address");
		// The address itself is the failure message, so a wrong reply shows what came back.
		assertTrue(address, address.startsWith("北京东城区"));
		assertEquals(address, addressView.getText().toString());
		// The fix also stores its city as gps_city, which getCity falls back to.
		assertEquals("北京", SharePersistent.get("gps_city"));
	}
}
