/*
 * Two kinds of factory. The CProtocol ones take a Param the caller built and pass it through with
 * an action name, an id slot and the progress flag. The Protocol ones join Protocol.BASE_URL with
 * the action and build their Param from typed arguments, using page for customer paging and at for
 * an optional position.
 */
package com.belrenor.protocol;

import android.content.Context;

import com.belrenor.android.net.Param;
import com.belrenor.coupon.util.MapUtil;
import com.belrenor.protocol.json.CProtocol;
import com.belrenor.protocol.json.Protocol;

/**
 * Builds the request of each coupon-server operation; the caller starts it.
 */
public final class ProtocolHelper {

	private ProtocolHelper() {
	}

	public static CProtocol pushRequest(Context context, Param params, boolean showProgress) {
		// Each CProtocol factory down to getWonderfulContent differs only in its action string.
		// The null second argument is the slot that addComment fills with a shop id.
		return new CProtocol(context, null, "push", params, showProgress);
	}

	public static CProtocol loginRequest(Context context, Param params, boolean showProgress) {
		return new CProtocol(context, null, "login", params, showProgress);
	}

	public static CProtocol resetPswRequest(Context context, Param params, boolean showProgress) {
		return new CProtocol(context, null, "reset_password", params, showProgress);
	}

	public static CProtocol registerWeiboRequest(Context context, Param params, boolean showProgress) {
		return new CProtocol(context, null, "weibo_register", params, showProgress);
	}

	public static CProtocol editDataRequest(Context context, Param params, boolean showProgress) {
		return new CProtocol(context, null, "edit_data", params, showProgress);
	}

	public static CProtocol accessGoodOrBad(Context context, Param params, boolean showProgress) {
		return new CProtocol(context, null, "coupon_rate", params, showProgress);
	}

	public static CProtocol storeUpRequest(Context context, Param params, boolean showProgress) {
		return new CProtocol(context, null, "fav_add", params, showProgress);
	}

	public static CProtocol getSmsRequest(Context context, Param params, boolean showProgress) {
		return new CProtocol(context, null, "coupon_sms", params, showProgress);
	}

	public static CProtocol deleteFavRequest(Context context, Param params, boolean showProgress) {
		return new CProtocol(context, null, "fav_delete", params, showProgress);
	}

	public static CProtocol getWonderfulContent(Context context, Param params, boolean showProgress) {
		return new CProtocol(context, null, "wonderful", params, showProgress);
	}

	/** action with id=shopId, e.g. get_commentnew. */
	public static CProtocol addComment(Context context, String shopId, Param params, String action,
			boolean showProgress) {
		// The only CProtocol factory where the caller chooses the action.
		return new CProtocol(context, shopId, action, params, showProgress);
	}

	/**
	 * A merchant's detail by id. useGps is false at the one call, and the detail screen shows no
	 * distance, so no position is sent.
	 */
	public static Protocol requestDetail(Context context, String itemId, boolean useGps, String action) {
		// Only id is sent, and the action picks the endpoint.
		return new Protocol(context, Protocol.BASE_URL + action, new Param().append("id", itemId));
	}

	/** The params object stays the protocol's own: the gallery moves its pn on. */
	public static Protocol getCouponList(Context context, Param params) {
		return new Protocol(context, Protocol.BASE_URL + "coupon_list", params);
	}

	/** Shops within range (km) of the point; category 255 is all. */
	public static Protocol buildSearchByLatLon(double lat, double lng, int range, int category, int pageIndex,
			int order) {
		// Numbers go through String.valueOf, so lat 31.2 is sent as "31.2" and a whole-number
		// double such as 30 as "30.0".
		return new Protocol(null, Protocol.BASE_URL + "search_nearby", new Param().append("lat", String.valueOf(lat))
				.append("lng", String.valueOf(lng)).append("range", String.valueOf(range))
				.append("category", String.valueOf(category)).append("pi", String.valueOf(pageIndex))
				.append("order", String.valueOf(order)));
	}

	public static Protocol buildMySaveTrace(Context context, int pageIndex, int pageSize, String customerId) {
		// Same paging parameters as buildMyLikes; only the endpoint differs.
		return new Protocol(context, Protocol.BASE_URL + "my_save_trace", page(customerId, pageIndex, pageSize));
	}

	public static Protocol buildMyLikes(Context context, int pageIndex, int pageSize, String customerId) {
		return new Protocol(context, Protocol.BASE_URL + "my_likes", page(customerId, pageIndex, pageSize));
	}

	public static Protocol buildMyshopsByLatLon(MapUtil.LatAndLon loc, int pageIndex, int pageSize,
			String customerId) {
		// No context is passed; with a null loc, only cid, pi and psize are sent.
		return new Protocol(null, Protocol.BASE_URL + "my_shops", at(page(customerId, pageIndex, pageSize), loc));
	}

	/** The shops of city of shopId's brand; with fromTicket, shopId is a ticket id. */
	public static Protocol recommendByCity1(MapUtil.LatAndLon loc, int pageIndex, int pageSize, int shopId,
			String city, boolean fromTicket) {
		// fromTicket is sent as "1" or "0", and shopId as its decimal string, so 42 goes as
		// sid=42.
		Param params = new Param().append("sid", String.valueOf(shopId)).append("from_ticket", fromTicket ? "1" : "0")
				.append("city", city).append("pi", String.valueOf(pageIndex)).append("psize", String.valueOf(pageSize));
		return new Protocol(null, Protocol.BASE_URL + "branches", at(params, loc));
	}

	public static Protocol shakeCount(String type) {
		// type is the only parameter and is sent unchanged.
		return new Protocol(null, Protocol.BASE_URL + "shake_count", new Param().append("type", type));
	}

	/** lastIds: the ids shown last time; indexes: three comma-joined ints; type: a category id. */
	public static Protocol shake(double lat, double lng, String lastIds, String indexes, String type) {
		// lastIds, indexes and type are sent unchanged; only the coordinates are converted to
		// strings.
		return new Protocol(null, Protocol.BASE_URL + "shake", new Param().append("lat", String.valueOf(lat))
				.append("lng", String.valueOf(lng)).append("last", lastIds).append("idx", indexes).append("type", type));
	}

	/**
	 * Shared paging block that appends cid, pi and psize, so page("7", 2, 20) gives cid=7, pi=2,
	 * psize=20.
	 */
	private static Param page(String customerId, int pageIndex, int pageSize) {
		return new Param().append("cid", customerId).append("pi", String.valueOf(pageIndex))
				.append("psize", String.valueOf(pageSize));
	}

	/**
	 * Calls append on the given Param and returns that same object, not append's result; a null
	 * loc leaves the position out.
	 */
	private static Param at(Param params, MapUtil.LatAndLon loc) {
		if (loc != null) {
			params.append("lat", String.valueOf(loc.getLatitude())).append("lng", String.valueOf(loc.getLongitude()));
		}
		return params;
	}
}
