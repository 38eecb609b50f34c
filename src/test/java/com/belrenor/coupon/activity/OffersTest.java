/*
 * Drives the Offers screens end to end under Robolectric against a stub server that is started
 * once per class. Expected values are read back from CouponData, so the assertions follow whatever
 * data the server serves rather than fixed numbers. Each test opens a screen, waits for rows to
 * arrive, taps them, and then checks the started Intent, its extras or the shared Cache. Before
 * every test the stored city is set to 北京, and a login is simulated by writing customer_id into
 * SharePersistent.
 */
package com.belrenor.coupon.activity;

import static com.belrenor.coupon.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.view.Gestures;
import com.belrenor.android.view.PullToRefreshListView;
import com.belrenor.protocol.json.CouponList;
import com.belrenor.protocol.json.Ticket;
import com.belrenor.server.CouponData;
import com.belrenor.server.StubServer;
import com.tencent.weibo.utils.Cache;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The Offers tab and its lists, liking a merchant, the fast-food brands and their pictures, the
 * featured events and the recommended apps.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for the whole class, and every screen here loads its lists from it.
		StubServer.start();
	}

	@Before
	public void firstRunDone() {
		// The field is static, so it is cleared here; otherwise one test's location would carry
		// over to the next.
		AroundActivity.location = null;
		// This is the city that the lists and the expected data sets are filtered by; the cinema
		// test overrides it for itself only.
		SharePersistent.set("city_name", "北京", RuntimeEnvironment.getApplication());
	}

	/** The Offers tab's child screen under the tab of YouhuiActivity's own bar. */
	private static Activity offers(YouhuiActivity youhui, int tabId, String childId) {
		// Clicking the tab switches YouhuiActivity's embedded child; idle lets the switch run, so
		// the child is looked up by id only afterwards.
		youhui.findViewById(tabId).performClick();
		idle();
		return youhui.getLocalActivityManager().getActivity(childId);
	}

	/** The Offers tab's first list, the hottest coupons, once its first page is in. */
	private static ListView hottest(YouhuiActivity youhui) throws Exception {
		final ListView hottest = (ListView) youhui.getLocalActivityManager().getActivity("subActivity0")
				.findViewById(R.id.listview);
		// Waits until the first page has filled ten rows, because callers read row 0 right away.
		waitFor(() -> rows(hottest) == 10);
		return hottest;
	}

	@Test
	public void offersTabShowsTheHottestThenTheLatestCouponsOfTheCity() throws Exception {
		YouhuiActivity youhui = (YouhuiActivity) tab(main(), R.id.youhui_layout, "subActivity2");
		ListView hottest = hottest(youhui);
		assertTrue(text(row(hottest, 0), R.id.download_time).startsWith("已下载"));

		final ListView latest = (ListView) offers(youhui, R.id.lattest_view, "subActivity1").findViewById(
				R.id.listview);
		waitFor(() -> rows(latest) == 10);
		tapRow(latest, 3);
		Intent ticket = started(youhui);
		assertEquals(TicketDetailActivity.class.getName(), ticket.getComponent().getClassName());
		// The Ticket handed to the detail screen must belong to the tapped row, which is checked
		// through the shop name shown in row 3.
		assertEquals(text(row(latest, 3), R.id.shop_name), ((Ticket) ticket.getSerializableExtra("ticket")).shopName);
	}

	@Test
	public void recommendedMerchantsOpenAndCanBeLikedOnceLoggedIn() throws Exception {
		// Built through a controller rather than main() so the test can pause and resume it after
		// the login.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		YouhuiActivity youhui = (YouhuiActivity) tab(main, R.id.youhui_layout, "subActivity2");
		// The recommended child is also registered as subActivity2, the same id under which the
		// Offers tab sits in MainActivity.
		Activity recommended = offers(youhui, R.id.recommend_view, "subActivity2");
		final ListView list = (ListView) recommended.findViewById(R.id.listview);
		waitFor(() -> rows(list) > 0);
		View row = row(list, 0);
		row.performClick();
		Intent merchant = started(youhui);
		assertEquals(MerchantDetailActivity.class.getName(), merchant.getComponent().getClassName());
		// Kept so the test can later check that the like was stored against this very shop.
		String shopId = merchant.getStringExtra("itemId");

		// without a login the like icon asks for one
		row.findViewById(R.id.image_like).performClick();
		assertEquals(LoginActivity.class.getName(), started(youhui).getComponent().getClassName());

		// back from logging in
		SharePersistent.set("customer_id", "1", main);
		controller.pause().resume();
		// Row 0 is fetched again, because the list may have been rebuilt on resume.
		View liked = row(list, 0);
		liked.findViewById(R.id.image_like).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The screen made again while its popup is open starts without one.
		Robolectric.buildActivity(BelrenorRecommendFavorActivity.class).setup().pause();
		pop.getContentView().findViewById(R.id.likeImage).performClick();
		// Passes once the server's data records a like value of 1 by customer 1 for this shop.
		waitFor(() -> "1".equals(CouponData.get().likeOf("1", shopId)));
	}

	@Test
	public void scrollingTheRecommendedMerchantsBringsEachOfTheCityOnce() throws Exception {
		YouhuiActivity youhui = (YouhuiActivity) tab(main(), R.id.youhui_layout, "subActivity2");
		final ListView list = (ListView) offers(youhui, R.id.recommend_view, "subActivity2").findViewById(R.id.listview);
		Set<String> city = new HashSet<String>();
		// Only the city's merchants with at least one coupon are expected, compared by name.
		for (JSONObject m : CouponData.get().merchantsIn("北京")) {
			if (!CouponData.get().couponsOf(m.optString("id")).isEmpty()) {
				city.add(m.optString("name"));
			}
		}
		// Each pass brings the last adapter row (the loading row) into sight and waits for more
		// rows. With 12 expected merchants, for example, the loop ends once 12 or more rows are
		// counted, whatever the page size is.
		for (int loaded = 0; loaded < city.size();) {
			final int before = loaded;
			// the loading row comes into sight
			row(list, list.getAdapter().getCount() - 1);
			waitFor(() -> rows(list) > before);
			loaded = rows(list);
		}
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < rows(list); i++) {
			names.add(text(row(list, i), R.id.coupon_name));
		}
		// Equal sets prove that every expected merchant appears; a count equal to the set size
		// proves that none appears twice.
		assertEquals(city, names);
		assertEquals(city.size(), rows(list));
	}

	@Test
	public void theNextPageOfRecommendedMerchantsAddsToThem() throws Exception {
		YouhuiActivity youhui = (YouhuiActivity) tab(main(), R.id.youhui_layout, "subActivity2");
		BelrenorRecommendFavorActivity recommended = (BelrenorRecommendFavorActivity) offers(youhui, R.id.recommend_view,
				"subActivity2");
		final ListView list = (ListView) recommended.findViewById(R.id.listview);
		waitFor(() -> rows(list) >= 5);
		final int shown = rows(list);
		// A bare View carrying the next_page id is passed straight to onClick, which reaches the
		// same branch as tapping the next-page control.
		View next = new View(recommended);
		next.setId(R.id.next_page);
		recommended.onClick(next);
		// The page is fetched in the background, so the count is unchanged right after the click;
		// the growth is awaited next.
		assertEquals(shown, rows(list));
		waitFor(() -> rows(list) > shown);
	}

	@Test
	public void aHottestCouponSharesItsShop() throws Exception {
		YouhuiActivity youhui = (YouhuiActivity) tab(main(), R.id.youhui_layout, "subActivity2");
		ListView hottest = hottest(youhui);
		tapRow(hottest, 0);
		TicketDetailActivity detail = open(started(youhui));
		Ticket ticket = (Ticket) detail.getIntent().getSerializableExtra("ticket");
		// The expected share fields come from the merchant record that the ticket's shopId points
		// to.
		JSONObject shop = CouponData.get().merchant(ticket.shopId);
		detail.findViewById(R.id.wechat).performClick();
		Intent wechat = shadowOf(detail).getNextStartedActivity();
		assertEquals(shop.optString("name"), wechat.getStringExtra("shopname"));
		assertEquals(shop.optString("telno"), wechat.getStringExtra("telephone"));
		// The shared url must carry the shop id as a query parameter.
		assertTrue(wechat.getStringExtra("url").contains("&shop_id=" + shop.optString("id")));
		detail.findViewById(R.id.share_button).performClick();
		// The weibo share leaves its text in Cache under weibo_content, and that text starts with
		// the shop name followed by a fixed word.
		assertTrue(((String) Cache.getCache("weibo_content")).startsWith(shop.optString("name") + "提供"));
	}

	@Test
	public void aFastFoodBrandListsItsCouponsAndTheirPictures() throws Exception {
		KuaicanActivity brands = open(new Intent(RuntimeEnvironment.getApplication(), KuaicanActivity.class));
		// The first brand banner must open that brand's coupon list, titled with the brand name.
		brands.findViewById(R.id.ad_1).performClick();
		Intent intent = shadowOf(brands).getNextStartedActivity();
		assertEquals("麦当劳", intent.getStringExtra("title"));
		KuaiCanCouponListActivity coupons = open(intent);
		assertEquals("麦当劳", text(coupons.getWindow().getDecorView(), R.id.title));
		final ListView list = (ListView) coupons.findViewById(R.id.coupon_list);
		waitFor(() -> rows(list) == 10);
		assertTrue(text(row(list, 0), R.id.name).startsWith("麦当劳"));
		// Rows made and let go of again and again (a scroll back and forth) are not all kept.
		for (int i = 0; i < 30; i++) {
			row(list, i % 10);
		}
		assertTrue(((List<?>) Gestures.field(coupons, "imgsArrayList").get(coupons)).size() <= list.getChildCount() + 1);

		tapRow(list, 0);
		Intent gallery = shadowOf(coupons).getNextStartedActivity();
		assertEquals(CouponImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		// The gallery receives the coupon list through Cache, and that list holds at least the ten
		// rows shown.
		assertTrue(((CouponList) Cache.getCache("coupon_list")).total >= 10);
		CouponImageGalleryActivity pictures = open(gallery);
		final ViewGroup pages = (ViewGroup) pictures.findViewById(R.id.images);
		waitFor(() -> loaded(pages, 0));
		// On the first picture there is no previous one, so prev is hidden; after next it must
		// show.
		assertEquals(View.GONE, pictures.findViewById(R.id.prev).getVisibility());
		pictures.findViewById(R.id.next).performClick();
		waitFor(() -> loaded(pages, 1) && pictures.findViewById(R.id.prev).getVisibility() == View.VISIBLE);
	}

	/** The picture page at index i shows a coupon picture. */
	private static boolean loaded(ViewGroup pages, int i) {
		// Pages may not exist yet while loading, so a short child list counts as not loaded rather
		// than throwing.
		if (pages.getChildCount() <= i) {
			return false;
		}
		WebView web = (WebView) pages.getChildAt(i).findViewById(R.id.webview);
		// A page counts as loaded only when its WebView was given HTML through loadDataWithBaseURL
		// that contains the string vlife.
		return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null
				&& shadowOf(web).getLastLoadDataWithBaseURL().data.contains("vlife");
	}

	@Test
	public void aFeaturedEventOpensInTheBrowserAndJoiningAsksForALogin() throws Exception {
		WonderfulRecommendActivity events = open(new Intent(RuntimeEnvironment.getApplication(),
				WonderfulRecommendActivity.class));
		final ListView list = (ListView) events.findViewById(R.id.coupon_list);
		List<JSONObject> beijing = new ArrayList<JSONObject>();
		// The expected events are the city's events in the server's order, and row 0 must match
		// the first of them.
		for (JSONObject event : CouponData.get().wonderful()) {
			if (event.optString("city").equals("北京")) {
				beijing.add(event);
			}
		}
		waitFor(() -> rows(list) == beijing.size());
		tapRow(list, 0);
		Intent page = shadowOf(events).getNextStartedActivity();
		String url = beijing.get(0).optString("content");
		assertEquals(url, page.getStringExtra("url"));
		WonderfulBrowsers browser = open(page);
		WebView web = (WebView) browser.findViewById(R.id.webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// On a page reached from it, BACK steps back.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "&part=2");
		Gestures.backStepsBack(browser, web);
		// The WebViewClient catches the coupon:joinactivity url, and without a login it starts
		// LoginActivity.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "coupon:joinactivity");
		assertEquals(LoginActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent()
				.getClassName());

		// logged in: the page reloads for the user, and the server serves it
		SharePersistent.set("customer_id", "1", browser);
		// The loginOn broadcast makes the browser reload with &uid= and the customer id appended;
		// idle lets the receiver run first.
		browser.sendBroadcast(new Intent("belrenor.loginOn"));
		idle();
		assertEquals(url + "&uid=1", shadowOf(web).getLastLoadedUrl());
		// Fetched directly to show that the stub server answers the uid url with a page containing
		// the event's title.
		HttpURLConnection reload = (HttpURLConnection) new URL(url + "&uid=1").openConnection();
		assertEquals(200, reload.getResponseCode());
		assertTrue(new String(reload.getInputStream().readAllBytes(), "UTF-8").contains(beijing.get(0).optString("title")));
	}

	@Test
	public void recommendedAppsOpenTheirPages() throws Exception {
		AppActivity apps = open(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class));
		final ListView list = (ListView) apps.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 10);
		List<JSONObject> promotions = CouponData.get().promotions();
		int jump = 0;
		// The data must hold at least one entry with a positive isJump; otherwise get throws once
		// jump passes the end.
		while (promotions.get(jump).optInt("isJump") <= 0) {
			jump++;
		}
		// Picks the first row that is not the jump entry. If entry 0 jumps, jump is 0 and page is
		// 1; otherwise page is 0.
		int page = jump == 0 ? 1 : 0;
		assertEquals(promotions.get(page).optString("title"), text(row(list, page), R.id.name));
		tapRow(list, page);
		Intent browser = shadowOf(apps).getNextStartedActivity();
		assertEquals(Browsers.class.getName(), browser.getComponent().getClassName());
		assertEquals(promotions.get(page).optString("content"), browser.getStringExtra("url"));
		// A jump entry opens ACTION_VIEW with a data uri instead of the in-app browser.
		tapRow(list, jump);
		Intent view = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertNotNull(view.getData());
	}

	@Test
	public void theCinemaPictureListScrollsAndRefreshesBeforeItsFirstPage() throws Exception {
		// Uses another city for this test only; @Before sets it back for the next test.
		SharePersistent.set("city_name", "上海", RuntimeEnvironment.getApplication());
		Youhui_ImageModelActivity a = open(new Intent(RuntimeEnvironment.getApplication(), Youhui_ImageModelActivity.class));
		final ListView list = (ListView) a.findViewById(android.R.id.list);
		// A scroll stops and a pull-to-refresh runs before any page has arrived, and the list must
		// still end up with an adapter and rows.
		Gestures.scrollStops(list);
		waitFor(Gestures.refresh((PullToRefreshListView) a.findViewById(R.id.mlistview)));
		assertTrue(list.getAdapter() != null && rows(list) > 0);
	}
}
