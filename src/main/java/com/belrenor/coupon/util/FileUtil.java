/*
 * Keeps files under a belrenor folder on external storage: UTF-8 text read and write, and local
 * copies of coupon pictures named by an MD5 of their address. saveTicketImage copies bytes already
 * held in Cache, readImage decodes the copy at a reduced size, and the delete methods remove it.
 * All of them find the file through imageFile, so they agree on one name per address.
 */
package com.belrenor.coupon.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.belrenor.android.util.LogUtils;
import com.tencent.weibo.utils.Cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;

/**
 * SD卡上的文件：保存的图片、推送id的备份、升级包的下载目录
 */
public class FileUtil {
	private static final String TAG = "FileUtil";
	private static final File ROOT = new File(Environment.getExternalStorageDirectory(),
			"belrenor");

	/** 升级包的下载目录 */
	public static String DOWNDLOAD_PATH = new File(ROOT, "download").getPath();
	/** 已收到的推送id的备份文件 */
	public static String BACKUPUPUSH_SDCARD_PATH = new File(ROOT, "push.txt").getPath();

	public static boolean avaiableSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 文件的全部内容；文件不存在时为null
	 */
	public static String readFileToGetString(String path) {
		File file = new File(path);
		if (!file.exists())
			return null;
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			// read may return fewer bytes than asked, so the loop keeps reading until the buffer
			// is full or the stream ends early.
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0)
					break;
				n += r;
			}
			in.close();
			// Only the n bytes actually read are decoded; any failure is logged and gives null.
			return new String(data, 0, n, "utf-8");
		} catch (Exception e) {
			LogUtils.e(TAG, e);
			return null;
		}
	}

	/**
	 * 覆盖写入文件，需要时建立目录
	 */
	public static void SaveStringText(String path, String text) {
		try {
			write(new File(path), text.getBytes("utf-8"));
		} catch (Exception e) {
			LogUtils.e(TAG, e);
		}
	}

	private static void write(File file, byte[] data) throws Exception {
		// Parent folders are created first so a write into a new folder does not fail; an existing
		// file is overwritten.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	/**
	 * url在w×h尺寸下的文件名，可用作文件名
	 */
	public static String genFileName(String url, int w, int h) {
		return url.replaceAll("[^0-9A-Za-z]", "_") + "_" + w + "x" + h;
	}

	/**
	 * 图片的本地副本：belrenor/MD5(genFileName(url,600,600)).jpg
	 */
	private static File imageFile(String url) {
		// The size is fixed at 600x600, so each address maps to exactly one file whatever size it
		// is later shown at.
		return new File(ROOT, MD5Encoder.toMd5(genFileName(url, 600, 600).getBytes()) + ".jpg");
	}

	/**
	 * 把Cache里url的600x600大图保存到本地
	 */
	public static void saveTicketImage(String url) {
		byte[] data = (byte[]) Cache.getCache("http://www.coupons.example/tuan/viewimage?u="
				+ URLEncoder.encode(url) + "&w=600&h=600");
		// Nothing is saved unless the 600x600 picture is already in Cache.
		if (data == null)
			return;
		try {
			write(imageFile(url), data);
		} catch (Exception e) {
			LogUtils.e(TAG, e);
		}
	}

	/**
	 * 显示url的本地副本，缩到约w×h；没有副本时不改变img
	 */
	public static void readImage(ImageView img, String url, int w, int h) {
		File file = imageFile(url);
		if (!file.exists())
			return;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		// The sample doubles while the halved image would still cover w by h: for 2400x1800 shown
		// at 600x400 it stops at 4, giving 600x450.
		while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h)
			sample *= 2;
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap != null) {
			img.setImageBitmap(bitmap);
			img.setTag(Tag.IMG_CHANGED);
		}
	}

	public static void deleteTicketImage(String url) {
		imageFile(url).delete();
	}

	public static void deleteGroupImage(String imageUrl) {
		if (imageUrl != null)
			imageFile(imageUrl).delete();
	}
}
