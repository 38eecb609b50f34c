/*
 * Shows a paged, pull-to-refreshable list of films for the city saved under "city_name", fetching
 * six films per page from the film list API and opening detail or purchase screens from each row.
 * Requests go out through ThreadManger and come back to onCallbackFromThread, whose task id
 * decides whether resuleData_compare replaces the list (pull refresh) or appends to it (first load
 * and next pages). That method keeps the shared state: arrayList, the page to request next in
 * currPage, and the server's total, which together decide whether the "more" footer stays. The
 * next page is requested either by tapping the footer or by the scroll listener when the list
 * stops with the footer in view. onDestroy evicts from the image cache the bitmaps whose URLs the
 * adapter recorded and recycles them.
 */
package com.belrenor.movie.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.util.LogUtils;
import com.belrenor.android.view.PullToRefreshBase;
import com.belrenor.android.view.PullToRefreshListView;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class FilmActivity extends SuperActivity implements ThreadCallBack,
		View.OnClickListener {

	/**
	 * Films shown so far, in page order; the adapter holds this same list object, so changes made
	 * here appear after notifyDataSetChanged.
	 */
	ArrayList<Film> arrayList = new ArrayList<Film>();
	private ListView listView;
	/**
	 * Page that the next footer tap or scroll to the end will request; it starts at 1 for the
	 * first load and a refresh resets it to 2.
	 */
	private int currPage = 1;
	/**
	 * Films per page, sent as the s parameter and multiplied with currPage to count the films
	 * already covered.
	 */
	private int pagenum = 6;
	/**
	 * Adapter position of the last visible row, updated on each scroll; it equals the film count
	 * when the footer is in view.
	 */
	private int lastItem = 0;
	View footView;
	ProgressBar loading;
	TextView text_loading;
	TextView more_text;
	MyAdapter myAdapter;
	/**
	 * Total film count from the latest reply; it stays 0 until then, so no next page can be
	 * requested before the first reply.
	 */
	private int total;
	/**
	 * Read in initFootView, before the first request, and URL-encoded into the c parameter of
	 * every request.
	 */
	private String cityName;
	/**
	 * Proxy URLs of bitmaps that were set on rows, kept so onDestroy can free them; the same URL
	 * may be added more than once.
	 */
	public ArrayList<String> filmImgUrlList = new ArrayList<String>();

	/** 包含一个下拉条的ListView */
	private PullToRefreshListView mPullRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.film_listview);
		// initFootView must run before sendToServer because it reads cityName, which the first
		// request encodes.
		initView();
		initFootView();
		sendToServer(currPage, cityName, true);
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.mlistview);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 下拉自动刷新
				sendToServer();
			}
		});
		listView = mPullRefreshListView.getRefreshableView();

		listView.setOnScrollListener(new MyScrollListener());

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(FilmActivity.this,
						FilmDetailActivity.class);
				// getItemAtPosition goes through MyAdapter.getItem, so the id extra is the film id
				// as a string.
				intent.putExtra("id", String.valueOf(parent
						.getItemAtPosition(position)));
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
				MobclickAgent.onEvent(FilmActivity.this, "Movie", "查看电影详情");
				startActivity(intent);
			}
		});
	}

	/**
	 * 下拉刷新
	 */
	private void sendToServer() {
		String c = null;
		try {
			c = URLEncoder.encode(cityName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Always asks for page 1 under FILMLIST1 without a progress message, so
		// onCallbackFromThread treats the reply as a replacement of the whole list.
		String param = "flist/v1?p=" + 1 + "&s=" + pagenum + "&type=" + 1
				+ "&c=" + c;
		String reqUrl = APIConstants.URl + param;
		ThreadManger.exeTask(this, APIConstants.FILMLIST1, null, reqUrl, false);
	}

	private void initFootView() {
		footView = LayoutInflater.from(this).inflate(R.layout.next_page_bar,
				null);
		View next_page = footView.findViewById(R.id.next_page);
		loading = (ProgressBar) footView.findViewById(R.id.loading);
		text_loading = (TextView) footView.findViewById(R.id.text_loading);
		more_text = (TextView) footView.findViewById(R.id.more_text);
		next_page.setOnClickListener(this);
		cityName = SharePersistent.get("city_name");
		LogUtils.log("test", "ddd=" + cityName);
	}

	@Override
	public void onCallbackFromThread(ResultData resultData, int taskId) {
		// FILMLIST replies (first load and next pages) append, FILMLIST1 replies (pull refresh)
		// replace the list, and any other task id is ignored.
		if (taskId == APIConstants.FILMLIST) {
			resuleData_compare(resultData, false);
		} else if (taskId == APIConstants.FILMLIST1) {
			resuleData_compare(resultData, true);
		}
	}

	private void resuleData_compare(ResultData resultData, boolean clear) {
		// Any reply ends a pull-down refresh, whether it brought films or not.
		mPullRefreshListView.onRefreshComplete();
		if (resultData != null && resultData.getArrayList() != null) {
			int sizeString = resultData.getArrayList().size();
			if (sizeString == 0) {
				ToastUtil.showMsg("暂无数据");
			} else {
				// The page is in: the footer offers the next one again.
				if (loading != null && text_loading != null) {
					loading.setVisibility(View.GONE);
					text_loading.setVisibility(View.GONE);
					more_text.setVisibility(View.VISIBLE);
				}
				// A refresh always loads page 1, so the next page to ask for is 2. A page asked for
				// twice before its reply (two stops at the bottom, or a tap as well) is answered
				// twice; only the answer that brings new films counts.
				if (clear) {
					arrayList.clear();
					currPage = 2;
				} else if (!arrayList.containsAll(resultData.getArrayList())) {
					currPage++;
				}

				// A reply whose films are all already listed is dropped, so a repeated page adds
				// nothing.
				if (!arrayList.containsAll(resultData.getArrayList())) {
					arrayList.addAll(resultData.getArrayList());
				}

				total = resultData.getTotal();
				// Example with six per page and total 14: after page 2 arrives currPage is 3, and
				// 12 < 14 keeps the footer; after page 3 currPage is 4, and 18 >= 14 removes it.
				if (currPage * pagenum - pagenum >= total) {
					listView.removeFooterView(footView);
				} else {
					// The count check keeps the footer from being added twice across replies; on
					// the first reply it is added before setAdapter below, which older Android
					// releases require.
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(footView);
					}
				}
				// The adapter and its entry animation are set up once, on the first reply that has
				// films; later replies only notify it.
				if (myAdapter == null) {
					myAdapter = new MyAdapter(FilmActivity.this, arrayList,
							listView);
					listView.setAdapter(myAdapter);
					Animation animation = AnimationUtils.loadAnimation(this,
							R.anim.list_anim);
					LayoutAnimationController lac = new LayoutAnimationController(
							animation);
					lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
					lac.setDelay(0.2f);
					listView.setLayoutAnimation(lac);
				} else {
					myAdapter.notifyDataSetChanged();
				}
			}

		} else {
			// A null reply, or one without a list, is reported as a network problem.
			ToastUtil.showMsg("未取到数据，请检查网络是否正常！");
		}
	}

	private void loadNext() {
		// Requests currPage, which resuleData_compare advances only when that page's films arrive.
		sendToServer(currPage, cityName, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_page:
			// Same check as the footer removal; the spinner stays on until a reply that brings
			// films hides it again.
			if (currPage * pagenum - pagenum < total) {
				loading.setVisibility(View.VISIBLE);
				text_loading.setVisibility(View.VISIBLE);
				more_text.setVisibility(View.GONE);
				sendToServer(currPage, cityName, false);
			}
			break;
		default:
			break;
		}

	}

	private void sendToServer(int page, String cName, boolean showProgress) {
		String c = null;
		try {
			c = URLEncoder.encode(cName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String param = "flist/v1?p=" + page + "&s=" + pagenum + "&type=" + 1
				+ "&c=" + c;
		String reqUrl = APIConstants.URl + param;
		LogUtils.log("url", "u=" + reqUrl);
		// Unlike the refresh request, this one can show a progress message, and only the first
		// load in onCreate asks for it.
		ThreadManger
				.exeTask(this, APIConstants.FILMLIST, null, reqUrl, showProgress, "影片加载中...");
	}

	class MyAdapter extends BaseAdapter {

		Context context;
		ArrayList<Film> arrayList;
		ListView listView;

		public MyAdapter(Context context, ArrayList<Film> arrayList,
				ListView listView) {
			super();
			this.context = context;
			this.arrayList = arrayList;
			this.listView = listView;
		}

		public void refresh(ArrayList arrayList) {
			this.arrayList = arrayList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return arrayList != null && arrayList.size() > 0 ? arrayList.size()
					: 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the film id rather than the Film, which the item click handler relies on.
			return arrayList.get(position).getFilmid();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewhodler viewhodler;
			// Rows are inflated once and their views cached in a Viewhodler tag; recycled rows
			// reuse them, so every field must be set again below.
			if (convertView == null) {
				viewhodler = new Viewhodler();
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.film_item, null);
				viewhodler.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				viewhodler.value = (TextView) convertView
						.findViewById(R.id.price);
				// Both price labels start hidden; only value is shown later, and only when the
				// price parses above zero.
				viewhodler.value.setVisibility(View.INVISIBLE);
				viewhodler.price = (TextView) convertView
						.findViewById(R.id.price2);
				viewhodler.price.setVisibility(View.INVISIBLE);
				viewhodler.filmname = (TextView) convertView
						.findViewById(R.id.filmname);
				viewhodler.director = (TextView) convertView
						.findViewById(R.id.director);
				viewhodler.score = (TextView) convertView
						.findViewById(R.id.score);
				viewhodler.impersonator = (TextView) convertView
						.findViewById(R.id.impersonator);
				viewhodler.item_rating = (RatingBar) convertView
						.findViewById(R.id.item_rating);
				convertView.setTag(viewhodler);
			} else {
				viewhodler = (Viewhodler) convertView.getTag();
			}

			final Film film = arrayList.get(position);
			viewhodler.filmname.setText(film.getFilmName());
			viewhodler.score.setText(film.getScore());
			viewhodler.director.setText("导演：" + film.getDirector());
			viewhodler.impersonator.setText("演员：" + film.getImpersonator());
			// A score of "8.4" gives 4.2 stars, which maps a 10-point score onto the rating bar. A
			// score that is empty or not a number gives no stars.
			float score = 0;
			try {
				score = Float.valueOf(film.getScore());
			} catch (Exception e) {
				e.printStackTrace();
			}
			viewhodler.item_rating.setRating(score / 2);
			// A new listener is attached on each bind so the button opens the purchase screen for
			// the film currently in this row.
			ImageView buy_now = (ImageView) convertView
					.findViewById(R.id.buy_now);
			buy_now.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent movieBydetailIntent = new Intent(FilmActivity.this,
							MovieBuyDetailActivity.class);
					movieBydetailIntent.putExtra("price", film.getPrice());
					movieBydetailIntent.putExtra("filmname", film.getFilmName());
					movieBydetailIntent.putExtra("id", film.getFilmid());
					movieBydetailIntent.putExtra("kindid", film.getKindid());
					movieBydetailIntent.putExtra("sellername", film.getSellername());
					movieBydetailIntent.putExtra("cinemanum", film.getCinemanum());
					FilmActivity.this.startActivity(movieBydetailIntent);
				}
			});

			viewhodler.director.setText("导演：" + film.getDirector());
			viewhodler.impersonator.setText("演员：" + film.getImpersonator());
			float price1 = 0;
			if (!StringUtils.isEmpty(film.getPrice())) {
				try {
					price1 = Float.parseFloat(film.getPrice());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A price of "35" shows ¥35; "0", empty or unparsable text hides the label, which also
			// clears a price left on a recycled row.
			if (price1 > 0) {
				viewhodler.value.setText("¥" + film.getPrice());
				viewhodler.value.setVisibility(View.VISIBLE);
			} else {
				viewhodler.value.setVisibility(View.INVISIBLE);
			}

			// Wraps the trimmed, URL-encoded image URL in a proxy request for a 200 by 200 image;
			// the result serves as the cache key and the view tag.
			String url = film.getImageUrl().trim();
			final String urlString = "http://www.imageproxy.example/tuan/viewimage?u="
					+ URLEncoder.encode(url) + "&w=200&h=200";
			// Tagging the view lets the callback find it by URL; if the row has since been bound
			// to another film, findViewWithTag finds nothing and the late bitmap is not set.
			viewhodler.icon.setTag(urlString);
			Bitmap bitmap = AsyncImageLoader.loadDrawable(urlString,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(imageUrl);
							if (imageDrawable != null && imageViewByTag != null) {
								filmImgUrlList.add(urlString);
								imageViewByTag.setImageBitmap(imageDrawable);

							}
						}
					});

			// A cached bitmap is shown at once; otherwise a placeholder shows until the callback
			// delivers the image.
			if (bitmap != null) {
				viewhodler.icon.setImageBitmap(bitmap);
				filmImgUrlList.add(urlString);
			} else {
				viewhodler.icon.setImageResource(R.drawable.movie_loading);
			}
			return convertView;
		}

		class Viewhodler {
			ImageView icon;
			TextView value;
			TextView price;
			TextView filmname;
			TextView director;
			TextView score;
			TextView impersonator;
			RatingBar item_rating;
		}
	}

	class MyScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Counts the footer, so with six films and the footer in view this is 6, the film
			// count.
			lastItem = (firstVisibleItem + visibleItemCount) - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// No adapter before the first films arrive.
			if (myAdapter == null || myAdapter.getCount() == 0)
				return;

			// Loads only once scrolling stops with the footer in view and more films exist beyond
			// the pages already received.
			if (lastItem == myAdapter.getCount()
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& currPage * pagenum - pagenum < total) {
				loadNext();
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen's session start to the analytics agent, paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.log("test", "on destroy in filmActivity");
		// Each recorded URL is removed from the loader's cache before its bitmap is recycled; any
		// exception ends the loop without leaving onDestroy by that exception.
		try {
			for (String url : filmImgUrlList) {
				Bitmap removeImageMap = AsyncImageLoader.removeImageMap(url);
				if (removeImageMap != null) {
					removeImageMap.recycle();
				}
			}
		} catch (Exception e) {
		}
	}
}
