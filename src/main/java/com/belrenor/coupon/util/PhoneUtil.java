/*
 * Supplies a device id that stays fixed once stored in preferences, falling back to a random
 * number when the IMEI can't be read.
 */
package com.belrenor.coupon.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.belrenor.android.persistent.SharePersistent;

import java.util.Random;

public class PhoneUtil {
	private static final String DEVICE_ID = "device_id";

	/**
	 * 设备号(用作imei/token/pid)：不为null，可直接放进URL，本次安装中不变。
	 * 读不到IMEI时生成一个15位的数字串并保存
	 */
	public static String getIMEI(Context ctx) {
		String id = SharePersistent.getPerference(ctx, DEVICE_ID);
		if (!StringUtils.isEmpty(id))
			return id;
		try {
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (Exception e) {
			id = null;
		}
		// An id with anything but letters and digits is replaced too, which keeps it usable in a
		// URL.
		if (id == null || !id.matches("[0-9A-Za-z]+")) {
			Random random = new Random();
			StringBuilder sb = new StringBuilder();
			// The first digit is 1 to 9, so the 15-digit number never starts with 0.
			sb.append(1 + random.nextInt(9));
			for (int i = 1; i < 15; i++)
				sb.append(random.nextInt(10));
			id = sb.toString();
		}
		SharePersistent.set(DEVICE_ID, id, ctx);
		return id;
	}
}
