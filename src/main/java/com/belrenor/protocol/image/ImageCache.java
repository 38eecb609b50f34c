/*
 * Keeps decoded bitmaps keyed by URL behind soft references, so the garbage collector may reclaim
 * them under memory pressure; get drops any entry whose bitmap has already been reclaimed.
 */
package com.belrenor.protocol.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageCache {

	public static HashMap<String, SoftReference<Bitmap>> mSoftCache;
	private static ImageCache imageCache;

	public static ImageCache getInstance() {
		if (null == imageCache)
			imageCache = new ImageCache();
		return imageCache;
	}

	public ImageCache() {
		mSoftCache = new HashMap<String, SoftReference<Bitmap>>();
	}

	/**
	 * 从缓存中取出对应的图片
	 */
	public Bitmap get(String url) {
		Bitmap bitmap = null;

		SoftReference<Bitmap> softReference = mSoftCache.get(url);
		if (null == softReference) {
			return null;
		}

		bitmap = softReference.get();
		// A cleared reference means the bitmap was collected; removing the key lets later lookups
		// return null from the map check directly.
		if (null == bitmap) {
			mSoftCache.remove(url);
		}
		return bitmap;
	}

	/**
	 * 向缓存中添加图片
	 */
	public void put(String url, Bitmap bitmap) {
		mSoftCache.put(url, new SoftReference<Bitmap>(bitmap));
	}

	public void flush() {
		mSoftCache.clear();
	}

}
