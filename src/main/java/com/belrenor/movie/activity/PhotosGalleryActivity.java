/*
 * Shows a film's pictures in a swipeable portrait gallery that opens at the index passed in the
 * launching intent. onCreate reads the title, the list of picture addresses and the start position
 * from the extras, then hands the list to MyAdapter. Each getView wraps one address in a resize
 * request sized to the screen and asks AsyncImageLoader for the bitmap, either at once or through
 * a callback. Every key the adapter sees loaded goes into urlList, and onDestroy walks that list
 * to take those bitmaps out of the loader and recycle them.
 */
package com.belrenor.movie.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenor.coupon.activity.R;
import com.belrenor.movie.common.AsyncImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;

public class PhotosGalleryActivity extends SuperActivity{

	public GuideGallery images_ga;
	
	/**
	 * Index of the picture to select first, read from the "position" extra.
	 */
	int _position;
	
	Display display;
	MyAdapter myAdapter;
	/**
	 * Keys in the form "photo" plus request URL; a key can appear more than once because each bind
	 * that gets a bitmap appends it.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();
	private TextView titleTextView;
	
	boolean mMoving=false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		display=getWindowManager().getDefaultDisplay();
	
		setContentView(R.layout.photo_gallery);
		titleTextView = (TextView)findViewById(R.id.title_text);
		
		// Builds the bottom tab bar from SuperActivity, which needs the layout set just above.
		initSegment();
		// The extras must carry "filmname", "bPicArraylist" (a serialized ArrayList of picture
		// addresses) and "position".
		Bundle bundle = getIntent().getExtras();
		titleTextView.setText(bundle.getString("filmname"));
		@SuppressWarnings("unchecked")
		ArrayList<String> bPicArraylist=(ArrayList<String>)bundle.getSerializable("bPicArraylist");
		_position=bundle.getInt("position");
		
		images_ga = (GuideGallery) findViewById(R.id.gallery);
		myAdapter = new MyAdapter(this, bPicArraylist);
		images_ga.setAdapter(myAdapter);
		// Opens the gallery at the chosen picture rather than the first one.
		images_ga.setSelection(_position);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// release the bitmaps cached for this gallery
		try{
			// The try wraps the whole loop, so an exception while freeing is printed and the
			// remaining keys are left untouched.
			for(int i=0; i<urlList.size(); ++i){
				String url = urlList.get(i);
				Bitmap bitmap = AsyncImageLoader.removeImageMap(url);
				if(bitmap != null){
					bitmap.recycle();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}

	class MyAdapter extends BaseAdapter {

		Context context;
		ArrayList<String> arrayList;

		public MyAdapter(Context context, ArrayList<String> arrayList) {
			this.context = context;
			this.arrayList = arrayList;
		}

		public void refresh(ArrayList arrayList) {
			this.arrayList = arrayList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null or empty list gives a count of zero, so the gallery shows no items.
			return arrayList != null && arrayList.size() > 0 ? arrayList.size()
					: 0;
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh item view is inflated once and its child views are stored in its tag; a
			// recycled view reuses them.
			final Viewhodler finalHolder;
			if (convertView == null) {
				Viewhodler holder = new Viewhodler();
				convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.photo_gallery_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.progressBar = convertView.findViewById(R.id.progressBar);
				convertView.setTag(holder);
				finalHolder = holder;
			} else {
				finalHolder = (Viewhodler) convertView.getTag();
			}

			String sUrl = arrayList.get(position);
			int w = display.getWidth();
			// Request size comes from the screen: on a 480 by 800 display, w is 480 and h is 800/2
			// + 200 = 600.
			int h = display.getHeight()/2 + 200;
			// The picture address is URL-encoded into the u parameter; this string with the prefix
			// "photo" is what urlList records.
			final String urlString = "http://www.coupon-app.example/tuan/viewimage?u="+URLEncoder.encode(sUrl)+"&w="+w+"&h="+h;
			
			// Tags the image view with the address it is being loaded for.
			finalHolder.icon.setTag(urlString);
			Bitmap bitmap = AsyncImageLoader.
					loadDrawableFrom(urlString, "photo",new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if (imageDrawable != null) {
						// remember the cache key so the bitmap can be recycled in onDestroy
						urlList.add("photo"+urlString);
						finalHolder.icon.setImageBitmap(imageDrawable);
						finalHolder.progressBar.setVisibility(View.GONE);
					}
				}
			});
			
			// A non-null return means the bitmap was ready at once; otherwise the spinner stays
			// visible until the callback delivers a non-null bitmap.
			if(bitmap != null){
				urlList.add("photo"+urlString);
				finalHolder.icon.setImageBitmap(bitmap);
				finalHolder.progressBar.setVisibility(View.GONE);
			} else {
				finalHolder.progressBar.setVisibility(View.VISIBLE);
			}
			
			
			return convertView;
		}

		/**
		 * Child views of one gallery item, kept in the item view's tag.
		 */
		class Viewhodler {
			ImageView icon;
			View progressBar;
		}

	}
	@Override
	protected void onResume() {
		
		super.onResume();
		// Reports the page to Umeng analytics, and onPause closes the report; super.onResume also
		// pushes this screen onto ActivityManager.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
