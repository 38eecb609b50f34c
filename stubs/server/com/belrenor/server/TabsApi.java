package com.belrenor.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the replacement server: the operations of the search and group tabs (keyword search and
 * the city's group deals, XML under /api/ like {@link CouponApi}) and the web pages the app opens
 * in its browsers: a group deal's page at /deal/ID and a featured event's page at /wonderful?id=ID
 * (with or without uid).
 */
public class TabsApi implements StubServer.Api {
	private final CouponData data = CouponData.get();

	@Override
	public boolean handle(StubServer.Request request, StubServer.Reply reply) throws Exception {
		CouponApi.Xml x = new CouponApi.Xml();
		synchronized (data) {
			switch (request.path) {
			case "/api/search":
				search(request, x);
				break;
			case "/api/group_list":
				groupList(request, x);
				break;
			default:
				String html = page(request.path, request.get("id", ""));
				if (html == null) {
					return false;
				}
				reply.text("text/html; charset=UTF-8", html);
				return true;
			}
		}
		reply.xml("<response>" + x + "</response>");
		return true;
	}

	/**
	 * The merchants of city c whose name, brand, trade, district or a coupon title holds q; nearest
	 * first when lat/lon are given; page pn (from 1) of ps.
	 */
	private void search(StubServer.Request r, CouponApi.Xml x) {
		String q = r.get("q", "").trim().toLowerCase();
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject m : data.merchantsIn(r.get("c", "北京"))) {
			StringBuilder text = new StringBuilder();
			for (String field : new String[] { "name", "brand", "trade_name", "district" }) {
				text.append(m.optString(field)).append('\n');
			}
			for (JSONObject c : data.couponsOf(m.optString("id"))) {
				text.append(c.optString("title")).append('\n');
			}
			if (!q.isEmpty() && text.toString().toLowerCase().contains(q)) {
				found.add(m);
			}
		}
		found.sort(Comparator.comparingInt((JSONObject m) -> distance(r, m)));
		x.head(0, found.isEmpty() ? "没有找到商户" : "成功", 0);
		x.el("total", found.size()).open("results");
		for (JSONObject m : page(found, r)) {
			String id = m.optString("id");
			x.open("result").el("id", id).el("shop_id", m.optInt("shop_id")).el("name", m.optString("name"))
					.el("address", m.optString("address")).el("trade_name", m.optString("trade_name"))
					.el("landmark", m.optString("landmark")).el("price", m.optInt("price")).el("star", m.optDouble("star"))
					.el("x", m.optDouble("lon")).el("y", m.optDouble("lat")).el("distance", distance(r, m))
					.el("hasCoupon", !data.couponsOf(id).isEmpty()).el("hasGroup", !data.groupsOf(id).isEmpty())
					.el("hasBank", !data.banksOf(id).isEmpty()).close("result");
		}
		x.close("results");
	}

	/** The group deals of the merchants of city c, nearest first when lat/lon are given; pn, ps. */
	private void groupList(StubServer.Request r, CouponApi.Xml x) {
		Set<JSONObject> deals = new LinkedHashSet<>();
		for (JSONObject m : data.merchantsIn(r.get("c", "北京"))) {
			deals.addAll(data.groupsOf(m.optString("id")));
		}
		List<JSONObject> found = new ArrayList<>(deals);
		found.sort(Comparator.comparingInt((JSONObject g) -> distance(r, data.merchant(g.optJSONArray("shopIds").optString(0)))));
		x.head(0, found.isEmpty() ? "没有团购" : "成功", 0);
		x.el("total", found.size()).open("groups");
		for (JSONObject g : page(found, r)) {
			CouponApi.group(x, data, g);
		}
		x.close("groups");
	}

	/** The page of a group deal (/deal/ID) or a featured event (/wonderful?id=ID), else null. */
	private String page(String path, String id) {
		String[] parts = path.split("/");
		String title = null, image = null, text = null;
		if (parts.length == 3 && parts[1].equals("deal")) {
			for (JSONObject m : data.merchants()) {
				for (JSONObject g : data.groupsOf(m.optString("id"))) {
					if (g.optString("id").equals(parts[2])) {
						title = g.optString("title");
						image = g.optString("image");
						text = "团购价 " + g.optDouble("price") + " 元，原价 " + g.optDouble("value") + " 元，已有 " + g.optInt("bought")
								+ " 人购买";
					}
				}
			}
		} else if (path.equals("/wonderful")) {
			for (JSONObject w : data.wonderful()) {
				if (w.optString("id").equals(id)) {
					title = w.optString("title");
					image = w.optString("logo");
					text = "<a href=\"coupon:joinactivity\">我要参加</a>";
				}
			}
		}
		if (title == null) {
			return null;
		}
		return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h2>" + title
				+ "</h2><img src=\"" + CouponData.imageUrl(image) + "\"/><p>" + text + "</p></body></html>";
	}

	/** Metres from the request's lat/lon to the merchant; without them all are equally near. */
	private static int distance(StubServer.Request r, JSONObject m) {
		double lat = r.getDouble("lat", Double.NaN), lon = r.getDouble("lon", Double.NaN);
		if (Double.isNaN(lat) || Double.isNaN(lon) || m == null) {
			return -1;
		}
		return CouponData.distance(lat, lon, m.optDouble("lat"), m.optDouble("lon"));
	}

	private static <T> List<T> page(List<T> items, StubServer.Request r) {
		int size = Math.max(1, r.getInt("ps", 10)), from = (Math.max(1, r.getInt("pn", 1)) - 1) * size;
		return from >= items.size() ? new ArrayList<>() : items.subList(from, Math.min(items.size(), from + size));
	}
}
