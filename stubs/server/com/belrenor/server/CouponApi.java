/*
 * handle() maps the path after /api/ to one operation, runs it while holding the shared
 * CouponData, and wraps the operation's Xml body in a response element; shake_count and download
 * write their own reply instead. Paths outside /api/ and unknown operations return false, so other
 * handlers can take them. What is posted lives in this object's maps and in CouponData only, so it
 * is lost when the process ends.
 */
package com.belrenor.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the replacement server: the coupon side's XML operations under /api/ (stubs for the
 * coupon server). Each reply is computed from {@link CouponData} and the request; what is posted
 * (devices, users, logins, ratings, favourites, SMS requests, feedback, shakes) is kept in memory
 * so that later requests see it.
 */
public class CouponApi implements StubServer.Api {
	private static final String PREFIX = "/api/";
	private final CouponData data = CouponData.get();
	/** imei to the guest registration's parameters */
	private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
	/** favourites: "userId|type|resourceId" to description */
	private final Map<String, String> favourites = new LinkedHashMap<>();
	/** "personID|couponId" of the votes that earned points */
	private final Set<String> votes = new HashSet<>();
	private final List<Map<String, String>> smsRequests = new ArrayList<>();
	private final List<Map<String, String>> feedback = new ArrayList<>();
	/** shake type to the number of shakes; type "0" counts every shake */
	private final Map<String, Integer> shakes = new HashMap<>();

	@Override
	public boolean handle(StubServer.Request request, StubServer.Reply reply) throws Exception {
		if (!request.path.startsWith(PREFIX)) {
			return false;
		}
		String action = request.path.substring(PREFIX.length());
		Xml x = new Xml();
		synchronized (data) {
			switch (action) {
			case "push": push(request, x); break;
			case "login": login(request, x); break;
			case "reset_password": resetPassword(request, x); break;
			case "weibo_register": weiboRegister(request, x); break;
			case "edit_data": editData(request, x); break;
			case "coupon_rate": rate(request, x); break;
			case "fav_add": favAdd(request, x); break;
			case "fav_delete": favDelete(request, x); break;
			case "coupon_sms": sms(request, x); break;
			case "wonderful": wonderful(request, x); break;
			case "get_commentnew": comments(request, x); break;
			case "search_detail": detail(request, x); break;
			case "coupon_list": couponList(request, x); break;
			case "search_nearby": nearby(request, x); break;
			case "my_save_trace": saveTrace(request, x); break;
			case "my_likes": likes(request, x); break;
			case "my_shops": myShops(request, x); break;
			case "branches": branches(request, x); break;
			case "shake_count":
				reply.xml("<response>" + shakes.getOrDefault(request.get("type", "0"), 0) + "</response>");
				return true;
			case "shake": shake(request, x); break;
			case "feedback": feedback(request, x); break;
			case "guest_register": guestRegister(request, x); break;
			case "check_version": checkVersion(x); break;
			case "tip": tip(request, x); break;
			case "app": app(request, x); break;
			case "address": address(request, x); break;
			case "download":
				reply.bytes("application/vnd.android.package-archive", apk(request.get("file", "Coupon.apk")));
				return true;
			default:
				return false;
			}
		}
		reply.xml("<response>" + x + "</response>");
		return true;
	}

	// ---- account

	private void login(StubServer.Request r, Xml x) throws Exception {
		JSONObject user;
		if (r.get("uid") != null) {
			user = data.userBy("uid", r.get("uid"));
		} else {
			String name = r.get("name", "");
			user = data.userBy("customername", name);
			if (user == null) {
				user = data.userBy("email", name);
			}
			if (user == null) {
				user = data.userBy("mobile", name);
			}
			if (user != null && !user.optString("password").equalsIgnoreCase(r.get("password", ""))) {
				user = null;
			}
		}
		if (user == null) {
			x.head(1, "用户名或密码错误", 0);
			return;
		}
		user.put("lastLoginTime", now());
		x.head(0, "登录成功", 0);
		customer(x, user);
	}

