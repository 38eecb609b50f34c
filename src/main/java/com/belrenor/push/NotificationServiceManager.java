/*
 * Posts and cancels status-bar notifications through the system NotificationManager. Each post
 * builds an Intent to a target activity with the given extras and wraps it in a PendingIntent. It
 * then notifies under the id held in defferId. A static counter, curNid, counts posts across all
 * instances and is what the posting methods return.
 */
package com.belrenor.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NotificationServiceManager{

	private NotificationManager notificationManager;
	private Context context;
	/**
	 * Shared by all instances and incremented once per post, so it is the returned value, not the
	 * id the notification is posted under.
	 */
	private static int curNid = 0;
	/**
	 * Serves as both notification id and PendingIntent request code. It keeps the last value
	 * passed to the int overload and starts at 0.
	 */
	private int defferId=0;

	public NotificationServiceManager(Context context) {
		super();
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 发一条Notification
	 *
	 * @param iconId
	 *            图标
	 * @param title
	 *            下拉通知栏中显示的标题
	 * @param text
	 *            状态栏及下拉通知栏中显示的文字
	 * @param tarActClass
	 *            targetActivity
	 * @param param
	 *            Bundle
	 * @param isPre
	 *            是否取消上一条
	 */
	public int sendNotification(int iconId, String title, String text, Class tarActClass, Bundle param, boolean isPre) {
		if (isPre) {
			// Cancels id curNid - 1, the counter of the previous post: after three posts curNid is
			// 3, so id 2 is cancelled.
			cancelNotification(curNid - 1);
		}
		return sendNotification(iconId, title, text, tarActClass, param);
	}
	
	public int sendNotification(int iconId, String title, String text, Class tarActClass, Bundle param, int defferId) {
	    // Stored on the instance, so later calls through the other overloads reuse this id.
	    this.defferId=defferId;
        return sendNotification(iconId, title, text, tarActClass, param);
    }
	

	/**
	 * 发一条Notification
	 *
	 * @param iconId
	 *            图标
	 * @param title
	 *            下拉通知栏中显示的标题
	 * @param text
	 *            状态栏及下拉通知栏中显示的文字
	 * @param tarActClass
	 *            targetActivity
	 * @param param
	 *            Bundle
	 */
	public int sendNotification(int iconId, String title, String text, Class tarActClass, Bundle param) {
		if (param == null) {
			param = new Bundle();
		}
		int nid = curNid++;

		// The extra carries defferId, the same id used for notify, so the opened activity can read
		// it back.
		param.putInt("notificationId", defferId);
		Intent notifyIntent = new Intent(context, tarActClass);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notifyIntent.putExtras(param);
		// With FLAG_UPDATE_CURRENT and request code defferId, a second post to the same activity
		// class with the same id updates the extras of the earlier PendingIntent instead of making
		// a new one.
		PendingIntent appIntent = PendingIntent.getActivity(context, defferId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification myNoti = new Notification();
		// A negative iconId leaves the icon field unset.
		if (iconId >= 0) {
			myNoti.icon = iconId;
		}
		myNoti.tickerText = text;
		myNoti.defaults = Notification.DEFAULT_SOUND;// 设置铃声
		myNoti.setLatestEventInfo(context, title, text, appIntent);
		// Posting under an id that is already shown replaces that notification.
		notificationManager.notify(defferId, myNoti);
		return nid;
	}

	/**
	 * 取消
	 *
	 * @param id
	 *            Notification的ID
	 */
	public void cancelNotification(int id) {
		notificationManager.cancel(id);
	}

	/**
	 * 取消全部
	 */
	public void cancelAll() {
		notificationManager.cancelAll();
	}
}
