package com.belrenor.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the replacement server: the movie side's JSON operations and the coupon-side requests
 * sent through ThreadManger, all on www.movieticket.example. Films, cinemas, voucher kinds, group
 * deals and show plans come from stubs/data/movie.json (day offsets there count from today);
 * merchants, coupons, users, likes, savings and check-ins are the shared stores of
 * {@link CouponData}. Follows, comments, orders, payments and points history live here.
 */
public class MovieApi implements StubServer.Api {
	public static final String HOST = "www.movieticket.example";
	public static final String FILE = "stubs/data/movie.json";
	private static final String[] COLOURS = { "red.png", "orange.png", "yellow.png", "green.png", "blue.png", "purple.png" };
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	private List<JSONObject> films, cinemas, kinds, groups, plans;
	private final List<JSONObject> comments = new ArrayList<>(), orders = new ArrayList<>();
	/** payment id to {order, status} */
	private final Map<String, JSONObject> payments = new LinkedHashMap<>();
	/** device id (IMEI) to followed cinema ids */
	private final Map<String, Set<String>> follows = new HashMap<>();
	/** customer id to points history {k: date, v: points}, oldest first */
	private final Map<String, List<JSONObject>> marks = new HashMap<>();
	private final Map<String, double[]> centres = new HashMap<>();
	private int sequence = 1000;

