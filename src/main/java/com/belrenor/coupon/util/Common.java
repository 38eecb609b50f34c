/*
 * Static helpers that act on the activity ActivityManager reports as current: screen scale
 * factors, sharing a merchant through Cache entries that the share screen picks up, and opening
 * screens. Each launcher does nothing when there is no current activity.
 */
package com.belrenor.coupon.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.belrenor.coupon.activity.ActivityManager;
import com.belrenor.coupon.activity.Browsers;
import com.belrenor.coupon.activity.TencentQQActivity;
import com.belrenor.protocol.json.CouponDetail;
import com.tencent.weibo.utils.Cache;

public class Common {

	/**
	 * 屏幕密度
	 */
	public static float getScale() {
		return Resources.getSystem().getDisplayMetrics().density;
	}

	/**
	 * 纵向比例：屏高相对于480像素
	 */
	public static float getScaleY() {
		// For example, a screen 800 pixels tall gives 800 / 480 = 1.667.
		return Resources.getSystem().getDisplayMetrics().heightPixels / 480f;
	}

	/**
	 * 分享Cache中"weibo_content"等内容
	 */
	public static void share() {
		startActivity(TencentQQActivity.class);
	}

	/**
	 * 分享商家
	 */
	public static void Share(CouponDetail detail) {
		// With both parts present the text reads "name(address,telno)", followed by the source
		// line ending in the merchant's id.
		StringBuilder content = new StringBuilder().append(detail.name);
		if (!StringUtils.isEmpty(detail.address)) {
			content.append("(" + detail.address);
		}
		if (!StringUtils.isEmpty(detail.telno)) {
			content.append("," + detail.telno + ")");
		}
		content.append(",来源：【示例应用】http://www.coupon.example/index/search/" + detail.id);
		// Both Cache entries must be written before share() starts the screen that reads them.
		Cache.put("weibo_content", content.toString());
		// The share screen shows the picture under weibo_group_id: this merchant's own, the one its
		// page shows (a merchant without a shop_id has none).
		Cache.put("weibo_group_id", detail.shop_id > 0 ? "http://www.coupon.example/vlife/image?type=3&id=" + detail.id : null);
		share();
	}

	/**
	 * 在应用内的浏览器中打开url
	 */
	public static void openBrowser(String url, boolean backable) {
		Activity act = ActivityManager.getCurrent();
		if (act == null)
			return;
		Intent intent = new Intent(act, Browsers.class);
		intent.putExtra("url", url);
		intent.putExtra("backable", backable);
		act.startActivity(intent);
	}

	public static void startActivity(Class<?> cls) {
		Activity act = ActivityManager.getCurrent();
		if (act == null)
			return;
		act.startActivity(new Intent(act, cls));
	}
}
