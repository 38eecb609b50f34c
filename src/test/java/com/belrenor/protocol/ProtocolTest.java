/*
 * Runs the request layer's JSON and image transfers against StubServer, which is started once
 * before the tests. Each JSON test builds a Protocol and starts it with a Result. It then blocks
 * in await() until the expected number of callbacks has counted down the latch, and checks the
 * parsed beans or exceptions. The image test instead polls its ImageView while idling
 * Robolectric's main looper, so work posted to the main thread can set the drawable. All tests
 * share one server, so state it keeps, such as vote counts, carries over from call to call.
 */
package com.belrenor.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.belrenor.android.net.Param;
import com.belrenor.coupon.util.Tag;
import com.belrenor.protocol.image.ImageCache;
import com.belrenor.protocol.image.ImageProtocol;
import com.belrenor.protocol.json.CouponDetail;
import com.belrenor.protocol.json.CouponList;
import com.belrenor.protocol.json.Protocol;
import com.belrenor.protocol.json.TicketGoodRate;
import com.belrenor.server.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The coupon-side request layer against the running replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	/** Collects the callbacks of transfers; each reports on the worker thread. */
	static class Result extends Protocol.OnJsonProtocolResult {
		/**
		 * Every callback appends its url here in arrival order. Successes and failures go to
		 * separate lists, so urls.get(i) lines up with results.get(i) only when no transfer
		 * failed.
		 */
		final List<String> urls = new ArrayList<String>();
		final List<Object> results = new ArrayList<Object>();
		final List<Exception> exceptions = new ArrayList<Exception>();
		final CountDownLatch done;

		Result(Class<?> bean, int transfers) {
			super(bean);
			done = new CountDownLatch(transfers);
		}

		/**
		 * These methods are synchronized because two transfers may report from different worker
		 * threads at once, and the lists are plain ArrayLists.
		 */
		@Override
		public synchronized void onResult(String url, Object result) {
			urls.add(url);
			results.add(result);
			done.countDown();
		}

		@Override
		public synchronized void onException(String url, Exception e) {
			urls.add(url);
			exceptions.add(e);
			done.countDown();
		}

		Result await() throws InterruptedException {
			// Fails after 60 seconds if the count has not run out. A callback that arrives after
			// the count reaches zero is not waited for here.
			assertTrue("no callback", done.await(60, TimeUnit.SECONDS));
			return this;
		}
	}

	@Test
	public void merchantDetailIsParsedWithItsCouponsAndGroups() throws Exception {
		Protocol p = ProtocolHelper.requestDetail(null, "1001", false, "search_detail");
		Result r = new Result(CouponDetail.class, 1);
		p.startTrans(r);
		CouponDetail detail = (CouponDetail) r.await().results.get(0);
		assertEquals("1001", detail.id);
		assertEquals("麦当劳(东城店)", detail.name);
		assertTrue(detail.y > 39 && detail.y < 41 && detail.x > 116 && detail.x < 117);
		assertFalse(detail.tickets.isEmpty());
		assertEquals("1001", detail.tickets.get(0).shopId);
		assertFalse(detail.groups.get(0).shops.isEmpty());
		assertFalse(detail.isOnlyShop());
	}

	@Test
	public void votesArePostedAndCounted() throws Exception {
		int[] good = new int[2];
		for (int i = 0; i < 2; i++) {
			Param params = new Param().append("cpid", "5002").append("g", "1");
			Result r = new Result(TicketGoodRate.class, 1);
			ProtocolHelper.accessGoodOrBad(null, params, false).startTransForUser(r, params);
			TicketGoodRate rate = (TicketGoodRate) r.await().results.get(0);
			assertEquals(0, rate.code);
			assertEquals("5002", rate.id);
			good[i] = Integer.parseInt(rate.good);
		}
		// The same vote is posted twice on 5002, so the second reply's good count must be exactly
		// one above the first, e.g. 7 then 8.
		assertEquals(good[0] + 1, good[1]);
	}

	@Test
	public void eachReplyCarriesTheUrlItsTransferStartedWith() throws Exception {
		Param params = new Param().append("q", "keyword:name:麦当劳").append("city", "北京").append("pn", "1");
		Protocol p = ProtocolHelper.getCouponList(null, params);
		Result r = new Result(CouponList.class, 2);
		// Read before the first start, since the next steps change the same Param and the URL with
		// it.
		String first = p.getAbsoluteUrl();
		p.startTrans(r);
		// Appending pn again must change the absolute URL, which is asserted below. Both URLs then
		// appearing in urls shows that each reply kept the URL its own transfer started with.
		p.getParam().append("pn", "2");
		String second = p.getAbsoluteUrl();
		p.startTrans(r);
		r.await();
		assertNotEquals(first, second);
		assertTrue(r.urls.contains(first) && r.urls.contains(second));
		for (int i = 0; i < 2; i++) {
			CouponList page = (CouponList) r.results.get(i);
			// Page one holds 10 tickets and page two holds the rest: with total 14, the pn=2 reply
			// must hold 4.
			assertEquals(r.urls.get(i).equals(first) ? 10 : page.total - 10, page.tickets.size());
		}
	}

	@Test
	public void aFailedTransferEndsInOneException() throws Exception {
		Result missing = new Result(CouponList.class, 1);
		new Protocol(null, Protocol.BASE_URL + "no_such_operation", null).startTrans(missing, 5, 3);
		Result unreadable = new Result(CouponList.class, 1);
		// This address is the picture that the image test decodes, so its reply can't parse as a
		// CouponList.
		new Protocol(null, "http://www.coupons.example/vlife/image", new Param().append("id", "5001"))
				.startTrans(unreadable);
		missing.await();
		unreadable.await();
		// Gives a second callback from either transfer time to arrive, so the size checks below
		// would catch it.
		Thread.sleep(500);
		for (Result r : new Result[] { missing, unreadable }) {
			assertEquals(1, r.exceptions.size());
			assertTrue(r.results.isEmpty());
		}
	}

	@Test
	public void imageProtocolSetsTheScaledPicture() throws Exception {
		String url = "http://www.coupons.example/tuan/viewimage?u=http%3A%2F%2Fwww.coupons.example%2Fvlife%2Fimage%3Fid%3D5001&w=60&h=40";
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		new ImageProtocol(view.getContext(), url).startTrans(view);
		// Polls up to 300 times at 100 ms, about 30 seconds, idling the main looper each round so
		// posted work can set the drawable.
		for (int i = 0; i < 300 && view.getDrawable() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ImageCache.getInstance().get(url) != null);
		Bitmap bmp = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(40, bmp.getWidth());
		assertEquals(40, bmp.getHeight());
		assertSame(Tag.IMG_CHANGED, view.getTag());
	}
}
