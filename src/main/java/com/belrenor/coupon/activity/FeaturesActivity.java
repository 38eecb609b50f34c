/*
 * Shows a grid of thumbnails and names for items fetched from a server, using an id passed in the
 * launching intent. Tapping an item starts ShowBigImageActivity with that item's URL. onCreate
 * sends the request through ThreadManger, and the result comes back in onCallbackFromThread, which
 * appends the items to arrayList and creates or refreshes the adapter. The adapter builds a
 * thumbnail URL for each item and asks AsyncImageLoader for a cached bitmap or a later callback,
 * recording each loaded key in urlList. onDestroy walks urlList to pull those bitmaps out of the
 * loader's cache and recycle them.
 */
package com.belrenor.coupon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.util.ToastUtil;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.AsyncImageLoader;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.belrenor.protocol.json.Features;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class FeaturesActivity extends BaseActivity implements ThreadCallBack {
	private static final long serialVersionUID = -556217753183048608L;
	String cityName;
	String type;
	MyAdapter myAdapter;
	/**
	 * Holds the Features items and is the same list MyAdapter reads, so appending to it and
	 * calling notifyDataSetChanged is enough to show later results.
	 */
	ArrayList arrayList = new ArrayList();
	HashMap<Integer, String> dataCache = new HashMap<Integer, String>();
	GridView gridView;
	private final String from="gallery";
	
	/**
	 * Cache keys ("gallery" plus the thumbnail URL) of bitmaps that were shown; a key is added
	 * again on each bind, so it may repeat.
	 */
	private ArrayList<String> urlList=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.features);
		gridView = (GridView) this.findViewById(R.id.LibView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position indexes arrayList directly, which is valid because the adapter
				// reads the same list.
				Features features=(Features) arrayList.get(position);
				String url=features.getUrl();
				Intent intent = new Intent(FeaturesActivity.this,
						ShowBigImageActivity.class);
				intent.putExtra("imageurl",url);
				startActivity(intent);
				
			}
		});
		((TextView) findViewById(R.id.title_text)).setText("特色");
		// getExtras() returns null when the intent has no extras, so this activity must be started
		// with an "id" extra or it throws here.
		String id = getIntent().getExtras().getString("id");
		sendToServer(id);
		initView();
	}

	private void initView() {

	}

	@Override
	public void onCallbackFromThread(ResultData resultData, int taskId) {
		// A null result or a null list is treated as a network failure: a toast is shown and the
		// grid is left as it was.
		if(resultData==null||resultData.getArrayList()==null){
			com.belrenor.coupon.util.ToastUtil.showMsg("未取到数据，请检查网络是否正常！");
			return;
		}
		int arraySize=resultData.getArrayList().size();
		// An empty list gets a different toast and returns early, which is why the get(0) below
		// cannot go out of range.
		if(arraySize!=0){
		}else{
			com.belrenor.coupon.util.ToastUtil.showMsg("暂无数据");
			return;
		}
		// New items are appended, not swapped in, so repeated callbacks add to what is already
		// shown.
		arrayList.addAll(resultData.getArrayList());
		LogUtils.log("tests", resultData.getTotal());
		for (int i = 0; i < resultData.getArrayList().size(); i++) {
			Features features = (Features) resultData.getArrayList().get(i);
			LogUtils.log("tests", features.getUrl());
			LogUtils.log("tests", features.getName());
		}

		LogUtils.log("test", resultData.getArrayList());
		LogUtils.log("test", resultData.getArrayList().get(0).toString());
		// The adapter is created only on the first non-empty result and keeps a reference to
		// arrayList from then on.
		if (myAdapter == null) {
			myAdapter = new MyAdapter(this, arrayList);
			gridView.setAdapter(myAdapter);
		} else {
			myAdapter.notifyDataSetChanged();
		}

	}

	private void sendToServer(String id) {

		String url = APIConstants.FEATURES;

		// For example, id 42 gives FEATURES followed by "?id=42".
		String stringUrl = url + "?" + "id=" + id;

		// This activity is passed in as the callback, so the reply arrives in
		// onCallbackFromThread.
		ThreadManger.exeTask(this, APIConstants.FEATURES_, null, stringUrl, true);

	}

	class MyAdapter extends BaseAdapter {
		Context context;
		ArrayList<Features> arrayList;

		public MyAdapter(Context context, ArrayList<Features> arrayList) {
			this.context = context;
			this.arrayList = arrayList;
		}

		@Override
		public int getCount() {
			return arrayList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewhodler viewhodler;
			// A recycled row reuses the holder stored in its tag, so the child views are looked up
			// only once per inflated row.
			if (convertView == null) {
				viewhodler = new Viewhodler();
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				convertView = inflater.inflate(R.layout.features_item, null);
				viewhodler.imageView = (ImageView) convertView
						.findViewById(R.id.cai_imageView);
				viewhodler.textView = (TextView) convertView
						.findViewById(R.id.cai_text);
				convertView.setTag(viewhodler);

			} else {
				viewhodler = (Viewhodler) convertView.getTag();
			}
			Features features = arrayList.get(position);
			viewhodler.textView.setText(features.getName());
			String url = features.getUrl();
			// The item's own URL is encoded into the u parameter and a 100 by 75 thumbnail is
			// requested.
			final String urlString = "http://www.dealsite.example/tuan/viewimage?u="
					+ URLEncoder.encode(url) + "&w=100&h=75";

			// The tag records which URL this row currently expects, and the async callback checks
			// it before setting an image.
			viewhodler.imageView.setTag(urlString);
			final Viewhodler viewhodler1 = viewhodler;
			// Returns the bitmap at once if the loader already has it under this key; otherwise it
			// returns null and calls imageLoaded later.
			Bitmap bitmap = AsyncImageLoader.loadDrawableFrom(
					urlString,from+urlString,new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							// A row rebound to another dish meanwhile carries that dish's URL in
							// its tag; this late image is not its own.
							boolean own = urlString.equals(viewhodler1.imageView.getTag());
							if (imageDrawable != null) {
								if (own) {
									viewhodler1.imageView
											.setImageBitmap(imageDrawable);
								}
								// The key is recorded even when the row has moved on, so that
								// onDestroy still releases this bitmap.
								urlList.add(from+urlString);
							} else if (own) {
								viewhodler1.imageView
										.setImageDrawable(getResources()
												.getDrawable(R.drawable.cai));
							}

						}
					});
			// The cai placeholder stays until the callback supplies the real image.
			if (bitmap != null) {
				urlList.add(from+urlString);
				viewhodler.imageView.setImageBitmap(bitmap);
			} else {
				viewhodler.imageView.setImageDrawable(getResources()
						.getDrawable(R.drawable.cai));
			}

			return convertView;
		}

		class Viewhodler {
			ImageView imageView;
			TextView textView;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent pause and resume are paired with the activity's own lifecycle calls.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void freeDrawable(Drawable d) {
        if (d != null) {
            d.setCallback(null);
            // The cast assumes a BitmapDrawable, so any other kind of drawable throws
            // ClassCastException.
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
                LogUtils.log("test", "bitmapRecycled ");
            }
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each recorded key is removed from the loader's cache and its bitmap is recycled. Any
		// exception stops the loop and is only printed.
		try {
			LogUtils.log("test", "urlListSize==" + urlList.size());
			for (int i = 0; i < urlList.size(); i++) {
				String urlString = urlList.get(i);
				Bitmap bitmap = AsyncImageLoader.removeImageMap(urlString);

				if (null != bitmap) {
					LogUtils.log("test", "recycle from feature");
					bitmap.recycle();
				}
			}
			urlList.clear();
			

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
