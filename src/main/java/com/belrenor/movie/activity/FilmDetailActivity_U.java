/*
 * Shows a film's detail screen. The launching Intent's extras fill the labels, including a
 * countdown of days to release, and a poster loads through AsyncImageLoader. Two background
 * requests go through ThreadManger and both answer in onCallbackFromThread. The intro request
 * (FILEDETAIL) sets the synopsis and the photo URL lists. Paged comment requests (COMMENT) append
 * to one shared CommentMovieAll that the DownloadListView adapter reads. Three tab buttons switch
 * which of three panels is visible. Opening the photo tab builds a thumbnail grid, and onDestroy
 * recycles the bitmaps recorded while that grid was built.
 */
package com.belrenor.movie.activity;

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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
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
import com.belrenor.movie.common.AsyncImageLoader.ImageCallback;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Acts as its own click listener for the tab buttons and as the callback target for both network
 * tasks.
 */
public class FilmDetailActivity_U extends SuperActivity implements
		ThreadCallBack, OnClickListener {

	private TextView titleTxt;
	private DownloadListView.DownLoadAdapter commentAdapter;
	private DownloadListView commentListView;

	private View ypjj_layout;
	private View photos_layout;
	private View yp_layout;
	private Button ypButton;
	private Button jzButton;
	private Button ypjjButton;

	private ImageView iconImageView;
	String url;
	private TextView priceTextView;
	private TextView filmnameTextView;
	private TextView filmtypeTextView;
	private TextView directorTextView;
	private TextView impersonatorTextView;
	private TextView lengthTextView;
	private TextView beginTextView;
	private TextView filmintroTextView;
	private TextView scoreTextView;
	ArrayList arrayList = new ArrayList();
	ArrayList arrayList2 = new ArrayList();
	/**
	 * Thumbnail paths exactly as the server sent them; initPhotosItems adds detail's prefix before
	 * building each request URL.
	 */
	ArrayList aList = new ArrayList();
	/**
	 * Full-size image URLs with the prefix already added, kept index-aligned with aList so a grid
	 * position also selects the matching gallery image.
	 */
	ArrayList bpicArrayList = new ArrayList();

	/** 图片list */
	private ArrayList<String> urlList = new ArrayList<String>();
	Detail detail;
	String goodUrl;
	private String score;
	private String price;
	private String filmname;
	private String kindid;
	private String sellername;
	private String cinemanum;
	private String days;
	private String filmtype;
	private String director;
	private String impersonator;
	private String length;
	private String begin;
	/**
	 * The one comment store: the adapter keeps a reference to it, so appends made in the callback
	 * appear in the list without copying.
	 */
	private CommentMovieAll commentMovieAllOut = new CommentMovieAll();
	/**
	 * Created with the activity, so runnables posted from the callback run on the UI thread.
	 */
	private Handler handler = new Handler();
	private String filmId;
	private String detailImage;
 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.film_detail_u);

		initSegment();

		// 获取页面传递的参数。
		Intent intent = this.getIntent();

		// Each extra is read from getExtras() with no null check, so the launching Intent must
		// carry a Bundle.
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
		days = intent.getExtras().getString("days");


	

		// Must follow the extras reads: initView writes them into labels and starts comment page
		// 1, which needs filmId.
		initView();

		// 初始化数据
		sendToServer(filmId);

	}

	private void initView() {
		iconImageView = (ImageView) findViewById(R.id.icon);
		ypjj_layout = findViewById(R.id.ypjj_layout);
		photos_layout = findViewById(R.id.photos_layout);
		yp_layout = findViewById(R.id.yp_layout);
		priceTextView = (TextView) findViewById(R.id.days);
		filmnameTextView = (TextView) findViewById(R.id.filmname);
		directorTextView = (TextView) findViewById(R.id.director);
		scoreTextView = (TextView) findViewById(R.id.score);
		filmtypeTextView = (TextView) findViewById(R.id.filmtype);
		impersonatorTextView = (TextView) findViewById(R.id.impersonator);
		lengthTextView = (TextView) findViewById(R.id.length);
		beginTextView = (TextView) findViewById(R.id.begin);
		filmintroTextView = (TextView) findViewById(R.id.filmintro);

		ypButton = (Button) findViewById(R.id.yp_btn);
		ypButton.setOnClickListener(this);
		// The adapter must exist before loadComment(1), because loadComment resets
		// commentListView.
		initAdapter();
		loadComment(1);
		ypjjButton = (Button) findViewById(R.id.jqjj_btn);
		ypjjButton.setOnClickListener(this);

		jzButton = (Button) findViewById(R.id.jz_btn);
		jzButton.setOnClickListener(this);

		// Shows the countdown text built from the days extra.
		priceTextView.setText("距离上映还有 " + days + " 天");
		scoreTextView.setText(score);

		titleTxt = (TextView) findViewById(R.id.title_text);
		titleTxt.setText(filmname);
		filmnameTextView.setText(filmname);
		directorTextView.setText("导演：" + director);
		impersonatorTextView.setText("演员：" + impersonator);
		filmtypeTextView.setText("类型：" + filmtype);
		beginTextView.setText("上映时间：" + begin);
		lengthTextView.setText("片长：" + length + "分钟");
		downLoadImage(detailImage);
	}

	// task 2: 影片详情请求, task 3: 评论请求
	@Override
	public void onCallbackFromThread(final ResultData resultData, int taskId) {
		// Task 2 comes from sendToServer and task 3 from sendToServer_C, matching the ids they
		// pass to exeTask.
		if (taskId == APIConstants.FILEDETAIL) {
			// Unlike the comment branch, initData runs directly in the callback and is not posted
			// through handler.
			if (resultData != null && resultData.getArrayList() != null) {
				initData(resultData);
			} else {
				ToastUtil.showMsg("未取到数据，请检查网络是否正常！");
			}
		} else if (taskId == APIConstants.COMMENT) {
			// A null result or an empty list tells the adapter the load failed, while a page with
			// no comments gets the separate no-result notice.
			if (resultData == null) {
				handler.post(new Runnable() {

					public void run() {
						commentAdapter.notifyException();
					}
				});
			} else {
				ArrayList<CommentMovieAll> commentAllList = resultData.getArrayList();
				if (commentAllList == null || commentAllList.size() == 0) {
					handler.post(new Runnable() {

						public void run() {
							commentAdapter.notifyException();
						}
					});
				} else {
					// Only the first CommentMovieAll element is used; it carries both the page's
					// comments and the overall total.
					final CommentMovieAll cm = commentAllList.get(0);
					if (cm.commentList.isEmpty()) {
						handler.post(new Runnable() {

							public void run() {
								// 没有数据
								commentAdapter.notifyNoResult_F();
							}
						});
					} else {
						handler.post(new Runnable() {

							public void run() {
								// Skips a page whose comments are all already held, for example a
								// repeated delivery, so nothing is listed twice; this depends on
								// CommentMovie's equality. With 10 held, a new page 2 grows the
								// list to 20 and updates total.
								if (!commentMovieAllOut.commentList.containsAll(cm.commentList)) {
									commentMovieAllOut.total = cm.total;
									commentMovieAllOut.commentList.addAll(cm.commentList);
									commentAdapter.notifyDownloadBack();
								}
							}
						});
					}

				}

			}
		}
	}

	private void initData(ResultData resultData) {
		final ArrayList<Detail> arrayList = resultData.getArrayList();
		// An empty result returns early, leaving the intro text and both photo lists unchanged.
		if (arrayList.size() != 0) {

			detail = arrayList.get(0);
			// Fills aList and bpicArrayList in the same loop step so index i refers to the same
			// photo in both.
			for (int i = 0; i < detail.getArrayList().size(); i++) {
				aList.add(((Photos) (detail.getArrayList().get(i)))
						.getsPicUrl());
				bpicArrayList.add(detail.getPreUrl()+ ((Photos) (detail.getArrayList().get(i)))
						.getbPicUrl());
			}

			filmintroTextView.setText(detail.getFilmintro());
		} else {
			return;
		}

	}

	private void downLoadImage(String url) {// 对页面图片进行异步处理
		// Wraps the poster URL, encoded with URLEncoder, in a resize request of 200 by 200.
		String urlString = "http://images.example/tuan/viewimage?u="
				+ URLEncoder.encode(url) + "&w=" + 200 + "&h=" + 200;
		this.url = urlString;

		// 优化图片加载
		Bitmap bitmap = AsyncImageLoader.loadDrawable(urlString,
				new ImageCallback() {

					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							iconImageView.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
						} else {
							iconImageView.setBackgroundResource(R.drawable.loadgroup);
						}

					}
				});
		// A non-null return is shown at once. Otherwise a loading placeholder stays until the
		// callback sets the image, or sets a different fallback if that image is null.
		if (bitmap != null) {
			iconImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}else {
			iconImageView.setBackgroundResource(R.drawable.movie_loading);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {

		// Each tab case marks its own button pressed, sets the other two to normal, and shows only
		// its own panel.
		case R.id.jqjj_btn: // 剧情简介按钮
			jzButton.setBackgroundResource(R.drawable.tab_bar_button_normal);
			ypButton.setBackgroundResource(R.drawable.tab_bar_button_normal);
			ypjjButton.setBackgroundResource(R.drawable.tab_bar_button_press);
			ypjj_layout.setVisibility(View.VISIBLE);
			yp_layout.setVisibility(View.GONE);
			photos_layout.setVisibility(View.GONE);

			break;
		case R.id.jz_btn:// 剧照按钮
			jzButton.setBackgroundResource(R.drawable.tab_bar_button_press);
			ypButton.setBackgroundResource(R.drawable.tab_bar_button_normal);
			ypjjButton.setBackgroundResource(R.drawable.tab_bar_button_normal);
			ypjj_layout.setVisibility(View.GONE);
			yp_layout.setVisibility(View.GONE);
			photos_layout.setVisibility(View.VISIBLE);

			// Rebuilds the whole grid every time this tab is chosen, using the lists initData
			// filled; before the intro arrives, aList is empty and the grid is blank.
			initPhotosItems();
			break;

		case R.id.yp_btn:// 影评btn
			jzButton.setBackgroundResource(R.drawable.tab_bar_button_normal);
			ypButton.setBackgroundResource(R.drawable.tab_bar_button_press);
			ypjjButton.setBackgroundResource(R.drawable.tab_bar_button_normal);
			ypjj_layout.setVisibility(View.GONE);
			yp_layout.setVisibility(View.VISIBLE);
			photos_layout.setVisibility(View.GONE);

			break;
		case R.id.buy_now:// 购买按钮
			Intent movieBydetailIntent = new Intent(this,
					MovieBuyDetailActivity.class);
			movieBydetailIntent.putExtra("price", price);
			movieBydetailIntent.putExtra("filmname", filmname);
			movieBydetailIntent.putExtra("kindid", kindid);
			movieBydetailIntent.putExtra("id", filmId);
			movieBydetailIntent.putExtra("sellername", sellername);
			movieBydetailIntent.putExtra("cinemanum", cinemanum);
			this.startActivity(movieBydetailIntent);

			break;

		}

	}

	/**
	 * The reply arrives in onCallbackFromThread under the FILEDETAIL id.
	 */
	private void sendToServer(String id) {// 请求后台获取页面信息

		final String reqUrl = APIConstants.URl + "fintro/v1?fid=" + id;

		ThreadManger.exeTask(FilmDetailActivity_U.this,
				APIConstants.FILEDETAIL, null, reqUrl, true);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics resume and pause calls are paired across the lifecycle callbacks.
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
	 * Inflates a fresh row for every call, filling name, time and content from one comment.
	 */
	public View getItemView(LayoutInflater flater, CommentMovie comment) {
		View view = flater.inflate(R.layout.show_comment_item_film, null);
		TextView nameText = (TextView) view.findViewById(R.id.name);
		nameText.setText(comment.getFeedname()); // 姓名

		TextView dateText = (TextView) view.findViewById(R.id.date);
		dateText.setText(comment.getFeedtime()); // 日期

		TextView contentText = (TextView) view.findViewById(R.id.content);
		contentText.setText(comment.getContent()); // 评价内容

		return view;
	}

	/**
	 * Serves rows straight from commentMovieAllOut; getMax reports the total from the latest
	 * merged page.
	 */
	class CommentListviewAdapter extends DownloadListView.DownLoadAdapter {
		private Context context;
		private CommentMovieAll commentMovieAll;

		public CommentListviewAdapter(Context context) {
			this.context = context;
			commentMovieAll = commentMovieAllOut;
		}

		public int getListCount() {
			return commentMovieAll.commentList.size();
		}

		public Object getItem(int position) {
			return commentMovieAll.commentList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position) {
			CommentMovie commentMovie = commentMovieAll.commentList
					.get(position);
			LayoutInflater layoutInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return getItemView(layoutInflater, commentMovie);
		}

		public int getMax() {
			return commentMovieAll.total;
		}

		public Context getContext() {
			return context;
		}

		@Override
		public void onNotifyDownload() {
			// The page size is 10, so the next page is held/10 + 1. With 20 held it asks for page
			// 3; a partial page of 25 also asks for page 3 again, and the containsAll check drops
			// exact repeats.
			loadComment(commentMovieAll.commentList.size() / 10 + 1);
		}
	}

	private void loadComment(int pageIndex) {// 点评初始化
		// Page 1 starts a fresh list: it clears held comments and resets the view, while later
		// pages only append.
		if (pageIndex == 1) {
			commentMovieAllOut.commentList.clear();
			commentListView.reset();
		}
		sendToServer_C(filmId, pageIndex);

	}

	private void sendToServer_C(String filmId, int pageIndex) {
		LogUtils.log("test", filmId);
		// The page size s=10 must match the divisor in onNotifyDownload, or page numbers drift.
		String param = "feed/v1?fid=" + filmId + "&p=" + pageIndex + "&s=10";
		String reqUrl = APIConstants.URl + param;
		ThreadManger.exeTask(this, APIConstants.COMMENT, null, reqUrl,
				false);
	}

	/** 初始化图片模块 */
	private void initPhotosItems() {
		LinearLayout kuaicanLinearLayout = (LinearLayout) findViewById(R.id.detail_photo_item);

		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取屏幕宽度
		WindowManager wm = ActivityManager.getCurrent().getWindowManager();
		Display display = wm.getDefaultDisplay();
		int winWidth = display.getWidth();

		// Each tile is a quarter of the screen width less 2%, with the integer division done
		// first; 1080 px gives 270, then 264.
		final int width = (int) (winWidth / 4 * 0.98);
		final int height = (int) (winWidth / 4 * 0.98);

		kuaicanLinearLayout.removeAllViews();
		// Rounds up to whole rows of four: 9 photos give (9+3)/4 = 3 rows.
		final int l = (aList.size() + 3) / 4;

		for (int i = 0; i < l; i++) {

			final LinearLayout layout = (LinearLayout) layoutInflater.inflate(
					R.layout.search_linear, null);

			// The second bound stops the last row at the photos left; with 9 photos, row 2 holds
			// only position 8.
			for (int j = 0; j < 4 && i * 4 + j < aList.size(); j++) {
				final int position = i * 4 + j;
				final LinearLayout kuaicanLayout = (LinearLayout) layoutInflater
						.inflate(R.layout.detail_photo, null);
				LogUtils.log("alist==url", (String)aList.get(j));

				// Builds the thumbnail request from detail's prefix plus the stored path, resized
				// to 150 by 150; detail must already be set by initData.
				final String urlString = "http://images.example/tuan/"
						+ "viewimage?u="

						+ URLEncoder.encode(detail.getPreUrl() + aList.get(position).toString())
						+ "&w=" + 150 + "&h=" + 150;

				final ImageView image = (ImageView) kuaicanLayout
						.findViewById(R.id.image);

				// 优化图片加载
				Bitmap bitmap = AsyncImageLoader.loadDrawable(urlString,
						new ImageCallback() {

							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								// A tile not returned at once is added to its row only when its
								// image arrives, so tiles in a row can appear in arrival order.
								// The "photo"-prefixed string is recorded for onDestroy.
								urlList.add("photo" + urlString);
								image.setImageBitmap(imageDrawable);
								layout.addView(
										kuaicanLayout,
										new LinearLayout.LayoutParams(width,
												height));
							}
						});
				// The image came back at once, so the tile is recorded and added to its row
				// immediately.
				if (bitmap != null) {
					urlList.add("photo" + urlString);
					image.setImageBitmap(bitmap);

					layout.addView(kuaicanLayout, new LinearLayout.LayoutParams(
							width, height));
				}

				// position is final per tile, so each click opens the gallery at that photo's
				// index in bpicArrayList.
				image.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						Intent intent = new Intent();
						intent.setClass(FilmDetailActivity_U.this,
								PhotosGalleryActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("bPicArraylist",
								bpicArrayList);
						bundle.putString("filmname", filmname);
						bundle.putInt("position", position);
						intent.putExtras(bundle);
						startActivity(intent);

					}
				});

			}

			// The row is attached right away even if its tiles are still loading; late tiles are
			// added into it.
			kuaicanLinearLayout.addView(layout);
		}
	}

	/**
	 * Passes each string recorded in urlList to AsyncImageLoader.removeImageMap and recycles any
	 * bitmap it returns. A null return is skipped, and any exception is printed so teardown
	 * finishes.
	 */
	protected void onDestroy() {
		super.onDestroy();
		try {
		String  url;
			for (int i = 0; i < urlList.size(); i++) {
				url=urlList.get(i);
				Bitmap bitmap = AsyncImageLoader.removeImageMap(url);
				if (bitmap != null) {
					bitmap.recycle();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
