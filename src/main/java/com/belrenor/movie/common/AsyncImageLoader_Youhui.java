package com.belrenor.movie.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 类描述:优惠列表的图片加载。Same contract as AsyncImageLoader.loadDrawable and the same storage
 * cache, but with its own memory map, which clearImageMap empties.
 */
public class AsyncImageLoader_Youhui {
	private static Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

	public static void clearImageMap() {
		imageCache.clear();
	}

	/**
	 * Returns the bitmap at once on a memory or storage hit. Otherwise it returns null, and the
	 * bitmap (null when the download failed) arrives later through callback on the caller's
	 * thread.
	 */
	public static Bitmap loadDrawable(final String imageUrl,
			final AsyncImageLoader.ImageCallback callback) {
		Bitmap drawable = imageCache.get(imageUrl);
		if (drawable != null) {
			return drawable;
		}
		drawable = AsyncImageLoader.getPicByPath(AsyncImageLoader.avaiableSdcard() ? APIConstants.imageCachePath
				: APIConstants.imageCachePath_data, imageUrl);
		if (drawable != null) {
			imageCache.put(imageUrl, drawable);
			return drawable;
		}

		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				if (message.obj != null) {
					imageCache.put(imageUrl, (Bitmap) message.obj);
				}
				callback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};

		AsyncImageLoader.pool.execute(new Runnable() {
			public void run() {
				handler.sendMessage(handler.obtainMessage(0, loadImageFromUrl(imageUrl)));
			}
		});
		return null;
	}

	private static Bitmap loadImageFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			InputStream inputStream = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			AsyncImageLoader.savePic(bitmap, url);
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