	private synchronized void load() throws Exception {
		if (films != null) {
			return;
		}
		JSONObject root = new JSONObject(new String(Files.readAllBytes(new File(FILE).toPath()), StandardCharsets.UTF_8));
		cinemas = list(root, "cinemas");
		kinds = list(root, "kinds");
		groups = list(root, "groups");
		plans = list(root, "plans");
		for (JSONObject c : list(root, "comments")) {
			comments.add(c.put("time", day(c.optInt("days"))));
		}
		for (JSONObject o : list(root, "orders")) {
			addOrder(o, LocalDateTime.now().plusDays(o.optInt("days")));
		}
		films = list(root, "films");
		for (String line : Files.readAllLines(new File("src/main/res/raw/citylist").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (f.length >= 6 && !line.startsWith("#")) {
				centres.put(f[1], new double[] { Double.parseDouble(f[4]), Double.parseDouble(f[5]) });
			}
		}
	}

	@Override
	public boolean handle(StubServer.Request request, StubServer.Reply reply) throws Exception {
		if (!HOST.equals(request.host)) {
			return false;
		}
		load();
		String path = request.path;
		if (path.startsWith("/tuan/deal/")) {
			// The group deal's own page, which the deal's "buy" opens in the web view.
			JSONObject g = CouponData.find(groups, "id", path.substring("/tuan/deal/".length()));
			if (g == null) {
				return false;
			}
			reply.text("text/html; charset=UTF-8", "<html><body><h3>" + g.get("source") + "</h3><p>¥" + g.get("price") + "（原价¥"
					+ g.get("value") + "）</p><p>" + g.get("intro") + "</p><p>已有" + g.get("bought") + "人购买</p></body></html>");
			return true;
		}
		if (!request.secure && path.matches("/trade/action/(filmorder/(new|upd)|pay|buy)/.*|/customer/action/signin/(login|register|accountregister|addicon)/.*")) {
			// Passwords, orders and payments are taken over TLS only.
			reply.status(403);
			reply.text("text/plain; charset=UTF-8", "TLS required: " + path);
			return true;
		}
		Object json;
		synchronized (this) {
			if (path.startsWith("/customer/action/nf/")) {
				json = cinemaSide(path.substring("/customer/action/nf/".length()), request);
			} else if (path.startsWith("/trade/action/")) {
				json = trade(path.substring("/trade/action/".length()), request);
			} else {
				json = customer(path, request);
			}
		}
		if (json == null) {
			return false;
		}
		reply.json(json);
		return true;
	}

	private Object cinemaSide(String op, StubServer.Request r) throws Exception {
		switch (op) {
		case "flist/v1":
			return films(r, true);
		case "wflist/v1":
			return films(r, false);
		case "fintro/v1": {
			JSONObject film = CouponData.find(films, "id", r.get("fid"));
			if (film == null) {
				return head(1, "影片不存在");
			}
			JSONArray photos = new JSONArray();
			for (int i = 0; i < film.optInt("photos"); i++) {
				String name = COLOURS[(i + index(films, film)) % COLOURS.length];
				photos.put(new JSONArray().put(name).put(name));
			}
			return new JSONObject().put("data", new JSONObject().put("id", film.get("id")).put("intro", film.get("intro")))
					.put("photos", new JSONObject().put("pre", CouponData.imageUrl("")).put("total", photos.length()).put("datas", photos));
		}
		case "feed/v1":
			return comments(r.get("fid"), r.getInt("p", 1), r.getInt("s", 10));
		case "filmfeedlist/v1":
			return comments(r.get("filmid"), r.getInt("from", 1), r.getInt("size", 10));
		case "clist/v1":
			return cinemaList(r);
		case "clikelist/v1": {
			List<JSONObject> found = new ArrayList<>();
			for (String id : follows.getOrDefault(r.get("pid", ""), new LinkedHashSet<>())) {
				found.add(cinemaRow(CouponData.find(cinemas, "id", id), r));
			}
			return page(found, r.getInt("p", 1), r.getInt("s", 10));
		}
		case "addlike/v1":
		case "dellike/v1": {
			String pid = r.get("pid", ""), cid = r.get("cid", "");
			if (pid.isEmpty() || CouponData.find(cinemas, "id", cid) == null) {
				return head(1, "影院不存在");
			}
			Set<String> mine = follows.computeIfAbsent(pid, k -> new LinkedHashSet<>());
			if (op.startsWith("add") ? !mine.add(cid) : !mine.remove(cid)) {
				return head(1, op.startsWith("add") ? "您已经收藏过该影院" : "您没有收藏该影院");
			}
			return head(0, "操作成功");
		}
		case "qlist/v1": {
			JSONArray kindRows = new JSONArray(), groupRows = new JSONArray();
			String cid = r.get("cid", "");
			for (JSONObject k : kinds) {
				JSONArray at = k.getJSONArray("cinemas");
				if (contains(at, cid)) {
					kindRows.put(new JSONObject().put("name", k.get("name")).put("intro", k.get("intro")).put("price", k.getInt("price"))
							.put("kid", k.get("kid")).put("type", k.get("type")).put("id", k.get("kid")).put("count", at.length()));
				}
			}
			for (JSONObject g : groups) {
				if (g.getString("cinema").equals(cid)) {
					groupRows.put(new JSONObject().put("source", g.get("source")).put("value", g.get("value")).put("price", g.get("price"))
							.put("id", g.get("id")));
				}
			}
			return head(0, "").put("1", new JSONObject().put("datas", kindRows)).put("2", new JSONObject().put("datas", groupRows));
		}
		case "qdetail/v1": {
			JSONObject g = CouponData.find(groups, "id", r.get("qid"));
			JSONObject cinema = g == null ? null : CouponData.find(cinemas, "id", g.getString("cinema"));
			if (cinema == null) {
				return head(1, "团购不存在");
			}
			long end = LocalDate.now().plusDays(g.getInt("days")).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
			return new JSONObject().put("data", new JSONObject().put("addr", cinema.get("addr")).put("bought", g.get("bought"))
					.put("img", CouponData.imageUrl(COLOURS[index(groups, g) % COLOURS.length])).put("intro", g.get("intro"))
					.put("lat", String.valueOf(cinema.get("lat"))).put("lng", String.valueOf(cinema.get("lng"))).put("tel", cinema.get("tel"))
					.put("url", "http://" + HOST + "/tuan/deal/" + g.get("id")).put("title", cinema.get("name") + " " + g.get("source"))
					.put("second", end));
		}
		case "plist/v1": {
			JSONArray rows = new JSONArray();
			for (JSONObject plan : plans) {
				if (plan.getString("cinema").equals(r.get("cid"))) {
					JSONObject film = CouponData.find(films, "id", plan.getString("film"));
					rows.put(new JSONObject().put("id", film.get("id")).put("name", film.get("name")).put("score", film.get("score"))
							.put("begin", day(film.getInt("begin"))).put("length", film.get("len")).put("img", poster(film))
							.put("times", plan.get("times")));
				}
			}
			return new JSONObject().put("datas", rows);
		}
		case "fdetail/v1": {
			JSONObject film = CouponData.find(films, "id", r.get("fid"));
			if (film == null) {
				return head(1, "影片不存在");
			}
			return new JSONObject().put("data", new JSONObject().put("name", film.get("name")).put("director", film.get("director"))
					.put("actor", film.get("actor")).put("type", film.get("type")).put("intro", film.get("intro")));
		}
		default:
			return null;
		}
	}

	/** Films now showing (begin today or earlier, planned in the city) or upcoming (in the city's list), paged. */
	private JSONObject films(StubServer.Request r, boolean showing) throws Exception {
		String city = r.get("c", r.get("city", ""));
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject film : films) {
			int begin = film.getInt("begin");
			JSONObject row = new JSONObject().put("id", film.get("id")).put("name", film.get("name")).put("len", film.get("len"))
					.put("img", poster(film)).put("simg", poster(film)).put("begin", day(begin)).put("type", film.get("type"))
					.put("director", film.get("director")).put("actor", film.get("actor")).put("score", film.get("score"));
			if (showing && begin <= 0) {
				boolean planned = false;
				for (JSONObject cinema : cinemasIn(city, null)) {
					planned |= plan(cinema.getString("id"), film.getString("id")) != null;
				}
				if (planned) {
					// The film's voucher: its cheapest kind in the city, the one its order is placed
					// for; its price is the film's.
					JSONObject kind = cheapestKind(film.getString("id"), city);
					row.put("price", "");
					if (kind != null) {
						row.put("kindid", kind.get("kid")).put("sellername", kind.get("seller"))
								.put("cinemanum", String.valueOf(kind.getJSONArray("cinemas").length()))
								.put("price", String.valueOf(kind.getInt("price")));
					}
					found.add(row);
				}
			} else if (!showing && begin > 0 && (!film.has("cities") || contains(film.getJSONArray("cities"), city))
					&& centres.containsKey(city)) {
				found.add(row.put("days", String.valueOf(begin)));
			}
		}
		return page(found, r.getInt("p", 1), r.getInt("s", 10));
	}

