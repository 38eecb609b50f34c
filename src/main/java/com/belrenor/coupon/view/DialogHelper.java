/*
 * Creates progress and alert dialogs on the outermost parent of the current activity; every form
 * except the one taking a Context needs a current activity to exist.
 */
package com.belrenor.coupon.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.belrenor.coupon.activity.ActivityManager;

/**
 * Dialogs on the screen on top (ActivityManager.getCurrent()). A screen hosted in an
 * ActivityGroup has no window of its own for dialogs, so they go to its top parent.
 */
public class DialogHelper {

	private static Activity top() {
		Activity activity = ActivityManager.getCurrent();
		// Walking up getParent reaches the outermost activity, for example from a child screen to
		// the group that holds it.
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		return activity;
	}

	/** A spinning progress dialog with the message, already shown. */
	public static ProgressDialog getProgressBar(String message) {
		return getProgressBar(message, top());
	}

	public static ProgressDialog getProgressBar(String message, Context context) {
		ProgressDialog dialog = progressBar(message, context);
		dialog.show();
		return dialog;
	}

	/**
	 * Made but not shown; the caller calls show() when ready.
	 */
	public static ProgressDialog getProgressBarNoShow(String message) {
		return progressBar(message, top());
	}

	private static ProgressDialog progressBar(String message, Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setMessage(message);
		return dialog;
	}

	public static void commonDialog(String message) {
		alert(null, message);
	}

	public static void alert(String title, String message) {
		// A null title, as commonDialog passes, shows only the message with one confirm button.
		new AlertDialog.Builder(top()).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
