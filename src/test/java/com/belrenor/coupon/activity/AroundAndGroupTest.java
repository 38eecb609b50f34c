/*
 * Checks the Around and Group tabs of MainActivity against StubServer's CouponData, using the
 * Screens helpers to open tabs, wait for rows, read row text and tap rows. Around is given a
 * location fix and must list the merchants within 2000 metres, nearest first, with distance
 * labels. Group lists the deals of the city stored under city_name and opens GroupDetailActivity
 * through the Cache keys group and position. Each test first resets AroundActivity.location and
 * the city, because both are shared state that other tests change.
 */
package com.belrenor.coupon.activity;

import static com.belrenor.coupon.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.movie.activity.FilmGroupWebViewActivity;
import com.belrenor.protocol.json.AllResult;
import com.belrenor.protocol.json.Group;
import com.belrenor.protocol.json.GroupDetail;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.server.CouponData;
import com.belrenor.server.StubServer;
import com.tencent.weibo.utils.Cache;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Around and Group tabs, a group deal and buying it. */
@RunWith(RobolectricTestRunner.class)
public class AroundAndGroupTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Before
	public void firstRunDone() {
		// A static location left over from an earlier test would skip the locating state, so it is
		// cleared.
		AroundActivity.location = null;
		SharePersistent.set("city_name", "北京", RuntimeEnvironment.getApplication());
	}

	@Test
	public void aroundListsTheMerchantsNearTheFixNearestFirstAndOpensOne() throws Exception {
		MainActivity main = main();
		locate(main, 39.9042, 116.4074);
		AroundActivity around = (AroundActivity) tab(main, R.id.around_layout, "subActivity1");
		// the merchants of the data within the 2 km asked for, by distance
		final List<JSONObject> near = new ArrayList<JSONObject>();
		for (JSONObject m : CouponData.get().merchants()) {
			if (metres(m) <= 2000) {
				near.add(m);
			}
		}
		// Sorted ascending by distance in metres.
		Collections.sort(near, (a, b) -> metres(a) - metres(b));
		final ListView list = (ListView) around.findViewById(R.id.listview);
		waitFor(() -> rows(list) == near.size() && list.getAdapter().getCount() == near.size());
		for (int i = 0; i < near.size(); i++) {
			assertEquals(near.get(i).optString("name"), text(row(list, i), R.id.coupon_name));
			int d = metres(near.get(i));
			// Distances up to 1000 show as whole metres and longer ones as kilometres with one
			// decimal: 950 gives 950米, and 1530 gives 1.5公里.
			assertEquals(d <= 1000 ? d + "米" : String.format("%.1f公里", d / 1000.0), text(row(list, i), R.id.distance));
		}

		around.findViewById(R.id.map_mode).performClick();
		Intent map = started(around);
		assertEquals(BaiduMapActivity.class.getName(), map.getComponent().getClassName());
		// The map receives every listed merchant as a serializable list under detail.
		assertEquals(near.size(), ((List<?>) map.getSerializableExtra("detail")).size());

		tapRow(list, 1);
		Intent detail = started(around);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("position", -1));
		// The intent carries the tapped position. The Cache holds the AllResult whose detail at
		// that position is the second-nearest merchant.
		assertEquals(near.get(1).optString("id"), ((AllResult) Cache.getCache("coupon")).details.get(1).id);
	}

	@Test
	public void aroundSaysItIsLocatingUntilTheFirstFix() throws Exception {
		MainActivity main = main();
		AroundActivity around = (AroundActivity) tab(main, R.id.around_layout, "subActivity1");
		// Before any fix, the no-location view is shown.
		assertEquals(View.VISIBLE, around.findViewById(R.id.no_location_view).getVisibility());

		locate(main, 39.9042, 116.4074);
		// The main looper is advanced two seconds after the fix so that delayed work runs before
		// the rows are awaited.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		final ListView list = (ListView) around.findViewById(R.id.listview);
		waitFor(() -> rows(list) > 0);
		assertEquals(View.GONE, around.findViewById(R.id.no_location_view).getVisibility());
	}

	@Test
	public void groupTabListsTheCityDealsAndOpensOne() throws Exception {
		GroupActivity groups = (GroupActivity) tab(main(), R.id.tuan_layout, "subActivity4");
		final ListView list = (ListView) groups.findViewById(R.id.listview);
		// the nine deals of 北京 fill less than a page: no further page is asked for
		waitFor(() -> rows(list) == 9 && list.getAdapter().getCount() == 9);
		tapRow(list, 2);
		Intent intent = started(groups);
		assertEquals(GroupDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, Cache.getCache("position"));
		Group group = (Group) Cache.getCache("group");
		assertEquals(9, group.details.size());
		for (int i = 0; i < 9; i++) {
			GroupDetail deal = group.details.get(i);
			// Every deal's first shop address begins with the city set before the test, so the
			// list holds that city's deals only.
			assertTrue(deal.shops.get(0).address.startsWith("北京"));
			assertEquals(deal.title, text(row(list, i), R.id.title));
			assertEquals(deal.bought + "人", text(row(list, i), R.id.bought));
		}
	}

	@Test
	public void groupTabReloadsWhenTheCityChanges() throws Exception {
		MainActivity main = main();
		GroupActivity groups = (GroupActivity) tab(main, R.id.tuan_layout, "subActivity4");
		final ListView list = (ListView) groups.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 9);
		final String beijing = text(row(list, 0), R.id.title);
		SharePersistent.set("city_name", "上海", main);
		// Switching to Around and back makes the Group tab reread the city, which was just changed
		// to 上海.
		tab(main, R.id.around_layout, "subActivity1");
		tab(main, R.id.tuan_layout, "subActivity4");
		// Waits for the first title to differ from the earlier list's, so stale rows cannot pass
		// the check.
		waitFor(() -> rows(list) == 9 && !text(row(list, 0), R.id.title).equals(beijing));
		tapRow(list, 0);
		assertTrue(((Group) Cache.getCache("group")).details.get(0).shops.get(0).address.startsWith("上海"));
	}

	/** The detail from the list: price, value, bought, time left; picture and shops lead on. */
	@Test
	public void groupDealShowsItselfItsPictureAndItsShop() throws Exception {
		GroupDetailActivity deal = openDeal(0);
		GroupDetail shown = ((Group) Cache.getCache("group")).details.get(0);
		// The price is StringUtils.shortenNumber of the deal price with a ¥ prefix, and the
		// description begins with the first five characters of the title.
		assertEquals("¥" + StringUtils.shortenNumber(shown.price), text(deal.getWindow().getDecorView(), R.id.price));
		assertEquals(shown.bought + "人", text(deal.getWindow().getDecorView(), R.id.bought));
		assertTrue(text(deal.getWindow().getDecorView(), R.id.left).startsWith("剩余 "));
		assertTrue(text(deal.getWindow().getDecorView(), R.id.description).startsWith(shown.title.substring(0, 5)));

		deal.findViewById(R.id.description).performClick();
		WebviewActivity picture = open(shadowOf(deal).getNextStartedActivity());
		assertFalse(picture.isFinishing());
		String html = shadowOf((WebView) picture.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		// The picture page is loaded as HTML data pointing at tuan/viewimage, with the deal's
		// image URL encoded as its u parameter.
		assertTrue(html, html.contains("tuan/viewimage?u=" + java.net.URLEncoder.encode(shown.image)));
		// No activity is left in the Cache after the picture opens.
		assertEquals(null, Cache.getCache("activity"));

		deal.findViewById(R.id.shops).performClick();
		Intent shop = shadowOf(deal).getNextStartedActivity();
		assertEquals(MerchantDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(shown.shops.get(0).id, shop.getStringExtra("itemId"));
	}

	/** Opened from a merchant's page (close by default) the shops lead back to that merchant. */
	@Test
	public void groupDealFromAMerchantClosesOnItsShop() throws Exception {
		// A hand-built Group of one deal with one empty Shop is placed in the Cache at position 0,
		// as the list would do, with no server call.
		Group group = new Group();
		GroupDetail detail = new GroupDetail();
		detail.title = "一家店的团购";
		detail.shops.add(new com.belrenor.protocol.json.Shop());
		group.details.add(detail);
		Cache.put("group", group);
		Cache.put("position", 0);
		GroupDetailActivity deal = open(new Intent(main(), GroupDetailActivity.class));
		deal.findViewById(R.id.shops).performClick();
		// For this deal the shops button finishes the screen instead of opening a merchant page.
		assertTrue(deal.isFinishing());
	}

	@Test
	public void buyingAWapDealOpensItsPageOthersAreNotForSale() throws Exception {
		GroupActivity groups = (GroupActivity) tab(main(), R.id.tuan_layout, "subActivity4");
		final ListView list = (ListView) groups.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 9);
		tapRow(list, 0);
		List<GroupDetail> deals = ((Group) Cache.getCache("group")).details;
		int wapAt = 0, otherAt = 0;
		for (int i = 0; i < deals.size(); i++) {
			// Each index stays once it points at a matching deal and otherwise moves to i, so it
			// ends at the first deal with isWap set (or without it). If none matches, it ends at
			// the last deal.
			wapAt = deals.get(wapAt).isWap ? wapAt : i;
			otherAt = !deals.get(otherAt).isWap ? otherAt : i;
		}
		GroupDetail deal = deals.get(wapAt);
		tapRow(list, wapAt);
		GroupDetailActivity wap = open(started(groups));
		wap.findViewById(R.id.buy_now_img).performClick();
		Intent buy = shadowOf(wap).getNextStartedActivity();
		assertEquals(FilmGroupWebViewActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(deal.dealUrl, buy.getStringExtra("url"));
		FilmGroupWebViewActivity page = open(buy);
		assertEquals(deal.dealUrl, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		// The deal URL is fetched from the stub server, and its page must contain the deal title.
		try (InputStream in = new URL(deal.dealUrl).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(deal.title));
		}

		tapRow(list, otherAt);
		GroupDetailActivity other = open(started(groups));
		other.findViewById(R.id.buy_now_img).performClick();
		// A deal that is not wap shows the not-for-sale toast, and its buy area is hidden.
		assertEquals("此商品暂不支持购买", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, other.findViewById(R.id.buy).getVisibility());
	}

	private static int metres(JSONObject merchant) {
		// The distance in metres from the fixed point used by locate to the merchant's lat and
		// lon.
		return CouponData.distance(39.9042, 116.4074, merchant.optDouble("lat"), merchant.optDouble("lon"));
	}

	/** The deal at a position of the Group tab, opened as its row does. */
	private GroupDetailActivity openDeal(int position) throws Exception {
		GroupActivity groups = (GroupActivity) tab(main(), R.id.tuan_layout, "subActivity4");
		final ListView list = (ListView) groups.findViewById(R.id.listview);
		// All nine rows must be present before the tap, so the Cache receives the full group.
		waitFor(() -> rows(list) == 9);
		tapRow(list, position);
		return open(started(groups));
	}
}
