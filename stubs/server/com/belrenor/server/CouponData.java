package com.belrenor.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement server: the coupon side's data, loaded once from stubs/data/coupon.json
 * (merchants, coupons, bank-card offers, bookings, group deals, promotions, users, comments) with the
 * stores that every API of the server shares: users, comments, likes, savings and check-ins.
 * Items are kept as the JSONObjects of the file; a merchant's {@code id} is a String, its
 * {@code shop_id} the brand its branches share, {@code lat}/{@code lon} its position.
 */
public class CouponData {
	public static final String FILE = "stubs/data/coupon.json";
	private static CouponData instance;

	private final JSONObject version;
	private final List<JSONObject> merchants, coupons, banks, books, groups, promotions, wonderful, notifications;
	private final List<JSONObject> users, comments;
	/** category id to parent id, from res/raw/category */
	private final Map<Integer, Integer> parents = new HashMap<>();
	/** city name to {lat, lon} centre, from res/raw/citylist */
	private final Map<String, double[]> centres = new LinkedHashMap<>();
	/** customer id to (merchant id to like code "1" liked, "2" unliked, "3" disliked, "4" undisliked) */
	private final Map<String, Map<String, String>> likes = new HashMap<>();
	/** customer id to (merchant id to yuan saved) */
	private final Map<String, Map<String, Integer>> savings = new HashMap<>();
	/** check-ins: {customerId, shopId, content, image, atime} */
	private final List<JSONObject> checkIns = new ArrayList<>();

	public static synchronized CouponData get() {
		if (instance == null) {
			try {
				instance = new CouponData(new File(FILE));
			} catch (Exception e) {
				throw new IllegalStateException("can't load " + FILE, e);
			}
		}
		return instance;
	}

	CouponData(File file) throws Exception {
		JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		version = root.getJSONObject("version");
		merchants = list(root, "merchants");
		coupons = list(root, "coupons");
		banks = list(root, "banks");
		books = list(root, "books");
		groups = list(root, "groups");
		promotions = list(root, "promotions");
		wonderful = list(root, "wonderful");
		notifications = list(root, "notifications");
		users = list(root, "users");
		comments = list(root, "comments");
		File raw = new File("src/main/res/raw");
		for (String line : Files.readAllLines(new File(raw, "category").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\|");
			if (f.length >= 3 && !line.startsWith("#")) {
				parents.put(Integer.parseInt(f[0]), Integer.parseInt(f[1]));
			}
		}
		for (String line : Files.readAllLines(new File(raw, "citylist").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\|");
			if (f.length >= 6 && !line.startsWith("#")) {
				centres.put(f[1], new double[] { Double.parseDouble(f[4]), Double.parseDouble(f[5]) });
			}
		}
	}

	private static List<JSONObject> list(JSONObject root, String name) {
		List<JSONObject> items = new ArrayList<>();
		JSONArray array = root.optJSONArray(name);
		for (int i = 0; array != null && i < array.length(); i++) {
			items.add(array.optJSONObject(i));
		}
		return items;
	}

	/** The current app version: ver (build number), title, desc, url. */
	public JSONObject version() {
		return version;
	}

	public List<JSONObject> merchants() {
		return merchants;
	}

	public JSONObject merchant(String id) {
		for (JSONObject m : merchants) {
			if (m.optString("id").equals(id)) {
				return m;
			}
		}
		return null;
	}

	/** The merchants of a city, all when city is null or empty. */
	public List<JSONObject> merchantsIn(String city) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject m : merchants) {
			if (city == null || city.isEmpty() || city.equals(m.optString("city"))) {
				found.add(m);
			}
		}
		return found;
	}

