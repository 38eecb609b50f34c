/*
 * Downloads a URL into a local file on a background thread and reports to a Handler, with a
 * DOWNLOAD_* code in what and a percent in arg1. It resumes from the bytes already on disk by
 * sending an HTTP Range request. The total size is cached in SharePersistent under update_total,
 * which AppUpdateHelper clears when the version changes. doDownload also sets
 * AppUpdateHelper.state and calls AppUpdateHelper.install itself when the file is already
 * complete. I/O failures are retried recursively up to three more times, each after a ten-second
 * pause.
 */
package com.belrenor.update;

import android.os.Handler;
import android.os.Message;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.util.FileUtil;
import com.belrenor.coupon.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件下载帮助类
 */
public class FileDownloadHelper {

	private static int BUFF_SIZE = 4096;
	public static final int DOWNLOAD_BEGIN = 0;
	public static final int DOWNLOAD_PROGRESS = 1;
	public static final int DOWNLOAD_SUCCESS = 2;
	public static final int DOWNLOAD_FAILED = 3;

	/**
	 * Static, so downloads from any instance run one at a time. A second request waits until the
	 * first, including all its retries, returns.
	 */
	private static Object lock = new Object();
	
	/**
	 * Per instance, and it throttles progress messages to at most one per second.
	 */
	private long lastUpdated = 0;

	public void download(final String remoteFile, final String localFile,
			final Handler progressHandler) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					doDownload(remoteFile, localFile, progressHandler, 3);	
				}
			}
		});

		t.start();
	}

	private void doDownload(String remoteFile, String localFile,
			Handler progressHandler, int retryTimes) {
		AppUpdateHelper.state = AppUpdateHelper.State.STARTED;
		HttpURLConnection conn = null;
		InputStream inStream = null;
		FileOutputStream fos = null;
		int fileSize = Integer.MAX_VALUE;
		long curSize = 0;

		try {
			URL url = new URL(remoteFile);

			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setRequestMethod("GET");

			File tmpFile = new File(localFile);
			if (tmpFile.exists()) {
				curSize = tmpFile.length();
				// Resume request: a 1000-byte local file asks for bytes=1000-.
				conn.setRequestProperty("Range", "bytes=" + curSize + "-");
			}
			
			// The cached total is the full size from the first reply. A later ranged reply would
			// report only the remainder, so the server is asked for the size only while the cache
			// is empty.
			String sFileSize = SharePersistent.get("update_total");
			
			if(StringUtils.isEmpty(sFileSize)){
				conn.connect();
				// A reply without a length (-1) leaves the size unknown, Integer.MAX_VALUE, so no
				// local file counts as longer than it.
				if (conn.getContentLength() >= 0) {
					fileSize = conn.getContentLength();
				}
				SharePersistent.set("update_total", fileSize + "");
			}else{
				fileSize = Integer.parseInt(sFileSize);
			}

			// 已经下载
			if (curSize == fileSize) {
				// Equal sizes mean the file is complete, so no body is read, and install runs from
				// this worker thread.
				AppUpdateHelper.state = AppUpdateHelper.State.STOP;
				sendProgressMessage(progressHandler, 100, DOWNLOAD_SUCCESS);
				AppUpdateHelper.install();
				return;
			} else if (curSize > fileSize) {
				// A local file longer than the total is stale. It is deleted along with the cached
				// total, and the download starts over with the same retry count.
				conn.disconnect();
				tmpFile.delete();
				SharePersistent.set("update_total", null);
				doDownload(remoteFile, localFile, progressHandler, retryTimes);
				return;
			}

			inStream = conn.getInputStream();
			// A server that ignores the range sends the whole file (200, not 206): it is written
			// from the start rather than after the part already here.
			if (curSize > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				curSize = 0;
			}

			File mFolder = new File(FileUtil.DOWNDLOAD_PATH);
			mFolder.mkdirs();

			// Appends only when resuming, that is when curSize is still above 0 after the check
			// above; otherwise it overwrites the file.
			fos = new FileOutputStream(localFile, curSize > 0);

			byte[] buffer = new byte[BUFF_SIZE];
			int readSize = inStream.read(buffer);

			int progress;
			// The loop ends when read returns -1 at the end of the stream.
			while (readSize > 0) {
				fos.write(buffer, 0, readSize);

				curSize += readSize;
				
				long curTime = System.currentTimeMillis();
				
				if(curTime - lastUpdated > 1000){
					lastUpdated = curTime;
					// Percent of the full size, resumed bytes included: 2,500,000 of 5,000,000
					// gives 50. The product is taken in long, since 100 * curSize can exceed int.
					progress = (int) (100 * curSize / fileSize);
					sendProgressMessage(progressHandler, progress,
							DOWNLOAD_PROGRESS);
				}
				
				readSize = inStream.read(buffer);
			}
			AppUpdateHelper.state = AppUpdateHelper.State.STOP;
			sendProgressMessage(progressHandler, 100, DOWNLOAD_SUCCESS);
		} catch (MalformedURLException e) {
			LogUtils.e("test", e);
		} catch (IOException e) {
			LogUtils.e("test", e);
			int progress;
			// Each retry opens a new connection and resumes from the current file length, because
			// the bytes already written stay on disk.
			if (retryTimes > 0) {
				try {
					Thread.sleep(10 * 1000);
				} catch (InterruptedException e1) {
					LogUtils.e("test", e1);
				}
				doDownload(remoteFile, localFile, progressHandler,
						retryTimes - 1);
			} else {
				AppUpdateHelper.state = AppUpdateHelper.State.FAILED;
				// Out of retries: the percent reached so far goes out with DOWNLOAD_FAILED.
				progress = (int) (100 * curSize / fileSize);
				sendProgressMessage(progressHandler, progress, DOWNLOAD_FAILED);
			}
		}finally{
			// Runs after any nested retry has returned, so each recursive call closes only its own
			// connection and streams.
			if(conn != null){
				conn.disconnect();
			}
			if(inStream != null){
				try {
					inStream.close();
				} catch (IOException e) {
					LogUtils.e("test", e);
				}
			}
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					LogUtils.e("test", e);
				}
			}
		}
	}

	private void sendProgressMessage(Handler handler, int progress,
			int downloadState) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = downloadState;
			msg.arg1 = progress;
			handler.sendMessage(msg);
		}

	}
}
