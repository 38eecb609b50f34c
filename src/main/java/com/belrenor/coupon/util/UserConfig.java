/*
 * Reads the channel number packaged as a raw resource, and stores the user's choice about location
 * service in preferences.
 */
package com.belrenor.coupon.util;

import android.content.Context;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.activity.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class UserConfig {

	/**
	 * 渠道号：res/raw/channel的内容；读不到时为"-1"
	 */
	public static String getChannelNum(Context ctx) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(ctx.getResources()
					.openRawResource(R.raw.channel), "utf-8"));
			// Only the first line counts, trimmed; a missing or blank line, or any read error,
			// gives "-1".
			String line = reader.readLine();
			reader.close();
			if (line != null && line.trim().length() > 0)
				return line.trim();
		} catch (Exception e) {
			LogUtils.e("UserConfig", e);
		}
		return "-1";
	}

	/**
	 * 是否允许定位服务
	 */
	public static void setAllowLocationService(Context ctx, boolean allow) {
		// The flag is stored as the text "true" or "false".
		SharePersistent.set(Keys.SHARE_PERSISTENT_LOCATION_SERVICE, String.valueOf(allow), ctx);
	}
}
