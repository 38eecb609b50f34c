/*
 * Reads a raw resource of the current activity as UTF-8 text, line by line.
 */
package com.belrenor.coupon.util;

import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.activity.ActivityManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawUtil {
	public static String readText(int id) {
		StringBuilder sb = new StringBuilder();
		try {
			InputStream in = ActivityManager.getCurrent().getResources()
					.openRawResource(id);
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(in, "utf-8"));
			String temp;
			while ((temp = bufferedReader.readLine()) != null) {
				// Each line gets a trailing newline, so lines "a" and "b" give "a\nb\n".
				sb.append(temp + "\n");
			}
		} catch (Exception e) {
			// Any failure is logged, and the text read so far is still returned, possibly empty.
			LogUtils.e("test", "", e);
		}
		return sb.toString();
	}
}
