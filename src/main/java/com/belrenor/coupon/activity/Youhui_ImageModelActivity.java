/*
 * Shows a pageable list of Cinema entries fetched over the network, with pull-to-refresh, a "next
 * page" footer and a tap that opens CinemaTabActivity. onCreate builds the views and footer, then
 * asks for the first page. ThreadManger runs each request and hands the reply back through
 * onCallbackFromThread, which routes it by task id into resuleData_compare. That method replaces
 * or appends rows in arrayList, advances currPage, stores total and shows or removes the footer.
 * The footer click and scrolling to the end both request the next page, and each compares currPage
 * with total.
 */
package com.belrenor.coupon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.TextView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.view.PullToRefreshBase;
import com.belrenor.android.view.PullToRefreshListView;
import com.belrenor.coupon.util.PhoneUtil;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.util.ToastUtil;
import com.belrenor.movie.activity.CinemaTabActivity;
import com.belrenor.movie.bean.Cinema;
import com.belrenor.movie.bean.RequestState;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.AppContext;
import com.belrenor.movie.common.MarqueeText;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.NetManger;
import com.belrenor.movie.net.ParseManger;
import com.belrenor.movie.net.ThreadManger;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Youhui_ImageModelActivity extends BaseActivity implements ThreadCallBack, View.OnClickListener {

	MyAdapter myAdapter;
	/**
	 * This same list object is handed to MyAdapter, so clear and addAll here change what the list
	 * shows. Rows are cast to Cinema on click.
	 */
	ArrayList arrayList = new ArrayList();
	private String cityName;

	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;

	TextView areaTextView;
	TextView titleTextView;

	/**
	 * Starts at 0. It becomes 2 after a refresh reply and grows by one after each appended reply.
	 * currPage * pagenum - pagenum is the row count tested against total.
	 */
	private int currPage = 0;
	private int pagenum = 10;
	private int total;
	/**
	 * Written by onScroll and read by onScrollStateChanged to detect the end of the list.
	 */
	private int lastItem = 0;
	View footView;
	ProgressBar loading;
	TextView text_loading;
	TextView more_text;

	/**
	 * Expects msg.obj to be a ResultData whose first element is a RequestState. When the message
	 * equals the fixed success text it shows its own toast; otherwise it shows the server's
	 * message.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ResultData resultData = (ResultData) msg.obj;
			RequestState requestState = (RequestState) resultData.getArrayList().get(0);
			if (requestState.getMessage().equals("操作成功")) {
				ToastUtil.showMsg("关注成功！");
			} else {
				ToastUtil.showMsg(requestState.getMessage());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.cinema_listview);
		initView();
		initFootView();
		// cityName is read in initFootView, so it must run before this request, which encodes that
		// field.
		sendToServer(currPage, cityName, true);
	}

	private void initView() {
		titleTextView = (TextView) this.findViewById(R.id.title);
		mPullRefreshListView = (PullToRefreshListView) this.findViewById(R.id.mlistview);
		actualListView = mPullRefreshListView.getRefreshableView();

		// A pull always calls the no-argument sendToServer. That tags the task CINEMASLIST1, so
		// the reply replaces the list.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				sendToServer();
			}
		});

		actualListView.setOnScrollListener(new MyScrollListener());
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked Cinema is passed as the extra "cinema", with "from" set to "cinema".
				Cinema cinema = (Cinema) arrayList.get(position);
				Intent intent = new Intent(Youhui_ImageModelActivity.this, CinemaTabActivity.class);
				intent.putExtra("cinema", cinema);
				intent.putExtra("from", "cinema");
				startActivity(intent);
			}

		});

	}

	/**
	 * Sends the device IMEI as pid and ids as cid, and returns only after NetManger.doGet gives
	 * back the response string. ParseManger.getRequestState turns that string into the returned
	 * ResultData.
	 */
	public ResultData collCinema(String ids, final Context mContext) {
		String id = PhoneUtil.getIMEI(mContext);
		String reqUrl = APIConstants.URl + "addlike/v1?pid=" + id + "&cid=" + ids;
		String s = NetManger.doGet(reqUrl, mContext);
		ResultData resultData = ParseManger.getRequestState(s);

		return resultData;

	}

	/**
	 * The footer is inflated without a parent. resuleData_compare adds or removes it depending on
	 * how many rows remain.
	 */
	private void initFootView() {
		footView = LayoutInflater.from(this).inflate(R.layout.next_page_bar, null);
		View next_page = footView.findViewById(R.id.next_page);
		loading = (ProgressBar) footView.findViewById(R.id.loading);
		text_loading = (TextView) footView.findViewById(R.id.text_loading);
		more_text = (TextView) footView.findViewById(R.id.more_text);
		next_page.setOnClickListener(this);
		cityName = SharePersistent.getPerference(this, "city_name");
	}

	@Override
	public void onCallbackFromThread(ResultData resultData, int taskId) {
		// CINEMASLIST replies are appended and CINEMASLIST1 replies replace the list. Any other
		// task id is ignored.
		if (taskId == APIConstants.CINEMASLIST) {
			resuleData_compare(resultData, false);

		} else if (taskId == APIConstants.CINEMASLIST1) {
			resuleData_compare(resultData, true);

		}
	}

	private void resuleData_compare(ResultData resultData, boolean clear) {
		// Any reply ends a pull refresh, whether it brought rows or not.
		mPullRefreshListView.onRefreshComplete();
		// Returns before the footer and currPage are touched, so the same page number is requested
		// again next time.
		if (resultData == null || resultData.getArrayList() == null) {
			ToastUtil.showMsg("未取到数据，请检查网络是否正常！");
			return;
		}
		int sizeString = resultData.getArrayList().size();

		// An empty batch also leaves the list, the page counter and the footer as they were.
		if (sizeString == 0) {
			ToastUtil.showMsg("暂无数据");
			return;
		}
		// The batch is in: the footer offers the next page again.
		if (loading != null && text_loading != null) {
			loading.setVisibility(View.GONE);
			text_loading.setVisibility(View.GONE);
			more_text.setVisibility(View.VISIBLE);
		}

		// A refresh has just loaded page 1, so the next page to ask for is 2. An appended batch
		// only steps the counter.
		if (clear) {
			arrayList.clear();
			currPage = 2;
		} else {
			currPage++;
		}

		// A batch is skipped only if every item is already present, as judged by Cinema equality.
		// A batch that only partly overlaps is added whole.
		if (!arrayList.containsAll(resultData.getArrayList())) {
			arrayList.addAll(resultData.getArrayList());
		}

		total = resultData.getTotal();
		// With pagenum 10 and total 25, currPage 2 gives 10 and currPage 3 gives 20, so the footer
		// stays. currPage 4 gives 30, which is at least 25, so the footer goes.
		if (currPage * pagenum - pagenum >= total) {
			actualListView.removeFooterView(footView);
		} else if (actualListView.getFooterViewsCount() == 0) {
			actualListView.addFooterView(footView);
		}

		// The first batch creates the adapter and the layout animation. Later batches only notify
		// the adapter.
		if (myAdapter == null) { // 绑定listadapter
			myAdapter = new MyAdapter(this, arrayList, actualListView);
			actualListView.setAdapter(myAdapter);

			Animation animation = AnimationUtils.loadAnimation(this, R.anim.list_anim);
			LayoutAnimationController lac = new LayoutAnimationController(animation);
			lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
			// Each child starts its animation 0.2 of the animation's duration after the previous
			// one, top to bottom.
			lac.setDelay(0.2f);
			actualListView.setLayoutAnimation(lac);
		} else {
			myAdapter.notifyDataSetChanged();
		}
	}

	private void loadNext() {
		sendToServer(currPage, cityName, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_page:
			// Uses the same remaining-rows test as resuleData_compare. It swaps the "more" text
			// for the spinner until the reply resets them.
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

	/**
	 * The query is built from the cityName and currPage fields. The show flag is true only for the
	 * first request from onCreate. UTF-8 is a charset every Java runtime must support, so the
	 * catch does not run in practice.
	 */
	private void sendToServer(int page, String city, boolean show) {
		String c = null;
		try {
			c = URLEncoder.encode(cityName, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String param = "?city=" + c + "&pi=" + currPage + "&psize=" + pagenum;
		String reqUrl = APIConstants.YOUHUI + param;
		ThreadManger.exeTask(this, APIConstants.YOUHUI_, null, reqUrl, show);
	}

	/**
	 * Always asks for p=1 with s=pagenum, the encoded city and the coordinates held in AppContext.
	 * It passes false for the flag that the first-page request sets to true.
	 */
	private void sendToServer() {
		String c = null;
		try {
			c = URLEncoder.encode(cityName, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		StringBuffer sb = new StringBuffer();
		sb.append("?p=").append(1).append("&s=").append(pagenum).append("&c=").append(c).append("&lat=")
				.append(AppContext.lat).append("&lng=").append(AppContext.lon);
		String reqUrl = APIConstants.GET_CINEMALISTBYFILMID + sb.toString();
		ThreadManger.exeTask(this, APIConstants.CINEMASLIST1, null, reqUrl, false);
	}

	class MyAdapter extends BaseAdapter {

		Context context;
		ArrayList<Cinema> arrayList;
		ListView listView;

		public MyAdapter(Context context, ArrayList<Cinema> arrayList, ListView listView) {
			this.context = context;
			this.arrayList = arrayList;
			this.listView = listView;
		}

		/**
		 * Swaps the list reference held by the adapter, then redraws.
		 */
		public void refresh(ArrayList arrayList) {
			this.arrayList = arrayList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Both null and empty lists count as zero rows.
			if (arrayList == null || arrayList.size() <= 0) {
				return 0;
			}
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the Cinema's id rather than the Cinema itself.
			return arrayList.get(position).getId();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class Viewhodler {
			TextView name;
			TextView price;
			TextView address;
			TextView distance;
			ImageView phone_pay;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			Viewhodler viewhodler;

			// A recycled row already carries its holder in the tag, so findViewById runs only for
			// newly inflated rows.
			if (view == null) {
				viewhodler = new Viewhodler();
				view = ((Activity) context).getLayoutInflater().inflate(R.layout.cinema_item, null);

				viewhodler.phone_pay = (ImageView) view.findViewById(R.id.phone_pay);
				viewhodler.price = (TextView) view.findViewById(R.id.price);
				viewhodler.name = (TextView) view.findViewById(R.id.cinemaname);
				viewhodler.address = (MarqueeText) view.findViewById(R.id.address);
				viewhodler.distance = (TextView) view.findViewById(R.id.distance);
				view.setTag(viewhodler);
			} else {
				viewhodler = (Viewhodler) view.getTag();
			}
			Cinema cinema = arrayList.get(position);
			viewhodler.address.setText(cinema.getAddress());
			// If parsing fails, price stays 0 and the price view becomes INVISIBLE, which keeps
			// its space. The raw string is shown, so "35" displays as "¥35元起".
			float price = 0;
			if (!StringUtils.isEmpty(cinema.getPrice())) {
				try {
					price = (float) Float.parseFloat(cinema.getPrice());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (price > 0) {
				viewhodler.price.setText("¥" + cinema.getPrice() + "元起");
				viewhodler.price.setVisibility(View.VISIBLE);
			} else {
				viewhodler.price.setVisibility(View.INVISIBLE);
			}

			// The parsed value is cut to whole metres. For example, "1534.7" becomes 1534, which
			// is over 1000, so 1.534 is formatted by "###.0" as "1.5公里". When distance is 0, the
			// text is not set.
			int distance = 0;
			if (!StringUtils.isEmpty(cinema.getDistance())) {
				try {
					distance = (int) Float.parseFloat(cinema.getDistance());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (distance > 0 && distance <= 1000) {
				viewhodler.distance.setText(distance + "米");
			} else if (distance > 1000) {
				double kilometre = Double.parseDouble(distance + "") / 1000;
				DecimalFormat df2 = new DecimalFormat("###.0");
				viewhodler.distance.setText(df2.format(kilometre) + "公里");
			}
			viewhodler.name.setText(cinema.getCinemaname());
			// The pay icon is hidden on every row.
			viewhodler.phone_pay.setVisibility(View.GONE);
			return view;
		}
	}

	class MyScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount - 1;

		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int scrollState) {
			// No adapter before the first batch arrives.
			if (myAdapter != null && myAdapter.getCount() != 0) {
				// Fires only when scrolling comes to rest with lastItem equal to the adapter
				// count, and only while rows remain according to total.
				if (lastItem == myAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (currPage * pagenum - pagenum < total) {
						// 加载更多
						loadNext();

					}
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng analytics calls are paired in onResume and onPause so each visit to this
		// screen is timed.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
