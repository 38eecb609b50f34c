/*
 * getNetType turns the ConnectivityManager's active network into a short label; the class holds no
 * state, and getInstance returns one eagerly created object.
 */
package com.belrenor.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 设备信息
 */
public class Device {
	private static Device instance = new Device();

	public static Device getInstance() {
		return instance;
	}

	/**
	 * 当前网络：null表示没有网络；wifi为"wifi"；移动网络为小写的APN（如"cmwap"），没有APN时为"mobile"
	 */
	public String getNetType(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return null;
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";
		// Every connected type other than wifi, not only mobile, reaches this line.
		String apn = info.getExtraInfo();
		return apn == null || apn.length() == 0 ? "mobile" : apn.toLowerCase();
	}
}
