/*
 * Shows a paged list of check-ins for one shop, along with a grid of icons of users who liked it.
 * onCreate reads the shop's extras, wires up the list and its footer, and requests page 1.
 * ThreadManger answers through onCallbackFromThread, which appends new entries to arrayList, the
 * same list MyAdapter renders, and decides whether the footer stays. Later pages are requested
 * with currPage, either by tapping the footer or by scrolling until the footer is the last visible
 * row. Image loads record their cache keys in urlList so that onDestroy can drop and recycle those
 * bitmaps.
 */
package com.belrenor.coupon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.checkin.bean.CheckInList;
import com.belrenor.coupon.util.MapUtil;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.util.ToastUtil;
import com.belrenor.movie.bean.LikeUserInfo;
import com.belrenor.movie.bean.SignLikeComponent;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.AsyncImageLoader;
import com.belrenor.movie.common.MarqueeText;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 签到列表
 */
public class CheckInListActivity extends BaseActivity implements ThreadCallBack, OnClickListener {

	/**
	 * Index of the last row visible in the list, footer included, as last reported by
	 * MyScrollListener.onScroll.
	 */
	private int lastItem = 0;
	/**
	 * Next page to request, starting at 1. It is advanced only by a successful response that
	 * brings new entries, so a failed request leaves it on the same page and a page answered twice
	 * counts once.
	 */
	private int currPage = 1;
	private int pagenum = 6;// 每页条数
	/**
	 * Total entry count from the latest response, compared with (currPage - 1) * pagenum to decide
	 * whether pages remain.
	 */
	private int total;
	/**
	 * Cache keys of bitmaps shown by this screen, each the loader prefix plus the full image URL;
	 * onDestroy removes and recycles each one. A key is added on every load, so it can appear more
	 * than once.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();
	/**
	 * Owned by the activity and passed by reference to MyAdapter, so appending here and calling
	 * notifyDataSetChanged is enough to show a new page.
	 */
	private ArrayList<CheckInList> arrayList = new ArrayList<CheckInList>();

	/**
	 * Stays null until the first non-empty response, then takes that response's like list; later
	 * pages do not replace it.
	 */
	private ArrayList<LikeUserInfo> likeList = null;
	private CheckInListActivity.IconAdapter likeIconAdapter = null;
	private GridView likeGridView = null;

	MyAdapter myAdapter;
	ListView mListView;
	TextView title_text;
	TextView text_loading;
	TextView more_text;

	private View checkinImageView;

