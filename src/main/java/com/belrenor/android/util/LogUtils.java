/*
 * Null tags become "" and null messages become the text "null"; e without a message uses the
 * Throwable's own message.
 */
package com.belrenor.android.util;

import android.util.Log;

/**
 * 日志工具，写到android.util.Log；参数可为null，从不抛出异常
 */
public class LogUtils {

	public static void log(String tag, Object msg) {
		try {
			Log.d(tag(tag), String.valueOf(msg));
		} catch (Throwable ignore) {
		}
	}

	public static void e(String tag, String msg, Throwable t) {
		try {
			Log.e(tag(tag), String.valueOf(msg), t);
		} catch (Throwable ignore) {
		}
	}

	public static void e(String tag, Throwable t) {
		// A null Throwable gives the message "null" and no stack trace.
		e(tag, t == null ? null : t.getMessage(), t);
	}

	private static String tag(String tag) {
		return tag == null ? "" : tag;
	}
}
