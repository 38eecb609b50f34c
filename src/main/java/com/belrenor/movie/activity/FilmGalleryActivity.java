/*
 * Shows a swipeable gallery of film posters for one film type in the user's stored city, and opens
 * FilmDetailActivity for the tapped film. onCreate builds the view and reads the city, then sends
 * one film-list request. onCallbackFromThread appends the returned films to arrayList, which
 * MyAdapter shares, and binds or refreshes the gallery. getView loads each poster through
 * AsyncImageLoader and records position-to-cache-key pairs in dataCache. Each selection change
 * frees the recorded posters outside the visible range, and onDestroy recycles every one still
 * recorded.
 */
package com.belrenor.movie.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.util.ToastUtil;
import com.belrenor.movie.bean.Film;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.AsyncImageLoader;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The activity both renders the gallery and receives the list request's result through
 * ThreadCallBack.onCallbackFromThread.
 */
public class FilmGalleryActivity extends SuperActivity implements ThreadCallBack {
	String type;
	MyAdapter myAdapter;
	public GuideGallery images_ga;
	Display display;
	/**
	 * Film list shared by reference with MyAdapter and read by position in the click handler, so
	 * both see the same rows.
	 */
	ArrayList<Film> arrayList = new ArrayList<Film>();
	/**
	 * Maps an adapter position to the key (from plus poster URL) that releaseBitmap,
	 * freeBitmapFromIndex and onDestroy pass to AsyncImageLoader.removeImageMap.
	 */
	HashMap<Integer, String> dataCache = new HashMap<Integer, String>();
	String cityName;
	/**
	 * Prefix joined to each poster URL to form this screen's cache keys, and passed to the loader
	 * as the source name.
	 */
	private final String from = "gallery";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.guide_gallery);
		display = this.getWindowManager().getDefaultDisplay();
		// initView must run first because it sets cityName, which the request below puts in its
		// query.
		initView();
		if (getIntent() != null) {
			// The film type comes from the launching intent and goes straight into the request
			// query.
			type = getIntent().getExtras().getString("type");
			sendToServer(type, cityName);
		}
	}
	
	private void initView() {
		cityName = SharePersistent.getInstance().getPerference(this,
				"city_name");
		images_ga = (GuideGallery) findViewById(R.id.image_wall_gallery);
		images_ga.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(FilmGalleryActivity.this,
						FilmDetailActivity.class);
				// parent.getItemAtPosition goes through MyAdapter.getItem, so this extra is the
				// film id, not the row id, which getItemId always gives as 0.
				intent.putExtra("id",
						String.valueOf(parent.getItemAtPosition(position)));
				// The film is looked up in arrayList at the same position, which matches the row
				// only while the adapter is backed by this same list.
				Film film = arrayList.get(position);
				intent.putExtra("price", film.getPrice());
				intent.putExtra("score", film.getScore());
				intent.putExtra("detailimage", film.getDetailimage());
				intent.putExtra("length", film.getLength());
				intent.putExtra("begin", film.getBegin());
				intent.putExtra("filmtype", film.getFilmtype());
				intent.putExtra("director", film.getDirector());
				intent.putExtra("filmname", film.getFilmName());
				intent.putExtra("impersonator", film.getImpersonator());
				startActivity(intent);
			}
		});

		images_ga.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Each new selection frees posters that have moved out of view; a failure
					// there is only logged so selection carries on.
					releaseBitmap();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	@Override
	public void onCallbackFromThread(ResultData resultData, int taskId) {
		// A null result or list is treated as a failed fetch and shows a network-check toast; an
		// empty list shows a no-data toast and leaves the gallery unchanged.
		if (resultData == null || resultData.getArrayList() == null) {
			ToastUtil.showMsg("未取到数据，请检查网络是否正常！");
			return;
		}

		int sizeString = resultData.getArrayList().size();
		if (sizeString == 0) {
			ToastUtil.showMsg("暂无数据");
		} else {
			// Results are appended, not replaced; the adapter is created on the first non-empty
			// result and afterwards only notified, which works because it holds this same list.
			arrayList.addAll(resultData.getArrayList());
			if (myAdapter == null) {
				myAdapter = new MyAdapter(FilmGalleryActivity.this, arrayList);
				images_ga.setAdapter(myAdapter);
			} else {
				myAdapter.notifyDataSetChanged();
			}
		}
	}

	private void sendToServer(String type, String city) {
		// One request for page 1 with up to 100 films of the given type, using the city from the
		// stored preference.
		String param = "flist/v1?p=1&s=100&type=" + type + "&city=" + city;
		String reqUrl = APIConstants.URl + param;
		ThreadManger
				.exeTask(FilmGalleryActivity.this, APIConstants.FILMLIST, null, reqUrl, true);
	}

	/**
	 * Adapter over the shared film list; each row shows the poster, name, score, star rating,
	 * director, cast and release date.
	 */
	class MyAdapter extends BaseAdapter {

		ArrayList<Film> arrayList;
		Context context;

		public MyAdapter(Context context, ArrayList<Film> arrayList) {
			this.context = context;
			this.arrayList = arrayList;

		}

		/**
		 * Swaps in a new list reference, after which the adapter no longer shares the activity's
		 * arrayList.
		 */
		public void refresh(ArrayList<Film> arrayList) {
			this.arrayList = arrayList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list and an empty list both give a count of 0.
			if (arrayList == null || !(arrayList.size() > 0)) {
				return 0;
			}
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the film id rather than the Film, which the click handler turns into the
			// "id" extra.
			return arrayList.get(position).getFilmid();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Holds a row's child views so a recycled row gets them back from its tag instead of
		 * looking them up again.
		 */
		class Viewhodler {
			ImageView icon;
			TextView price;
			TextView remainday;
			TextView filmname;
			TextView director;
			TextView score;
			TextView filmtype;
			TextView impersonator;
			ImageView buy;
			RatingBar ratingBar;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Viewhodler viewhodler;
			// New rows are inflated and their views looked up once; recycled rows recover the
			// holder from the tag.
			if (convertView == null) {
				viewhodler = new Viewhodler();
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				convertView = inflater
						.inflate(R.layout.film_gallery_item, null);
				viewhodler.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				viewhodler.price = (TextView) convertView
						.findViewById(R.id.price2);
				viewhodler.remainday = (TextView) convertView
						.findViewById(R.id.remainday);
				viewhodler.filmname = (TextView) convertView
						.findViewById(R.id.filmname);
				viewhodler.director = (TextView) convertView
						.findViewById(R.id.director);
				viewhodler.score = (TextView) convertView
						.findViewById(R.id.score);
				viewhodler.filmtype = (TextView) convertView
						.findViewById(R.id.filmtype);
				viewhodler.impersonator = (TextView) convertView
						.findViewById(R.id.impersonator);
				viewhodler.ratingBar = (RatingBar) convertView
						.findViewById(R.id.item_rating);
				convertView.setTag(viewhodler);
			} else {
				viewhodler = (Viewhodler) convertView.getTag();
			}

			Film film = arrayList.get(position);
			
			// Price stays 0 when empty or not a number, which hides the label; "35" gives "¥35起".
			// INVISIBLE keeps the label's space in the row.
			float price = 0;
			if(!StringUtils.isEmpty(film.getPrice())){
				try{
				price = Float.parseFloat(film.getPrice());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			if (price > 0) {
				viewhodler.price.setText("¥" + film.getPrice() + "起");
				viewhodler.price.setVisibility(View.VISIBLE);
			} else {
				viewhodler.price.setVisibility(View.INVISIBLE);
			}
			
			viewhodler.filmname.setText(film.getFilmName());
			viewhodler.score.setText(film.getScore());
			// Score is on a 10-point scale and the bar shows half of it, so "8.6" gives 4.3 stars.
			// A score that is empty or not a number gives no stars.
			float score = 0;
			try {
				score = Float.valueOf(film.getScore());
			} catch (Exception e) {
				e.printStackTrace();
			}
			viewhodler.ratingBar.setRating(score / 2f);
			// "".trim() is just the empty string, so only an empty director gets the placeholder
			// text.
			if (film.getDirector().equalsIgnoreCase("".trim())) {
				viewhodler.director.setText("导演：暂无");
			} else {
				viewhodler.director.setText("导演：" + film.getDirector());
			}
			viewhodler.impersonator.setText("演员：" + film.getImpersonator());
			viewhodler.filmtype.setText("上映时间：" + film.getBegin());
			// Poster size asked of the image service: full display width and half the height plus
			// 150, so a 1080 by 1920 display gives w=1080 and h=1110.
			int h = display.getHeight() / 2 + 150;
			int w = display.getWidth();
			String url = film.getDetailimage();
			final String urlString = "http://images.example/tuan/viewimage?u="
					+ URLEncoder.encode(url) + "&w=" + w + "&h=" + h;
			viewhodler.icon.setTag(urlString);
			// A non-null return is shown at once; on null the loading placeholder is set, and the
			// callback may fill the image in later if the row still shows this URL.
			Bitmap bmp = AsyncImageLoader.loadDrawableFrom(urlString, from,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							// A row rebound to another film meanwhile carries that film's URL in its tag;
							// this late poster is not its own.
							boolean own = urlString.equals(viewhodler.icon.getTag());
							if (bitmap != null) {
								// The position is recorded even when the row now shows another
								// film, so this bitmap can still be freed later.
								dataCache.put(position, from + urlString);
								if (own) {
									viewhodler.icon.setImageBitmap(bitmap);
								}
							} else if (own) {
								viewhodler.icon
										.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.movie_loading));
							}
						}
					});
			if (bmp != null) {
				dataCache.put(position, new StringBuilder(from).append(
						urlString).toString());
				viewhodler.icon.setImageBitmap(bmp);
			} else {
				viewhodler.icon.setImageDrawable(getResources().getDrawable(
						R.drawable.movie_loading));
			}

			return convertView;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// Recycles cached bitmaps of items outside the visible range
	private void releaseBitmap() {
		// Keeps one position of margin on each side. With positions 5 to 7 visible, currentItem is
		// 4 and last is 8, so positions 0 to 3 and 9 onward are freed.
		int currentItem = images_ga.getFirstVisiblePosition() - 1;
		int last = images_ga.getLastVisiblePosition() + 1;
		for (int i = 0; i < currentItem; i++) {
			// The entry is dropped whether or not a bitmap comes back, so each key goes to the
			// loader only once.
			String url = dataCache.remove(i);
			Bitmap bitmap2Destroy = AsyncImageLoader.removeImageMap(url);
			// Only a bitmap that is present and not yet recycled gets recycled.
			if (bitmap2Destroy != null && !bitmap2Destroy.isRecycled()) {
				dataCache.remove(i);
				bitmap2Destroy.recycle();
			}
		}
		freeBitmapFromIndex(last);
	}

	private void freeBitmapFromIndex(int index) {
		// Every recorded position after index, however far: the positions, not how many are
		// recorded, bound the loop.
		for (int i : new ArrayList<Integer>(dataCache.keySet())) {
			if (i <= index) {
				continue;
			}
			String url = dataCache.remove(i);
			Bitmap bitmap2Destroy = AsyncImageLoader.removeImageMap(url);
			if (bitmap2Destroy != null && !bitmap2Destroy.isRecycled()) {
				dataCache.remove(i);
				LogUtils.log("test", "bitmapRecycled position ==" + i);
				bitmap2Destroy.recycle();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Recycles the bitmap behind every recorded position; any exception is dropped so
			// teardown still completes.
			Set<Map.Entry<Integer, String>> entrySet = dataCache.entrySet();
			Iterator<Map.Entry<Integer, String>> iterator = entrySet.iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, String> entry = iterator.next();
				String key = entry.getValue();
				Bitmap bitmap = AsyncImageLoader.removeImageMap(key);
				if (bitmap != null)
					bitmap.recycle();
			}
		} catch (Exception e) {
		}
	}

}
