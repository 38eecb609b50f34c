/*
 * Supplies one image row for each entry of a list of strings. listImages starts as a copy of those
 * strings and is what getCount, getItem and getView read; setImage draws a Bitmap entry directly
 * and shows a drawable resource for a String entry. The constructor starts a background thread
 * that walks the list and posts updateImage to the given handler for each string, so
 * notifyDataSetChanged runs on that handler's thread. destoryBitmap recycles any bitmaps and
 * empties listImages.
 */
package com.belrenor.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrenor.coupon.activity.R;

import java.util.ArrayList;

public class CouponImageAdapter extends BaseAdapter {
	private Context context = null;

	private ArrayList<String> list = new ArrayList<String>();

	private ImageView imageView = null;

	private ArrayList<Object> listImages = new ArrayList<Object>();

	private LayoutInflater mInflater;

	private Handler handler;

	public CouponImageAdapter(Context context, ArrayList<String> list,
			Handler mhandler) {
		this.context = context;

		for (String url : list) {
			listImages.add((Object) url);
		}

		this.list = list;
		mInflater = LayoutInflater.from(context);

		this.handler = mhandler;
		// Started only after list and handler are assigned, because loadImageTask reads both as
		// soon as it runs.
		new Thread(loadImageTask).start();

	}

	@Override
	public int getCount() {

		// The count follows listImages rather than list, so once destoryBitmap has emptied it the
		// adapter reports 0 rows.
		return list != null ? listImages.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return listImages.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object object = getItem(position);
		if (convertView == null) {
			// A row view handed back by the widget is reused; only a missing one is inflated, and
			// the image view is looked up again either way.
			convertView = mInflater.inflate(R.layout.couponimage_item, null);
		}
		imageView = (ImageView) convertView.findViewById(R.id.image_id);
		setImage(object, imageView);

		return convertView;
	}

	public void setImage(Object object, ImageView im) {
		if (object instanceof String) {
			String url = (String) object;
			if (url.equals("aa")) {
				im.setImageResource(R.drawable.ad_1);
			}
			im.setImageResource(R.drawable.address_img);
		} else if (object instanceof Bitmap) {
			im.setImageBitmap((Bitmap) object);
		}
	}

	private Runnable updateImage = new Runnable() {
		@Override
		public void run() {
			notifyDataSetChanged();
		}
	};

	private Runnable loadImageTask = new Runnable() {
		public void run() {
			for (int i = 0; i < list.size(); i++) {
				try {
					Object url = (Object) list.get(i);
					if (url instanceof String) {
						Bitmap bmp = null;

						if (bmp != null) {
							listImages.set(i, (Object) bmp);
						}

						// Posting rather than calling notifyDataSetChanged here keeps the adapter
						// refresh off this background thread.
						handler.post(updateImage);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	};

	public boolean destoryBitmap() {
		int i = listImages.size();
		boolean flag = true;
		for (int j = 0; j < i; j++) {
			Object object = listImages.get(j);
			if (object instanceof Bitmap) {
				Bitmap bitmap = (Bitmap) object;
				listImages.set(j, null);
				// A recycled bitmap can no longer be drawn; the clear that follows makes getCount
				// 0, so getView never reaches it.
				bitmap.recycle();
			}

		}
		listImages.clear();
		// flag is never changed, so the result is always true.
		return flag;
	}
}
