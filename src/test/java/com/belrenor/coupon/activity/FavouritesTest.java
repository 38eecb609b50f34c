/*
 * Drives the favourites screens against StubServer and its CouponData. Shops saved through
 * MerchantDetailActivity's button land in GenericDAO and appear on MyStoreActivity. Likes, savings
 * and check-ins are instead written straight into CouponData, then read back by MyLikesActivity,
 * MySaveTraceActivity and MyShopsActivity. The server starts once per class. Before each test a
 * new customer is registered and its id stored under customer_id, which the screens read to decide
 * who is logged in. Screens.waitFor polls until the asynchronous loads show their text.
 */
package com.belrenor.coupon.activity;

import static com.belrenor.coupon.activity.Screens.rowText;
import static com.belrenor.coupon.activity.Screens.texts;
import static com.belrenor.coupon.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.db.GenericDAO;
import com.belrenor.server.CouponData;
import com.belrenor.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourites kept on the phone, and the lists the server computes for the customer. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	/**
	 * The shop id used throughout: its page must show SHOP_NAME, and rows and started intents are
	 * matched against both values.
	 */
	private static final String SHOP = "1001";
	private static final String SHOP_NAME = "麦当劳(东城店)";
	private Application app;
	private String customer;

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	/** A new user of the server, logged in. */
	@Before
	public void loggedIn() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The nanoTime suffix makes each customer name new, so each test works with a customer of
		// its own whose likes, savings and check-ins start empty.
		customer = CouponData.get().addUser(new JSONObject().put("customername", "fav" + System.nanoTime())).getString("id");
		SharePersistent.set("customer_id", customer, app);
	}

	private static String started(Activity a) {
		// Robolectric's getNextStartedActivity removes the intent it returns, so each call reports
		// the next screen started rather than the same one again.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** The shop's page as a list opens it, once its detail has arrived. */
	private MerchantDetailActivity shopPage() throws Exception {
		Intent intent = new Intent(app, MerchantDetailActivity.class).putExtra("itemId", SHOP);
		final MerchantDetailActivity page = Robolectric.buildActivity(MerchantDetailActivity.class, intent).setup().get();
		// The detail arrives asynchronously. Waiting for the shop name anywhere in the window
		// keeps later clicks from landing on a page that has no data yet.
		waitFor(() -> texts(page.getWindow().getDecorView()).contains(SHOP_NAME));
		return page;
	}

	/** MyStoreActivity on its 商家 tab, after the shop was saved from its page. */
	private MyStoreActivity storeWithSavedShop() throws Exception {
		// The shop is saved through the page's own button, the path a user takes. The 商家 tab is
		// then clicked so the list shows stored shops.
		shopPage().findViewById(R.id.favorite_ImageView).performClick();
		MyStoreActivity store = Robolectric.buildActivity(MyStoreActivity.class).setup().get();
		store.findViewById(R.id.storelayout).performClick();
		return store;
	}

	@Test
	public void shopIsSavedOnce() throws Exception {
		MerchantDetailActivity page = shopPage();
		page.findViewById(R.id.favorite_ImageView).performClick();
		assertEquals("已添加到收藏夹", ShadowToast.getTextOfLatestToast());
		assertEquals(1, GenericDAO.getInstance(app).getStoreCount());
		// A second click on the same page must not add a row: the count stays at 1 and the toast
		// changes to the already-exists text.
		page.findViewById(R.id.favorite_ImageView).performClick();
		assertEquals("该店铺已存在", ShadowToast.getTextOfLatestToast());
		assertEquals(1, GenericDAO.getInstance(app).getStoreCount());
	}

	@Test
	public void savedShopIsListedAndOpensShownAsStored() throws Exception {
		MyStoreActivity store = storeWithSavedShop();
		assertTrue(texts(store.findViewById(R.id.storelayout)).contains("商家(1)"));
		ListView list = (ListView) store.findViewById(R.id.listview);
		assertTrue(rowText(list, 0).contains(SHOP_NAME));
		// Position 0 is the saved shop's row, checked just above.
		list.performItemClick(null, 0, 0);
		Intent compatible = shadowOf(store).getNextStartedActivity();
		assertEquals(CompatibleDetailActivity.class.getName(), compatible.getComponent().getClassName());
		// The favourites list first opens CompatibleDetailActivity, which starts
		// MerchantDetailActivity with itemId and finishes itself. Robolectric does not start
		// either screen on its own, so each intent is built into an activity by hand.
		Activity dispatcher = Robolectric.buildActivity(CompatibleDetailActivity.class, compatible).setup().get();
		Intent detail = shadowOf(dispatcher).getNextStartedActivity();
		assertTrue(dispatcher.isFinishing());
		assertEquals(SHOP, detail.getStringExtra("itemId"));
		final MerchantDetailActivity page = Robolectric.buildActivity(MerchantDetailActivity.class, detail).setup().get();
		// A page reached from the favourites shows the favourite button disabled, because the shop
		// is already stored.
		assertFalse(page.findViewById(R.id.favorite_ImageView).isEnabled());
	}

	@Test
	public void loggedOutFavouritesOfferLogin() throws Exception {
		// With customer_id cleared the store screen counts as logged out: the list is hidden and
		// the login button opens LoginActivity.
		SharePersistent.set("customer_id", null, app);
		MyStoreActivity store = Robolectric.buildActivity(MyStoreActivity.class).setup().get();
		assertFalse(store.findViewById(R.id.listview).isShown());
		store.findViewById(R.id.login_btn).performClick();
		assertEquals(LoginActivity.class.getName(), started(store));
	}

	@Test
	public void deletedShopLeavesTheList() throws Exception {
		MyStoreActivity store = storeWithSavedShop();
		ListView list = (ListView) store.findViewById(R.id.listview);
		// The long-click listener is called directly with a null view. clickOnItem(1) picks the
		// second entry of the dialog it opens, which the asserts show is the delete.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(0, GenericDAO.getInstance(app).getStoreCount());
		assertTrue(texts(store.findViewById(R.id.storelayout)).contains("商家(0)"));
		assertTrue(store.findViewById(R.id.no_result).isShown());
	}

	@Test
	public void likedShopsAreListedByTheServer() throws Exception {
		// The like is put into CouponData directly, so this checks only that MyLikesActivity
		// fetches it, lists it and opens the shop's page by its id.
		CouponData.get().like(customer, SHOP, "1");
		final MyLikesActivity likes = Robolectric.buildActivity(MyLikesActivity.class).setup().get();
		final ListView list = (ListView) likes.findViewById(R.id.couponlistview);
		waitFor(() -> rowText(list, 0).contains(SHOP_NAME));
		assertEquals("喜欢(1)", texts(likes.findViewById(R.id.title_text)).trim());
		list.performItemClick(null, 0, 0);
		assertEquals(SHOP, shadowOf(likes).getNextStartedActivity().getStringExtra("itemId"));
	}

	@Test
	public void savingsAndVisitsAreListedByTheServerOrNothingFound() throws Exception {
		// Before any saving or check-in, the list holds one row carrying the no-results text
		// rather than staying empty.
		final MyShopsActivity none = Robolectric.buildActivity(MyShopsActivity.class).setup().get();
		final ListView empty = (ListView) none.findViewById(R.id.couponlistview);
		waitFor(() -> rowText(empty, 0).contains("没有找到相关结果"));

		// 120 is the amount saved at the shop. The screen must show the server's total as 120 and
		// the level label the asserts name.
		CouponData.get().save(customer, SHOP, 120);
		final MySaveTraceActivity trace = Robolectric.buildActivity(MySaveTraceActivity.class).setup().get();
		final ListView saved = (ListView) trace.findViewById(R.id.couponlistview);
		waitFor(() -> rowText(saved, 0).contains(SHOP_NAME));
		assertEquals("总共节省:120元", texts(trace.findViewById(R.id.savenum_text)).trim());
		assertEquals("省钱达人", texts(trace.findViewById(R.id.save_level)).trim());

		// An empty content is enough for CouponData to record the visit, after which
		// MyShopsActivity lists the shop and opens it by id.
		CouponData.get().checkIn(new JSONObject().put("customerId", customer).put("shopId", SHOP).put("content", ""));
		final MyShopsActivity shops = Robolectric.buildActivity(MyShopsActivity.class).setup().get();
		final ListView visited = (ListView) shops.findViewById(R.id.couponlistview);
		waitFor(() -> rowText(visited, 0).contains(SHOP_NAME));
		visited.performItemClick(null, 0, 0);
		assertEquals(SHOP, shadowOf(shops).getNextStartedActivity().getStringExtra("itemId"));
	}
}
