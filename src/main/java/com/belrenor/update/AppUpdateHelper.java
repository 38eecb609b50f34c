/*
 * Downloads an update APK to one fixed file under FileUtil.DOWNDLOAD_PATH, shows its progress in a
 * custom notification, then opens the file for installation. preDownload must be called first. It
 * discards the saved file and the cached total size when the version differs from the persisted
 * one, builds the notification and its handler, then starts the download. FileDownloadHelper
 * reports to an inner handler in startUpdate, which forwards copies to the notification handler
 * and installs on success. The static state, written by the downloader, decides whether install()
 * opens the file or restarts a failed download.
 */
package com.belrenor.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.activity.ActivityManager;
import com.belrenor.coupon.activity.InstallActivity;
import com.belrenor.coupon.util.FileUtil;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.util.ToastUtil;

import java.io.File;

/**
 * 应用更新帮助类
 */
public class AppUpdateHelper {

	/**
	 * A single fixed name, so every download resumes into or replaces the same file.
	 */
	private static final String INSTALL_APK_NAME = "Coupon.apk";
	public static final String DOWNLOADED_VERSION_INTENT_PARAM = "_downloaded_version";

	public enum State {
		STOP, STARTED, FAILED
	}

	private static AppUpdateHelper instance = new AppUpdateHelper();
	/**
	 * Written by FileDownloadHelper from its worker thread: STARTED while downloading, STOP once
	 * the file is complete, FAILED after the retries run out.
	 */
	public static State state = State.STOP;

	private Handler handler;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private String downloadUrl;

	private AppUpdateHelper() {

	}

	public static AppUpdateHelper getInstance() {
		return instance;
	}

	public void preDownload(final Context context,
			final int notificationLayout, final int progressBarId,
			final int notificationTvId, final int imageViewId,
			final int imageId, final String dFailed, final String dSuccess,
			final String downloadStr, final int iconId,
			final Class<?> cls, String downloadUrl, String version) {
		// The persisted version marks which release the partial file belongs to. A new version
		// deletes the file and clears the cached total, so a resume never joins bytes from two
		// APKs.
		String oldVersion = SharePersistent.get("update_version");
		if (!StringUtils.equals(version, oldVersion)) {
			String path = FileUtil.DOWNDLOAD_PATH + File.separator
					+ INSTALL_APK_NAME;
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			SharePersistent.set("update_version", version);
			SharePersistent.set("update_total", null);
		}

		this.downloadUrl = downloadUrl;

		mNotification = new Notification(iconId, downloadStr,
				System.currentTimeMillis());

		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(context, cls);
		// setClass replaces the component taken from cls, so tapping the notification always opens
		// InstallActivity, with the extra set to 1.
		notificationIntent.setClass(context, InstallActivity.class);
		notificationIntent.putExtra(DOWNLOADED_VERSION_INTENT_PARAM, 1);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;

		mNotification.contentView = new RemoteViews(context.getPackageName(),
				notificationLayout);
		mNotification.contentView.setProgressBar(progressBarId, 100, 0, false);
		mNotification.contentView.setImageViewResource(imageViewId, imageId);

		mNotification.flags = Notification.FLAG_AUTO_CANCEL;

		// progressBarId also serves as the notification id, so every later notify call redraws
		// this same notification.
		mNotificationManager.notify(progressBarId, mNotification);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// arg1 carries a percent from 0 to 100. FAILED keeps the last bar drawn and only
				// swaps the text.
				if (msg.what == FileDownloadHelper.DOWNLOAD_BEGIN
						|| msg.what == FileDownloadHelper.DOWNLOAD_PROGRESS) {
					int p = msg.arg1;
					mNotification.contentView.setProgressBar(progressBarId,
							100, p, false);
				} else if (msg.what == FileDownloadHelper.DOWNLOAD_SUCCESS) {
					mNotification.contentView.setProgressBar(progressBarId,
							100, 100, false);
					mNotification.contentView.setTextViewText(notificationTvId,
							dSuccess);
				} else if (msg.what == FileDownloadHelper.DOWNLOAD_FAILED) {
					mNotification.contentView.setTextViewText(notificationTvId,
							dFailed);
				}
				mNotificationManager.notify(progressBarId, mNotification);
			}
		};

		startUpdate(handler);
	}

	private void startUpdate(final Handler progressHandler) {
		String state = Environment.MEDIA_MOUNTED;

		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			ToastUtil.showMsg("没有找到SD卡，请插入SD后重试更新。");
		} else {
			FileDownloadHelper fd = new FileDownloadHelper();
			final String localFilePath = FileUtil.DOWNDLOAD_PATH
					+ File.separator + INSTALL_APK_NAME;
			// Receives the downloader's messages and copies what and arg1 into a new Message for
			// progressHandler, rather than resending the one being handled.
			Handler h = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (progressHandler != null) {
						Message nm = new Message();
						nm.what = msg.what;
						nm.arg1 = msg.arg1;
						progressHandler.sendMessage(nm);
					}
					// 2 is FileDownloadHelper.DOWNLOAD_SUCCESS, so a finished download opens the
					// installer at once.
					if (msg.what == 2) {
						install(localFilePath);
					}
				}
			};

			fd.download(downloadUrl, localFilePath, h);
		}

	}

	/**
	 * The downloader calls this when the file is already complete. With state STARTED it does
	 * nothing. With FAILED it restarts the download using the URL and handler stored by the last
	 * preDownload.
	 */
	public static void install() {
		String fileName = FileUtil.DOWNDLOAD_PATH + File.separator
				+ INSTALL_APK_NAME;
		if (state == State.STOP) {
			install(fileName);
		} else if (state == State.FAILED) {
			instance.startUpdate(instance.handler);
		}
	}

	/**
	 * Opens the APK with a VIEW intent on a file Uri, typed by FileHelper.getMIMEType and started
	 * from the activity that ActivityManager reports as current.
	 */
	private static void install(String fileName) {
		File file = new File(fileName);
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = FileHelper.getMIMEType(file);
		Uri fileUri = Uri.fromFile(file);
		intent.setDataAndType(fileUri, type);
		ActivityManager.getCurrent().startActivity(intent);
	}
}
