/*
 * Shows the details of one film passed in through intent extras, fetches its introduction and
 * photo list from the server, and pages through its comments. onCreate reads the extras, binds the
 * views and starts two background tasks through ThreadManger: the detail request and the first
 * comment page. Both results return through onCallbackFromThread, told apart by task id. Comment
 * pages are posted to the handler and appended to commentMovieAllOut, which the inner adapter
 * reads directly. Three tab buttons switch between the intro, comment and photo panels, and keys
 * of loaded photo bitmaps are kept so onDestroy can evict and recycle them.
 */
package com.belrenor.movie.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.activity.ActivityManager;
import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.util.ToastUtil;
import com.belrenor.coupon.view.DownloadListView;
import com.belrenor.movie.bean.CommentMovie;
import com.belrenor.movie.bean.CommentMovieAll;
import com.belrenor.movie.bean.Detail;
import com.belrenor.movie.bean.Photos;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.AsyncImageLoader;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Receives both server replies as the ThreadCallBack and handles its own tab, navigation and row
 * clicks as the click listener.
 */
public class FilmDetailActivity extends SuperActivity implements
		ThreadCallBack, View.OnClickListener {
	private TextView priceTextView, filmnameTextView, directorTextView,
			scoreTextView, filmtypeTextView, impersonatorTextView,
			lengthTextView, beginTextView, filmintroTextView;
	private String price, score, director, impersonator, begin, length,
			filmtype, detailImage, filmname, filmId, kindid, sellername,
			cinemanum, cityName;
	private ImageView iconImageView;
	private DownloadListView commentListView;
	private DownloadListView.DownLoadAdapter commentAdapter;
	private View ypjj_layout, photos_layout, yp_layout;
	String url, goodUrl;
	private TextView titleTxt;
	private Button jzButton;
	private Button ypButton;
	private Button ypjjButton;
	private TextView ccyypj, qi;
	Detail detail;
	private ImageView buy_nowImageView;
	ArrayList arrayList = new ArrayList();
	ArrayList arrayList2 = new ArrayList();
	/**
	 * Holds the thumbnail paths without the host prefix; bpicArrayList holds the full-size URLs
	 * with the prefix, in the same index order, so one position selects both.
	 */
	ArrayList aList = new ArrayList();
	ArrayList bpicArrayList = new ArrayList();
	/**
	 * Cache keys recorded for every photo cell shown; onDestroy walks this list to free the
	 * bitmaps.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();
	/**
	 * The one comment store shared with CommentListviewAdapter, which keeps a reference to it, so
	 * it must be mutated in place and never reassigned.
	 */
	private CommentMovieAll commentMovieAllOut = new CommentMovieAll();
	/**
	 * Built as a field while the activity is created on the main thread, so posted runnables run
	 * on the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.film_detail);
		initSegment();
		Intent intent = getIntent();
		// Assumes the launching intent carries extras; getExtras() returns null otherwise and
		// every line here would throw.
		price = intent.getExtras().getString("price");
		score = intent.getExtras().getString("score");
		detailImage = intent.getExtras().getString("detailimage");
		filmId = intent.getExtras().getString("id");
		length = intent.getExtras().getString("length");
		begin = intent.getExtras().getString("begin");
		filmtype = intent.getExtras().getString("filmtype");
		director = intent.getExtras().getString("director");
		filmname = intent.getExtras().getString("filmname");
		impersonator = intent.getExtras().getString("impersonator");
		// Runs after the extras are read because initView writes these strings into the views.
		initView();
		sendToServer(filmId);

	}

	private void initView() {
		iconImageView = (ImageView) findViewById(R.id.icon);
		ypjj_layout = findViewById(R.id.ypjj_layout);
		photos_layout = findViewById(R.id.photos_layout);
		yp_layout = findViewById(R.id.yp_layout);
		priceTextView = (TextView) findViewById(R.id.price2);
		filmnameTextView = (TextView) findViewById(R.id.filmname);
		directorTextView = (TextView) findViewById(R.id.director);
		scoreTextView = (TextView) findViewById(R.id.score);
		filmtypeTextView = (TextView) findViewById(R.id.filmtype);
		impersonatorTextView = (TextView) findViewById(R.id.impersonator);
		lengthTextView = (TextView) findViewById(R.id.length);
		beginTextView = (TextView) findViewById(R.id.begin);
		filmintroTextView = (TextView) findViewById(R.id.filmintro);
		qi = (TextView) findViewById(R.id.qi);
		ccyypj = (TextView) findViewById(R.id.price1);
		ypButton = (Button) findViewById(R.id.yp_btn);
		ypButton.setOnClickListener(this);
		findViewById(R.id.checkprice_layout).setOnClickListener(this);
		findViewById(R.id.comment).setOnClickListener(this);
		// The adapter must exist before loadComment(1), which calls reset() on the list view and
		// later notifies the adapter.
		initAdapter();
		loadComment(1);
		ypjjButton = (Button) findViewById(R.id.jqjj_btn);
		ypjjButton.setOnClickListener(this);
		jzButton = (Button) findViewById(R.id.jz_btn);
		jzButton.setOnClickListener(this);
		scoreTextView.setText(score);
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleTxt.setText(filmname);
		filmnameTextView.setText(filmname);
		directorTextView.setText("导演：" + director);
		impersonatorTextView.setText("演员：" + impersonator);
		filmtypeTextView.setText("类型：" + filmtype);
		beginTextView.setText("上映时间：" + begin);
		lengthTextView.setText("片长：" + length + "分钟");
		// The poster is loaded only after iconImageView has been bound above.
		downLoadImage(detailImage);
	}

	@Override
	public void onCallbackFromThread(ResultData resultData, int taskId) {
		// 开始处理下载好的数据
		if (taskId == APIConstants.FILEDETAIL) {
			// A null result or null list means the request failed, so only a toast is shown and
			// the intro stays empty.
			if (resultData != null && resultData.getArrayList() != null) {
				initData(resultData);
			} else {
				ToastUtil.showMsg("未取到数据，请检查网络是否正常！");
			}
		} else if (APIConstants.COMMENT == taskId) {
			// Every comment branch posts to the handler because the adapter notifications touch
			// views.
			if (resultData == null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						commentAdapter.notifyException();

					}
				});
				return;
			}
			ArrayList<CommentMovieAll> commentAllList = resultData
					.getArrayList();
			if (commentAllList == null || commentAllList.size() == 0) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						commentAdapter.notifyException();

					}
				});

				return;
			}
			// Only the first element is read; it carries the server total and one page of
			// comments.
			final CommentMovieAll cm = commentAllList.get(0);
			// An empty page tells the adapter there are no more results, which differs from the
			// failure case above.
			if (cm.commentList.isEmpty()) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						commentAdapter.notifyNoResult_F();

					}
				});
				return;
			}
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Skips a page already appended, e.g. when the same page is requested twice;
					// this relies on how CommentMovie defines equality.
					if (!commentMovieAllOut.commentList
							.containsAll(cm.commentList)) {
						commentMovieAllOut.total = cm.total;
						commentMovieAllOut.commentList.addAll(cm.commentList);
						commentAdapter.notifyDownloadBack();
					}

				}
			});
		}
	}

	private void initData(ResultData resultData) {
		ArrayList arrayList = resultData.getArrayList();
		if (arrayList.size() != 0) {
			detail = (Detail) arrayList.get(0);
			// Fills both photo lists index by index from detail's photo list, adding
			// detail.getPreUrl() only to the full-size entries.
			for (int i = 0; i < detail.getArrayList().size(); i++) {
				aList.add(((Photos) detail.getArrayList().get(i)).getsPicUrl());
				bpicArrayList.add(detail.getPreUrl()
						+ ((Photos) detail.getArrayList().get(i)).getbPicUrl());
			}
			filmintroTextView.setText(detail.getFilmintro());
		} else {
			return;
		}
	}

	private void downLoadImage(String url) {
		// Wraps the poster address in a resize request for a 200x200 image, URL-encoding it as the
		// u parameter.
		url = "http://www.moviecoupon.example/tuan/viewimage?u=" + URLEncoder.encode(url) + "&w=200&h=200";
		this.url = url;
		// A non-null return is shown at once; otherwise movie_loading shows until the callback
		// sets the bitmap, or loadgroup when it gets null.
		Bitmap bitmap = AsyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							iconImageView
									.setBackgroundDrawable(new BitmapDrawable(
											imageDrawable));
						} else {
							iconImageView
									.setBackgroundResource(R.drawable.loadgroup);
						}
					}
				});
		if (bitmap != null) {
			iconImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			iconImageView.setBackgroundResource(R.drawable.movie_loading);
		}

	}

	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		// Each tab case marks one button pressed, resets the other two and shows only its own
		// panel.
		case R.id.jz_btn:
			jzButton.setBackgroundResource(R.drawable.tab_bar_button_press);
			ypButton.setBackgroundResource(R.drawable.tab_bar_button_normal);
			ypjjButton.setBackgroundResource(R.drawable.tab_bar_button_normal);
			ypjj_layout.setVisibility(View.GONE);
			yp_layout.setVisibility(View.GONE);
			photos_layout.setVisibility(View.VISIBLE);
			// The grid is rebuilt on every selection of the photo tab, since initPhotosItems first
			// removes all existing rows.
			initPhotosItems();
			break;

		case R.id.yp_btn:
			jzButton.setBackgroundResource(R.drawable.tab_bar_button_normal);
			ypButton.setBackgroundResource(R.drawable.tab_bar_button_press);
			ypjjButton.setBackgroundResource(R.drawable.tab_bar_button_normal);
			ypjj_layout.setVisibility(View.GONE);
			yp_layout.setVisibility(View.VISIBLE);
			photos_layout.setVisibility(View.GONE);
			break;
		case R.id.jqjj_btn:
			jzButton.setBackgroundResource(R.drawable.tab_bar_button_normal);
			ypButton.setBackgroundResource(R.drawable.tab_bar_button_normal);
			ypjjButton.setBackgroundResource(R.drawable.tab_bar_button_press);
			ypjj_layout.setVisibility(View.VISIBLE);
			yp_layout.setVisibility(View.GONE);
			photos_layout.setVisibility(View.GONE);
			break;
		case R.id.buy_now:
			Intent movieBydetailIntent = new Intent(FilmDetailActivity.this,
					MovieBuyDetailActivity.class);
			movieBydetailIntent.putExtra("price", price);
			movieBydetailIntent.putExtra("filmname", filmname);
			movieBydetailIntent.putExtra("kindid", kindid);
			movieBydetailIntent.putExtra("id", filmId);
			movieBydetailIntent.putExtra("sellername", sellername);
			movieBydetailIntent.putExtra("cinemanum", cinemanum);
			startActivity(movieBydetailIntent);
			break;
			// Hands the film id on so the full comment list can be loaded on its own screen.
			case R.id.comment:
				startActivity(new Intent(this, CommentListActivity.class).putExtra("filmid", filmId));
				break;
			case R.id.checkprice_layout:
				Intent cinemas = new Intent(this, CinemasPriceActivity.class);
				cinemas.putExtra("filmId", filmId);
				cinemas.putExtra("filmname", filmname);
				startActivity(cinemas);
				break;
		default:
			break;
		}
	}

	private void sendToServer(String id) {
		String resourcesUrl = APIConstants.URl + "fintro/v1?fid=" + id;
		ThreadManger.exeTask(this, APIConstants.FILEDETAIL, null,
				resourcesUrl, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent session tracking expects onResume and onPause to be paired on each
		// activity.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initAdapter() {
		commentListView = (DownloadListView) findViewById(R.id.mlistview);
		commentAdapter = new CommentListviewAdapter(this);
		commentListView.setAdapter(commentAdapter);
	}

	/**
	 * Reads the shared comment store directly, so counts and rows always reflect what
	 * onCallbackFromThread appended.
	 */
	class CommentListviewAdapter extends DownloadListView.DownLoadAdapter {
		private Context context;

		private CommentMovieAll commentMovieAll;

		public CommentListviewAdapter(Context context) {
			this.context = context;
			commentMovieAll = commentMovieAllOut;
		}

		@Override
		public Object getItem(int position) {
			return commentMovieAll.commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getMax() {
			// The server's total count, not the number loaded so far.
			return commentMovieAll.total;
		}

		@Override
		public void onNotifyDownload() {
			// Pages hold 10 comments: with 20 loaded this asks for page 20/10+1 = 3; with 25
			// loaded it asks for page 3 again, and the duplicate guard in onCallbackFromThread
			// drops it.
			loadComment(commentMovieAll.commentList.size() / 10 + 1);
		}

		@Override
		public int getListCount() {
			return commentMovieAll.commentList.size();
		}

		@Override
		public View getView(int position) {
			CommentMovie commentMovie = commentMovieAll.commentList
					.get(position);
			LayoutInflater flater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return getItemView(flater, commentMovie);
		}

		@Override
		public Context getContext() {
			return context;
		}
	}

	public View getItemView(LayoutInflater flater, CommentMovie comment) {
		// A fresh row is inflated on every call; no existing view is reused.
		View view = flater.inflate(R.layout.show_comment_item_film, null);
		TextView nameText = (TextView) view.findViewById(R.id.name);
		nameText.setText(comment.getFeedname());
		TextView dateText = (TextView) view.findViewById(R.id.date);
		dateText.setText(comment.getFeedtime());
		TextView contentText = (TextView) view.findViewById(R.id.content);
		contentText.setText(comment.getContent());

		return view;
	}

	private void loadComment(int index) {
		// Page 1 means a fresh start, so earlier comments and the list view's paging state are
		// cleared before the request.
		if (index == 1) {
			commentMovieAllOut.commentList.clear();
			commentListView.reset();
		}
		sendToServer_C(filmId, index);
	}

	private void sendToServer_C(String filmId, int index) {
		LogUtils.log("test", filmId);
		// The page size of 10 must match the divisor in onNotifyDownload, or page numbers would
		// skip or repeat comments.
		String url = "feed/v1?fid=" + filmId + "&p=" + index + "&s=10";
		String resourcesUrl = APIConstants.URl + url;
		ThreadManger.exeTask(this, APIConstants.COMMENT, null,
				resourcesUrl, false);
	}

	private void initPhotosItems() {

		LinearLayout kuaicanLinearLayout = (LinearLayout) findViewById(R.id.detail_photo_item);
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Display display = ActivityManager.getCurrent().getWindowManager()
				.getDefaultDisplay();
		int winWidth = display.getWidth();
		// Integer division comes first: a 480-pixel-wide screen gives 480/4 = 120, times 0.98 =
		// 117.6, cast to 117 pixels per square cell.
		final int width = (int) ((winWidth / 4) * 0.98);

		kuaicanLinearLayout.removeAllViews();
		// four thumbnails per row
		for (int i = 0, l = (aList.size() + 3) / 4; i < l; i++) {
			final LinearLayout layout = (LinearLayout) layoutInflater.inflate(
					R.layout.search_linear, null);

			for (int j = 0; j < 4; j++) {
				final int position = i * 4 + j;
				// Stops filling the last, partial row once the photos run out.
				if (position >= aList.size()) {
					break;
				}

				final LinearLayout kuaicanLayout = (LinearLayout) layoutInflater
						.inflate(R.layout.detail_photo, null);
				LogUtils.log("alist==url", (String) aList.get(j));
				// Thumbnail paths are stored without the prefix, so it is added here before
				// building the 150x150 resize request.
				String url = detail.getPreUrl() + aList.get(position);
				final String urlString = "http://www.moviecoupon.example/tuan/viewimage?u="
						+ URLEncoder.encode(url) + "&w=150&h=150";
				final ImageView image = (ImageView) kuaicanLayout
						.findViewById(R.id.image);

				Bitmap bitmap = AsyncImageLoader.loadDrawable(urlString,
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								urlList.add("photo" + urlString);
								image.setImageBitmap(imageDrawable);
								// A cell joins its row only when its bitmap arrives, so within a
								// row cells appear in load-completion order, not position order.
								layout.addView(
										kuaicanLayout,
										new LinearLayout.LayoutParams(width,
												width));
							}
						});

				if (bitmap != null) {
					urlList.add("photo" + urlString);
					image.setImageBitmap(bitmap);
					layout.addView(kuaicanLayout,
							new LinearLayout.LayoutParams(width, width));
				}

				// position is captured per cell, so a tap opens the gallery at the matching index
				// of bpicArrayList.
				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View clickedView) {
						Activity activity = ActivityManager.getCurrent();
						Intent intent = new Intent();
						intent.setClass(activity, PhotosGalleryActivity.class);

						Bundle bundle = new Bundle();
						bundle.putSerializable("bPicArraylist", bpicArrayList);
						bundle.putString("filmname", filmname);
						bundle.putInt("position", position);
						intent.putExtras(bundle);

						activity.startActivity(intent);
					}
				});
			}

			kuaicanLinearLayout.addView(layout);

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Removes each recorded key from the loader's cache and recycles the returned bitmap
			// so its memory is released.
			int listSize = urlList.size();
			for (int i = 0; i < listSize; i++) {
				String url = urlList.get(i);
				Bitmap value = AsyncImageLoader.removeImageMap(url);

				if (value != null) {
					value.recycle();
				}

			}
			urlList.clear();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