	/** True when the merchant has category id {@code category} or one below it; 255 and 0 match all. */
	public boolean inCategory(JSONObject merchant, int category) {
		if (category == 255 || category == 0) {
			return true;
		}
		JSONArray ids = merchant.optJSONArray("category");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			for (Integer id = ids.optInt(i); id != null && id != 0; id = parents.get(id)) {
				if (id == category) {
					return true;
				}
			}
		}
		return false;
	}

	/** A city's centre {lat, lon}, or null. */
	public double[] centre(String city) {
		return centres.get(city);
	}

	public List<JSONObject> coupons() {
		return coupons;
	}

	public JSONObject coupon(int id) {
		for (JSONObject c : coupons) {
			if (c.optInt("id") == id) {
				return c;
			}
		}
		return null;
	}

	/** The coupons of a merchant (shopId is the merchant id). */
	public List<JSONObject> couponsOf(String merchantId) {
		return of(coupons, merchantId);
	}

	/** The coupons of the merchants of a city, all when city is null or empty. */
	public List<JSONObject> couponsIn(String city) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject c : coupons) {
			JSONObject m = merchant(c.optString("shopId"));
			if (m != null && (city == null || city.isEmpty() || city.equals(m.optString("city")))) {
				found.add(c);
			}
		}
		return found;
	}

	public List<JSONObject> banksOf(String merchantId) {
		return of(banks, merchantId);
	}

	public List<JSONObject> booksOf(String merchantId) {
		return of(books, merchantId);
	}

	/** The group deals a merchant takes part in (shopIds). */
	public List<JSONObject> groupsOf(String merchantId) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject g : groups) {
			JSONArray ids = g.optJSONArray("shopIds");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				if (ids.optString(i).equals(merchantId)) {
					found.add(g);
				}
			}
		}
		return found;
	}

	private static List<JSONObject> of(List<JSONObject> items, String merchantId) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject item : items) {
			if (item.optString("shopId").equals(merchantId)) {
				found.add(item);
			}
		}
		return found;
	}

	public List<JSONObject> promotions() {
		return promotions;
	}

	public List<JSONObject> wonderful() {
		return wonderful;
	}

	public List<JSONObject> notifications() {
		return notifications;
	}

	/** Distance in metres between two points (degrees). */
	public static int distance(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/** The image URL that the server serves for a data image name, e.g. red.png. */
	public static String imageUrl(String name) {
		return "http://images.example/img/" + name;
	}

	// users: id, customername, password (MD5 hex), email, mobile, score, level, levelname, uid (weibo)

	public synchronized JSONObject user(String id) {
		return find(users, "id", id);
	}

	/** The user whose {@code field} (customername, email, mobile, uid) equals value, or null. */
	public synchronized JSONObject userBy(String field, String value) {
		return value == null || value.isEmpty() ? null : find(users, field, value);
	}

	/** Adds a user with the given fields and a new id; returns it. */
	public synchronized JSONObject addUser(JSONObject user) throws Exception {
		int max = 0;
		for (JSONObject u : users) {
			max = Math.max(max, u.optInt("id"));
		}
		user.put("id", String.valueOf(max + 1));
		if (!user.has("score")) {
			user.put("score", 0);
		}
		users.add(user);
		return user;
	}

	/** Adds points to a user's score; returns the points added (0 when there is no such user). */
	public synchronized int award(String userId, int points) throws Exception {
		JSONObject user = user(userId);
		if (user == null) {
			return 0;
		}
		user.put("score", user.optInt("score") + points);
		return points;
	}

	static JSONObject find(List<JSONObject> items, String field, String value) {
		for (JSONObject item : items) {
			if (item.optString(field).equals(value)) {
				return item;
			}
		}
		return null;
	}

	// comments of a shop: id, shopId, name, content, star, date

	/** A shop's comments, newest first. */
	public synchronized List<JSONObject> comments(String shopId) {
		List<JSONObject> found = of(comments, shopId);
		Collections.reverse(found);
		return found;
	}

	public synchronized JSONObject addComment(String shopId, String name, String content, int star, String date) throws Exception {
		JSONObject c = new JSONObject().put("id", String.valueOf(comments.size() + 1)).put("shopId", shopId).put("name", name)
				.put("content", content).put("star", star).put("date", date);
		comments.add(c);
		return c;
	}

	// likes: type 1 like, 2 unlike, 3 dislike, 4 undislike

	public synchronized void like(String customerId, String shopId, String type) {
		likes.computeIfAbsent(customerId, k -> new LinkedHashMap<>()).put(shopId, type);
	}

	/** "1" liked, "3" disliked, or "2"/"4" after taking it back, or null when never. */
	public synchronized String likeOf(String customerId, String shopId) {
		Map<String, String> mine = likes.get(customerId);
		return mine == null ? null : mine.get(shopId);
	}

	/** How many customers like a shop now. */
	public synchronized int likeCount(String shopId) {
		int n = 0;
		for (Map<String, String> mine : likes.values()) {
			n += "1".equals(mine.get(shopId)) ? 1 : 0;
		}
		return n;
	}

	/** The ids of the shops a customer likes now, most recent last. */
	public synchronized List<String> likedShops(String customerId) {
		List<String> ids = new ArrayList<>();
		Map<String, String> mine = likes.get(customerId);
		if (mine != null) {
			for (Map.Entry<String, String> e : mine.entrySet()) {
				if ("1".equals(e.getValue())) {
					ids.add(e.getKey());
				}
			}
		}
		return ids;
	}

	// savings: yuan a customer saved at a shop

	/** Records money saved; returns the customer's new total at that shop. */
	public synchronized int save(String customerId, String shopId, int money) {
		return savings.computeIfAbsent(customerId, k -> new LinkedHashMap<>()).merge(shopId, money, Integer::sum);
	}

	/** Shop id to yuan saved there by the customer, in the order first saved. */
	public synchronized Map<String, Integer> savings(String customerId) {
		Map<String, Integer> mine = savings.get(customerId);
		return mine == null ? new LinkedHashMap<>() : new LinkedHashMap<>(mine);
	}

	/** How many customers recorded a saving at a shop. */
	public synchronized int saveCount(String shopId) {
		int n = 0;
		for (Map<String, Integer> mine : savings.values()) {
			n += mine.containsKey(shopId) ? 1 : 0;
		}
		return n;
	}

	// check-ins: customerId, shopId and whatever else the caller puts

	public synchronized void checkIn(JSONObject checkIn) {
		checkIns.add(checkIn);
	}

	/** A shop's check-ins (all shops when shopId is null), newest first. */
	public synchronized List<JSONObject> checkIns(String shopId) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject c : checkIns) {
			if (shopId == null || shopId.equals(c.optString("shopId"))) {
				found.add(0, c);
			}
		}
		return found;
	}

	/** The ids of the shops where a customer checked in, each once, most recent first. */
	public synchronized List<String> checkedInShops(String customerId) {
		List<String> ids = new ArrayList<>();
		for (JSONObject c : checkIns(null)) {
			if (c.optString("customerId").equals(customerId) && !ids.contains(c.optString("shopId"))) {
				ids.add(c.optString("shopId"));
			}
		}
		return ids;
	}
}
