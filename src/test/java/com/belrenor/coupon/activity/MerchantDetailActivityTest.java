/*
 * Walks MerchantDetailActivity and every screen it leads to, against the CouponData that
 * StubServer serves. It covers detail fields, the call dialog, login gating, favourites, likes,
 * savings, maps, sharing, dishes, coupon and bank rows, booking, branches, comments, error reports
 * and check-ins. Before each test the city is set to 北京 and the customer logged out; login()
 * stores id "1". Screens are chained by taking the intent the previous one started off
 * Robolectric's application queue and building it with follow. loaded and waitUntil idle the main
 * looper until server answers fill the views.
 */
package com.belrenor.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.view.Gestures;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.belrenor.coupon.db.GenericDAO;
import com.belrenor.coupon.util.MapUtil;
import com.belrenor.protocol.json.AllResult;
import com.belrenor.protocol.json.AllResultDetail;
import com.belrenor.protocol.json.BankCoupon;
import com.belrenor.protocol.json.CouponDetail;
import com.belrenor.server.CouponData;
import com.belrenor.server.StubServer;
import com.tencent.weibo.utils.Cache;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** A merchant's page and the screens it opens, against the replacement server's data. */
@RunWith(RobolectricTestRunner.class)
public class MerchantDetailActivityTest {
	private Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Texts checked below, such as the share content and the logged post, include this city
		// name.
		SharePersistent.set("city_name", "北京", app);
		// Each test starts logged out, and the tests that need a customer call login().
		SharePersistent.set("customer_id", null, app);
	}

	private void login() {
		// Comments and check-ins made after this show the customer name demo in the asserts below.
		SharePersistent.set("customer_id", "1", app);
	}

	/**
	 * Idles the looper before every check and sleeps 20 ms between rounds, for up to 500 rounds or
	 * about 10 s of sleeping. It then fails with the description of what was awaited.
	 */
	static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass replaces any component already on the intent, so bare intents and intents taken
		// off the started queue both open the requested type.
		intent.setClass(RuntimeEnvironment.getApplication(), type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next screen the app started, checked to be of the given type and then started. */
	static <T extends Activity> T follow(Class<T> type) {
		// The application's queue collects starts from every activity, so this follows a screen
		// started by whichever page acted last.
		Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	static Intent nextStarted() {
		// Pops the next started intent, so each call in a test sees a different start.
		return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The merchant's page as the coupon, branch and map screens open it: with the extra itemId. */
	private MerchantDetailActivity open(String itemId) throws InterruptedException {
		Intent intent = new Intent();
		intent.putExtra("itemId", itemId);
		// Waits until the page has loaded before returning it, so clicks in the tests never hit
		// empty views.
		return loaded(start(MerchantDetailActivity.class, intent));
	}

	private static <T extends Activity> T loaded(final T a) throws InterruptedException {
		waitUntil("the merchant and its comments", new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Both the shop name and the comment count containing 共 must be filled. Waiting on
				// both keeps later checks from running before either part of the page has arrived.
				return text(a, R.id.shop_name).length() > 0 && text(a, R.id.assess_num).contains("共");
			}
		});
		return a;
	}

	/** The row of the merchant's offers list whose source line reads source. */
	private static View row(Activity a, String source) {
		// Only the list inside groups_layout is searched, and children without a ticket_source
		// view are skipped. A missing row fails the test with the source it looked for.
		ViewGroup list = (ViewGroup) a.findViewById(R.id.groups_layout).findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.ticket_source);
			if (t != null && t.getText().toString().equals(source)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + source);
	}

	private static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void detailShowsTheMerchantItsPhonesAndLatestComment() throws Exception {
		MerchantDetailActivity a = open("1001");
		assertEquals("麦当劳(东城店)", text(a, R.id.shop_name));
		assertEquals("东城区麦当劳店", text(a, R.id.introduction));
		assertEquals("超值套餐 鸡翅 薯条", text(a, R.id.cai_introduce));
		assertEquals("人均：30元", text(a, R.id.save_value));
		// The numbers are joined by ;, and the call dialog later offers the mobile number from
		// this text as its own item.
		assertEquals("010-60001001;13800001001", text(a, R.id.shop_tel));
		assertEquals("demo", text(a, R.id.name));
		assertEquals("味道不错,服务也好,麦当劳值得再来。", text(a, R.id.content));
		assertEquals(View.VISIBLE, a.findViewById(R.id.shop_branch_button).getVisibility());

		// A web link names the merchant in its item_id query instead.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belrenor://merchant?item_id=1002"));
		// The link carries no itemId extra, so the merchant comes from the item_id query alone.
		assertEquals("肯德基(西城店)", text(loaded(start(MerchantDetailActivity.class, link)), R.id.shop_name));
	}

	@Test
	public void detailFromAListShowsTheChosenRowAndClosesOutsideIt() throws Exception {
		// Puts a two-entry result into the coupon cache. DetailActivity reads position 1 as the
		// second entry, 1009, whose name is the one asserted, so positions count from zero.
		AllResult result = new AllResult();
		for (String id : new String[] { "1008", "1009" }) {
			AllResultDetail d = new AllResultDetail();
			d.id = id;
			result.details.add(d);
		}
		result.total = result.details.size();
		Cache.put("coupon", result);
		Intent intent = new Intent();
		intent.putExtra("position", 1);
		intent.putExtra("use_gps", true);
		intent.putExtra("shake", true);
		assertEquals("呷哺呷哺(东城店)", text(loaded(start(DetailActivity.class, intent)), R.id.shop_name));

		intent.putExtra("position", 2);
		// Position 2 equals the two-entry size and is one past the last index, so nothing is shown
		// and the activity finishes at once.
		assertTrue(start(DetailActivity.class, intent).isFinishing());
	}

	@Test
	public void callOffersTheParsedNumbersAndTheBookingLine() throws Exception {
		MerchantDetailActivity a = open("1001");
		a.findViewById(R.id.telephone_view).performClick();
		AlertDialog dialog = latestDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		// Three items: the second is the mobile number from shop_tel and the third is the booking
		// line. Clicking item 1 dials that mobile number.
		assertEquals(3, items.length);
		assertEquals("13800001001", items[1]);
		assertEquals("拨打订餐电话", items[2]);
		shadowOf(dialog).clickOnItem(1);
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800001001", dial.getDataString());

		a.findViewById(R.id.telephone_view).performClick();
		shadowOf(latestDialog()).clickOnItem(2);
		assertEquals("tel:400-600-0001", nextStarted().getDataString());
	}

	@Test
	public void heartsPiggyFavouriteAndCommentAskForLoginFirst() throws Exception {
		MerchantDetailActivity a = open("1002");
		for (int id : new int[] { R.id.xin_imageview, R.id.xinsui_imageview, R.id.zhu_imageview,
				R.id.favorite_ImageView }) {
			// Each button pressed while logged out starts LoginActivity instead of acting.
			// nextStarted pops that start, so the next round of the loop sees only its own.
			a.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		}
		a.findViewById(R.id.do_comment).performClick();
		// The comment button opens a dialog whose first item, writing a comment, also needs login.
		shadowOf(latestDialog()).clickOnItem(0);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void favouriteMerchantIsStoredOnceAndPostedWhenAllowed() throws Exception {
		login();
		// Allows the post that saving a favourite makes. The test sees the post only as a log line
		// under the SendWeiboUtils tag.
		SharePersistent.set("isallowsendweibo", "true", app);
		MerchantDetailActivity a = open("1009");
		a.findViewById(R.id.favorite_ImageView).performClick();
		assertEquals("已添加到收藏夹", ShadowToast.getTextOfLatestToast());
		CouponDetail stored = new CouponDetail();
		stored.id = "1009";
		// A CouponDetail holding only the id is enough for containsFav to find the stored
		// merchant.
		assertTrue(GenericDAO.getInstance(a).containsFav(1, stored));
		boolean posted = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SendWeiboUtils")) {
			// The post is recognised by the merchant name followed by the city set in setUp.
			posted |= item.msg.contains("呷哺呷哺(东城店)(北京");
		}
		assertTrue(posted);
		a.findViewById(R.id.favorite_ImageView).performClick();
		assertEquals("该店铺已存在", ShadowToast.getTextOfLatestToast());

		// Opened from the favourites, the button shows the merchant as stored.
		Cache.put("fav", Boolean.TRUE);
		// The fav cache flag makes the next page open as from the favourites, with its button
		// disabled.
		assertFalse(open("1009").findViewById(R.id.favorite_ImageView).isEnabled());
	}

	@Test
	public void likeAndDislikeAreKeptByTheServer() throws Exception {
		login();
		MerchantDetailActivity a = open("1002");
		// The like count is read first because the server keeps it between tests, so only changes
		// from this value are checked.
		int likes = Integer.parseInt(text(a, R.id.like));
		a.findViewById(R.id.xin_imageview).performClick();
		assertEquals(String.valueOf(likes + 1), text(a, R.id.like));

		final MerchantDetailActivity again = open("1002");
		// Reopening the page shows the raised count and the xihua1 tag. Both come back from the
		// server, not from the first page's own state.
		assertEquals(String.valueOf(likes + 1), text(again, R.id.like));
		assertEquals("xihua1", again.findViewById(R.id.xin_imageview).getTag());
		again.findViewById(R.id.xinsui_imageview).performClick();
		// A dislike after the like brings the count back to its starting value, and the next load
		// tags the dislike button buxihua1.
		assertEquals(String.valueOf(likes), text(again, R.id.like));

		MerchantDetailActivity third = open("1002");
		assertEquals(String.valueOf(likes), text(third, R.id.like));
		assertEquals("buxihua1", third.findViewById(R.id.xinsui_imageview).getTag());
	}

	@Test
	public void moneySavedTakesOneTo500AndShowsTheServersSum() throws Exception {
		login();
		final MerchantDetailActivity a = open("1003");
		// Each pair is an input and the toast it must raise: empty text, 0 below the minimum of 1,
		// 501 above 500, and 99999999999. That last one has eleven digits, more than an int can
		// hold, yet must still be reported as above 500 rather than as invalid.
		for (String[] wrong : new String[][] { { "", "请输入有效数字！" }, { "0", "请输入数字不能小于1！" },
				{ "501", "请输入数字不能大于500！" }, { "99999999999", "请输入数字不能大于500！" } }) {
			a.findViewById(R.id.zhu_imageview).performClick();
			AlertDialog dialog = latestDialog();
			((EditText) shadowOf(dialog).getView()).setText(wrong[0]);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idling lets work queued by the button run before the latest toast is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(wrong[1], ShadowToast.getTextOfLatestToast());
		}
		a.findViewById(R.id.zhu_imageview).performClick();
		AlertDialog dialog = latestDialog();
		((EditText) shadowOf(dialog).getView()).setText("30");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// 30 lies within 1 to 500. The label then shows the server's sum, and the reopened page
		// below reads the same sum back.
		waitUntil("the saved sum", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return text(a, R.id.save).equals("省30元");
			}
		});
		assertEquals("省30元", text(open("1003"), R.id.save));
	}

	@Test
	public void mapShowsTheMerchantWhoseMarkerLeadsBackToIt() throws Exception {
		open("1001").findViewById(R.id.shop_address).performClick();
		BaiduMapActivity map = follow(BaiduMapActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		View mapView = map.findViewById(R.id.webview);
		// The tap lands 2 px above the centre of the map view, where the test expects the
		// merchant's marker. Down and up share event time 0, so they form a tap and not a long
		// press.
		float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f - 2;
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("麦当劳(东城店)", text(map, R.id.title));
		assertEquals("人均：30元", text(map, R.id.price));
		shadowOf(Looper.getMainLooper()).idle();
		// Once laid out, the price text must show in full.
		assertTrue(Screens.showsAll((TextView) map.findViewById(R.id.price)));
		// mPopView is the static popup shown for the marker. Clicking it starts the merchant page
		// with the merchant's id.
		BaiduMapActivity.mPopView.performClick();
		assertEquals("1001", nextStarted().getStringExtra("itemId"));
	}

	/** A long press in the middle of the map, which searches around that point. */
	private static void longPress(MapView mapView) throws Exception {
		// The press is held for 2100 ms of both wall time and looper time, so a long-press timer
		// on either clock fires. The up event carries time 2100 to match.
		float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		Thread.sleep(2100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 2100, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void aMapSearchShowsItsMerchantsWithoutALocationAndEndsWhereNoneAre() throws Exception {
		open("1001").findViewById(R.id.shop_address).performClick();
		BaiduMapActivity map = follow(BaiduMapActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		final MapView mapView = (MapView) map.findViewById(R.id.webview);
		// No fix of the user's: the merchants found are drawn all the same.
		longPress(mapView);
		waitUntil("the merchants around the point", new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Without a user fix the map starts with one overlay, so a second one is the
				// search result. With a fix, as in the next test, it goes from 2 to 3.
				return mapView.getOverlays().size() == 2;
			}
		});
		assertTrue(((ItemizedOverlay<?>) mapView.getOverlays().get(1)).size() > 0);

		// Moved to where no merchant is: the search ends and its progress goes.
		mapView.getController().setCenter(new com.baidu.mapapi.GeoPoint(0, 0));
		longPress(mapView);
		// The dialog is taken right after the press, so the wait watches this search's progress
		// and not an older dialog.
		final android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		waitUntil("the empty search", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !progress.isShowing();
			}
		});

		// A search whose answer comes after the map is gone.
		org.robolectric.android.controller.ActivityController<BaiduMapActivity> again = Robolectric.buildActivity(
				BaiduMapActivity.class, map.getIntent()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		longPress((MapView) again.get().findViewById(R.id.webview));
		shadowOf(Looper.getMainLooper()).idle();
		// The second map is destroyed while its search may still be running. The sleep and idle
		// let a late answer arrive, and the test passes as long as nothing throws.
		again.pause().stop().destroy();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void longPressOnTheMapFindsTheMerchantsAroundThatPoint() throws Exception {
		// A user location gives the map a second overlay before any search. The field is static,
		// so it is reset in finally for the tests that expect null.
		AroundActivity.location = new MapUtil.LatAndLon(39.9, 116.4);
		try {
			open("1001").findViewById(R.id.shop_address).performClick();
			BaiduMapActivity map = follow(BaiduMapActivity.class);
			shadowOf(Looper.getMainLooper()).idle();
			final MapView mapView = (MapView) map.findViewById(R.id.webview);
			assertEquals(2, mapView.getOverlays().size());
			float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
			mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			Thread.sleep(2100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			mapView.dispatchTouchEvent(MotionEvent.obtain(0, 2100, MotionEvent.ACTION_UP, x, y, 0));
			waitUntil("the merchants around the point", new BooleanSupplier() {
				public boolean getAsBoolean() {
					return mapView.getOverlays().size() == 3;
				}
			});
			assertTrue(((ItemizedOverlay<?>) mapView.getOverlays().get(2)).size() > 0);
		} finally {
			AroundActivity.location = null;
		}
	}

	@Test
	public void shareHandsTheMerchantToTheQqZoneFlow() throws Exception {
		MerchantDetailActivity a = open("1001");
		// Opening a second merchant first checks that the first page's share still uses its own
		// name, address, phones and picture id.
		open("1002");
		// back on the first merchant: its share posts its own picture, not the last page's
		a.findViewById(R.id.share_ImageView).performClick();
		// The content is the name, then the city, address and phones in brackets. The picture URL
		// ends with the first merchant's id.
		assertTrue(((String) Cache.getCache("weibo_content")).startsWith("麦当劳(东城店)(北京东城区中山路10号,010-60001001;13800001001)"));
		assertTrue(((String) Cache.getCache("weibo_group_id")).endsWith("vlife/image?type=3&id=1001"));
		assertEquals(TencentQQActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void signatureDishesOpenTheirBigPicture() throws Exception {
		open("1001").findViewById(R.id.cai_layout).performClick();
		FeaturesActivity features = follow(FeaturesActivity.class);
		final GridView grid = (GridView) features.findViewById(R.id.LibView);
		waitUntil("the dishes", new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Merchant 1001 has three dishes in CouponData, and the grid is awaited until all
				// of them are there.
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
			}
		});
		// Clicking the first dish opens its big picture, and a click on the loaded picture closes
		// that screen.
		grid.performItemClick(null, 0, 0);
		ShowBigImageActivity big = follow(ShowBigImageActivity.class);
		final ImageView image = (ImageView) big.findViewById(R.id.big_image);
		waitUntil("the picture", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return image.getDrawable() != null;
			}
		});
		image.performClick();
		assertTrue(big.isFinishing());
	}

	@Test
	public void couponRowOpensTheCouponAndBankRowTheOfferToStore() throws Exception {
		MerchantDetailActivity a = open("1001");
		// The coupon row is found by its source line, and its ticket page shows the merchant and
		// the coupon title.
		row(a, "来源：麦当劳").performClick();
		TicketActivity ticket = follow(TicketActivity.class);
		assertFalse(ticket.isFinishing());
		assertEquals("麦当劳(东城店)", text(ticket, R.id.title));
		assertEquals("麦当劳超值套餐立减5元", text(ticket, R.id.ticket_title));

		row(a, "招商银行").performClick();
		BankCouponDetailActivity bank = follow(BankCouponDetailActivity.class);
		assertEquals("招商银行", text(bank, R.id.title_text));
		assertEquals("刷卡享8.5折", text(bank, R.id.description));
		// Saving the bank offer also needs login. Once logged in, the first detail of the cached
		// BankCoupon is stored, and a second save is refused with an offer-specific toast.
		bank.findViewById(R.id.favorite_ImageView).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		login();
		bank.findViewById(R.id.favorite_ImageView).performClick();
		assertEquals("已添加到收藏夹", ShadowToast.getTextOfLatestToast());
		assertTrue(GenericDAO.getInstance(bank).containsFav(3, ((BankCoupon) Cache.getCache("coupon")).details.get(0)));
		bank.findViewById(R.id.favorite_ImageView).performClick();
		assertEquals("该优惠已存在", ShadowToast.getTextOfLatestToast());
		// The favourites' card-offer tab counts it.
		MyStoreActivity store = Robolectric.buildActivity(MyStoreActivity.class).setup().get();
		// The card-offer tab of MyStoreActivity must count the offer just stored.
		store.findViewById(R.id.banklayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("卡优惠(1)", text(store, R.id.banktv));
	}

	@Test
	public void bookingRowShowsTheBookingAndDialsIt() throws Exception {
		// The booking row opens BookFanTongActivity, whose call button dials the same booking line
		// as the merchant's call dialog.
		row(open("1001"), "来源：订餐小秘书").performClick();
		BookFanTongActivity book = follow(BookFanTongActivity.class);
		assertEquals("麦当劳(东城店)", text(book, R.id.title_text));
		assertEquals("麦当劳(东城店)订座", text(book, R.id.name));
		book.findViewById(R.id.call).performClick();
		assertEquals("tel:400-600-0001", nextStarted().getDataString());
	}

	@Test
	public void branchesListTheBrandsShopsInTheCity() throws Exception {
		open("1001").findViewById(R.id.shop_branch_button).performClick();
		BranchActivity branches = follow(BranchActivity.class);
		final ListView list = (ListView) branches.findViewById(R.id.listview);
		waitUntil("the branches", new BooleanSupplier() {
			public boolean getAsBoolean() {
				// At least two rows are expected, and the row at position 1 must open the 西城
				// branch of the same brand.
				return list.getAdapter().getCount() >= 2;
			}
		});
		list.performItemClick(null, 1, 0);
		assertEquals("麦当劳(西城店)", text(loaded(follow(MerchantDetailActivity.class)), R.id.shop_name));
	}

	@Test
	public void commentsAreListedNewestFirstOrSaidToBeNone() throws Exception {
		// Merchant 1005 has comments. The first row must be the newest one and carry its rating of
		// 5.
		MerchantDetailActivity a = open("1005");
		a.findViewById(R.id.assess_layout).performClick();
		ShowCommentActivity comments = follow(ShowCommentActivity.class);
		assertEquals("和合谷(东城店)", text(comments, R.id.title_text));
		final ListView list = (ListView) comments.findViewById(R.id.comment_listview);
		waitUntil("the comments", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return list.getAdapter().getCount() > 0;
			}
		});
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("味道不错,服务也好,和合谷值得再来。", ((TextView) first.findViewById(R.id.content)).getText().toString());
		assertEquals(5f, ((RatingBar) first.findViewById(R.id.item_rating)).getRating(), 0f);

		Intent none = new Intent();
		// The comment list can also be opened with only shop_id. Shop 1006 has none, so the
		// no-result text is shown instead of rows.
		none.putExtra("shop_id", "1006");
		final ShowCommentActivity empty = start(ShowCommentActivity.class, none);
		waitUntil("the empty list", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return empty.findViewById(R.id.no_result_text).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("还没有人评论", text(empty, R.id.no_result_text));
	}

	@Test
	public void writtenCommentIsStoredAndShownFirst() throws Exception {
		login();
		final MerchantDetailActivity a = open("1004");
		// Merchant 1004 starts without comments, so the page shows the invitation text in place of
		// a comment.
		assertEquals("还没有人评论，给个评论吧!", text(a, R.id.content));
		a.findViewById(R.id.do_comment).performClick();
		shadowOf(latestDialog()).clickOnItem(0);
		final CommentActivity comment = follow(CommentActivity.class);
		comment.findViewById(R.id.comment_button).performClick();
		// An empty comment is refused with a toast before anything is sent.
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) comment.findViewById(R.id.comment_field)).setText("功夫套餐很实在");
		((RatingBar) comment.findViewById(R.id.edit_ratingBar)).setRating(4);
		comment.findViewById(R.id.comment_button).performClick();
		waitUntil("the comment stored", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return comment.isFinishing();
			}
		});
		assertEquals("评价成功，积分+2", ShadowToast.getTextOfLatestToast());
		// The first page updates to the new comment after the comment screen finishes, without
		// being reopened.
		waitUntil("the merchant's newest comment", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return text(a, R.id.content).equals("功夫套餐很实在");
			}
		});
		assertEquals("demo", text(a, R.id.name));
	}

	@Test
	public void errorReportIsSentAndAnswered() throws Exception {
		MerchantDetailActivity a = open("1007");
		a.findViewById(R.id.do_comment).performClick();
		// The comment dialog's second item opens the error report, which carries the merchant id
		// under the extra id.
		shadowOf(latestDialog()).clickOnItem(1);
		final ErrorReportActivity report = follow(ErrorReportActivity.class);
		assertEquals("1007", report.getIntent().getStringExtra("id"));
		((EditText) report.findViewById(R.id.content_et)).setText("电话打不通");
		report.findViewById(R.id.do_summit).performClick();
		waitUntil("the report answered", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return report.isFinishing();
			}
		});
		// Before finishing, the report screen sets result code 1 and shows the thanks toast.
		assertEquals(1, shadowOf(report).getResultCode());
		assertEquals("感谢您的提议，我们将尽快排查!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkInWhereNobodyHasThenSeeWhoDid() throws Exception {
		MerchantDetailActivity a = open("1006");
		// Shop 1006 starts with no check-ins.
		assertEquals("(共0条)", text(a, R.id.sign_num));
		a.findViewById(R.id.sign_layout).performClick();
		final CheckInActivity checkIn = follow(CheckInActivity.class);
		assertEquals("汉堡王(西城店)", text(checkIn, R.id.detail_name));
		checkIn.findViewById(R.id.checkin_now).performClick();
		// Logged out, checking in starts LoginActivity. The same screen is then used after login
		// without being restarted.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		login();
		((EditText) checkIn.findViewById(R.id.edit_text)).setText("来吃汉堡");
		checkIn.findViewById(R.id.checkin_now).performClick();
		waitUntil("the check-in", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return checkIn.isFinishing();
			}
		});
		assertEquals("签到成功，积分+2", ShadowToast.getTextOfLatestToast());
		// A successful check-in both finishes the screen and starts CheckInSucessActivity.
		assertEquals(CheckInSucessActivity.class.getName(), nextStarted().getComponent().getClassName());

		MerchantDetailActivity again = open("1006");
		final MerchantDetailActivity shop = again;
		// A reopened page must count the new check-in once its data arrives.
		waitUntil("the check-in count", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return text(shop, R.id.sign_num).equals("(共1条)");
			}
		});
		again.findViewById(R.id.sign_layout).performClick();
		CheckInListActivity list = follow(CheckInListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.mlistview);
		waitUntil("who checked in", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return rows.getAdapter() != null && rows.getAdapter().getCount() > 0;
			}
		});
		// The row is built straight from the adapter and must show the customer's name and the
		// text entered.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("demo", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
		assertEquals("来吃汉堡", ((TextView) row.findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void checkInRefusedByTheServerSaysWhyAndStays() throws Exception {
		// Id 999 passes the app's logged-in check, but the server refuses it. The refusal message
		// appears in a dialog and the screen stays open.
		SharePersistent.set("customer_id", "999", app);
		Intent intent = new Intent();
		intent.putExtra("name", "汉堡王(西城店)");
		intent.putExtra("shopid", "1006");
		final CheckInActivity checkIn = start(CheckInActivity.class, intent);
		checkIn.findViewById(R.id.checkin_now).performClick();
		waitUntil("the server's refusal", new BooleanSupplier() {
			public boolean getAsBoolean() {
				AlertDialog dialog = latestDialog();
				return dialog != null && "请先登录".equals(shadowOf(dialog).getMessage());
			}
		});
		assertFalse(checkIn.isFinishing());
	}

	@Test
	public void checkInsShowBeforeTheirGridIsLaidOutAndPageOnOnce() throws Exception {
		// Thirteen customers checked in at one shop: three pages of six.
		for (int i = 0; i < 13; i++) {
			// Each check-in needs a customer of its own, made unique by the index and nanoTime.
			String id = CouponData.get().addUser(new JSONObject().put("customername", "签到" + i + "_" + System.nanoTime())).getString("id");
			CouponData.get().checkIn(new JSONObject().put("customerId", id).put("shopId", "1008").put("content", "到此" + i)
					.put("image", "").put("atime", "2026-12-01 12:00"));
		}
		// The check-ins come before the page is first laid out.
		Intent intent = new Intent(app, MerchantDetailActivity.class).putExtra("itemId", "1008");
		org.robolectric.android.controller.ActivityController<MerchantDetailActivity> controller = Robolectric
				.buildActivity(MerchantDetailActivity.class, intent).create();
		final MerchantDetailActivity a = controller.get();
		waitUntil("the check-ins", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return text(a, R.id.sign_num).equals("(共13条)");
			}
		});
		// Starting and showing the page then lays it out. The grid must get a width, so check-ins
		// that arrived early still show.
		controller.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.findViewById(R.id.grid).getWidth() > 0);

		a.findViewById(R.id.sign_layout).performClick();
		CheckInListActivity list = follow(CheckInListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.mlistview);
		waitUntil("the first page", new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Footer views are subtracted so only check-in rows count. 13 check-ins in pages
				// of six give 6, then 12, then 13.
				return rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getFooterViewsCount() == 6;
			}
		});
		// Gestures.field reaches the list screen's footView, which the screen does not expose.
		View footer = (View) Gestures.field(list, "footView").get(list);
		// While no page is loading, the footer offers more and hides its loading indicator.
		assertEquals(View.VISIBLE, footer.findViewById(R.id.more_text).getVisibility());
		assertEquals(View.GONE, footer.findViewById(R.id.loading).getVisibility());
		// The next page asked for twice before it comes, and coming twice.
		View next = footer.findViewById(R.id.next_page);
		next.performClick();
		next.performClick();
		waitUntil("the second page", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return rows.getAdapter().getCount() - rows.getFooterViewsCount() == 12;
			}
		});
		// The sleep and idle give a duplicate second page time to arrive. Had one been added, the
		// count would have passed 12 and the exact check for 13 below could never hold.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// The last page holds the one remaining check-in: 12 + 1 = 13.
		next.performClick();
		waitUntil("the last page", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return rows.getAdapter().getCount() - rows.getFooterViewsCount() == 13;
			}
		});
	}
}
