/*
 * Stand-in for the Tencent weibo SDK's Cache (com.tencent.weibo.utils), which can't be had here.
 * The app uses it as its in-memory key/value store between screens: a plain map, safe across
 * threads, that keeps null values too.
 */
package com.tencent.weibo.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Cache {
	private static final Map<String, Object> map = Collections
			.synchronizedMap(new HashMap<String, Object>());

	public static void put(String key, Object value) {
		map.put(key, value);
	}

	public static Object getCache(String key) {
		return map.get(key);
	}

	/** Returns the value that was removed, or null. */
	public static Object remove(String key) {
		return map.remove(key);
	}
}
