/*
 * Robolectric tests of buying movie vouchers: from the film list or a cinema's offers, through the
 * order form, the order summary and payment. They also cover the order lists, the paid order
 * detail and a cinema's group deals. Screens are chained as the app starts them: a click, then
 * open or started to read the queued intent, so each lookup must follow the click it belongs to.
 * Every test starts logged out in 北京 with no stale loading dialog. newCustomer registers a new
 * user in CouponData, so that user's orders are the only ones the lists show.
 */
package com.belrenor.movie.activity;

import static com.belrenor.movie.activity.Flow.open;
import static com.belrenor.movie.activity.Flow.rows;
import static com.belrenor.movie.activity.Flow.started;
import static com.belrenor.movie.activity.Flow.tap;
import static com.belrenor.movie.activity.Flow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.view.Gestures;
import com.belrenor.coupon.activity.BelrenorActivity;
import com.belrenor.coupon.activity.LoginActivity;
import com.belrenor.coupon.activity.MyOrdersActivity;
import com.belrenor.coupon.activity.R;
import com.belrenor.movie.bean.Order;
import com.belrenor.server.CouponData;
import com.belrenor.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Vouchers, ordering, paying, my orders and group deals. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

	private Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Before
	public void city() {
		Flow.fresh();
		app = RuntimeEnvironment.getApplication();
		SharePersistent.set("city_name", "北京", app);
		// Every test starts logged out; tests call login or newCustomer where they need a user.
		SharePersistent.set("customer_id", null, app);
	}

	private void login(String id) {
		SharePersistent.set("customer_id", id, app);
	}

	private String newCustomer() throws Exception {
		// nanoTime keeps each name distinct, so every call adds a fresh user, whose id comes from
		// the record addUser returns.
		String id = CouponData.get().addUser(new JSONObject().put("customername", "买票" + System.nanoTime())).getString("id");
		login(id);
		return id;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks a quantity and a mobile and submits, as the user does. */
	private static void order(PlaceMovieOrderActivity a, int quantity, String mobile) {
		Spinner number = (Spinner) a.findViewById(R.id.number_spinner);
		// The form handles quantity in the listener, so the test calls the listener directly.
		// Positions count from 0 while quantities count from 1, so a quantity of 3 selects
		// position 2.
		number.getOnItemSelectedListener().onItemSelected(number, number.getAdapter().getView(quantity - 1, null, number), quantity - 1, quantity - 1);
		((EditText) a.findViewById(R.id.mobile)).setText(mobile);
		a.findViewById(R.id.submit_btn).performClick();
	}

	/** Presses the dialog's OK once it says that. */
	private static void ok(final String message) throws Exception {
		// String.valueOf turns the message into a String, so a CharSequence compares by text and a
		// missing message becomes "null" instead of throwing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the OK click posted before the caller checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The film list's buy button, the voucher, and the order form it leads to. */
	private PlaceMovieOrderActivity filmVoucher() throws Exception {
		FilmActivity films = Robolectric.buildActivity(FilmActivity.class).setup().get();
		final ListView list = (ListView) films.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null);
		list.getAdapter().getView(0, null, list).findViewById(R.id.buy_now).performClick();
		MovieBuyDetailActivity voucher = open(MovieBuyDetailActivity.class);
		// The film list's first voucher costs ￥35; the totals in later tests are multiples of it.
		assertEquals("￥35", text(voucher, R.id.price2));
		voucher.findViewById(R.id.buy_now1).performClick();
		return open(PlaceMovieOrderActivity.class);
	}

	/** The cinema's voucher of that row, bought from its offers tab. */
	private PlaceMovieOrderActivity cinemaVoucher(String cid, int row) throws Exception {
		Intent offers = new Intent(app, CinemaFavDetailActivity.class).putExtra("cid", cid).putExtra("from", "cinema");
		final CinemaFavDetailActivity a = Robolectric.buildActivity(CinemaFavDetailActivity.class, offers).setup().get();
		final LinearLayout kinds = (LinearLayout) a.findViewById(R.id.kinds_layout);
		// Waits for more rows than the index, so row 1 needs two rows to exist.
		waitFor(() -> kinds.getChildCount() > row);
		kinds.getChildAt(row).findViewById(R.id.buy_imedialayout).performClick();
		return open(PlaceMovieOrderActivity.class);
	}

	@Test
	public void aFilmsVoucherShowsItsKindItsSellerAndItsCinemas() throws Exception {
		FilmActivity films = Robolectric.buildActivity(FilmActivity.class).setup().get();
		final ListView list = (ListView) films.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null);
		ImageView buy = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.buy_now);
		assertEquals(R.drawable.buy_now, shadowOf(buy.getDrawable()).getCreatedFromResId());
		buy.performClick();
		MovieBuyDetailActivity voucher = open(MovieBuyDetailActivity.class);
		assertEquals("3家通用兑换券", text(voucher, R.id.topText));
		assertEquals("北京影联票务", text(voucher, R.id.sellername));
		// The voucher names 3 cinemas, and the list it opens must hold exactly those 3.
		assertEquals("查看适用此兑换券的3家影院", text(voucher, R.id.check_other));
		voucher.findViewById(R.id.re3).performClick();
		final CinemaListActivity cinemas = open(CinemaListActivity.class);
		final ListView taking = (ListView) cinemas.findViewById(R.id.mlistview);
		waitFor(() -> taking.getAdapter() != null && taking.getAdapter().getCount() == 3);
		// The voucher screen still responds after opening the cinema list, and its buy button
		// passes kind 301 to the form.
		voucher.findViewById(R.id.buy_now1).performClick();
		assertEquals("301", started(PlaceMovieOrderActivity.class).getStringExtra("kindid"));
	}

	@After
	public void settle() throws Exception {
		Flow.settle();
	}

	@Test
	public void orderingNeedsLoginAndAValidMobile() throws Exception {
		PlaceMovieOrderActivity form = filmVoucher();
		assertEquals("￥35", text(form, R.id.unit_price));
		order(form, 3, "13912345678");
		// The form prices at once: 3 × ￥35 = ￥105.
		assertEquals("￥105", text(form, R.id.total_price));
		// With no stored customer, submitting sends the user to log in.
		assertNotNull(started(LoginActivity.class));
		assertNull(started(OrderInfoActivity.class));

		newCustomer();
		// The form refuses a 7-digit mobile with a toast.
		order(form, 3, "1391234");
		assertEquals("您填写的手机号码格式不对", ShadowToast.getTextOfLatestToast());
		assertNull(started(OrderInfoActivity.class));
	}

	@Test
	public void orderShowsItsSumAndAChangeKeepsItsNumber() throws Exception {
		newCustomer();
		PlaceMovieOrderActivity form = filmVoucher();
		order(form, 3, "13912345678");
		// An array lets the lambda keep the intent it finds, since started consumes it.
		Intent[] info = new Intent[1];
		// Placing the order is a server request, so the summary screen starts only after the
		// server answers.
		waitFor(() -> (info[0] = started(OrderInfoActivity.class)) != null);
		OrderInfoActivity a = Robolectric.buildActivity(OrderInfoActivity.class, info[0]).setup().get();
		assertEquals("3", text(a, R.id.number));
		assertEquals("￥105", text(a, R.id.total_price));
		Order first = (Order) info[0].getSerializableExtra("order");

		// Submitting again from the same form changes the order rather than placing another. The
		// order number stays and the amount becomes 2 × 35 = 70.
		order(form, 2, "13912345678");
		waitFor(() -> (info[0] = started(OrderInfoActivity.class)) != null);
		Order changed = (Order) info[0].getSerializableExtra("order");
		assertEquals(first.getOrderno(), changed.getOrderno());
		assertEquals(70, changed.getAmount());
	}

	@Test
	public void paymentNotPaidCancelsAndTheOrderStaysUnpaid() throws Exception {
		newCustomer();
		// Cinema 1002's second voucher, priced at ￥50.
		PlaceMovieOrderActivity form = cinemaVoucher("1002", 1);
		assertEquals("￥50", text(form, R.id.unit_price));
		order(form, 1, "13912345678");
		Intent[] info = new Intent[1];
		waitFor(() -> (info[0] = started(OrderInfoActivity.class)) != null);
		OrderInfoActivity pay = Robolectric.buildActivity(OrderInfoActivity.class, info[0]).setup().get();
		// The payment is not completed, so the screen shows the cancel message. After OK it
		// finishes with result code 1.
		pay.findViewById(R.id.pay_btn).performClick();
		ok("您已经取消操作");
		assertTrue(pay.isFinishing());
		assertEquals(1, shadowOf(pay).getResultCode());

		MovieOrdersActivity orders = Robolectric.buildActivity(MovieOrdersActivity.class).setup().get();
		final ListView unpaid = (ListView) orders.findViewById(R.id.unpaid_orders_list);
		final ListView paid = (ListView) orders.findViewById(R.id.all_orders_list);
		String orderno = ((Order) info[0].getSerializableExtra("order")).getOrderno();
		// The new customer has only this order, so it is row 0 of the unpaid list and is absent
		// from the paid one.
		waitFor(() -> rows(unpaid).contains(orderno));
		assertFalse(rows(paid).contains(orderno));

		tap(unpaid, 0);
		UnpayOrderDetailActivity again = open(UnpayOrderDetailActivity.class);
		// Paying again from the unpaid detail and cancelling must leave the order unpaid in a
		// freshly built list.
		again.findViewById(R.id.pay_btn).performClick();
		ok("您已经取消操作");
		MovieOrdersActivity later = Robolectric.buildActivity(MovieOrdersActivity.class).setup().get();
		final ListView stillUnpaid = (ListView) later.findViewById(R.id.unpaid_orders_list);
		waitFor(() -> rows(stillUnpaid).contains(orderno));
	}

	/** An order list open while user 1, whose orders are all paid, logs in; then destroyed without finish. */
	private void paidOrdersAfterALogin(ActivityController<? extends Activity> screen) throws Exception {
		// The screen was built while logged out; the login broadcast makes it load user 1's lists.
		Activity orders = screen.get();
		final ListView paid = (ListView) orders.findViewById(R.id.all_orders_list);
		login("1");
		app.sendBroadcast(new Intent("belrenor.loginOn"));
		waitFor(() -> rows(paid).contains("3家通用兑换券"));
		// The unpaid list, empty, answering after the paid one leaves the paid one in view.
		final boolean[] empty = (boolean[]) Gestures.field(orders, "noresultFlags").get(orders);
		// The noresultFlags entry at index 1 turns true once the unpaid list has answered empty.
		waitFor(() -> empty[1]);
		// Task 9 is the unpaid-orders task, as in ThreadMangerTest. A result holding one Orders
		// with nothing set replays a late empty answer.
		com.belrenor.movie.common.ResultData<com.belrenor.movie.bean.Orders> none = new com.belrenor.movie.common.ResultData<>();
		none.setArrayList(new java.util.ArrayList<>(java.util.Arrays.asList(new com.belrenor.movie.bean.Orders())));
		((com.belrenor.movie.common.ThreadCallBack) orders).onCallbackFromThread(none, 9);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, paid.getVisibility());
		tap(paid, 0);
		// The paid row passes the logged-in customer's id on.
		assertEquals("1", started(PayedOrderDetailActivity.class).getStringExtra("customerId"));
		// As on a recreation: the receivers go with the screen.
		screen.pause().stop().destroy();
		// A receiver whose class name starts with the screen's own, such as an inner class, must
		// no longer be registered after destroy.
		for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
			assertFalse(registered.getBroadcastReceiver().getClass().getName().startsWith(orders.getClass().getName()));
		}
		// Logged out again, so the next call starts as the first one did.
		login(null);
	}

	@Test
	public void orderListsOpenAtALoginShowItsPaidOrdersAndGoCleanly() throws Exception {
		// Both order screens must follow the same rules.
		paidOrdersAfterALogin(Robolectric.buildActivity(MovieOrdersActivity.class).setup());
		paidOrdersAfterALogin(Robolectric.buildActivity(MyOrdersActivity.class).setup());
	}

	@Test
	public void paidOrderResendsItsSmsAndListsItsCinemas() throws Exception {
		MovieOrdersActivity out = Robolectric.buildActivity(MovieOrdersActivity.class).setup().get();
		// Logged out, the orders screen offers a login button that starts LoginActivity.
		out.findViewById(R.id.login_btn).performClick();
		assertNotNull(started(LoginActivity.class));

		login("1");
		// The order history entry opens the general order list, which must also hold user 1's
		// movie vouchers.
		Robolectric.buildActivity(BelrenorActivity.class).setup().get().findViewById(R.id.order_history).performClick();
		MyOrdersActivity mine = open(MyOrdersActivity.class);
		final ListView paid = (ListView) mine.findViewById(R.id.all_orders_list);
		waitFor(() -> rows(paid).contains("3家通用兑换券") && rows(paid).contains("2家通用兑换券"));

		MovieOrdersActivity orders = Robolectric.buildActivity(MovieOrdersActivity.class).setup().get();
		final ListView list = (ListView) orders.findViewById(R.id.all_orders_list);
		waitFor(() -> rows(list).contains("3家通用兑换券") && rows(list).contains("2家通用兑换券"));
		// Row order is not fixed, so the first row, split on the separator that rows uses, decides
		// which position holds the 3-cinema voucher.
		int row = rows(list).split("\\|\n")[0].contains("3家通用兑换券") ? 0 : 1;
		tap(list, row);
		PayedOrderDetailActivity detail = open(PayedOrderDetailActivity.class);
		// On a paid order the pay button resends the SMS, and the toast confirms the server's
		// answer.
		detail.findViewById(R.id.pay_btn).performClick();
		waitFor(() -> "获取短信成功!".equals(ShadowToast.getTextOfLatestToast()));

		detail.findViewById(R.id.check_cinema).performClick();
		CinemaListActivity cinemas = open(CinemaListActivity.class);
		final ListView taking = (ListView) cinemas.findViewById(R.id.mlistview);
		// The list of cinemas that take the voucher must hold the 3 it names.
		waitFor(() -> taking.getAdapter() != null && taking.getAdapter().getCount() == 3);
		assertTrue(rows(taking).contains("金色国际影城朝阳店"));
	}

	@Test
	public void groupDealCountsDownAndOpensItsPage() throws Exception {
		// The name extra is what the deal screen shows as its title.
		Intent offers = new Intent(app, CinemaFavDetailActivity.class).putExtra("cid", "1001").putExtra("name", "星光影城东城店");
		CinemaFavDetailActivity a = Robolectric.buildActivity(CinemaFavDetailActivity.class, offers).setup().get();
		final LinearLayout deals = (LinearLayout) a.findViewById(R.id.group_layout);
		waitFor(() -> deals.getChildCount() > 0);
		deals.getChildAt(0).performClick();
		FilmGroupActivity deal = open(FilmGroupActivity.class);
		assertEquals("星光影城东城店", text(deal, R.id.title_text));
		// The bought count and the countdown fill in after the deal loads; the countdown is
		// checked only for its day unit.
		waitFor(() -> text(deal, R.id.bought).equals("88人"));
		waitFor(() -> text(deal, R.id.time).contains("天"));

		deal.findViewById(R.id.buy_now).performClick();
		FilmGroupWebViewActivity page = open(FilmGroupWebViewActivity.class);
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The deal's buy button opens the deal's web page for deal 501.
		assertEquals("http://www.movieticket.example/tuan/deal/501", shadowOf(web).getLastLoadedUrl());
		Gestures.backStepsBack(page, web);
	}
}
