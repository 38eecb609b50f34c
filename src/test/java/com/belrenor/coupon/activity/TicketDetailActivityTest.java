/*
 * Tests a coupon's page, TicketDetailActivity, and the screens its buttons open, with coupons
 * fetched from the server for merchant 1001. ticket() requests the merchant's detail through
 * ProtocolHelper and waits for the callback, so each test uses the Ticket the lists would pass.
 * open() puts it in the intent as those lists do. Starting, following and waiting come from
 * MerchantDetailActivityTest. setUp fixes the city and clears the customer id before every test,
 * because preferences outlive a test.
 */
package com.belrenor.coupon.activity;

import static com.belrenor.coupon.activity.MerchantDetailActivityTest.follow;
import static com.belrenor.coupon.activity.MerchantDetailActivityTest.nextStarted;
import static com.belrenor.coupon.activity.MerchantDetailActivityTest.start;
import static com.belrenor.coupon.activity.MerchantDetailActivityTest.text;
import static com.belrenor.coupon.activity.MerchantDetailActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.db.GenericDAO;
import com.belrenor.coupon.util.FileUtil;
import com.belrenor.coupon.util.MD5Encoder;
import com.belrenor.protocol.ProtocolHelper;
import com.belrenor.protocol.json.CouponDetail;
import com.belrenor.protocol.json.Protocol;
import com.belrenor.protocol.json.Ticket;
import com.belrenor.server.StubServer;
import com.tencent.tauth.TAuthView;
import com.tencent.weibo.utils.Cache;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** A coupon's page and what it leads to, against the replacement server's data. */
@RunWith(RobolectricTestRunner.class)
public class TicketDetailActivityTest {
	private Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		SharePersistent.set("city_name", "北京", app);
		// A null customer id counts as logged out, so the first favourite tap leads to login.
		SharePersistent.set("customer_id", null, app);
	}

	/** The coupon with this id among merchant 1001's, as the server sends it to the lists. */
	private Ticket ticket(final int id) throws Exception {
		// A one-slot array lets the anonymous callback hand the result back to this method.
		final Object[] got = new Object[1];
		ProtocolHelper.requestDetail(app, "1001", false, "search_detail").startTrans(
				new Protocol.OnJsonProtocolResult(CouponDetail.class) {
					@Override
					public void onResult(String url, Object o) {
						got[0] = o;
					}

					@Override
					public void onException(String url, Exception e) {
					}
				});
		waitUntil("the merchant's coupons", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return got[0] != null;
			}
		});
		// Picks the coupon by id from the merchant's list; an unknown id fails the test.
		for (Ticket t : ((CouponDetail) got[0]).tickets) {
			if (t.id == id) {
				return t;
			}
		}
		throw new AssertionError("no coupon " + id);
	}

	/** The coupon's page as the hottest and latest lists open it: with the extra ticket. */
	private TicketDetailActivity open(Ticket ticket) {
		Intent intent = new Intent();
		intent.putExtra("ticket", ticket);
		return start(TicketDetailActivity.class, intent);
	}

	@Test
	public void detailShowsTheCouponAndItsPicture() throws Exception {
		final TicketDetailActivity a = open(ticket(5002));
		assertEquals("麦当劳(东城店)", text(a, R.id.title));
		assertEquals("麦当劳第二份半价", text(a, R.id.ticket_title));
		// Only the prefix is fixed; the date itself comes from the server.
		assertTrue(text(a, R.id.time).startsWith("有效期至:  20"));
		assertEquals("来源： 麦当劳", text(a, R.id.source));
		assertEquals("每桌限用一张", text(a, R.id.description));
		waitUntil("the picture", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return ((ImageView) a.findViewById(R.id.image)).getDrawable() != null;
			}
		});
	}

	@Test
	public void useShowsTheCouponFullScreen() throws Exception {
		open(ticket(5002)).findViewById(R.id.use).performClick();
		Intent browser = nextStarted();
		assertEquals(Browsers.class.getName(), browser.getComponent().getClassName());
		assertEquals("图片加载中，请稍候...", browser.getStringExtra("tip"));
		String html = browser.getStringExtra("html");
		// The full-screen page is HTML around an image link asking for 600 by 600.
		assertTrue(html.contains("tuan/viewimage?u=") && html.contains("w=600") && html.contains("h=600"));
		// The browser screen must stay open when started with that intent.
		assertFalse(start(Browsers.class, browser).isFinishing());
	}

	@Test
	public void smsIsSentOnlyToAValidMobile() throws Exception {
		TicketDetailActivity a = open(ticket(5003));
		a.findViewById(R.id.use).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		EditText mobile = (EditText) shadowOf(dialog).getView().findViewById(R.id.email_id);
		mobile.setText("12345");
		shadowOf(dialog).getView().findViewById(R.id.ok).performClick();
		// 12345 fails the number check: a toast says so and the dialog stays open.
		assertEquals("您填写的手机号码格式不对!", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// An 11-digit number passes, and the dialog closes only after the server answers.
		mobile.setText("13912345678");
		shadowOf(dialog).getView().findViewById(R.id.ok).performClick();
		waitUntil("the server's answer", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return "短信已发送到 13912345678".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(dialog.isShowing());
	}

	@Test
	public void votesAreCountedByTheServerAndKeptForTheNextVisit() throws Exception {
		Ticket ticket = ticket(5004);
		final TicketDetailActivity a = open(ticket);
		// Expected labels are the ticket's counts plus one, so useful 7 gives 能用(8).
		final String good = "能用(" + (ticket.useful + 1) + ")";
		a.findViewById(R.id.good).performClick();
		waitUntil("the good count", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return text(a, R.id.haoyong).equals(good);
			}
		});
		// A second page for the same Ticket must show the raised count with no new click, so the
		// vote is kept for the next visit.
		final TicketDetailActivity again = open(ticket);
		assertEquals(good, text(again, R.id.haoyong));
		final String bad = "不能用(" + (ticket.useless + 1) + ")";
		again.findViewById(R.id.bad).performClick();
		waitUntil("the bad count", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return text(again, R.id.buhaoyong).equals(bad);
			}
		});
		// The bad vote must leave the good count unchanged.
		assertEquals(good, text(again, R.id.haoyong));
	}

	@Test
	public void merchantButtonOpensTheShopOrItsBranches() throws Exception {
		Ticket ticket = ticket(5001);
		open(ticket).findViewById(R.id.check_shangjia).performClick();
		// With a real shop id, the button opens that merchant by itemId.
		assertEquals("1001", nextStarted().getStringExtra("itemId"));

		ticket.shopId = "0";
		open(ticket).findViewById(R.id.check_shangjia).performClick();
		// With shopId 0, the button caches the coupon id under shopid and opens the branch list
		// instead.
		assertEquals(5001, Cache.getCache("shopid"));
		BranchActivity branches = follow(BranchActivity.class);
		assertTrue(branches.getIntent().getBooleanExtra("fromTicketView", false));
		final ListView list = (ListView) branches.findViewById(R.id.listview);
		waitUntil("the branches", new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Two branches are expected for coupon 5001.
				return list.getAdapter().getCount() == 2;
			}
		});
	}

	@Test
	public void favouriteNeedsLoginAndIsStoredOnce() throws Exception {
		Ticket ticket = ticket(5005);
		TicketDetailActivity a = open(ticket);
		a.findViewById(R.id.favorite_button).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Storing a customer id logs the user in, so the second tap stores the favourite.
		SharePersistent.set("customer_id", "1", app);
		a.findViewById(R.id.favorite_button).performClick();
		assertEquals("已添加到收藏夹", ShadowToast.getTextOfLatestToast());
		assertTrue(GenericDAO.getInstance(a).containsFav(4, ticket));
		// Its picture is kept for showing it offline.
		final File saved = new File(new File(FileUtil.DOWNDLOAD_PATH).getParentFile(), MD5Encoder.toMd5(FileUtil
				.genFileName("http://www.coupons.example/vlife/image?id=" + ticket.id, 600, 600).getBytes()) + ".jpg");
		// The picture is saved in the background under the MD5 of its generated name; over 100
		// bytes means real image data was written.
		waitUntil("the picture saved", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return saved.length() > 100;
			}
		});
		// A third tap finds the coupon already stored and adds nothing.
		a.findViewById(R.id.favorite_button).performClick();
		assertEquals("该优惠券已存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareHandsTheCouponToTheQqZoneFlow() throws Exception {
		open(ticket(5002)).findViewById(R.id.share_button).performClick();
		// The share button leaves the coupon id and the text in Cache for the next screen to read.
		assertEquals(5002, Cache.getCache("weibo_ticket_id"));
		assertTrue(((String) Cache.getCache("weibo_content")).startsWith("麦当劳(东城店)提供优惠券：麦当劳第二份半价"));
		assertEquals(TencentQQActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void weChatFriendGetsTheCouponsLink() throws Exception {
		open(ticket(5002)).findViewById(R.id.wechat).performClick();
		WeChatShareActivity share = follow(WeChatShareActivity.class);
		assertTrue(share.isFinishing());
		// The screen finishes on its own; the success toast appears only once the main looper has
		// run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		boolean sent = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPI")) {
			// Proof of sending is a WXAPI log line carrying the shop's name and a link with both
			// the coupon id and the shop id.
			sent |= item.msg.contains("麦当劳(东城店)") && item.msg.contains("item_id=5002&shop_id=1001");
		}
		assertTrue(sent);
	}

	@Test
	public void qqZoneShareAuthorisesFirstThenPosts() throws Exception {
		// With no stored openid or token, authorisation has to come before the share page.
		SharePersistent.set(TencentQQActivity.OPENID, null, app);
		SharePersistent.set(TencentQQActivity.ACCESSTOKEN, null, app);
		open(ticket(5002)).findViewById(R.id.share_button).performClick();
		follow(TencentQQActivity.class);
		follow(TAuthView.class);
		shadowOf(Looper.getMainLooper()).idle();
		// The chain must pass through the authorisation view before the share page, and an openid
		// must be stored afterwards.
		final TecentQQShareActivity share = follow(TecentQQShareActivity.class);
		assertNotNull(SharePersistent.getPerference(app, TencentQQActivity.OPENID));
		assertTrue(text(share, R.id.content).contains("麦当劳第二份半价"));
		// What the user wrote in the box is what is shared.
		((android.widget.EditText) share.findViewById(R.id.content)).setText("半价，快去");
		share.findViewById(R.id.submit).performClick();
		waitUntil("the share answered", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return share.isFinishing();
			}
		});
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		boolean edited = false;
		// The posted summary in the TencentOpenAPI log must be the edited text, not the prefilled
		// one.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TencentOpenAPI")) {
			edited |= item.msg.contains("summary=半价，快去");
		}
		assertTrue(edited);
	}

	@Test
	public void aPictureSharedWithoutACouponIsKeptThroughTheQqLogin() throws Exception {
		// As a group deal hands its picture and words to the share screen.
		String picture = "http://www.coupons.example/img/red.png";
		// A picture URL under weibo_group_id and words under weibo_content, with no coupon id set.
		Cache.put("weibo_group_id", picture);
		Cache.put("weibo_content", "团购：火锅双人餐");
		TecentQQShareActivity share = start(TecentQQShareActivity.class, new Intent());
		// Logging in from the share page must leave both cache entries in place.
		share.findViewById(R.id.login).performClick();
		assertEquals(picture, Cache.getCache("weibo_group_id"));
		assertEquals("团购：火锅双人餐", Cache.getCache("weibo_content"));
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void weChatTakesAPictureAlreadyOfThumbnailSize() throws Exception {
		// Native graphics mode makes compress write real PNG bytes.
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		String picture = "http://www.coupons.example/tuan/viewimage?u=x&w=100&h=100";
		Cache.put(picture, png.toByteArray());
		// The image extra names the cached 100 by 100 picture, and the screen must get through to
		// finishing with it.
		WeChatShareActivity share = start(WeChatShareActivity.class, new Intent().putExtra("image", picture)
				.putExtra("shopname", "麦当劳(东城店)").putExtra("address", "东城区"));
		assertTrue(share.isFinishing());
	}
}
