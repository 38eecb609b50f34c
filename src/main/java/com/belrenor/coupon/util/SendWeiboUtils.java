/*
 * One shared instance, created on first request; sending a post only writes a log line with the
 * type, kind and content.
 */
package com.belrenor.coupon.util;

import android.content.Context;

import com.belrenor.android.util.LogUtils;

/**
 * 收藏后发微博。微博类型："0"本站账号，"1"新浪，"2"腾讯。
 * 这里的微博SDK是替身，没有发送接口和授权，所以只记日志、不发送
 */
public class SendWeiboUtils {
	private static SendWeiboUtils instance;

	private SendWeiboUtils() {
	}

	/**
	 * The Context is not used; synchronized keeps two threads from each creating an instance.
	 */
	public static synchronized SendWeiboUtils getInstance(Context ctx) {
		if (instance == null)
			instance = new SendWeiboUtils();
		return instance;
	}

	public void sendWeibo(String weiboType, String content, String imageUrl, int kind) {
		LogUtils.log("SendWeiboUtils", "no weibo client, not sent (type " + weiboType + ", kind "
				+ kind + "): " + content);
	}
}
