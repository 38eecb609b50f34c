/*
 * Stand-in for the QQ open API's TencentOpenAPI (com.tencent.tauth), which can't be had here.
 * The service is not rebuilt: openid grants the id that belongs to a token (the same token always
 * gives the same id), and addShare writes the shared item to the log and answers success. Both
 * answer on the main thread, later, as a network call would.
 */
package com.tencent.tauth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

import java.util.UUID;

public class TencentOpenAPI {
	private static final String TAG = "TencentOpenAPI";

	public static void openid(String accessToken, final Callback cb) {
		// No request is made: any token, even a made-up one, gets an id derived from its bytes,
		// where the service would refuse it.
		final String id = UUID.nameUUIDFromBytes(accessToken.getBytes())
				.toString().replace("-", "").toUpperCase();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				cb.onSuccess(new OpenId(id));
			}
		});
	}

	public static void addShare(String accessToken, String appId, String openId,
			Bundle params, final Callback cb) {
		StringBuilder sb = new StringBuilder("share by ").append(openId).append(':');
		for (String key : params.keySet()) {
			sb.append(' ').append(key).append('=').append(params.getString(key));
		}
		Log.i(TAG, sb.toString());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				cb.onSuccess(null);
			}
		});
	}
}
