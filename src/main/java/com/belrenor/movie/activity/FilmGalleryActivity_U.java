/*
 * Shows a swipeable poster gallery of films in the user's stored city, with days remaining for
 * each, and opens FilmDetailActivity_U for the tapped film. initView reads the city, and onCreate
 * then sends one list request for page 1. onCallbackFromThread appends the films to arrayList,
 * which the adapter shares. getView loads posters through AsyncImageLoader and records
 * position-to-cache-key pairs in dataCache. Selection changes free the recorded bitmaps outside
 * the visible range, and onDestroy recycles every one still recorded.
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
import com.belrenor.coupon.activity.R;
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
import java.util.Map.Entry;
import java.util.Set;

/**
 * Renders the gallery and receives the list result through ThreadCallBack.onCallbackFromThread.
 */
public class FilmGalleryActivity_U extends SuperActivity implements ThreadCallBack {
	String type;
	MyAdapter myAdapter;
	public GuideGallery images_ga;
	Display display;
	/**
	 * The same list object the adapter reads and the click handler indexes by position.
	 */
	ArrayList<Film> arrayList = new ArrayList<Film>();
	/**
	 * Position to cache key (from plus poster URL), used to get bitmaps back from
	 * AsyncImageLoader.removeImageMap for recycling.
	 */
	HashMap<Integer, String> dataCache = new HashMap<Integer, String>();
	String cityName;
	/**
	 * Prefix for this screen's cache keys, also passed to the loader as the source name.
	 */
	private String from = "filmgallery1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.guide_gallery);
		display = this.getWindowManager().getDefaultDisplay();
		// Must come before the request, since initView sets cityName.
		initView();
		if (getIntent() != null) {
			type = getIntent().getExtras().getString("type");
			// Asks for page 1 and passes true through as isDialog.
			sendToServer(1, cityName, true);
		}