	/**
	 * Cinemas of a city (and district), with distance from lat/lng (the city centre when 0) and
	 * lowest voucher price; with fid only those planning that film, sorted by price when t=1, else
	 * by distance.
	 */
	private JSONObject cinemaList(StubServer.Request r) throws Exception {
		String fid = r.get("fid", "");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject cinema : cinemasIn(r.get("c", ""), r.get("a", ""))) {
			if (fid.isEmpty() || plan(cinema.getString("id"), fid) != null) {
				found.add(cinemaRow(cinema, r));
			}
		}
		String key = r.getInt("t", 0) == 1 ? "price" : "dis";
		found.sort(Comparator.comparingInt(row -> Integer.parseInt(row.optString(key, "0").isEmpty() ? "0" : row.optString(key))));
		return page(found, r.getInt("p", 1), r.getInt("s", 10));
	}

	private JSONObject cinemaRow(JSONObject cinema, StubServer.Request r) throws Exception {
		double lat = r.getDouble("lat", 0), lng = r.getDouble("lng", 0);
		if (lat == 0 && lng == 0) {
			double[] centre = centres.get(cinema.getString("city"));
			lat = centre[0];
			lng = centre[1];
		}
		int price = lowestPrice(cinema.getString("id"));
		return new JSONObject().put("id", cinema.get("id")).put("addr", cinema.get("addr")).put("name", cinema.get("name"))
				.put("dis", String.valueOf(CouponData.distance(lat, lng, cinema.getDouble("lat"), cinema.getDouble("lng"))))
				.put("price", price == Integer.MAX_VALUE ? "" : String.valueOf(price)).put("tel", cinema.get("tel"));
	}

	private List<JSONObject> cinemasIn(String city, String district) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject cinema : cinemas) {
			if (cinema.optString("city").equals(city) && (district == null || district.isEmpty() || district.equals("全部区域")
					|| cinema.optString("district").equals(district))) {
				found.add(cinema);
			}
		}
		return found;
	}

	private int lowestPrice(String cinemaId) throws Exception {
		int price = Integer.MAX_VALUE;
		for (JSONObject k : kinds) {
			if (contains(k.getJSONArray("cinemas"), cinemaId)) {
				price = Math.min(price, k.getInt("price"));
			}
		}
		return price;
	}

	/** The cheapest voucher kind taken at a cinema (of the city, when given) that plans the film, or null. */
	private JSONObject cheapestKind(String filmId, String city) throws Exception {
		JSONObject kind = null;
		for (JSONObject k : kinds) {
			for (int i = 0; i < k.getJSONArray("cinemas").length(); i++) {
				JSONObject cinema = CouponData.find(cinemas, "id", k.getJSONArray("cinemas").getString(i));
				if (plan(cinema.getString("id"), filmId) != null && (city == null || cinema.getString("city").equals(city))
						&& (kind == null || k.getInt("price") < kind.getInt("price"))) {
					kind = k;
				}
			}
		}
		return kind;
	}

	private JSONObject plan(String cinemaId, String filmId) {
		for (JSONObject plan : plans) {
			if (plan.optString("cinema").equals(cinemaId) && plan.optString("film").equals(filmId)) {
				return plan;
			}
		}
		return null;
	}

	private JSONObject comments(String filmId, int page, int size) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject c : comments) {
			if (c.optString("film").equals(filmId)) {
				found.add(0, new JSONObject().put("name", c.get("name")).put("time", c.get("time")).put("content", c.get("content"))
						.put("score", String.valueOf(c.get("score"))));
			}
		}
		return page(found, page, size);
	}

	private Object trade(String op, StubServer.Request r) throws Exception {
		if (op.startsWith("buy/tuan/v1/2/")) {
			// The payer reports its outcome; only the payment service could confirm a payment, so
			// the attempt is recorded and the order stays unpaid.
			JSONObject payment = payments.get(op.substring("buy/tuan/v1/2/".length()));
			if (payment == null) {
				return head(1, "支付记录不存在");
			}
			payment.put("status", r.get("st", ""));
			return head(0, "已记录");
		}
		switch (op) {
		case "filmorder/new/v1":
		case "filmorder/upd/v1": {
			String customer = r.get("customerid", ""), mobile = r.get("mobile", "");
			JSONObject kind = CouponData.find(kinds, "kid", r.get("kindid"));
			// A film's voucher ordered without a kind: the film's cheapest one.
			if (r.get("kindid", "").isEmpty()) {
				kind = cheapestKind(r.get("filmid", ""), null);
			}
			int num = r.getInt("num", 0);
			JSONObject order = op.startsWith("filmorder/upd") ? CouponData.find(orders, "id", r.get("orderid")) : null;
			if (customer.isEmpty() || kind == null || num < 1 || num > 10 || !mobile.matches("1\\d{10}")) {
				return head(1, "订单信息有误");
			}
			if (op.startsWith("filmorder/upd") && (order == null || !order.getString("customer").equals(customer) || order.getBoolean("paid"))) {
				return head(1, "订单不能修改");
			}
			JSONObject fields = new JSONObject().put("customer", customer).put("kind", kind.get("kid")).put("quantity", num).put("mobile", mobile);
			if (!r.get("cinemaid", "").isEmpty()) {
				fields.put("cinema", r.get("cinemaid"));
			} else if (!r.get("filmid", "").isEmpty()) {
				fields.put("film", r.get("filmid"));
			}
			if (order == null) {
				order = addOrder(fields, LocalDateTime.now());
			} else {
				order.remove("cinema");
				order.remove("film");
				for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext();) {
					String key = keys.next();
					order.put(key, fields.get(key));
				}
				order.put("price", kind.getInt("price")).put("amount", kind.getInt("price") * num);
			}
			return head(0, "下单成功").put("data", new JSONObject().put("quantity", num).put("mobile", mobile).put("price", kind.getInt("price"))
					.put("name", kind.get("name")).put("amount", order.getInt("amount")).put("orderno", order.get("orderno")).put("id", order.get("id")));
		}
		case "pay/ali/v1":
		case "pay/up/v1": {
			JSONObject order = CouponData.find(orders, "id", r.get("orderid"));
			if (order == null || !order.getString("customer").equals(r.get("customerid", ""))) {
				return head(1, "订单不存在");
			}
			if (order.getBoolean("paid")) {
				return head(1, "订单已支付");
			}
			String id = String.valueOf(++sequence);
			payments.put(id, new JSONObject().put("order", order.get("id")).put("status", "created"));
			JSONObject kind = CouponData.find(kinds, "kid", order.getString("kind"));
			String info = "partner=\"belrenor\"&out_trade_no=\"" + order.get("orderno") + "\"&subject=\"" + kind.get("name")
					+ "\"&total_fee=\"" + order.get("amount") + "\"&payment_id=\"" + id + "\"";
			return head(0, "").put("data", new JSONObject().put("orderinfo", info).put("id", id));
		}
		case "filmorder/repushsms/v1": {
			JSONObject order = CouponData.find(orders, "id", r.get("orderid"));
			if (order == null || !order.getBoolean("paid")) {
				return head(1, "订单未支付，无法发送短信");
			}
			order.put("sms", order.optInt("sms") + 1);
			return head(0, "短信已重新发送到" + order.get("mobile"));
		}
		default:
			return null;
		}
	}

	private JSONObject addOrder(JSONObject fields, LocalDateTime time) throws Exception {
		JSONObject kind = CouponData.find(kinds, "kid", fields.getString("kind"));
		String id = String.valueOf(++sequence);
		fields.put("id", id).put("orderno", "M" + time.format(DateTimeFormatter.BASIC_ISO_DATE) + id).put("time", time.format(MINUTE))
				.put("price", kind.getInt("price")).put("amount", kind.getInt("price") * fields.getInt("quantity"))
				.put("paid", fields.optBoolean("paid"));
		orders.add(fields);
		return fields;
	}

	/** A customer's orders, paid (type=1) or unpaid (type=0), newest first. */
	private JSONObject orderList(StubServer.Request r) throws Exception {
		boolean paid = r.getInt("type", 0) == 1;
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject o : orders) {
			if (o.getString("customer").equals(r.get("customerid", "")) && o.getBoolean("paid") == paid) {
				JSONObject kind = CouponData.find(kinds, "kid", o.getString("kind"));
				JSONObject row = new JSONObject().put("amount", o.getInt("amount")).put("id", o.get("id")).put("orderno", o.get("orderno"))
						.put("productname", kind.get("name")).put("starttime", o.get("time")).put("mobile", o.get("mobile"))
						.put("price", o.getInt("price")).put("quantity", o.getInt("quantity")).put("status", paid ? "已支付" : "未支付")
						.put("cinemanum", String.valueOf(kind.getJSONArray("cinemas").length())).put("kindid", kind.get("kid"))
						.put("type", kind.get("type"));
				if (o.has("cinema")) {
					row.put("cinemaname", CouponData.find(cinemas, "id", o.getString("cinema")).get("name"));
				}
				if (o.has("film")) {
					row.put("filmname", CouponData.find(films, "id", o.getString("film")).get("name"));
				}
				found.add(0, row);
			}
		}
		return page(found, r.getInt("from", 1), r.getInt("size", 8));
	}

	/** Orders, film comments and cinemas of a voucher kind, and the coupon side's account, like, saving, check-in, points and search requests. */
	private Object customer(String path, StubServer.Request r) throws Exception {
		CouponData data = CouponData.get();
		String cid = r.get("cid", "");
		switch (path) {
		case "/customer/action/film/orderlist/v2":
			return orderList(r);
		case "/customer/action/film/addfilmfeed/v1": {
			JSONObject user = data.user(r.get("customerid", ""));
			String content = r.get("content", "").trim();
			if (user == null || content.isEmpty() || CouponData.find(films, "id", r.get("filmid")) == null) {
				return head(1, user == null ? "请先登录" : "评论内容不能为空");
			}
			comments.add(new JSONObject().put("film", r.get("filmid")).put("name", user.get("customername")).put("content", content)
					.put("score", Math.max(0, Math.min(5, r.getInt("score", 0)))).put("time", LocalDateTime.now().format(MINUTE)));
			return head(0, "发表成功");
		}
		case "/customer/action/film/kindcinemalist/v1": {
			JSONObject kind = CouponData.find(kinds, "kid", r.get("kindid"));
			JSONArray rows = new JSONArray();
			for (JSONObject cinema : cinemas) {
				if (kind != null && contains(kind.getJSONArray("cinemas"), cinema.getString("id"))
						&& (r.get("city", "").isEmpty() || cinema.getString("city").equals(r.get("city")))) {
					rows.put(new JSONObject().put("cinemaname", cinema.get("name")).put("telephone", cinema.get("tel"))
							.put("address", cinema.get("addr")).put("kindid", kind.get("kid")).put("cinemaId", cinema.get("id"))
							.put("lat", String.valueOf(cinema.get("lat"))).put("lng", String.valueOf(cinema.get("lng"))));
				}
			}
			return new JSONObject().put("datas", rows);
		}
		case "/customer/action/signin/login/v2": {
			JSONObject user = null;
			for (String field : new String[] { "customername", "email", "mobile" }) {
				user = user != null ? user : data.userBy(field, r.get("un"));
			}
			if (user == null || !user.optString("password").equalsIgnoreCase(r.get("pwd", ""))) {
				return head(1, "用户名或密码错误");
			}
			return account(data, user, "登录成功");
		}
		case "/customer/action/signin/accountregister/v2":
		case "/customer/action/signin/register/v2": {
			boolean weibo = path.contains("account");
			String name = r.get(weibo ? "uname" : "un", "");
			JSONObject user = weibo ? data.userBy("uid", r.get("uid")) : null;
			if (user == null) {
				if (name.isEmpty() || (weibo ? r.get("uid", "") : r.get("pwd", "")).isEmpty()) {
					return head(1, "注册信息不完整");
				}
				if (data.userBy("customername", name) != null || data.userBy("email", r.get("em")) != null) {
					return head(1, "用户名已存在");
				}
				user = data.addUser(new JSONObject().put("customername", name).put("password", r.get("pwd", "")).put("email", r.get("em", ""))
						.put("uid", r.get("uid", "")).put("cityname", r.get("city", "")).put("level", "1").put("levelname", "新手"));
			}
			return account(data, user, weibo ? "登录成功" : "注册成功");
		}
		case "/customer/action/signin/mydoujiao/v2": {
			JSONObject user = data.user(cid);
			return user == null ? head(1, "用户不存在") : account(data, user, "");
		}
		case "/customer/action/signin/add/v1": {
			String sid = r.get("sid", "");
			if (data.user(cid) == null || data.merchant(sid) == null) {
				return head(1, data.user(cid) == null ? "请先登录" : "商户不存在");
			}
			data.checkIn(new JSONObject().put("customerId", cid).put("shopId", sid).put("content", r.get("content", ""))
					.put("image", "").put("atime", LocalDateTime.now().format(MINUTE)));
			int score = award(data, cid, 2);
			int count = 0;
			for (JSONObject c : data.checkIns(sid)) {
				count += c.optString("customerId").equals(cid) ? 1 : 0;
			}
			JSONObject result = head(0, "签到成功");
			result.getJSONObject("head").put("score", score);
			return result.put("data", new JSONObject().put("count", String.valueOf(count)).put("score", score)
					.put("totalscore", String.valueOf(data.user(cid).optInt("score"))).put("keys", new JSONArray()));
		}
		case "/customer/action/signin/slist/v2": {
			String sid = r.get("sid", "");
			Map<String, JSONObject> rows = new LinkedHashMap<>();
			for (JSONObject c : data.checkIns(sid)) {
				String customer = c.optString("customerId");
				JSONObject row = rows.get(customer);
				if (row == null) {
					JSONObject user = data.user(customer);
					rows.put(customer, new JSONObject().put("id", customer.hashCode()).put("icon", icon(customer))
							.put("username", user == null ? "游客" : user.optString("customername")).put("customerid", customer).put("count", 1)
							.put("atime", c.optString("atime")).put("image", c.optString("image")).put("content", c.optString("content"))
							.put("like", "1".equals(data.likeOf(customer, sid)) ? 1 : 0));
				} else {
					row.put("count", row.getInt("count") + 1);
				}
			}
			JSONArray likers = new JSONArray();
			for (String customer : likers(data, sid)) {
				likers.put(new JSONObject().put("icon", icon(customer)).put("id", customer));
			}
			return new JSONObject().put("like", new JSONObject().put("datas", likers))
					.put("signin", page(new ArrayList<>(rows.values()), r.getInt("p", 1), r.getInt("s", 10)));
		}
		case "/customer/action/signin/signincomment/v3": {
			String sid = r.get("sid", "");
			if (data.merchant(sid) == null) {
				return head(1, "商户不存在");
			}
			Set<String> signers = new LinkedHashSet<>();
			for (JSONObject c : data.checkIns(sid)) {
				signers.add(c.optString("customerId"));
			}
			JSONArray icons = new JSONArray();
			for (String customer : signers) {
				icons.put(new JSONObject().put("icon", icon(customer)));
			}
			List<JSONObject> shopComments = data.comments(sid);
			int stars = 0;
			JSONArray rows = new JSONArray();
			for (JSONObject c : shopComments) {
				stars += c.optInt("star");
				rows.put(new JSONObject().put("content", c.get("content")).put("star", c.optInt("star")).put("date", c.get("date"))
						.put("name", c.get("name")).put("id", c.get("id")));
			}
			String like = data.likeOf(cid, sid);
			return new JSONObject().put("icons", new JSONObject().put("total", signers.size()).put("datas", icons))
					.put("comment", new JSONObject().put("star", shopComments.isEmpty() ? 0 : Math.round((float) stars / shopComments.size()))
							.put("total", shopComments.size()).put("datas", rows))
					.put("shopinfo", new JSONObject().put("like", data.likeCount(sid)).put("flag", "1".equals(like) ? 1 : "3".equals(like) ? -1 : 0)
							.put("save", data.savings(cid).getOrDefault(sid, 0)).put("savenum", data.saveCount(sid)));
		}
		case "/customer/action/dsc/like/v1": {
			String sid = r.get("sid", ""), type = r.get("type", "");
			if (data.user(cid) == null || data.merchant(sid) == null || !type.matches("[1-4]")) {
				return head(1, data.user(cid) == null ? "请先登录" : "操作失败");
			}
			// The first like of a shop earns a point.
			boolean first = "1".equals(type) && data.likeOf(cid, sid) == null;
			data.like(cid, sid, type);
			JSONObject result = head(0, "操作成功");
			result.getJSONObject("head").put("score", first ? award(data, cid, 1) : 0);
			return result;
		}
		case "/customer/action/dsc/save/v1": {
			String sid = r.get("sid", "");
			int money = r.getInt("m", 0);
			if (data.user(cid) == null || data.merchant(sid) == null || money < 1 || money > 500) {
				return head(1, data.user(cid) == null ? "请先登录" : "金额无效");
			}
			return head(0, "记录成功").put("money", data.save(cid, sid, money));
		}
		case "/customer/action/dsc/slist/v1": {
			JSONObject user = data.user(cid);
			List<JSONObject> mine = new ArrayList<>(marks.getOrDefault(cid, new ArrayList<>()));
			java.util.Collections.reverse(mine);
			return page(mine, r.getInt("p", 1), r.getInt("s", 10)).put("score", user == null ? 0 : user.optInt("score"));
		}
		case "/customer/action/dsc/delscore/v1": {
			List<JSONObject> removed = marks.remove(cid);
			return head(0, "删除成功").put("total", removed == null ? 0 : removed.size());
		}
		case "/search/features": {
			JSONObject merchant = data.merchant(r.get("id"));
			JSONArray items = new JSONArray();
			for (String dish : merchant == null ? new String[0] : merchant.optString("features").trim().split("\\s+")) {
				if (!dish.isEmpty()) {
					items.put(new JSONObject().put("name", dish).put("url", CouponData.imageUrl(merchant.optString("image"))));
				}
			}
			return new JSONObject().put("total", items.length()).put("items", items);
		}
		case "/search/coupon/v3":
			return recommended(data, r);
		case "/search/coupon/v5": {
			List<JSONObject> found = data.couponsIn(r.get("city", ""));
			String key = "new".equals(r.get("type")) ? "start_time" : "download";
			found.sort(Comparator.comparingLong((JSONObject c) -> c.optLong(key)).reversed());
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : found) {
				JSONObject m = data.merchant(c.optString("shopId"));
				rows.add(new JSONObject().put("endTime", c.optLong("end_time")).put("aTime", c.optLong("start_time")).put("couponTitle", c.opt("title"))
						.put("couponId", c.optInt("id")).put("source", c.opt("source")).put("useType", c.optInt("use_type"))
						.put("useful", c.optInt("useful")).put("useless", c.optInt("useless")).put("description", c.optString("description"))
						.put("download", c.optInt("download")).put("shopName", m.opt("name")).put("brandId", m.optString("shop_id"))
						.put("shopId", m.opt("id")).put("telno", m.optString("telno")));
			}
			JSONObject page = page(rows, r.getInt("pi", 1), r.getInt("psize", 10));
			return page.put("results", page.remove("datas"));
		}
		default:
			return null;
		}
	}

	/** Merchants of the city with coupons, most viewed first, each with its first coupon and the customer's like state. */
	private JSONObject recommended(CouponData data, StubServer.Request r) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject m : data.merchantsIn(r.get("city", ""))) {
			if (!data.couponsOf(m.optString("id")).isEmpty()) {
				found.add(m);
			}
		}
		found.sort(Comparator.comparingInt((JSONObject m) -> m.optInt("view")).reversed());
		double lat = r.getDouble("lat", 0), lng = r.getDouble("lng", 0);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject m : found) {
			String sid = m.optString("id");
			JSONObject c = data.couponsOf(sid).get(0);
			JSONObject shop = new JSONObject().put("id", sid).put("like", data.likeCount(sid)).put("name", m.opt("name"))
					.put("price", m.optString("price", "0")).put("star", Math.round(m.optDouble("star", 0))).put("view", m.optInt("view"))
					.put("tag", m.optString("tag")).put("icon", m.optString("trade_name", "其他"));
			if (lat != 0 || lng != 0) {
				shop.put("distance", CouponData.distance(lat, lng, m.optDouble("lat"), m.optDouble("lon")));
			}
			JSONArray photos = new JSONArray();
			for (String customer : likers(data, sid)) {
				photos.put("http://img.example/tuan/viewimage?u=" + java.net.URLEncoder.encode(icon(customer), "UTF-8") + "&w=40&h=40");
			}
			String like = data.likeOf(r.get("cid", ""), sid);
			rows.add(new JSONObject().put("reason", "推荐：" + m.optString("features"))
					.put("coupon", new JSONObject().put("description", c.optString("description")).put("endTime", c.optLong("end_time"))
							.put("id", c.optString("id")).put("image", CouponData.imageUrl(m.optString("image"))).put("source", c.opt("source"))
							.put("title", c.opt("title")).put("useful", c.optInt("useful")).put("useless", c.optInt("useless"))
							.put("useType", c.optInt("use_type")))
					.put("shop", shop).put("likeStatus", new JSONObject().put("like", like == null ? "0" : like).put("likePhotos", photos)));
		}
		JSONObject page = page(rows, r.getInt("pi", 1), r.getInt("psize", 10));
		return page.put("results", page.remove("datas"));
	}

	/** Head, check-in and like counts and the customer, as the login and registration requests answer. */
	private static JSONObject account(CouponData data, JSONObject user, String message) throws Exception {
		String id = user.getString("id");
		int signs = 0;
		for (JSONObject c : data.checkIns(null)) {
			signs += c.optString("customerId").equals(id) ? 1 : 0;
		}
		int score = user.optInt("score");
		return head(0, message).put("sign", signs).put("like", data.likedShops(id).size())
				.put("customer", new JSONObject().put("id", id).put("customername", user.optString("customername"))
						.put("email", user.optString("email")).put("mobile", user.optString("mobile")).put("score", score)
						.put("cityname", user.optString("cityname")).put("level", user.optString("level", "1"))
						.put("levelname", user.optString("levelname", "新手")).put("levelrate", (score % 100) / 100.0)
						.put("weibo", user.optString("uid")));
	}

	/** Adds points to the customer's score and history; returns them. */
	private int award(CouponData data, String customer, int points) throws Exception {
		marks.computeIfAbsent(customer, k -> new ArrayList<>()).add(new JSONObject().put("k", day(0)).put("v", points));
		return data.award(customer, points);
	}

	/** The customers who like a shop now (user ids are numbered from 1). */
	private static List<String> likers(CouponData data, String shopId) {
		List<String> ids = new ArrayList<>();
		for (int i = 1; data.user(String.valueOf(i)) != null; i++) {
			if ("1".equals(data.likeOf(String.valueOf(i), shopId))) {
				ids.add(String.valueOf(i));
			}
		}
		return ids;
	}

	private static String icon(String customer) {
		return CouponData.imageUrl(COLOURS[Math.abs(customer.hashCode()) % COLOURS.length]);
	}

	private static JSONObject head(int code, String message) throws Exception {
		return new JSONObject().put("head", new JSONObject().put("code", code).put("message", message));
	}

	/** One 1-based page of rows with the full count as total. */
	private static JSONObject page(List<JSONObject> rows, int page, int size) throws Exception {
		int from = Math.max(page - 1, 0) * Math.max(size, 1);
		JSONArray datas = new JSONArray();
		for (int i = from; i < rows.size() && i < from + size; i++) {
			datas.put(rows.get(i));
		}
		return new JSONObject().put("total", rows.size()).put("datas", datas);
	}

	private static String day(int offset) {
		return LocalDate.now().plusDays(offset).toString();
	}

	private String poster(JSONObject film) {
		return CouponData.imageUrl(COLOURS[index(films, film) % COLOURS.length]);
	}

	private static int index(List<JSONObject> items, JSONObject item) {
		return items.indexOf(item);
	}

	private static boolean contains(JSONArray array, String value) {
		for (int i = 0; i < array.length(); i++) {
			if (array.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static List<JSONObject> list(JSONObject root, String name) {
		List<JSONObject> items = new ArrayList<>();
		JSONArray array = root.optJSONArray(name);
		for (int i = 0; array != null && i < array.length(); i++) {
			items.add(array.optJSONObject(i));
		}
		return items;
	}
}
