/*
 * Exercises the account screens against StubServer and its CouponData model under Robolectric:
 * password and weibo login, sign-up, password reset, the profile form, the my tab, invitations and
 * the points history. Each test starts logged out because customer_id is cleared first, and the
 * logged-in user is whatever id that key holds afterwards. Server replies arrive asynchronously,
 * so each test waits with waitFor on a finishing activity, a dialog message or a toast before
 * checking stored state. Users made here carry a nanoTime suffix, so tests sharing the one server
 * do not collide.
 */
package com.belrenor.coupon.activity;

import static com.belrenor.coupon.activity.Screens.texts;
import static com.belrenor.coupon.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.server.CouponData;
import com.belrenor.server.StubServer;
import com.tencent.weibo.utils.Cache;

import java.net.HttpURLConnection;
import java.net.URL;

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

/** The account: logging in, weibo, signing up, the profile, the my tab and the points history. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The Robolectric application, whose store holds customer_id and whose shadow records the
	 * broadcasts sent.
	 */
	private Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for the class, so every test talks to the same server and its accumulated
		// data.
		StubServer.start();
	}

	@Before
	public void loggedOut() {
		app = RuntimeEnvironment.getApplication();
		// Clearing customer_id logs the user out, so no test inherits another test's login.
		SharePersistent.set("customer_id", null, app);
	}

	private static String customer() {
		return SharePersistent.getPerference(RuntimeEnvironment.getApplication(), "customer_id");
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String shownMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has been shown yet; otherwise the latest dialog's message as
		// a String for comparison.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** A new user of the server, logged in; returns its id. */
	private String newUser(String name) throws Exception {
		// The user is added straight into CouponData, without the sign-up screen, under a name
		// made unique by nanoTime. Setting customer_id then counts as logged in.
		String id = CouponData.get().addUser(new JSONObject().put("customername", name + System.nanoTime())).getString("id");
		SharePersistent.set("customer_id", id, app);
		return id;
	}

	private LoginActivity login(String name, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.belrenor_account, name);
		type(a, R.id.password, password);
		// Taps login after filling both fields. The reply comes later, so callers wait on the
		// returned activity or a message.
		a.findViewById(R.id.belrenor_acountlogin).performClick();
		return a;
	}

	@Test
	public void accountLoginStoresTheCustomerAndTellsTheApp() throws Exception {
		final LoginActivity a = login("demo", "123456");
		waitFor(() -> a.isFinishing());
		// The demo account with password 123456 is stored as customer 1 with weibotype 0, and the
		// first broadcast sent carries the loginOn action.
		assertEquals("1", customer());
		assertEquals("0", SharePersistent.getPerference(app, "weibotype"));
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("belrenor.loginOn", sent.getAction());
	}

	@Test
	public void wrongLoginShowsTheServersMessageOrTheMissingField() throws Exception {
		// The wrong password waits for the server's message. The empty name is checked without
		// waiting, because it is refused before any request.
		login("demo", "654321");
		waitFor(() -> "用户名或密码错误".equals(shownMessage()));
		assertNull(customer());
		login("", "123456");
		assertEquals("用户名不能为空", shownMessage());
	}

	@Test
	public void tencentWeiboLoginComesBackFromTheBrowserWithAToken() throws Exception {
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.tecentlogin_layout).performClick();
		waitFor(() -> a.isFinishing());
		// The login page opened in the browser carries an oauth_token. The test comes back into
		// the app with a belrenor URI holding that token and a verifier, as the browser's redirect
		// would.
		Uri page = shadowOf(a).getNextStartedActivity().getData();
		assertEquals("open.t.qq.com", page.getHost());
		Uri back = Uri.parse("belrenor://SignTencentWeiboLoginActivity?oauth_verifier=7&oauth_token="
				+ page.getQueryParameter("oauth_token"));
		final LoginActivity b = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_VIEW, back)).setup().get();
		waitFor(() -> b.isFinishing());
		assertEquals("使用腾讯微博账号授权成功", ShadowToast.getTextOfLatestToast());
		assertTrue(app.getSharedPreferences("tencent_weibo", 0).getString("oauth_token", "").length() > 0);
	}

	@Test
	public void tencentWeiboLoginNeedsANetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the tap shows the network error toast and starts no activity.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.tecentlogin_layout).performClick();
		assertEquals("网络异常，请稍后重试。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void weiboAccountIsRegisteredWithTheServerAndAskedForItsProfile() throws Exception {
		// weibotype 2 is put in the Cache before onComplete, and the stored weibotype is expected
		// to be 2 afterwards.
		Cache.put("weibotype", "2");
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String uid = "t" + System.nanoTime();
		// A name with a space and an '&' reaches the server whole.
		a.onComplete("{\"id\":\"" + uid + "\",\"name\":\"微博甲 & 乙\"}");
		waitFor(() -> a.isFinishing());
		assertEquals(CouponData.get().userBy("uid", uid).getString("id"), customer());
		assertEquals("微博甲 & 乙", CouponData.get().userBy("uid", uid).getString("customername"));
		assertEquals("2", SharePersistent.getPerference(app, "weibotype"));
		assertEquals(uid, SharePersistent.getPerference(app, "unicId"));
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(EditUserDataActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("微博甲 & 乙", profile.getStringExtra("name"));
		assertEquals("belrenor.loginOn", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void aWeiboAccountWithAnEmailLogsInAndTellsTheApp() throws Exception {
		String uid = "t" + System.nanoTime();
		// The user already exists with this uid and an email, so login finishes without opening
		// the profile screen.
		CouponData.get().addUser(new JSONObject().put("customername", "有邮箱的" + uid).put("uid", uid).put("email", uid + "@mail.example"));
		Cache.put("weibotype", "2");
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.onComplete("{\"id\":\"" + uid + "\",\"name\":\"有邮箱的\"}");
		waitFor(() -> a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("belrenor.loginOn", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void signUpLogsTheNewUserInAndClosesLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		// The register button starts RegisterActivity for a result. That same intent builds the
		// sign-up activity and is later handed back with result 1.
		Intent start = shadowOf(login).getNextStartedActivityForResult().intent;
		final RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, start).setup().get();
		String name = "new" + System.nanoTime();
		type(r, R.id.username, name);
		type(r, R.id.password_field, "secret1");
		type(r, R.id.mail_field, name + "@mail.example");
		r.findViewById(R.id.do_submit).performClick();
		waitFor(() -> r.isFinishing());
		// Sign-up ends with result code 1, and receiving that result makes the login screen
		// finish.
		assertEquals(1, shadowOf(r).getResultCode());
		String id = customer();
		assertEquals(CouponData.get().userBy("customername", name).getString("id"), id);
		shadowOf(login).receiveResult(start, 1, null);
		assertTrue(login.isFinishing());

		// Logs out and back in with the new name and password, which must give the same customer
		// id.
		SharePersistent.set("customer_id", null, app);
		final LoginActivity again = login(name, "secret1");
		waitFor(() -> again.isFinishing());
		assertEquals(id, customer());
	}

	@Test
	public void signUpRefusesATakenNameAndABadEmail() throws Exception {
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(r, R.id.username, "demo");
		type(r, R.id.password_field, "secret1");
		// A mail without an at sign is refused at once, with no wait. Emptying the mail field lets
		// the request reach the server, which refuses the taken name demo.
		type(r, R.id.mail_field, "no-at-sign");
		r.findViewById(R.id.do_submit).performClick();
		assertEquals("邮箱的格式不对", shownMessage());
		type(r, R.id.mail_field, "");
		r.findViewById(R.id.do_submit).performClick();
		waitFor(() -> "用户名已存在".equals(shownMessage()));
		assertNull(customer());
	}

	@Test
	public void passwordResetIsAskedForByEmail() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.findpassword_tip).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.email_id)).setText("demo@coupons.example");
		dialog.findViewById(R.id.ok).performClick();
		waitFor(() -> "重置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(CouponData.get().userBy("email", "demo@coupons.example").has("resetTime"));

		// A second request, for an email no user has, must end in the not-registered toast.
		a.findViewById(R.id.findpassword_tip).performClick();
		((EditText) dialog.findViewById(R.id.email_id)).setText("nobody@mail.example");
		dialog.findViewById(R.id.ok).performClick();
		waitFor(() -> "该邮箱尚未注册".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void profileStoresEmailAndMobileOnceEach() throws Exception {
		String id = newUser("profile");
		Intent intent = new Intent(app, EditUserDataActivity.class).putExtra("name", "微博乙");
		final EditUserDataActivity a = Robolectric.buildActivity(EditUserDataActivity.class, intent).setup().get();
		assertTrue(texts(a.findViewById(R.id.welcome_tip)).startsWith("微博乙,"));
		type(a, R.id.email, id + "x@mail.example");
		// The mobile number is 139 followed by the id zero-padded to eight digits, so id 57 gives
		// 13900000057. This makes each user's number distinct but needs a numeric id.
		type(a, R.id.mobile, "139" + String.format("%08d", Integer.parseInt(id)));
		a.findViewById(R.id.do_submit).performClick();
		waitFor(() -> a.isFinishing());
		// The toast reports the profile saved and 5 points awarded.
		assertEquals("完善资料成功,积分+5", ShadowToast.getTextOfLatestToast());
		assertEquals(id + "x@mail.example", CouponData.get().user(id).getString("email"));

		// A second new user offers the email the demo account already owns, and the refusal shows
		// as a toast.
		newUser("taken");
		final EditUserDataActivity b = Robolectric.buildActivity(EditUserDataActivity.class).setup().get();
		type(b, R.id.email, "demo@coupons.example");
		b.findViewById(R.id.do_submit).performClick();
		waitFor(() -> b.isFinishing());
		assertEquals("您的email或手机号已经被注册!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myTabShowsTheUserFromTheServerAndOpensItsScreens() throws Exception {
		// The my tab is reached by its layout id and activity tag. Logged out, it shows the login
		// and register area, and its buttons open LoginActivity and RegisterActivity.
		final BelrenorActivity tab = (BelrenorActivity) Screens.tab(Screens.main(), R.id.my_layout, "subActivity5");
		assertTrue(tab.findViewById(R.id.tab_login_reg_layout).isShown());
		tab.findViewById(R.id.mylike).performClick();
		assertEquals(LoginActivity.class.getName(), Screens.started(tab).getComponent().getClassName());
		tab.findViewById(R.id.registerdoujiao_layout).performClick();
		assertEquals(RegisterActivity.class.getName(), Screens.started(tab).getComponent().getClassName());

		// A login made on another screen updates the tab: its user info comes to begin with demo
		// and the rank, and the login area hides.
		final LoginActivity a = login("demo", "123456");
		waitFor(() -> a.isFinishing());
		waitFor(() -> texts(tab.findViewById(R.id.userinfo)).startsWith("demo\n新手\n积分："));
		assertTrue(!tab.findViewById(R.id.tab_login_reg_layout).isShown());
		tab.findViewById(R.id.mark_history).performClick();
		assertEquals(MarkHistoryActivity.class.getName(), Screens.started(tab).getComponent().getClassName());
		tab.findViewById(R.id.invite_btn).performClick();
		assertEquals(InviteActivity.class.getName(), Screens.started(tab).getComponent().getClassName());
	}

	@Test
	public void inviteWritesAnSmsCarryingTheCustomerId() throws Exception {
		String id = newUser("invite");
		InviteActivity a = Robolectric.buildActivity(InviteActivity.class).setup().get();
		a.findViewById(R.id.invite_btn).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		// The SMS intent has an empty smsto address and a body ending in the customer id.
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith(id));
	}

	/** The customer likes the merchant at that place of the data, a first like of it giving a point. */
	private static void like(String customer, int merchant) throws Exception {
		// Picks the merchant by its index in CouponData's merchant list and calls the stub
		// server's like endpoint over HTTP, requiring a 200 reply.
		String shop = CouponData.get().merchants().get(merchant).getString("id");
		HttpURLConnection like = (HttpURLConnection) new URL("http://www.movieticket.example/customer/action/dsc/like/v1?type=1&cid="
				+ customer + "&sid=" + shop).openConnection();
		assertEquals(200, like.getResponseCode());
	}

	/** The points history, once its first page is listed. */
	private static MarkHistoryActivity pointsHistory() throws Exception {
		final MarkHistoryActivity a = Robolectric.buildActivity(MarkHistoryActivity.class).setup().get();
		final android.widget.ListView list = (android.widget.ListView) a.findViewById(R.id.mlistview);
		// Waits until the list has at least one row, meaning the first page of history has
		// arrived.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return a;
	}

	@Test
	public void pointsHistoryPagesThroughEachRecordOnce() throws Exception {
		String id = newUser("pages");
		// Twelve first likes of twelve different merchants give twelve point records.
		for (int i = 0; i < 12; i++) {
			like(id, i);
		}
		final android.widget.ListView list = (android.widget.ListView) pointsHistory().findViewById(R.id.mlistview);
		// The first page holds 10 records plus footer views. The view at index 10 is the footer
		// holding the next-page button.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		list.getAdapter().getView(10, null, list).findViewById(R.id.next_page).performClick();
		// After the second page brings the remaining 2 records, the footer is removed, leaving 12
		// rows.
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void pointsHistoryListsTheAwardsAndClearsThem() throws Exception {
		like(newUser("points"), 0);
		final MarkHistoryActivity a = pointsHistory();
		final android.widget.ListView list = (android.widget.ListView) a.findViewById(R.id.mlistview);
		// One like gives 1 point, shown as the current total, and the first row mentions it.
		assertEquals("当前积分:1", texts(a.findViewById(R.id.current_mark)).trim());
		assertTrue(Screens.rowText(list, 0).contains("1"));
		a.findViewById(R.id.clear_record).performClick();
		// Clearing deletes the single record, and the toast reports one record deleted.
		waitFor(() -> "成功删除了1条记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
		a.findViewById(R.id.ruleButton).performClick();
		assertEquals(RuleActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
