/*
 * Shows a remote picture in an ImageView and prefers a cached bitmap over a network fetch.
 * startTrans checks ImageCache on the caller's thread. Only on a miss does it start a Connector,
 * which downloads and decodes the bytes, stores a separate copy in the cache, and hands the
 * decoded bitmap to the view through the main looper. Failures are only logged, so nothing is done
 * to the view.
 */
package com.belrenor.protocol.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.belrenor.android.net.Connector;
import com.belrenor.android.net.Http;
import com.belrenor.android.net.HttpConfig;
import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.util.Tag;

/**
 * Loads the picture at url into an ImageView: from ImageCache when it holds a live bitmap, else
 * downloaded on a worker thread and set on the main thread, where the view owns it under
 * Tag.IMG_CHANGED (its owner may recycle it), so the cache keeps a copy of its own. On failure the
 * view keeps what it shows.
 */
public class ImageProtocol {
	/** Set for fast-food coupon pictures; they load like the others. */
	public boolean fastFood;
	/**
	 * A null url makes startTrans return at once, before the cache or the network is touched.
	 */
	private String url;
	private String referer;

	public ImageProtocol(Context context, String url) {
		this(context, url, null);
	}

	public ImageProtocol(Context context, String url, String referer) {
		this.url = url;
		this.referer = referer;
	}

	public void startTrans(final ImageView view) {
		if (url == null) {
			return;
		}
		Bitmap cached = ImageCache.getInstance().get(url);
		// A recycled bitmap can still come back from the cache, and it would fail when drawn, so
		// it is treated as a miss and downloaded again.
		if (cached != null && !cached.isRecycled()) {
			view.setImageBitmap(cached);
			return;
		}
		new Connector() {
			@Override
			public void run() {
				try {
					byte[] data = Http.request(url, "GET", null, referer, new HttpConfig(15, 2, false));
					final Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					// decodeByteArray returns null for bytes it cannot decode; throwing sends that
					// case to the same log path as a network failure.
					if (bmp == null) {
						throw new IllegalArgumentException("not a picture: " + url);
					}
					ImageCache.getInstance().put(url, bmp.copy(bmp.getConfig(), false));
					// The view must be changed on the main thread, so the bitmap and the tag are
					// posted to the main looper instead of being set from the Connector thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bmp);
							view.setTag(Tag.IMG_CHANGED);
						}
					});
				} catch (Exception e) {
					LogUtils.e("ImageProtocol", url, e);
				}
			}
		}.start();
	}
}
