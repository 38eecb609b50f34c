/*
 * A Robolectric test that runs the unpaid-order payment flow against StubServer. It creates a
 * fresh user, places an order by a direct HTTP POST, opens the orders screen, taps the first
 * unpaid order, and pays from the detail screen with MobileSecurePayer set in advance to answer.
 * Success is judged by the alert's message and by a broadcast carrying the change-pay-state
 * action. After each test the payer answer and the stored customer are cleared, and any
 * ThreadManger dialog must have closed.
 */
package com.belrenor.android.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.activity.R;
import com.belrenor.movie.activity.MovieOrdersActivity;
import com.belrenor.movie.activity.UnpayOrderDetailActivity;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.net.ThreadManger;
import com.belrenor.server.CouponData;
import com.belrenor.server.StubServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** An unpaid order paid from its detail, with the payer set by this test to answer paid: the order lists are told to reload. */
@RunWith(RobolectricTestRunner.class)
public class MoviePaymentAnswerTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// The stub server is started once for the whole class, before any test.
		StubServer.start();
	}

	@After
	public void notPaidAgain() throws Exception {
		// Clearing the answer stops it from reaching later payments in the same process.
		MobileSecurePayer.answerForTest(null);
		SharePersistent.set("customer_id", null, RuntimeEnvironment.getApplication());
		// Waits for the progress dialog to close so that it does not carry over into the next
		// test.
		waitFor(() -> ThreadManger.dialog == null || !ThreadManger.dialog.isShowing());
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls up to 1000 times, 20 ms apart (about 20 s), and idles the main looper between
		// checks so that callbacks posted from worker threads run; assertTrue fails if the
		// condition was never met.
		boolean met = condition.call();
		for (int i = 0; i < 1000 && !met; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			met = condition.call();
		}
		assertTrue(met);
	}

	@Test
	public void paidAnswerTellsTheOrderListsToReload() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// nanoTime keeps the customer name distinct across runs and tests.
		String customer = CouponData.get().addUser(new JSONObject().put("customername", "付款" + System.nanoTime())).getString("id");
		SharePersistent.set("customer_id", customer, app);
		HttpURLConnection post = (HttpURLConnection) new URL(APIConstants.FILMORDER_URL).openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			// The order is placed directly on the server so that the orders screen has an unpaid
			// entry to show; the reply must contain orderno.
			out.write(("kindid=301&num=1&mobile=13912345678&cinemaid=1001&customerid=" + customer).getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("orderno"));

		MovieOrdersActivity orders = Robolectric.buildActivity(MovieOrdersActivity.class).setup().get();
		final ListView unpaid = (ListView) orders.findViewById(R.id.unpaid_orders_list);
		// Waits for the adapter to report row 0 as enabled, which this test takes as the sign that
		// the unpaid list has loaded.
		waitFor(() -> unpaid.getAdapter().isEnabled(0));
		unpaid.performItemClick(null, 0, 0);
		// The click starts the detail activity, and its intent is reused to build that activity
		// under test.
		Intent detail = shadowOf(app).getNextStartedActivity();
		UnpayOrderDetailActivity pay = Robolectric.buildActivity(UnpayOrderDetailActivity.class, detail).setup().get();

		// The answer is set before the click so that the payment started by pay_btn picks it up.
		MobileSecurePayer.answerForTest("9000");
		pay.findViewById(R.id.pay_btn).performClick();
		// Only an alert whose message is exactly the payment-success text counts.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "支付成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		boolean told = false;
		// Any broadcast sent during the test with that action counts, whatever its position in the
		// list.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			told |= "belrenor.changepaystate".equals(sent.getAction());
		}
		assertTrue(told);
	}
}