	private void resetPassword(StubServer.Request r, Xml x) throws Exception {
		JSONObject user = data.userBy("email", r.get("email"));
		if (user == null) {
			x.head(1, "该邮箱尚未注册", 0);
			return;
		}
		user.put("resetTime", now());
		// The reply says a reset mail was sent, but the code only records resetTime on the user;
		// no mail goes out.
		x.head(0, "重置密码的邮件已发送到 " + r.get("email"), 0);
	}

	private void weiboRegister(StubServer.Request r, Xml x) throws Exception {
		String uid = r.get("uid");
		if (uid == null || uid.isEmpty()) {
			x.head(1, "缺少微博账号", 0);
			return;
		}
		JSONObject user = data.userBy("uid", uid);
		boolean created = user == null;
		if (created) {
			user = data.addUser(new JSONObject().put("uid", uid).put("lt", r.get("lt", "")).put("customername",
					r.get("uname", "微博用户" + uid)));
		}
		user.put("lastLoginTime", now());
		x.head(0, created ? "注册成功" : "登录成功", 0);
		customer(x, user);
	}

	private void editData(StubServer.Request r, Xml x) throws Exception {
		JSONObject user = data.user(r.get("cid"));
		if (user == null) {
			x.head(1, "用户不存在", 0);
			return;
		}
		String email = r.get("em", ""), mobile = r.get("mp", "");
		JSONObject byEmail = data.userBy("email", email), byMobile = data.userBy("mobile", mobile);
		if (byEmail != null && byEmail != user || byMobile != null && byMobile != user) {
			x.head(6, byEmail != null && byEmail != user ? "该邮箱已被注册" : "该手机号已被注册", 0);
			return;
		}
		boolean first = !user.optBoolean("edited");
		if (!email.isEmpty()) {
			user.put("email", email);
		}
		if (!mobile.isEmpty()) {
			user.put("mobile", mobile);
		}
		user.put("edited", true);
		x.head(0, "资料已保存", first ? data.award(user.optString("id"), 5) : 0);
	}

	private void customer(Xml x, JSONObject user) {
		x.open("customer");
		for (String field : new String[] { "id", "customername", "email", "mobile", "score", "level", "levelname" }) {
			x.el(field, user.optString(field));
		}
		x.close("customer");
	}

	private void guestRegister(StubServer.Request r, Xml x) {
		Map<String, String> device = new LinkedHashMap<>();
		for (String key : new String[] { "imei", "ct", "chn", "ver", "mac", "os" }) {
			if (r.get(key) != null) {
				device.put(key, r.get(key));
			}
		}
		device.put("time", now());
		devices.put(r.get("imei", r.get("token", "")), device);
		x.head(0, "已登记", 0);
		x.el("guests", devices.size());
	}

	// ---- coupons

	private void rate(StubServer.Request r, Xml x) throws Exception {
		JSONObject coupon = data.coupon(r.getInt("cpid", 0));
		if (coupon == null) {
			x.head(1, "优惠券不存在", 0);
			return;
		}
		boolean good = "1".equals(r.get("g"));
		String field = good ? "useful" : "useless";
		coupon.put(field, coupon.optInt(field) + 1);
		String person = r.get("personID");
		int score = person != null && votes.add(person + "|" + coupon.optInt("id")) ? data.award(person, 1) : 0;
		x.head(0, good ? "谢谢,您认为可用" : "谢谢,您认为不可用", score);
		x.open("coupon").el("id", coupon.optInt("id")).el("good", coupon.optInt("useful"))
				.el("bad", coupon.optInt("useless")).close("coupon");
	}

	private void favAdd(StubServer.Request r, Xml x) {
		favourites.put(r.get("userId") + "|" + r.get("type") + "|" + r.get("resourceId"), r.get("description", ""));
		x.head(0, "已收藏", 0);
		x.el("total", favouriteCount(r.get("userId")));
	}