	String shopid;
	String shop_name;
	String address;
	String shop_url;
	int flag;
	boolean ready;
	double detail_x;
	double detail_y;
	View footView;
	ProgressBar loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.checklist);

		likeGridView = (GridView) this.findViewById(R.id.like_grid);

		getDataFromIntent();
		title_text = (MarqueeText) findViewById(R.id.title_text);

		// Forwards the same shop extras to CheckInActivity and finishes this list, so backing out
		// of that screen does not return here.
		checkinImageView = findViewById(R.id.checkin_image1);
		checkinImageView.setVisibility(View.VISIBLE);
		checkinImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckInListActivity.this, CheckInActivity.class);
				intent.putExtra("name", shop_name);
				intent.putExtra("shopid", shopid);
				intent.putExtra("address", address);
				intent.putExtra("shop_url", shop_url);
				intent.putExtra("flag", flag);
				intent.putExtra("ready", ready);
				intent.putExtra("detail_x", detail_x);
				intent.putExtra("detail_y", detail_y);
				startActivity(intent);
				CheckInListActivity.this.finish();
			}
		});

		title_text.setText(shop_name);
		mListView = (ListView) findViewById(R.id.mlistview);
		mListView.setOnScrollListener(new MyScrollListener());

		// The footer must exist before the first response, which adds or removes it.
		initFootView();
		// Only this first request passes true for show; page loads triggered later pass false.
		sendToServer(shopid, currPage, true);
	}

	private void getDataFromIntent() {
		Bundle bundle = this.getIntent().getExtras();
		shop_name = bundle.getString("name");
		address = bundle.getString("address");
		shopid = bundle.getString("shopid");
		shop_url = bundle.getString("shop_url");
		flag = bundle.getInt("flag");
		ready = bundle.getBoolean("ready");
		detail_x = bundle.getDouble("detail_x");
		detail_y = bundle.getDouble("detail_y");
	}

	private void initFootView() {
		footView = LayoutInflater.from(this).inflate(R.layout.next_page_bar, null);
		final View next_page = footView.findViewById(R.id.next_page);
		loading = (ProgressBar) footView.findViewById(R.id.loading);
		text_loading = (TextView) footView.findViewById(R.id.text_loading);
		more_text = (TextView) footView.findViewById(R.id.more_text);
		// Only the next_page view inside the footer handles taps, and they are routed to onClick.
		next_page.setOnClickListener(this);
	}

	private void sendToServer(String shopid, int page, boolean show) {
		String city = MapUtil.getCity(this);
		String cid = SharePersistent.getPerference(this, "customer_id");

		// Builds, for example, slist/v2?sid=...&c=...&p=2&s=6, with cid added only when a customer
		// id is stored. The values are appended without URL encoding.
		StringBuffer sb = new StringBuffer("slist/v2?");
		sb.append("sid=").append(shopid).append("&c=").append(city).append("&p=").append(page).append("&s=")
				.append(pagenum);
		if (!StringUtils.isEmpty(cid)) {
			sb.append("&cid=").append(cid);
		}

		String param = sb.toString();
		String reqUrl = APIConstants.URl1 + param;
		LogUtils.log("test", "request url" + reqUrl);

		// Runs asynchronously; the result comes back through onCallbackFromThread because this
		// activity is passed as the callback.
		ThreadManger.exeTask(this, APIConstants.GETCHECKINLIST, null, reqUrl, show);
	}

	@Override
	public void onCallbackFromThread(ResultData resultData, int taskId) {
		// Both early returns leave currPage unchanged and leave the footer in whatever state it
		// had.
		if (resultData == null || resultData.getArrayList() == null) {
			ToastUtil.showMsg("网络不稳定，请重新再试！");// 没有网络
			return;
		}
		int i = resultData.getArrayList().size();
		if (i == 0) {
			ToastUtil.showMsg("暂无数据");// 没有数据
			return;
		}

		// The page is in: the footer offers the next one again.
		if (loading != null && text_loading != null) {
			loading.setVisibility(View.GONE);
			text_loading.setVisibility(View.GONE);
			more_text.setVisibility(View.VISIBLE);
		}

		// Only element 0 is read; it is a SignLikeComponent that carries both the page's check-ins
		// and the like list.
		SignLikeComponent signLikeComponent = (SignLikeComponent) resultData.getArrayList().get(0);
		total = resultData.getTotal();
		// A page is appended, and counted, only if at least one of its entries is not already
		// held. Whether an entry counts as held depends on how CheckInList defines equals.
		if (!arrayList.containsAll(signLikeComponent.getCheckList())) {
			currPage++;
			arrayList.addAll(signLikeComponent.getCheckList());
		}
		// (currPage - 1) * pagenum is how many entries the fetched pages can hold. With pagenum 6
		// and total 14: after page 1, currPage is 2 and 6 < 14 keeps the footer; after page 3,
		// currPage is 4 and 18 >= 14 removes it.
		if (currPage * pagenum - pagenum >= total) {
			mListView.removeFooterView(footView);
		} else {
			// Checking the count keeps the footer from being added a second time while it is
			// already attached.
			if (mListView.getFooterViewsCount() == 0) {
				mListView.addFooterView(footView);
			}
		}

		// The adapter is created once, on the first non-empty response; later responses only
		// notify it.
		if (myAdapter == null) {
			myAdapter = new MyAdapter(this, arrayList, mListView);
			mListView.setAdapter(myAdapter);
		} else {
			myAdapter.notifyDataSetChanged();
		}

		// 赞icons
		if (likeList == null) {
			likeList = new ArrayList<LikeUserInfo>();
			likeList = signLikeComponent.getLikeList();

			likeIconAdapter = new IconAdapter(this, this.likeList);
			likeGridView.setAdapter(likeIconAdapter);
		}
		//如果没有点赞人数就隐藏头像列表
		if(likeList.size()==0){
			likeGridView.setVisibility(View.GONE);
		}
	}

	private void loadNext() {
		sendToServer(shopid, currPage, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_page:
			// Uses the same remaining-pages test as onCallbackFromThread; when nothing remains,
			// the tap does nothing.
			if (currPage * pagenum - pagenum < total) {
				loading.setVisibility(View.VISIBLE);
				text_loading.setVisibility(View.VISIBLE);
				more_text.setVisibility(View.GONE);
				// Requests currPage, which the callback has already advanced past the last page
				// received.
				sendToServer(shopid, currPage, false);
			}
			break;
		default:
			break;
		}
	}

	class MyAdapter extends BaseAdapter {

		Context context;
		ArrayList<CheckInList> arrayList;
		ListView listView;

		public MyAdapter(Context context, ArrayList<CheckInList> arrayList, ListView listView) {
			this.context = context;
			this.arrayList = arrayList;
			this.listView = listView;
		}

		public void refresh(ArrayList arrayList) {
			this.arrayList = arrayList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Returns 0 for a null or empty list instead of failing.
			return (arrayList != null && arrayList.size() > 0) ? arrayList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the entry's id rather than the entry itself; getItemId returns 0 for every
			// row.
			return arrayList.get(position).getId();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			Viewhodler viewhodler = null;
			// Rows are recycled: a new row inflates header_image and caches its views in a
			// Viewhodler tag, while a reused row reads that tag back.
			if (convertView == null) {
				viewhodler = new Viewhodler();
				convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.header_image, null);

				viewhodler.icon_image = (ImageView) convertView.findViewById(R.id.icon_image2);
				viewhodler.body_image = (ImageView) convertView.findViewById(R.id.image_body);
				viewhodler.huangguan = (ImageView) convertView.findViewById(R.id.huangguan);
				viewhodler.user_name = (TextView) convertView.findViewById(R.id.user_name);
				viewhodler.count = (TextView) convertView.findViewById(R.id.count);
				viewhodler.recent_checkin = (TextView) convertView.findViewById(R.id.recent_checkin);
				viewhodler.content = (TextView) convertView.findViewById(R.id.content);
				viewhodler.like_image = (ImageView) convertView.findViewById(R.id.like_img);

				convertView.setTag(viewhodler);
			} else {
				viewhodler = (Viewhodler) convertView.getTag();
			}

			// Both branches are needed because a recycled row may come from position 0 with its
			// crown still visible.
			if (position == 0) {
				viewhodler.huangguan.setVisibility(View.VISIBLE);
			} else {
				viewhodler.huangguan.setVisibility(View.GONE);
			}

			CheckInList checkInList = arrayList.get(position);
			viewhodler.user_name.setText(checkInList.getUsername());
			viewhodler.count.setText(checkInList.getCount() + "次");
			viewhodler.recent_checkin.setText(checkInList.getAtime());

			final String url = checkInList.getIcon();
			final String image = checkInList.getImage();

			if (!StringUtils.isEmpty(checkInList.getContent())) {
				viewhodler.content.setText(checkInList.getContent());
			} else {
				viewhodler.content.setText("我到过这里~");
			}

			if (checkInList.getLike() >= 1) {
				viewhodler.like_image.setVisibility(View.VISIBLE);
			} else {
				viewhodler.like_image.setVisibility(View.GONE);
			}

			// Icons go through the image proxy at 100 by 75, with the raw URL encoded as the u
			// parameter.
			final String iconUrl = "http://www.tuanshop.example/tuan/viewimage?u=" + URLEncoder.encode(url)
					+ "&w=100&h=75";
			if (!StringUtils.isEmpty(url)) {

				// Tagging the view with its URL lets the async callback find it; if the row has
				// since been recycled for another URL, findViewWithTag returns null and the late
				// bitmap is dropped rather than drawn on the wrong row.
				viewhodler.icon_image.setTag(iconUrl);
				Bitmap bitmap = AsyncImageLoader.loadDrawableFrom(iconUrl, "checkinlist",
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
								ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
								if ((imageDrawable != null) && (imageViewByTag != null)) {
									urlList.add("checkinlist" + iconUrl);
									imageViewByTag.setImageBitmap(imageDrawable);
								}
							}
						});

				// A non-null return means the bitmap was already cached and is shown at once;
				// otherwise the default avatar shows until the callback fires.
				if (bitmap != null) {
					urlList.add("checkinlist" + iconUrl);
					viewhodler.icon_image.setImageBitmap(bitmap);
				} else {
					viewhodler.icon_image.setImageDrawable(getResources().getDrawable(R.drawable.touxiang_1));
				}
			}

			final String bodyImageUrl = "http://www.tuanshop.example/tuan/viewimage?u=" + URLEncoder.encode(image)
					+ "&w=400&h=400";
			if (StringUtils.isEmpty(image)) {
				viewhodler.body_image.setVisibility(View.GONE);
			} else {
				viewhodler.body_image.setVisibility(View.VISIBLE);
			}

			// The full-size viewer receives the raw image URL, not the 400 by 400 proxy URL.
			viewhodler.body_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(CheckInListActivity.this, ShowBigImageActivity.class);
					i.putExtra("imageurl", image);
					startActivity(i);
				}
			});

			if (!StringUtils.isEmpty(image)) {

				viewhodler.body_image.setTag(bodyImageUrl);
				Bitmap bitmap = AsyncImageLoader.loadDrawableFrom(bodyImageUrl, "checkinlist",
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
								ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
								if ((imageDrawable != null) && (imageViewByTag != null)) {
									urlList.add("checkinlist" + bodyImageUrl);
									imageViewByTag.setImageBitmap(imageDrawable);
								}
							}
						});
				if (bitmap != null) {
					urlList.add("checkinlist" + bodyImageUrl);
					viewhodler.body_image.setImageBitmap(bitmap);
				}
			}

			return convertView;
		}

		class Viewhodler {
			ImageView icon_image;
			ImageView body_image;
			ImageView huangguan;
			TextView user_name;
			TextView count;
			TextView recent_checkin;
			TextView content;
			ImageView like_image;
		}
	}

	class MyScrollListener implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// With no header views, row index getCount() is the footer, so lastItem equals the
			// adapter count exactly when the footer is the last visible row.
			lastItem = firstVisibleItem + visibleItemCount - 1;

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (myAdapter.getCount() == 0)
				return;
			// Loads the next page only when scrolling has stopped with the footer at the bottom,
			// and only while pages remain by the same test the callback uses.
			if (lastItem == myAdapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
				if (currPage * pagenum - pagenum >= total) {

				} else {
					loadNext();
				}
			}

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each recorded key is removed from the loader's map and its bitmap recycled; any
		// exception is caught and printed so that destruction still finishes.
		try {
			for (int i = 0; i < urlList.size(); i++) {
				String url = urlList.get(i);
				Bitmap drawable = AsyncImageLoader.removeImageMap(url);
				if (drawable != null) {
					drawable.recycle();
					LogUtils.log("test", "bitmap recycle in CheckInList");
				}
			}
			urlList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class IconAdapter extends BaseAdapter {
		Context context;
		ArrayList<LikeUserInfo> arrayList;

		public IconAdapter(Context context, ArrayList<LikeUserInfo> arrayList) {
			this.context = context;
			this.arrayList = arrayList;
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position).getIcon();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewhodler viewhodler;
			if (convertView == null) {
				viewhodler = new Viewhodler();
				convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.usericon_like_item, null);

				viewhodler.icon = (ImageView) convertView.findViewById(R.id.icon);

				convertView.setTag(viewhodler);
			} else {
				viewhodler = (Viewhodler) convertView.getTag();
			}

			// Reads the activity's likeList, the same list this adapter holds as arrayList; an
			// empty icon falls back to the default user icon.
			if (StringUtils.isEmpty(likeList.get(position).getIcon())) {
				viewhodler.icon.setImageDrawable(getResources().getDrawable(R.drawable.user_icon));
			} else {
				final String url = likeList.get(position).getIcon();
				final String urlString = "http://www.tuanshop.example/tuan/viewimage?u=" + URLEncoder.encode(url)
						+ "&w=200&h=200";

				viewhodler.icon.setTag(urlString);
				// Cached under the chekin_like prefix, which is also the prefix recorded in
				// urlList so onDestroy can find it. Only bitmaps returned straight from the cache
				// are recorded; those delivered through the callback are not.
				Bitmap bitmap = AsyncImageLoader.loadDrawableFrom(urlString, "chekin_like",
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
								// The callback writes to this row's holder directly, without a tag
								// check, and shows the default icon when the bitmap is null.
								if (imageDrawable != null) {
									viewhodler.icon.setImageBitmap(imageDrawable);
								} else {
									viewhodler.icon.setImageDrawable(getResources().getDrawable(R.drawable.user_icon));
								}
							}
						});

				if (bitmap != null) {
					urlList.add("chekin_like" + urlString);
					viewhodler.icon.setImageBitmap(bitmap);
				} else {
					viewhodler.icon.setImageDrawable(getResources().getDrawable(R.drawable.user_icon));
				}
			}
			return convertView;
		}

		class Viewhodler {
			ImageView icon;
		}
	}
}
