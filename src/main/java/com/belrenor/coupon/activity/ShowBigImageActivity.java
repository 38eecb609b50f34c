/*
 * Shows one image from a URL through AsyncImageLoader, closing on tap. On destroy it releases the
 * image: it clears the view, takes the bitmap out of the loader's map and recycles it.
 */
package com.belrenor.coupon.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belrenor.movie.common.AsyncImageLoader;

/**
 * A picture (a signature dish, a check-in photo) over the whole screen, from the extra imageurl.
 * A tap closes it.
 */
public class ShowBigImageActivity extends BaseActivity {

	private String url;
	/**
	 * Set in onDestroy so a load that finishes late is not put into a dead view.
	 */
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_big_imageview);
		url = getIntent().getStringExtra("imageurl");
		final ImageView image = (ImageView) findViewById(R.id.big_image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Without a URL the screen stays empty but can still be closed by tap.
		if (url == null) {
			return;
		}
		Bitmap bitmap = AsyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				if (imageDrawable != null && !destroyed) {
					image.setImageBitmap(imageDrawable);
				}
			}
		});
		// A non-null return is shown at once; otherwise the image shows up only through the
		// callback.
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if (url != null) {
			((ImageView) findViewById(R.id.big_image)).setImageBitmap(null);
			Bitmap bitmap = AsyncImageLoader.removeImageMap(url);
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}
}
