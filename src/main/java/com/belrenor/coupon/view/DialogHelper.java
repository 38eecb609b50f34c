package com.belrenor.coupon.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.belrenor.coupon.activity.ActivityManager;

/**
 * Dialogs on the screen on top (ActivityManager.getCurrent()). A screen hosted in an
 * ActivityGroup has no window of its own for dialogs, so they go to its top parent.
 */
public class DialogHelper {

	private static Activity top() {
		Activity activity = ActivityManager.getCurrent();
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		return activity;
	}

	/** A spinning progress dialog with the message, already shown. */
	public static ProgressDialog getProgressBar(String message) {
		ProgressDialog dialog = getProgressBarNoShow(message);
		dialog.show();
		return dialog;
	}

	public static ProgressDialog getProgressBarNoShow(String message) {
		ProgressDialog dialog = new ProgressDialog(top());
		dialog.setIndeterminate(true);
		dialog.setMessage(message);
		return dialog;
	}

	public static void commonDialog(String message) {
		alert(null, message);
	}

	public static void alert(String title, String message) {
		new AlertDialog.Builder(top()).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
