/*
 * Shows a short toast on whatever activity ActivityManager reports as current.
 */
package com.belrenor.coupon.util;

import android.app.Activity;
import android.widget.Toast;

import com.belrenor.coupon.activity.ActivityManager;

public class ToastUtil {
	/**
	 * 在当前Activity上显示短提示；可在任意线程调用，没有当前Activity时什么也不做
	 */
	public static void showMsg(final String msg) {
		final Activity act = ActivityManager.getCurrent();
		if (act == null)
			return;
		// runOnUiThread lets background threads call this while the toast is made on the UI
		// thread.
		act.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
