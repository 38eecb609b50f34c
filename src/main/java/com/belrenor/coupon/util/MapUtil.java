/*
 * Tracks the position through every enabled LocationManager provider, keeps the newest fix in the
 * shared field last, and asks the server's address call for that point's address and city. regist
 * installs a single listener after stopping any earlier one; each fix reaches the observer and
 * then triggers reverseGeoCode, whose result goes to Cache, preferences and the given TextView.
 * getCity and showCityChanged read and write the chosen city in preferences.
 */
package com.belrenor.coupon.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.belrenor.android.net.Param;
import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.db.GenericDAO;
import com.belrenor.protocol.json.AddressResponse;
import com.belrenor.protocol.json.Protocol;
import com.tencent.weibo.utils.Cache;

/**
 * 定位(android.location.LocationManager)、定位点的地址(服务器的address接口)和当前城市
 */
public class MapUtil {
	private static final String TAG = "MapUtil";

	/**
	 * Set as soon as regist is called, before the posted registration has run.
	 */
	private static boolean inited;
	/**
	 * Volatile so a reader on another thread sees the newest fix.
	 */
	private static volatile LatAndLon last;
	private static LocationManager manager;
	private static LocationListener listener;

	/** 经纬度(度) */
	public static class LatAndLon {
		public double lat;
		public double lon;

		public LatAndLon(double lat, double lon) {
			this.lat = lat;
			this.lon = lon;
		}

		public double getLatitude() {
			return lat;
		}

		public double getLongitude() {
			return lon;
		}
	}

	public interface LocationObserver {
		void onLocationChanged(LatAndLon location);

		void onFailed();
	}

	/**
	 * 开始定位，可在任意线程调用(注册在handler的线程上进行)。每次定位后通知ob并查询地址；
	 * 没有可用的定位方式时调用ob.onFailed()
	 */
	public static void regist(final LocationObserver ob, final Handler handler,
			final TextView addressView, Activity act) {
		inited = true;
		final Context ctx = act.getApplicationContext();
		handler.post(new Runnable() {
			public void run() {
				// Removing the previous listener first keeps only one registration alive when
				// regist is called again.
				stop();
				manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
				listener = new LocationListener() {
					public void onLocationChanged(Location location) {
						last = new LatAndLon(location.getLatitude(), location.getLongitude());
						ob.onLocationChanged(last);
						reverseGeoCode(handler, addressView, ctx);
					}
				};
				boolean requested = false;
				Location best = null;
				for (String provider : manager.getProviders(true)) {
					try {
						// Updates are requested with a 60 second interval and a 100 metre
						// distance, delivered on this handler's looper.
						manager.requestLocationUpdates(provider, 60000, 100, listener,
								Looper.myLooper());
						requested = true;
						Location location = manager.getLastKnownLocation(provider);
						// Of the providers' cached fixes the newest by time is kept, so the
						// observer gets a position at once instead of waiting for the first
						// update.
						if (location != null && (best == null || location.getTime() > best.getTime()))
							best = location;
					} catch (SecurityException e) {
						LogUtils.e(TAG, e);
					}
				}
				// onFailed comes only when no provider accepted a request; if requests succeeded
				// but none had a cached fix, the observer simply waits for the first update.
				if (best != null)
					listener.onLocationChanged(best);
				else if (!requested)
					ob.onFailed();
			}
		});
	}

	public static boolean isInited() {
		return inited;
	}

	/**
	 * 查询最近一次定位的地址：写入Cache "gps_address"和"gps_city"，并显示在addressView上
	 */
	public static void reverseGeoCode(final Handler handler, final TextView addressView,
			final Context ctx) {
		// last is read once so the latitude and longitude sent belong to the same fix; with no fix
		// yet there is nothing to ask.
		LatAndLon location = last;
		if (location == null)
			return;
		Param params = new Param().append("lat", String.valueOf(location.lat)).append("lon",
				String.valueOf(location.lon));
		new Protocol(ctx, Protocol.BASE_URL + "address", params)
				.startTrans(new Protocol.OnJsonProtocolResult(AddressResponse.class) {
					@Override
					public void onResult(String url, Object result) {
						AddressResponse response = (AddressResponse) result;
						// A non-zero code leaves the cached address, the stored city and the view
						// unchanged.
						if (response.code != 0)
							return;
						Cache.put("gps_address", response.name);
						SharePersistent.set("gps_city", response.city, ctx);
						updateAddress(addressView, handler);
					}

					@Override
					public void onException(String url, Exception e) {
						LogUtils.e(TAG, e);
					}
				});
	}

	public static void updateAddress(final TextView addressView, Handler handler) {
		final String address = (String) Cache.getCache("gps_address");
		if (addressView == null)
			return;
		// The text is set through the handler so the view is touched on that handler's thread.
		handler.post(new Runnable() {
			public void run() {
				addressView.setText(address);
			}
		});
	}

	/**
	 * 询问是否切换到定位到的城市
	 */
	public static void showCityChanged(final String gpsCity, final Activity act) {
		new AlertDialog.Builder(act).setTitle("切换城市")
				.setMessage("定位到您在" + gpsCity + "，是否切换到" + gpsCity + "？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharePersistent.set("city_name", gpsCity, act);
						// city_id is written for the city in GenericDAO.list whose name matches
						// exactly.
						for (GenericDAO.City city : GenericDAO.list) {
							if (city.name.equals(gpsCity))
								SharePersistent.set("city_id", String.valueOf(city.id), act);
						}
					}
				}).setNegativeButton("否", null).show();
	}

	/**
	 * 当前城市：选择的城市，否则定位到的城市，否则城市列表的第一个；不为null
	 */
	public static String getCity(Context ctx) {
		// For example, with no chosen city but a located one, the located city is returned; with
		// neither, the city list is loaded and its first name used, or "" when the list is empty.
		String city = SharePersistent.getPerference(ctx, "city_name");
		if (StringUtils.isEmpty(city))
			city = SharePersistent.getPerference(ctx, "gps_city");
		if (StringUtils.isEmpty(city)) {
			GenericDAO.initCityList(ctx);
			city = GenericDAO.list.isEmpty() ? "" : GenericDAO.list.get(0).name;
		}
		return city;
	}

	/**
	 * 停止定位
	 */
	public static void stop() {
		if (manager != null && listener != null)
			manager.removeUpdates(listener);
		// Clearing listener makes a second stop() do nothing.
		listener = null;
	}
}
