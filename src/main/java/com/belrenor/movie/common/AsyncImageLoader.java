/*
 * Loads bitmaps by URL through three tiers: a shared in-memory map, then a file cache, then an
 * HTTP download on a fixed pool of six threads. The file cache is on external storage when it is
 * mounted, or else in an internal data directory. On a cache hit, each load method returns the
 * bitmap at once. Otherwise it returns null and later delivers the downloaded bitmap, or null on
 * failure, to an ImageCallback on the calling thread through a Handler. Downloads write back into
 * memory, disk or both, keyed by the URL or by a caller-supplied prefix plus the URL, so later
 * calls hit the caches.
 */
package com.belrenor.movie.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.util.MD5Encoder;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.movie.net.NetManger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
	/** Shared by the UI thread and the pool's threads, so every access is synchronized. */
	private static Map<String, Bitmap> imageCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Shared by all load methods: at most six downloads run at once, and further tasks wait in the
	 * executor's queue.
	 */
	public static ExecutorService pool = Executors.newFixedThreadPool(6);// 固定六个线程来执行任务

	/**
	 * Drops every in-memory bitmap; getPicByPath also calls this after an OutOfMemoryError so the
	 * cached bitmaps can be reclaimed.
	 */
	public static void clearImageMap() {
		if (imageCache != null) {
			imageCache.clear();
		}
	}

	public static Bitmap removeImageMap(String url) {
		return imageCache.remove(url);
	}

	/**
	 * Returns the live synchronized map itself, so changes made by a caller are seen by every
	 * loader method.
	 */
	public static Map<String, Bitmap> getImageCache() {
		return imageCache;
	}

	/**
	 * Checks memory, then the disk cache chosen by avaiableSdcard, keyed by the plain URL; a disk
	 * hit is also put into memory. A null return means a download was queued and callback will run
	 * later.
	 */
	public static Bitmap loadDrawable(final String imageUrl,
			final ImageCallback callback) {
		// 如果缓存过就从缓存中取出数据
		Bitmap drawable = imageCache.get(imageUrl);
		if (drawable != null) {
			LogUtils.log("test", "get bitmap from cache");
			return drawable;
		} else {
			if (avaiableSdcard()) {
				drawable = getPicByPath(APIConstants.imageCachePath, imageUrl);
				if (drawable != null) {
					LogUtils.log("test", "get bitmap from sdCard");
					imageCache.put(imageUrl, drawable);
					return drawable;
				}

			} else {
				drawable = getPicByPath(APIConstants.imageCachePath_data,
						imageUrl);
				if (drawable != null) {
					imageCache.put(imageUrl, drawable);
					return drawable;
				}
			}

		}

		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, such as the UI thread; the callback then runs there rather than on a pool
		// thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				callback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};

		Runnable task = new Runnable() {
			public void run() {
				Bitmap drawable = loadImageFromUrl(imageUrl);
				// The bitmap is null if the download or decode failed; the callback receives it
				// either way.
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		};

		pool.execute(task);
		return null;
	}

	/**
	 * Never reads or fills imageCache: it checks only the disk cache, and its download path saves
	 * to disk without touching memory.
	 */
	public static Bitmap loadDrawableInMerchant(final String imageUrl,
			final String from, final ImageCallback callback) {
		String newimageUrl = from + imageUrl;
		Bitmap drawable = null;
		if (avaiableSdcard()) {
			drawable = getPicByPath(APIConstants.imageCachePath, newimageUrl);
			if (drawable != null) {
				return drawable;
			}
		} else {
			drawable = getPicByPath(APIConstants.imageCachePath_data,
					newimageUrl);
			if (drawable != null) {
				return drawable;
			}
		}

		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				callback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};

		Runnable task = new Runnable() {
			public void run() {
				Bitmap drawable = loadImageFromUrlInMerchant(imageUrl, from);
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		};

		pool.execute(task);
		return null;
	}

	/**
	 * Same tiers as loadDrawable, but every memory and disk key is from + imageUrl, while the
	 * callback still receives the bare imageUrl.
	 */
	public static Bitmap loadDrawableFrom(final String imageUrl,
			final String from, final ImageCallback callback) {
		String newimageUrl = from + imageUrl;
		// 如果缓存过就从缓存中取出数据
		Bitmap drawable = imageCache.get(newimageUrl);
		if (drawable == null) {
			if (avaiableSdcard()) {
				drawable = getPicByPath(APIConstants.imageCachePath, newimageUrl);
				if (drawable != null) {
					imageCache.put(newimageUrl, drawable);
					return drawable;
				}

			} else {
				drawable = getPicByPath(APIConstants.imageCachePath_data,
						newimageUrl);
				if (drawable != null) {
					imageCache.put(newimageUrl, drawable);
					return drawable;
				}
			}
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					callback.imageLoaded((Bitmap) message.obj, imageUrl);
				}
			};

			Runnable task = new Runnable() {
				public void run() {
					Bitmap drawable = loadImageFromUrlNew(imageUrl, from);
					handler.sendMessage(handler.obtainMessage(0, drawable));
				}
			};

			pool.execute(task);
			return null;
		} else {
			return drawable;
		}
	}

	/**
	 * Memory-only variant: a miss goes straight to the network, and
	 * loadImageFromUrlNewNotSaveToSdcard fills memory but writes no file.
	 */
	public static Bitmap loadDrawableFromCache(final String imageUrl,
			final String from, final ImageCallback callback) {
		String newimageUrl = from + imageUrl;
		// 如果缓存过就从缓存中取出数据
		Bitmap drawable = imageCache.get(newimageUrl);
		if (drawable == null) {
			// 直接去加载网络
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					callback.imageLoaded((Bitmap) message.obj, imageUrl);
				}
			};

			Runnable task = new Runnable() {
				public void run() {
					Bitmap drawable = loadImageFromUrlNewNotSaveToSdcard(
							imageUrl, from);
					handler.sendMessage(handler.obtainMessage(0, drawable));
				}
			};

			pool.execute(task);
			return null;
		} else {
			return drawable;
		}
	}

	/**
	 * True only when external storage reports MEDIA_MOUNTED; every other state, including
	 * read-only mounts, selects the internal data path.
	 */
	public static boolean avaiableSdcard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Looks up path plus the raw last URL segment, without the MD5Encoder step that getPicByPath
	 * and the save methods apply to the name.
	 */
	public static Drawable getPic_Draw_ByPath(String path, String picName) {
		String fileName = picName.substring(picName.lastIndexOf("/") + 1);
		String filePath = path + fileName;

		return Drawable.createFromPath(filePath);
	}

	/**
	 * Returns null for an empty name, a missing file, a read error, an undecodable file or an
	 * OutOfMemoryError.
	 */
	public static Bitmap getPicByPath(String path, String picName) {
		Bitmap bitmap = null;
		try {
			if (StringUtils.isEmpty(picName)) {
				return bitmap;
			}
			// lastIndexOf returns -1 when there is no slash, so +1 gives 0 and the whole name is
			// kept.
			String fileName = picName.substring(picName.lastIndexOf("/") + 1);
			String filePath = path + MD5Encoder.toMd5(fileName.getBytes());

			File myfile = new File(filePath);
			if (!myfile.exists()) {

				return bitmap;
			}
			// 获取图片
			FileInputStream in = new FileInputStream(myfile);

			// Reads the whole file into memory in 4096-byte chunks, then decodes from the byte
			// array.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			byte[] buf = new byte[4096];
			int count = 0;
			while ((count = in.read(buf)) != -1) {
				bos.write(buf, 0, count);
			}
			in.close();
			bos.close();
			buf = null;
			byte[] decry_stream = bos.toByteArray();

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// RGB_565 stores two bytes per pixel instead of four and drops alpha, so a 400x300
			// image takes 240,000 bytes rather than 480,000.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeByteArray(decry_stream, 0, decry_stream.length, opts);
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (final OutOfMemoryError e) {
			clearImageMap();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Memory-only lookup that never touches disk or network and returns null on a miss; the null
	 * check covers a key removed by another thread between containsKey and get.
	 */
	public static Bitmap loadDrawable(final String imageUrl) {

		if (imageCache.containsKey(imageUrl)) {
			Bitmap softReference = imageCache.get(imageUrl);
			if (softReference != null) {
				return softReference;
			}
		}
		return null;
	}

	/**
	 * Runs on a pool thread. Only a successfully decoded bitmap is cached, both in memory and on
	 * disk, under the plain URL; any exception, such as a bad URL or an HTTP error, yields null.
	 */
	protected static Bitmap loadImageFromUrl(String url) {
		InputStream inputStream = null;
		HttpURLConnection conn = null;
		try {
			URL m = new URL(url);
			conn = (HttpURLConnection) m.openConnection();
			// 10 * 1000 ms limits connecting to ten seconds; reading keeps the connection's
			// default timeout.
			conn.setConnectTimeout(10 * 1000);
			conn.connect();
			inputStream = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			if (bitmap != null) {
				imageCache.put(url, bitmap);
				savePic(bitmap, url);
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex1) {
				}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception ex2) {
				}
			}
		}
	}

	/**
	 * Synchronous: it blocks the caller and touches no cache. It gets its connection from
	 * NetManger.makeCompatibleCmwap with the given context instead of URL.openConnection.
	 */
	public static Bitmap loadImageFromNetWork(String url, Context context) {
		InputStream inputStream = null;
		HttpURLConnection conn = null;
		try {
			URL m = new URL(url);

			conn = NetManger.makeCompatibleCmwap(m, context);
			conn.setConnectTimeout(10 * 1000);
			conn.connect();
			inputStream = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex1) {
				}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception ex2) {
				}
			}
		}
	}

	protected static Bitmap loadImageFromUrlNew(String imageUrl, String from) {
		InputStream inputStream = null;
		HttpURLConnection conn = null;
		try {
			URL m = new URL(imageUrl);
			conn = (HttpURLConnection) m.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.connect();
			inputStream = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			if (bitmap != null) {
				// Memory and disk both use from + imageUrl, matching the keys that
				// loadDrawableFrom looks up.
				imageCache.put(from + imageUrl, bitmap);
				savePic(bitmap, from + imageUrl);
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex1) {
				}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception ex2) {
				}
			}
		}
	}

	protected static Bitmap loadImageFromUrlInMerchant(String imageUrl,
			String from) {
		InputStream inputStream = null;
		HttpURLConnection conn = null;
		try {
			URL m = new URL(imageUrl);
			conn = (HttpURLConnection) m.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.connect();
			inputStream = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			if (bitmap != null) {
				// Saves only to disk, in line with loadDrawableInMerchant, which never reads
				// imageCache.
				savePic(bitmap, from + imageUrl);
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex1) {
				}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception ex2) {
				}
			}
		}
	}

	protected static Bitmap loadImageFromUrlNewNotSaveToSdcard(String imageUrl,
			String from) {
		InputStream inputStream = null;
		HttpURLConnection conn = null;
		try {
			URL m = new URL(imageUrl);
			conn = (HttpURLConnection) m.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.connect();
			inputStream = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			if (bitmap != null) {
				imageCache.put(from + imageUrl, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex1) {
				}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception ex2) {
				}
			}
		}
	}

	/**
	 * Picks the storage root with the same avaiableSdcard test as the lookups. A file written
	 * while the card is absent lives in the data directory, so lookups stop finding it once the
	 * card is mounted.
	 */
	public static void savePic(Bitmap drawable, String picName) {
		if (drawable != null && picName != null && !"".equals(picName)) {
			if (avaiableSdcard()) {
				savePicToSdcard(drawable, picName);
			} else {
				saveToDataDir(drawable, picName);
			}
		}
	}

	private static void savePicToSdcard(Bitmap drawable, String picName) {
		String fileName = picName.substring(picName.lastIndexOf("/") + 1);
		String filePath = APIConstants.imageCachePath
				+ MD5Encoder.toMd5(fileName.getBytes());
		File myfile = new File(filePath);
		// An existing file is left as it is, so the first bitmap saved under a given name stays
		// until the file is deleted.
		if (myfile.exists()) {
			return;
		}
		FileOutputStream fos = null;
		try {
			// mkdirs creates the cache directory on first use; createNewFile then creates the
			// empty file before it is written.
			myfile.getParentFile().mkdirs();
			myfile.createNewFile();

			fos = new FileOutputStream(myfile);
			// PNG is lossless and ignores the quality value 100, so the file is PNG even when the
			// download was JPEG.
			drawable.compress(Bitmap.CompressFormat.PNG, 100, fos);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Same steps as savePicToSdcard, but rooted at APIConstants.imageCachePath_data, and visible
	 * only within the package.
	 */
	static void saveToDataDir(Bitmap drawable, String picName) {
		String fileName = picName.substring(picName.lastIndexOf("/") + 1);
		String filePath = APIConstants.imageCachePath_data
				+ MD5Encoder.toMd5(fileName.getBytes());
		File myfile = new File(filePath);
		if (myfile.exists()) {
			return;

		}

		FileOutputStream fos = null;
		try {

			myfile.getParentFile().mkdirs();
			myfile.createNewFile();
			fos = new FileOutputStream(myfile);
			drawable.compress(Bitmap.CompressFormat.PNG, 100, fos);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Receives the bitmap, or null on failure, together with the unprefixed imageUrl that was
	 * passed to the load method.
	 */
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

	// 根据图片名获取图片的存储路径，根据url
	public static String getFilePathByPicName(String path, String picName) {

		// Resolves the file with the same last-segment and MD5Encoder rule as getPicByPath.
		// Returns the absolute path only when the file exists, and null otherwise, including after
		// any exception.
		if (StringUtils.isEmpty(picName)) {
			return null;
		}
		String picurl = null;
		try {
			String fileName = picName.substring(picName.lastIndexOf("/") + 1);
			String filePath = path + MD5Encoder.toMd5(fileName.getBytes());
			File myfile = new File(filePath);
			if (myfile.exists()) {
				picurl = myfile.getAbsolutePath();
			}
		} catch (Exception e) {
			return picurl;
		}

		return picurl;

	}

}
