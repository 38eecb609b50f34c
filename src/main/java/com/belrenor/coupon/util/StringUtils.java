/*
 * Small null-tolerant string helpers: emptiness and equality, line breaking, phone checks and
 * formatting of times and numbers.
 */
package com.belrenor.coupon.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * 在给定的字符位置前插入换行；null返回""
	 */
	public static String breakLines(String s, int... positions) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s);
		// Inserting from the last position backwards keeps earlier positions valid: "abcdef" with
		// 2, 4 gives "ab\ncd\nef". Positions outside 1..length-1 are skipped.
		for (int i = positions.length - 1; i >= 0; i--) {
			if (positions[i] > 0 && positions[i] < s.length())
				sb.insert(positions[i], "\n");
		}
		return sb.toString();
	}

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean checkPhone(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/**
	 * 从now到end(毫秒)的剩余时间，如"2天3小时15分"；已到期返回null
	 */
	public static String getDistanceTime(long now, long end) {
		if (end <= now)
			return null;
		// Seconds are dropped: 3075 minutes gives 2 days, 51 % 24 = 3 hours and 15 minutes,
		// "2天3小时15分"; under a minute left gives "0分".
		long minutes = (end - now) / 60000;
		long day = minutes / (24 * 60);
		long hour = minutes / 60 % 24;
		long min = minutes % 60;
		StringBuilder sb = new StringBuilder();
		if (day > 0)
			sb.append(day).append("天");
		if (day > 0 || hour > 0)
			sb.append(hour).append("小时");
		sb.append(min).append("分");
		return sb.toString();
	}

	/**
	 * "HH:mm"
	 */
	public static String getHourAndMinute(long millis) {
		return new SimpleDateFormat("HH:mm").format(new Date(millis));
	}

	/**
	 * 去掉无用的小数："12"、"12.5"
	 */
	public static String shortenNumber(double v) {
		// Infinities are kept out of the whole-number case; NaN fails the comparison and prints as
		// "NaN".
		if (v == Math.rint(v) && !Double.isInfinite(v))
			return String.valueOf((long) v);
		return String.valueOf(v);
	}
}