		images_ga.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					releaseBitmap();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		images_ga.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Each selection change frees recorded posters outside the visible range.
				releaseBitmap();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	private void initView() {
		cityName = SharePersistent.getInstance().getPerference(this,
				"city_name");
		images_ga = (GuideGallery) findViewById(R.id.image_wall_gallery);
		images_ga.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(
						FilmGalleryActivity_U.this,
						FilmDetailActivity_U.class);
				// getItemAtPosition goes through MyAdapter.getItem, so this is the film id.
				intent.putExtra("id",
						String.valueOf(parent.getItemAtPosition(position)));
				// Indexes arrayList at the tapped position, which matches the row while the
				// adapter shares this list.
				Film film = arrayList.get(position);
				intent.putExtra("price", film.getPrice());
				intent.putExtra("score", film.getScore());
				intent.putExtra("detailimage", film.getDetailimage());
				intent.putExtra("remainday", film.getRemainday());
				intent.putExtra("length", film.getLength());
				intent.putExtra("begin", film.getBegin());
				intent.putExtra("filmtype", film.getFilmtype());
				intent.putExtra("director", film.getDirector());
				intent.putExtra("filmname", film.getFilmName());
				intent.putExtra("impersonator", film.getImpersonator());
				intent.putExtra("days", film.getRemainday());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onCallbackFromThread(ResultData resultData, int taskId) {
		// A null result or list shows a network-check toast; an empty list shows a no-data toast
		// and changes nothing.
		if (resultData == null || resultData.getArrayList() == null) {
			ToastUtil.showMsg("未取到数据，请检查网络是否正常！");
			return;
		}

		int sizeString = resultData.getArrayList().size();
		if (sizeString == 0) {
			ToastUtil.showMsg("暂无数据");
		} else {
			// Films are appended; the adapter is built on the first non-empty result and only
			// notified after that, since it holds this list.
			arrayList.addAll(resultData.getArrayList());
			if (myAdapter == null) {
				myAdapter = new MyAdapter(FilmGalleryActivity_U.this, arrayList);
				images_ga.setAdapter(myAdapter);
			} else {
				myAdapter.notifyDataSetChanged();
			}
		}
	}

	private void sendToServer(int page, String cityName2, boolean isDialog) {
		// Page size 50 and type=1 are fixed in the query; only the page and the city vary.
		String param = "wflist/v1?p=" + page + "&s=50&type=1&city="
				+ cityName2;
		String reqUrl = APIConstants.URl + param;
		ThreadManger.exeTask(FilmGalleryActivity_U.this, APIConstants.FILMLIST, null, reqUrl,
				isDialog);
	}

	/**
	 * Adapter over the shared list; each row also shows the days remaining, using the
	 * film_gallery_item_1 layout.
	 */
	class MyAdapter extends BaseAdapter {

		ArrayList<Film> arrayList;
		Context context;

		public MyAdapter(Context context, ArrayList<Film> arrayList) {
			this.context = context;
			this.arrayList = arrayList;

		}

		/**
		 * Replacing the reference stops the adapter sharing the activity's arrayList.
		 */
		public void refresh(ArrayList<Film> arrayList) {
			this.arrayList = arrayList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null or empty list gives a count of 0.
			if (arrayList == null || !(arrayList.size() > 0)) {
				return 0;
			}
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the film id, not the Film itself.
			return arrayList.get(position).getFilmid();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Cached child views of one row, stored as the row's tag so recycled rows skip the
		 * lookups.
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
			// Rows are inflated and looked up once; recycled rows reuse the holder from the tag.
			if (convertView == null) {
				viewhodler = new Viewhodler();
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				convertView = inflater.inflate(
						R.layout.film_gallery_item_1, null);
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
			viewhodler.filmname.setText(film.getFilmName());
			viewhodler.score.setText(film.getScore());
			// Comparing with "".trim() is the same as comparing with the empty string, so only an
			// empty director shows the placeholder.
			if (film.getDirector().equalsIgnoreCase("".trim())) {
				viewhodler.director.setText("导演：暂无");
			} else {
				viewhodler.director.setText("导演：" + film.getDirector());
			}
			viewhodler.impersonator
					.setText("演员：" + film.getImpersonator());
			viewhodler.filmtype.setText("上映时间：" + film.getBegin());
			// Days remaining go into a fixed phrase, so 3 gives "还有3天".
			viewhodler.remainday.setText("还有" + film.getRemainday() + "天");
			// Requested poster size is the display width by half the height plus 150; a 720 by
			// 1280 display gives w=720 and h=790.
			int h = display.getHeight() / 2 + 150;
			int w = display.getWidth();
			String url = film.getDetailimage();
			final String urlString = "http://images.example/tuan/viewimage?u="
					+ URLEncoder.encode(url) + "&w=" + w + "&h=" + h;
			viewhodler.icon.setTag(urlString);
			// A non-null return is shown now; otherwise the placeholder stays until the callback
			// supplies a bitmap for a row still tagged with this URL.
			Bitmap bmp = AsyncImageLoader.loadDrawableFrom(urlString,
					from, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap bitmap,
								String imageUrl) {
							// A row rebound to another film meanwhile carries that film's URL in its tag;
							// this late poster is not its own.
							boolean own = urlString.equals(viewhodler.icon.getTag());
							if (bitmap != null) {
								// Recorded even if the row has moved on, so the bitmap can still
								// be freed.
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
				dataCache.put(position, from + urlString);
				viewhodler.icon.setImageBitmap(bmp);
			} else {
				viewhodler.icon.setImageDrawable(getResources()
						.getDrawable(R.drawable.movie_loading));
			}
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// Recycles cached bitmaps of items outside the visible range
	private void releaseBitmap() {
		// Keeps one position of margin on each side. With 2 to 4 visible, currentItem is 1 and
		// last is 5, so position 0 and positions 6 onward are freed.
		int currentItem = images_ga.getFirstVisiblePosition() - 1;
		int last = images_ga.getLastVisiblePosition() + 1;
		for (int i = 0; i < currentItem; i++) {
			// The entry is removed whether or not a bitmap is returned, so each key is handed over
			// only once.
			String url = dataCache.remove(i);
			Bitmap bitmap2Destroy = AsyncImageLoader.removeImageMap(url);
			if (bitmap2Destroy != null && !bitmap2Destroy.isRecycled()) {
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
				bitmap2Destroy.recycle();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Recycles every recorded bitmap; exceptions are swallowed so destruction finishes.
			Set<Entry<Integer, String>> entrySet = dataCache.entrySet();
			Iterator<Entry<Integer, String>> iterator = entrySet.iterator();
			while (iterator.hasNext()) {
				Entry<Integer, String> entry = iterator.next();
				String key = entry.getValue();
				Bitmap bitmap = AsyncImageLoader.removeImageMap(key);
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		} catch (Exception e) {
		}
	}
}
