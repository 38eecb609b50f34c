/*
 * Shows a paged list of upcoming films for the city saved in preferences, fetched eight at a time
 * from the film-list API. onCreate wires the list, reads the city and requests page 1. Every reply
 * comes back through onCallbackFromThread into resuleData_compare, which appends or replaces the
 * shared arrayList, advances currPage and shows or hides the "next page" footer. More pages come
 * from a footer click or from scrolling to the end. Pull-to-refresh reloads page 1. Tapping a row
 * opens the detail screen with that film's fields. Bitmaps shown by the adapter are recycled in
 * onDestroy.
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

public class UpComeActivity extends SuperActivity implements ThreadCallBack, View.OnClickListener {
	/**
	 * Backing list of Film objects, shared by reference with MyAdapter, so clearing or appending
	 * it here changes what the adapter shows after notifyDataSetChanged.
	 */
	ArrayList arrayList = new ArrayList();
	Bitmap bitmap;
	MyAdapter myAdapter;
	View footView;
	ProgressBar loading;
	TextView text_loading;
	TextView more_text;
	private String cityName;
	/**
	 * Number of the next page to request. Once a reply is in, (currPage - 1) * pagenum is how many
	 * films have been asked for so far.
	 */
	private int currPage = 1;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private int pagenum = 8;
	/**
	 * Index of the last row visible on screen, updated by MyScrollListener.onScroll.
	 */
	private int lastItem = 0;
	/**
	 * Film count reported by the latest reply, used to decide whether another page exists.
	 */
	private int total;
	/**
	 * URLs of every image put into a row, collected so onDestroy can recycle their cached bitmaps.
	 * A URL is added once per display, so it may appear more than once.
	 */
	public ArrayList<String> filmImgUrlList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.film_listview);
		// initFootView must run before the first request because it is what loads cityName.
		initView();
		initFootView();
		sendToServer(currPage, cityName, true);

	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.mlistview);
		// 刷新：重新加载第一页
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				sendToServer();
			}
		});
		// Scroll and click listeners go on the inner ListView, not on the pull-to-refresh wrapper.
		listView = mPullRefreshListView.getRefreshableView();
		listView.setOnScrollListener(new MyScrollListener());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent(UpComeActivity.this, FilmDetailActivity_U.class);
				// getItemAtPosition returns MyAdapter.getItem, which is the film id, not the Film.
				in.putExtra("id", String.valueOf(parent.getItemAtPosition(position)));
				// The same position indexes arrayList directly to get the rest of the film's
				// fields.
				Film film = (Film) arrayList.get(position);
				in.putExtra("price", film.getPrice());
				in.putExtra("score", film.getScore());
				in.putExtra("detailimage", film.getDetailimage());
				in.putExtra("length", film.getLength());
				in.putExtra("begin", film.getBegin());
				in.putExtra("filmtype", film.getFilmtype());
				in.putExtra("director", film.getDirector());
				in.putExtra("filmname", film.getFilmName());
				in.putExtra("impersonator", film.getImpersonator());
				in.putExtra("days", film.getRemainday());
				startActivity(in);

			}
		});
	}

	/**
	 * Pull-to-refresh request: always page 1. It is tagged with FILMLIST1 so that the reply
	 * replaces the list instead of extending it.
	 */
	private void sendToServer() {
		String c = null;
		try {
			c = URLEncoder.encode(cityName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String param = "wflist/v1?p=1&s=" + pagenum + "&type=1&c=" + c;
		String reqUrl = APIConstants.URl + param;
		ThreadManger.exeTask(this, APIConstants.FILMLIST1, null, reqUrl, false);
	}

	private void initFootView() {
		footView = LayoutInflater.from(UpComeActivity.this).inflate(R.layout.next_page_bar, null);
		View next_page = footView.findViewById(R.id.next_page);
		loading = (ProgressBar) footView.findViewById(R.id.loading);
		text_loading = (TextView) footView.findViewById(R.id.text_loading);
		more_text = (TextView) footView.findViewById(R.id.more_text);
		next_page.setOnClickListener(this);
		// Reads the city saved under "city_name", which every request URL encodes as its c
		// parameter.
		cityName = SharePersistent.getPerference(this, "city_name");
	}

	@Override
	public void onCallbackFromThread(ResultData resultData, int taskId) {
		// Task 1 answers page loads and appends; task 1011 answers a pull-to-refresh and replaces
		// the list. Both paths go through the same handler, differing only in isDown.
		if (taskId == APIConstants.FILMLIST) {
			resuleData_compare(resultData, false);
		} else if (taskId == APIConstants.FILMLIST1) {
			resuleData_compare(resultData, true);
		}
	}

	/**
	 * isDown is true for a refresh reply and false for a page-load reply. An empty list gives a
	 * "no data" toast, and a null result gives a network toast. Neither changes the list or
	 * currPage.
	 */
	private void resuleData_compare(ResultData resultData, boolean isDown) {
		// Any reply ends a pull-to-refresh, whether it brought films or not.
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
				// A refresh restarts paging: page 1 has just arrived, so the next page to ask for
				// is 2.
				if (isDown) {
					arrayList.clear();
					currPage = 2;
				} else if (!(arrayList.containsAll(resultData.getArrayList()))) {
					// A page answered twice counts once.
					currPage++;
				}
				// A reply whose films are all already in the list is not appended again. This
				// checks the list as it stands after a refresh cleared it.
				if (!(arrayList.containsAll(resultData.getArrayList()))) {
					arrayList.addAll(resultData.getArrayList());
				}
				total = resultData.getTotal();
				// Example with total 20: after page 1, currPage is 2 and 8 < 20, so the footer
				// stays. After page 2, 16 < 20. After page 3, currPage is 4 and 24 >= 20, so the
				// footer is removed.
				if ((currPage * pagenum - pagenum) >= total) {
					listView.removeFooterView(footView);
				} else {
					/* 防止footView每次刷新数据时重复addFooterView——启动时即addFooterView，但数据能加载完，出现多个footView */
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(footView);
					}
				}
				// The adapter and its layout animation are created once, on the first non-empty
				// reply. Later replies only notify it.
				if (myAdapter == null) {
					myAdapter = new MyAdapter(this, arrayList, listView);
					listView.setAdapter(myAdapter);
					// 加入动画；
					Animation animation = AnimationUtils.loadAnimation(this, R.anim.list_anim);
					LayoutAnimationController lac = new LayoutAnimationController(animation);
					lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
					lac.setDelay(0.2f);
					listView.setLayoutAnimation(lac);

				} else {
					myAdapter.notifyDataSetChanged();
				}

			}
		} else {
			ToastUtil.showMsg("未取到数据，请检查网络是否正常！");
		}
	}

	private void loadNext() {
		sendToServer(currPage, cityName, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_page:
			// Same "more pages remain" test as in resuleData_compare. It switches the footer to
			// its loading state until the reply resets it.
			if ((currPage * pagenum - pagenum) < total) {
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

	/**
	 * Builds the paged request for the given page and city. The show flag is passed through as
	 * exeTask's last argument: onCreate passes true, and paging passes false.
	 */
	private void sendToServer(int page, String city, boolean show) {
		String c = null;
		try {
			c = URLEncoder.encode(city, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String param = "wflist/v1?p=" + page + "&s=" + pagenum + "&type=1&c=" + c;
		String reqUrl = APIConstants.URl + param;
		ThreadManger.exeTask(this, APIConstants.FILMLIST, null, reqUrl, show);
	}

	/**
	 * Renders films from the list it was given. getItem returns the film id rather than the Film.
	 */
	class MyAdapter extends BaseAdapter {
		Context context;
		ArrayList<Film> arrayList;
		ListView listView;

		public MyAdapter(Context context, ArrayList<Film> arrayList, ListView listView) {
			this.context = context;
			this.arrayList = arrayList;
			this.listView = listView;
		}

		public void refresh(ArrayList<Film> arrayList) {
			this.arrayList = arrayList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null or empty list counts as zero rows.
			return (arrayList != null && arrayList.size() > 0) ? arrayList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position).getFilmid();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewhodler viewhodler = null;
			if (convertView == null) {
				viewhodler = new Viewhodler();
				// New rows are inflated from the Activity's inflater, so the context passed in
				// must be an Activity. Recycled rows reuse the holder stored as the view's tag.
				convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.film_item_u, null);
				viewhodler.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewhodler.value = (TextView) convertView.findViewById(R.id.price);
				viewhodler.price = (TextView) convertView.findViewById(R.id.price2);
				viewhodler.filmname = (TextView) convertView.findViewById(R.id.filmname);
				viewhodler.director = (TextView) convertView.findViewById(R.id.director);
				viewhodler.score = (TextView) convertView.findViewById(R.id.score);
				viewhodler.item_rating = (RatingBar) convertView.findViewById(R.id.item_rating);
				convertView.setTag(viewhodler);

				viewhodler.impersonator = (TextView) convertView.findViewById(R.id.impersonator);
				convertView.setTag(viewhodler);
			} else {
				viewhodler = (Viewhodler) convertView.getTag();
			}

			Film film = arrayList.get(position);
			viewhodler.filmname.setText(film.getFilmName());
			viewhodler.score.setText(film.getScore());
			// "".trim() is just the empty string, so an empty director shows the placeholder.
			if (film.getDirector().equalsIgnoreCase("".trim())) {
				viewhodler.director.setText("导演：暂无");
			} else
				viewhodler.director.setText("导演：" + film.getDirector());
			viewhodler.price.setText("还有" + film.getRemainday() + "天");

			String impersonators;
			if (StringUtils.isEmpty(film.getImpersonator())) {
				impersonators = "暂无";
			} else
				impersonators = film.getImpersonator();
			viewhodler.impersonator.setText("演员：" + impersonators);

			// The film's image URL is trimmed, URL-encoded and wrapped in a resize request for a
			// 200 by 200 image.
			final String url = film.getImageUrl().trim();
			final String urlString = "http://img.example/tuan/viewimage?u=" + URLEncoder.encode(url) + "&w=200&h=200";

			// The ImageView is tagged with its URL so the asynchronous callback can find the row
			// that still shows this film. A recycled row now tagged with another URL is not found
			// and keeps its own image.
			viewhodler.icon.setTag(urlString);

			// loadDrawable returns a bitmap at once when it has one. Otherwise it delivers one
			// later through imageLoaded. Either way the URL is recorded for recycling.
			bitmap = AsyncImageLoader.loadDrawable(urlString, new AsyncImageLoader.ImageCallback() {
				@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						ImageView imageView = (ImageView) listView.findViewWithTag(imageUrl);
						if (imageDrawable != null && imageView != null) {
							filmImgUrlList.add(urlString);
							imageView.setImageBitmap(imageDrawable);
						}
					}
			});
			// With no bitmap yet, the row shows the loading placeholder so a recycled view does
			// not keep another film's poster.
			if (bitmap != null) {
				filmImgUrlList.add(urlString);
				viewhodler.icon.setImageBitmap(bitmap);
			} else {
				viewhodler.icon.setImageResource(R.drawable.movie_loading);
			}
			return convertView;
		}

		class Viewhodler {
			ImageView icon;
			TextView value;
			TextView director;
			TextView price;
			TextView filmname;
			TextView impersonator;
			TextView score;
			RatingBar item_rating;
		}

	}

	class MyScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Index of the last visible row, counted over all rows including any footer.
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// No adapter before the first films arrive.
			if (myAdapter == null || myAdapter.getCount() == 0)
				return;
			// lastItem equals the adapter count only when a row past the last film, such as the
			// footer, is on screen. The next page loads when scrolling stops there and films
			// remain.
			if (lastItem == myAdapter.getCount() && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					&& (currPage * pagenum - pagenum) < total) {
				loadNext();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page's resume and pause to the Umeng analytics agent.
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
		try {
			// Each recorded URL is removed from the loader's cache and its bitmap recycled. Any
			// exception during cleanup is swallowed so that destruction completes.
			for (String url : filmImgUrlList) {
				Bitmap bitmap = AsyncImageLoader.removeImageMap(url);
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		} catch (Exception e) {

		}
	}

}