	private void favDelete(StubServer.Request r, Xml x) {
		boolean removed = favourites.remove(r.get("userId") + "|" + r.get("type") + "|" + r.get("resourceId")) != null;
		x.head(removed ? 0 : 1, removed ? "已删除" : "没有这个收藏", 0);
		x.el("total", favouriteCount(r.get("userId")));
	}

	private int favouriteCount(String userId) {
		int n = 0;
		for (String key : favourites.keySet()) {
			n += key.startsWith(userId + "|") ? 1 : 0;
		}
		return n;
	}

	private void sms(StubServer.Request r, Xml x) {
		JSONObject coupon = data.coupon(r.getInt("cpid", 0));
		String mobile = r.get("mp", "");
		if (coupon == null || !mobile.matches("1\\d{10}")) {
			x.head(1, coupon == null ? "优惠券不存在" : "手机号码有误", 0);
			return;
		}
		Map<String, String> sms = new LinkedHashMap<>();
		sms.put("cpid", r.get("cpid"));
		sms.put("mp", mobile);
		sms.put("time", now());
		smsRequests.add(sms);
		// The request is only added to smsRequests; no text message is sent, although the reply
		// says one was.
		x.head(0, "短信已发送到 " + mobile, 0);
	}

	private void couponList(StubServer.Request r, Xml x) {
		String q = r.get("q", "");
		String brand = q.startsWith("keyword:name:") ? q.substring("keyword:name:".length()) : q;
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject c : data.couponsIn(r.get("city", "北京"))) {
			JSONObject m = data.merchant(c.optString("shopId"));
			if (m.optString("brand").equals(brand) || brand.isEmpty() || c.optString("title").contains(brand)) {
				found.add(c);
			}
		}
		x.head(0, "成功", 0);
		x.el("total", found.size());
		x.open("tickets");
		for (JSONObject c : page(found, r.getInt("pn", 1) - 1, 10)) {
			ticket(x, c);
		}
		x.close("tickets");
	}

	private void ticket(Xml x, JSONObject c) {
		JSONObject m = data.merchant(c.optString("shopId"));
		x.open("ticket");
		for (String field : new String[] { "id", "title", "description", "source", "price", "start_time", "end_time",
				"use_type", "useful", "useless", "download" }) {
			x.el(field, c.optString(field));
		}
		x.el("branch_id", m.optString("id")).el("branch_name", m.optString("name")).el("telno", m.optString("telno"))
				.el("shopId", m.optString("id")).el("shopName", m.optString("name")).el("address", m.optString("address"))
				.el("x", m.optDouble("lon")).el("y", m.optDouble("lat"));
		x.close("ticket");
	}

	// ---- merchants

	private void detail(StubServer.Request r, Xml x) {
		JSONObject m = data.merchant(r.get("id"));
		if (m == null) {
			x.head(1, "商户不存在", 0);
			return;
		}
		x.head(0, "成功", 0);
		x.open("detail");
		x.el("id", m.optString("id")).el("shop_id", m.optInt("shop_id")).el("name", m.optString("name"))
				.el("address", m.optString("address")).el("telno", m.optString("telno"))
				.el("introduction", m.optString("introduction")).el("features", m.optString("features"))
				.el("price", m.optInt("price")).el("star", m.optDouble("star")).el("x", m.optDouble("lon"))
				.el("y", m.optDouble("lat")).el("trade_name", m.optString("trade_name"))
				.el("landmark", m.optString("landmark")).el("distance", distance(r, m))
				.el("shops_count", brandShops(m.optInt("shop_id"), m.optString("city")).size());
		x.close("detail");
		x.open("tickets");
		for (JSONObject c : data.couponsOf(m.optString("id"))) {
			ticket(x, c);
		}
		x.close("tickets").open("banks");
		for (JSONObject b : data.banksOf(m.optString("id"))) {
			x.open("bank").el("id", b.optInt("id")).el("discount", b.optString("discount")).el("bank", b.optString("bank"))
					.close("bank");
		}
		x.close("banks").open("groups");
		for (JSONObject g : data.groupsOf(m.optString("id"))) {
			group(x, data, g);
		}
		x.close("groups").open("books");
		for (JSONObject b : data.booksOf(m.optString("id"))) {
			x.open("book");
			for (String field : new String[] { "id", "title", "name", "tel", "description", "source", "shopId" }) {
				x.el(field, b.optString(field));
			}
			x.close("book");
		}
		x.close("books");
	}

	/** One result element with the AllResultDetail fields of merchant m; distance -1 when unknown. */
	private void result(Xml x, JSONObject m, int distance, String reason, String save) {
		String id = m.optString("id");
		boolean coupon = !data.couponsOf(id).isEmpty(), group = !data.groupsOf(id).isEmpty();
		boolean bank = !data.banksOf(id).isEmpty(), book = !data.booksOf(id).isEmpty();
		x.open("result").el("id", id).el("shop_id", m.optInt("shop_id")).el("name", m.optString("name"))
				.el("address", m.optString("address")).el("telno", m.optString("telno"))
				.el("trade_name", m.optString("trade_name")).el("landmark", m.optString("landmark"))
				.el("price", m.optInt("price")).el("star", m.optDouble("star")).el("x", m.optDouble("lon"))
				.el("y", m.optDouble("lat")).el("distance", distance)
				.el("shops_count", brandShops(m.optInt("shop_id"), m.optString("city")).size())
				.el("view", m.optInt("view")).el("hasCoupon", coupon).el("hasGroup", group).el("hasBank", bank)
				.el("hasBook", book).el("onlyShop", !(coupon || group || bank || book));
		if (reason != null) {
			x.el("reason", reason);
		}
		if (save != null) {
			x.el("save", save);
		}
		x.close("result");
	}

	/** Metres from the request's lat/lng to the merchant, or -1 without them. */
	private int distance(StubServer.Request r, JSONObject m) {
		double lat = r.getDouble("lat", Double.NaN), lng = r.getDouble("lng", Double.NaN);
		if (Double.isNaN(lat) || Double.isNaN(lng)) {
			return -1;
		}
		return CouponData.distance(lat, lng, m.optDouble("lat"), m.optDouble("lon"));
	}

	private List<JSONObject> brandShops(int brand, String city) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject m : data.merchantsIn(city)) {
			if (m.optInt("shop_id") == brand) {
				found.add(m);
			}
		}
		return found;
	}

	private void nearby(StubServer.Request r, Xml x) {
		double range = r.getDouble("range", 2) * 1000;
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject m : data.merchants()) {
			int d = distance(r, m);
			if (d >= 0 && d <= range && data.inCategory(m, r.getInt("category", 255))) {
				found.add(m);
			}
		}
		found.sort(r.getInt("order", 0) == 1 ? Comparator.comparingDouble((JSONObject m) -> -m.optDouble("star"))
				: Comparator.comparingInt((JSONObject m) -> distance(r, m)));
		results(r, x, found, r.getInt("pi", 0), r.getInt("psize", 20), null);
	}

	private void results(StubServer.Request r, Xml x, List<JSONObject> found, int pageIndex, int pageSize,
			Map<String, Integer> saved) {
		x.head(0, found.isEmpty() ? "没有找到商户" : "成功", 0);
		x.el("total", found.size());
		if (saved != null) {
			int total = 0;
			for (int money : saved.values()) {
				total += money;
			}
			x.el("saveTotal", total).el("saveLevel", total >= 500 ? "省钱专家" : total >= 100 ? "省钱达人" : "省钱新手");
		}
		x.open("results");
		for (JSONObject m : page(found, pageIndex, pageSize)) {
			result(x, m, distance(r, m), null, saved == null ? null : String.valueOf(saved.get(m.optString("id"))));
		}
		x.close("results");
	}

	private List<JSONObject> merchants(List<String> ids) {
		List<JSONObject> found = new ArrayList<>();
		for (String id : ids) {
			if (data.merchant(id) != null) {
				found.add(data.merchant(id));
			}
		}
		return found;
	}

	private void saveTrace(StubServer.Request r, Xml x) {
		Map<String, Integer> saved = data.savings(r.get("cid", ""));
		List<String> ids = new ArrayList<>(saved.keySet());
		java.util.Collections.reverse(ids);
		results(r, x, merchants(ids), r.getInt("pi", 0), r.getInt("psize", 10), saved);
	}

	private void likes(StubServer.Request r, Xml x) {
		List<String> ids = data.likedShops(r.get("cid", ""));
		java.util.Collections.reverse(ids);
		results(r, x, merchants(ids), r.getInt("pi", 0), r.getInt("psize", 10), null);
	}

	private void myShops(StubServer.Request r, Xml x) {
		results(r, x, merchants(data.checkedInShops(r.get("cid", ""))), r.getInt("pi", 0), r.getInt("psize", 10), null);
	}

	private void branches(StubServer.Request r, Xml x) {
		int brand = r.getInt("sid", 0);
		if ("1".equals(r.get("from_ticket"))) {
			JSONObject c = data.coupon(brand);
			JSONObject m = c == null ? null : data.merchant(c.optString("shopId"));
			brand = m == null ? 0 : m.optInt("shop_id");
		} else if (data.merchant(r.get("sid")) != null) {
			brand = data.merchant(r.get("sid")).optInt("shop_id");
		}
		List<JSONObject> found = brandShops(brand, r.get("city", "北京"));
		if (distance(r, found.isEmpty() ? new JSONObject() : found.get(0)) >= 0) {
			found.sort(Comparator.comparingInt((JSONObject m) -> distance(r, m)));
		}
		results(r, x, found, r.getInt("pi", 0), r.getInt("psize", 10), null);
	}

	/**
	 * Up to three merchants of the category near the point (the nearest 20 within 10 km, else the
	 * nearest 20), none of the last ones, picked by idx modulo their number.
	 */
	private void shake(StubServer.Request r, Xml x) {
		String type = r.get("type", "0");
		shakes.merge(type, 1, Integer::sum);
		if (!type.equals("0")) {
			shakes.merge("0", 1, Integer::sum);
		}
		Set<String> last = new HashSet<>(java.util.Arrays.asList(r.get("last", "").split(",")));
		List<JSONObject> near = new ArrayList<>();
		for (JSONObject m : data.merchants()) {
			if (data.inCategory(m, r.getInt("type", 0)) && !last.contains(m.optString("id"))) {
				near.add(m);
			}
		}
		near.sort(Comparator.comparingInt((JSONObject m) -> distance(r, m)));
		List<JSONObject> candidates = new ArrayList<>();
		for (JSONObject m : near) {
			if (candidates.size() < 20 && distance(r, m) <= 10000) {
				candidates.add(m);
			}
		}
		if (candidates.isEmpty()) {
			candidates = near.subList(0, Math.min(20, near.size()));
		}
		List<JSONObject> picks = new ArrayList<>();
		for (String idx : r.get("idx", "0,1,2").split(",")) {
			int n = candidates.size();
			int i;
			try {
				i = Math.floorMod(Integer.parseInt(idx.trim()), Math.max(n, 1));
			} catch (NumberFormatException e) {
				continue;
			}
			for (int k = 0; k < n && picks.size() < 3; k++) {
				JSONObject m = candidates.get((i + k) % n);
				if (!picks.contains(m)) {
					picks.add(m);
					break;
				}
			}
		}
		x.head(0, picks.isEmpty() ? "附近没有商户" : "成功", 0);
		x.el("total", picks.size()).open("results");
		for (JSONObject m : picks) {
			int d = distance(r, m);
			String reason = m.optDouble("star") >= 4 ? "评分" + m.optDouble("star") + "星的" + m.optString("trade_name")
					: d >= 0 && d <= 1000 ? "离你只有" + d + "米" : "人均" + m.optInt("price") + "元的" + m.optString("trade_name");
			result(x, m, d, reason, null);
		}
		x.close("results");
	}

	private void comments(StubServer.Request r, Xml x) {
		List<JSONObject> list = data.comments(r.get("id", ""));
		x.head(0, "成功", 0);
		x.el("total", list.size()).open("comments");
		for (JSONObject c : list) {
			x.open("comment").el("id", c.optString("id")).el("name", c.optString("name"))
					.el("content", c.optString("content")).el("date", c.optString("date")).el("star", c.optInt("star"))
					.close("comment");
		}
		x.close("comments");
	}

	/** Search terms (brands, trades, districts) containing q, each with its number of matching shops. */
	private void tip(StubServer.Request r, Xml x) {
		String q = r.get("q", "").toLowerCase();
		Map<String, Integer> terms = new LinkedHashMap<>();
		for (JSONObject m : data.merchants()) {
			for (String term : new String[] { m.optString("brand"), m.optString("trade_name"), m.optString("district") }) {
				if (!q.isEmpty() && term.toLowerCase().contains(q)) {
					terms.merge(term, 1, Integer::sum);
				}
			}
		}
		List<Map.Entry<String, Integer>> sorted = new ArrayList<>(terms.entrySet());
		sorted.sort((a, b) -> b.getValue() - a.getValue());
		x.head(0, "成功", 0);
		x.open("results");
		for (Map.Entry<String, Integer> e : sorted.subList(0, Math.min(10, sorted.size()))) {
			x.open("result").el("name", e.getKey()).el("count", e.getValue()).close("result");
		}
		x.close("results");
	}

	/** The city and district of the nearest merchant within 50 km, and its street as the address. */
	private void address(StubServer.Request r, Xml x) {
		// No map service is asked: the address is the nearest merchant's street, and a point more
		// than 50 km from every merchant gets code 1.
		double lat = r.getDouble("lat", Double.NaN), lon = r.getDouble("lon", r.getDouble("lng", Double.NaN));
		JSONObject nearest = null;
		int best = 50000;
		for (JSONObject m : data.merchants()) {
			int d = CouponData.distance(lat, lon, m.optDouble("lat"), m.optDouble("lon"));
			if (d < best) {
				best = d;
				nearest = m;
			}
		}
		if (nearest == null) {
			x.head(1, "无法确定地址", 0);
			return;
		}
		x.head(0, "成功", 0);
		// is_district is 1 only when that merchant is within 5 km, so the district is a guess
		// taken from the merchant.
		x.el("city", nearest.optString("city")).el("name", nearest.optString("address") + "附近")
				.el("is_district", best <= 5000 ? 1 : 0);
	}

	// ---- app-wide

	private void push(StubServer.Request r, Xml x) {
		String city = r.get("c", "");
		x.head(0, "成功", 0);
		x.open("notifications");
		for (JSONObject n : data.notifications()) {
			if (n.optString("city").isEmpty() || n.optString("city").equals(city)) {
				String shown = n.optString("city").isEmpty() ? (city.isEmpty() ? "全国" : city) : n.optString("city");
				x.open("notification").el("id", n.optString("id")).el("city", shown).el("content", n.optString("content"))
						.el("title", n.optString("title")).close("notification");
			}
		}
		x.close("notifications");
	}

	private void feedback(StubServer.Request r, Xml x) throws Exception {
		Map<String, String> report = new LinkedHashMap<>();
		for (String key : new String[] { "content", "error_category", "item_id", "item_type", "personID", "token" }) {
			if (r.get(key) != null) {
				report.put(key, r.get(key));
			}
		}
		report.put("time", now());
		feedback.add(report);
		String person = r.get("personID");
		// Feedback is only kept in memory here; nothing is forwarded. A request with a personID
		// also earns points from data.award.
		x.head(0, "感谢您的反馈,我们会尽快处理", person == null ? 0 : data.award(person, 2));
		x.el("total", feedback.size());
	}

	private void checkVersion(Xml x) {
		JSONObject v = data.version();
		x.head(0, "成功", 0);
		x.el("ver", v.optInt("ver")).el("title", v.optString("title")).el("desc", v.optString("desc"))
				.el("url", v.optString("url"));
	}

	private void wonderful(StubServer.Request r, Xml x) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject w : data.wonderful()) {
			if (w.optString("city").equals(r.get("c", "北京"))) {
				found.add(w);
			}
		}
		x.head(0, "成功", 0);
		x.open("films", "total", found.size());
		for (JSONObject w : page(found, r.getInt("p", 1) - 1, r.getInt("s", 7))) {
			x.open("film").el("id", w.optInt("id")).el("title", w.optString("title")).el("content", w.optString("content"))
					.el("logo", CouponData.imageUrl(w.optString("logo"))).close("film");
		}
		x.close("films");
	}

	private void app(StubServer.Request r, Xml x) {
		List<JSONObject> all = data.promotions();
		x.head(0, "成功", 0);
		x.open("promotions", "total", all.size());
		for (JSONObject p : page(all, r.getInt("pi", 1) - 1, r.getInt("psize", 10))) {
			x.open("promotion").el("id", p.optInt("id")).el("title", p.optString("title")).el("desc", p.optString("desc"))
					.el("image", CouponData.imageUrl(p.optString("image"))).el("content", p.optString("content"))
					.el("isJump", p.optInt("isJump")).close("promotion");
		}
		x.close("promotions");
	}

	/** The update package that check_version names: a zip that says which version it is. */
	private byte[] apk(String file) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write((file + " " + data.version().optInt("ver") + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	// ---- helpers

	private static <T> List<T> page(List<T> items, int pageIndex, int pageSize) {
		int from = Math.max(0, pageIndex) * Math.max(1, pageSize);
		return from >= items.size() ? new ArrayList<>() : items.subList(from, Math.min(items.size(), from + pageSize));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A reply body: elements with escaped text. */
	/** One group deal with its shops, as Group.parseXml reads it (search_detail and group_list). */
	static void group(Xml x, CouponData data, JSONObject g) {
		x.open("group").el("id", g.optInt("id")).el("title", g.optString("title")).el("website", g.optString("website"))
				.el("image", CouponData.imageUrl(g.optString("image"))).el("dealUrl", g.optString("dealUrl"))
				.el("price", g.optDouble("price")).el("value", g.optDouble("value")).el("bought", g.optInt("bought"))
				.el("endTime", g.optLong("endTime")).el("isWap", g.optBoolean("isWap")).open("shops");
		JSONArray ids = g.optJSONArray("shopIds");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject s = data.merchant(ids.optString(i));
			x.open("shop").el("id", s.optString("id")).el("name", s.optString("name")).el("address", s.optString("address"))
					.el("star", s.optDouble("star")).el("price", s.optInt("price"))
					.el("hasCoupon", !data.couponsOf(s.optString("id")).isEmpty()).el("hasGroup", true)
					.el("hasBank", !data.banksOf(s.optString("id")).isEmpty()).el("trade_name", s.optString("trade_name"))
					.close("shop");
		}
		x.close("shops").close("group");
	}

	static class Xml {
		private final StringBuilder sb = new StringBuilder();

		Xml head(int code, String msg, int score) {
			return open("head").el("code", code).el("msg", msg).el("message", msg).el("score", score).close("head");
		}

		Xml open(String tag) {
			sb.append('<').append(tag).append('>');
			return this;
		}

		Xml open(String tag, String attribute, Object value) {
			sb.append('<').append(tag).append(' ').append(attribute).append("=\"").append(escape(String.valueOf(value)))
					.append("\">");
			return this;
		}

		Xml close(String tag) {
			sb.append("</").append(tag).append('>');
			return this;
		}

		/** An element; an empty value becomes a single space, since some parsers read the first child. */
		Xml el(String tag, Object value) {
			String text = String.valueOf(value);
			return open(tag).text(text.isEmpty() ? " " : text).close(tag);
		}

		private Xml text(String text) {
			sb.append(escape(text));
			return this;
		}

		private static String escape(String s) {
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		}

		@Override
		public String toString() {
			return sb.toString();
		}
	}
}
