/*
 * Shows a paged list of cinemas for the city saved in preferences, optionally narrowed to one
 * district picked from a dialog. Each request goes through ThreadManger.exeTask with a task id.
 * The reply comes back to onCallbackFromThread, and resuleData_compare either appends the rows
 * (CINEMASLIST) or replaces the list (CINEMASLIST1, from pull-to-refresh). The scroll listener,
 * the footer button, the district dialog and the callback all share currPage, total, area and
 * arrayList, and the adapter shows that same list. Tapping a row opens CinemaTabActivity. A long
 * press asks whether to follow the cinema, sends that request on a worker thread and reports the
 * answer through handler.
 */
package com.belrenor.movie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.db.GenericDAO;
import com.belrenor.coupon.util.PhoneUtil;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.util.ToastUtil;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CinemaLineActivity extends SuperActivity implements ThreadCallBack, View.OnClickListener {
	private ListView actualListView;
	List<String> areaList;
	MyAdapter myAdapter;
	/**
	 * Cinemas loaded so far, in display order. The adapter is built on this same list object, so
	 * clearing or adding here is what the list shows after notifyDataSetChanged.
	 */
	ArrayList arrayList = new ArrayList();
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * The next page to request. After each response that brings new rows it is one past the page
	 * just loaded; a page answered twice advances it once.
	 */
	private int currPage = 1;
	/**
	 * Page size, sent as the s parameter. More pages remain while (currPage - 1) * pagenum <
	 * total.
	 */
	private int pagenum = 10;
	View footView;
	ProgressBar loading;
	TextView text_loading, more_text;
	TextView titleTextView, areaTextView;
	/**
	 * Total count the server reported in the last non-empty reply; together with currPage it
	 * decides whether the footer stays.
	 */
	private int total;
	private String cityName;
	/**
	 * Null means no district filter, and then no a parameter is sent.
	 */
	private String area;// 区域
	private int sortIndex;// 选中的区域下标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.cinema_listview);
		initView();
		// Must run before the first request, because it loads cityName, which that request sends.
		initFootView();
		// 获取影院列表数据
		sendToServer(currPage, cityName, true, area, false);
	}

	// 初始化ListView
	private void initView() {
		// Index 0 is the entry the district dialog marks as chosen at start.
		sortIndex = 0;
		titleTextView = (TextView) findViewById(R.id.title);
		areaTextView = (TextView) findViewById(R.id.area);
		areaTextView.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.mlistview);
		actualListView = mPullRefreshListView.getRefreshableView();
		// Pull-to-refresh always asks for page 1 under CINEMASLIST1, so its reply replaces the
		// list instead of appending.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				sendToServer();
			}
		});
		actualListView.setOnScrollListener(new MyScrollListener());
		// 长按关注影院
		actualListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							final View view, int position, long id) {
						// getItemAtPosition goes through the adapter's getItem, which returns the
						// cinema id rather than the Cinema.
						final String ids = String.valueOf(parent
								.getItemAtPosition(position));
						final AlertDialog.Builder builder = new AlertDialog.Builder(
								CinemaLineActivity.this);
						builder.setMessage("是否要关注该影院？")
								.setCancelable(false)
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// collCinema blocks on the network, so it runs on a
												// new thread; the result is posted to handler so the
												// toast is shown on the UI thread.
												new Thread(new Runnable() {
													@Override
													public void run() {
														ResultData resultData = collCinema(
																ids,
																CinemaLineActivity.this);
														Message msg = new Message();
														msg.obj = resultData;
														handler.sendMessage(msg);
													}
												}).start();
											}
										})
								.setNegativeButton("否",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						builder.show();
						// Consumed, so the tap does not also open the cinema behind the dialog.
						return true;
					}

				});
		// ListView条目点击事件
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The Cinema itself is passed as an extra, and "from" tells CinemaTabActivity
				// which screen opened it.
				Cinema cinema=(Cinema) arrayList.get(position);
				Intent intent = new Intent(CinemaLineActivity.this,
						CinemaTabActivity.class);
				intent.putExtra("cinema", cinema);
				intent.putExtra("from", "cinema");
				startActivity(intent);
				
			}
			
		});

	}

	/**
	 * 关注影院
	 */
	public ResultData collCinema(String ids, Context mContext) {
		// The device IMEI is sent as pid, and the cinema id as cid.
		String id = PhoneUtil.getIMEI(mContext);
		String regex = "addlike/v1?pid=";
		final String reqUrl = new StringBuilder(String.valueOf(APIConstants.URl)).append(regex)
				.append(id).append("&cid=").append(ids).toString();
		// Blocking GET; the caller must not be on the main thread.
		String json = NetManger.doGet(reqUrl, mContext);
		ResultData resultData = ParseManger.getRequestState(json);
		return resultData;

	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there. It reads only the
	 * first RequestState of the reply: a fixed success text becomes a short confirmation, and any
	 * other message is shown as the server sent it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResultData resultData = (ResultData) msg.obj;
			RequestState requestState = (RequestState) resultData
					.getArrayList().get(0);
			if (requestState.getMessage().equals("操作成功")) {
				ToastUtil.showMsg("关注成功！");
			} else {
				ToastUtil.showMsg(requestState.getMessage());
			}
		}
	};

	/**
	 * 初始化加载更多
	 */
	private void initFootView() {
		// Inflated once here; resuleData_compare adds it to the list only while more pages remain,
		// and removes it otherwise.
		footView = LayoutInflater.from(this).inflate(R.layout.next_page_bar,
				null);
		View next_page = footView.findViewById(R.id.next_page);
		loading = (ProgressBar) footView.findViewById(R.id.loading);
		text_loading = (TextView) footView.findViewById(R.id.text_loading);
		more_text = (TextView) footView.findViewById(R.id.more_text);
		next_page.setOnClickListener(this);
		// City name and district list are read once; the district dialog reads areaList by index.
		cityName = SharePersistent.getPerference(CinemaLineActivity.this,"city_name");
		areaList = GenericDAO.getInstance(CinemaLineActivity.this)
				.getDistricts_Cinema(cityName);
	}

	@Override
	public void onCallbackFromThread(ResultData resultData, int taskId) {
		// The task id picks the merge mode: CINEMASLIST appends, CINEMASLIST1 (refresh) clears
		// first.
		if (taskId == APIConstants.CINEMASLIST) {
			resuleData_compare(resultData, false);
		} else if (taskId == APIConstants.CINEMASLIST1) {
			resuleData_compare(resultData, true);
		}
	}

	/**
	 * An empty reply only shows a toast and leaves currPage, the footer and the list as they were.
	 * A null reply, or one without a list, shows a network toast.
	 */
	private void resuleData_compare(ResultData resultData, boolean clear) {
		// Any reply ends a pull-to-refresh, whether it brought rows or not.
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
				// A refresh reply is page 1, so the next page to ask for is 2.
				if (clear) {
					arrayList.clear();
					currPage = 2;
				} else if (!arrayList.containsAll(resultData.getArrayList())) {
					currPage = currPage + 1;
				}
				// After a clear the list is empty, so a refresh reply is always added; otherwise a
				// reply whose rows are all present already, as judged by contains, is not added
				// again.
				if (!arrayList.containsAll(resultData.getArrayList())) {
					arrayList.addAll(resultData.getArrayList());
				}
				total = resultData.getTotal();
				// Example with total 25: after page 1 currPage is 2 and 10 < 25, so the footer
				// stays; after page 3 currPage is 4 and 30 >= 25, so it is removed.
				if (currPage * pagenum - pagenum >= total) // 如果数据加载完毕
				{
					actualListView.removeFooterView(footView);
				} else {
					if (actualListView.getFooterViewsCount() == 0)
						actualListView.addFooterView(footView);
				}
				// The adapter and the row animation are set up only on the first non-empty reply;
				// later replies just notify.
				if (myAdapter == null) {
					myAdapter = new MyAdapter(CinemaLineActivity.this,
							arrayList, actualListView);
					actualListView.setAdapter(myAdapter);
					Animation animation = AnimationUtils
							.loadAnimation(this, R.anim.list_anim);
					LayoutAnimationController lac = new LayoutAnimationController(
							animation);
					// Order 0 animates rows from first to last, each starting 0.2 of the
					// animation's duration after the previous one.
					lac.setOrder(0);
					lac.setDelay(0.2f);
					actualListView.setLayoutAnimation(lac);
				} else {
					myAdapter.notifyDataSetChanged();
				}
			}
		} else {
			ToastUtil.showMsg("未取到数据，请检查网络是否正常！");
		}
	}

	/**
	 * Rows are Cinema objects read from the activity's list, which is passed in here.
	 */
	class MyAdapter extends BaseAdapter {
		Context context;
		ArrayList<Cinema> arrayList;
		ListView listView;

		public MyAdapter(Context context, ArrayList<Cinema> arrayList,
				ListView listView) {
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
			if (arrayList != null && arrayList.size() > 0) {
				return arrayList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the cinema id, which the long-press handler sends as cid.
			return arrayList.get(position).getId();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses the holder stored in a recycled row's tag, so findViewById runs only for
			// newly inflated rows.
			Viewhodler viewhodler = null;
			if (convertView == null) {
				viewhodler = new Viewhodler();
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.cinema_item, null);
				viewhodler.phone_pay = (ImageView) convertView
						.findViewById(R.id.phone_pay);
				viewhodler.price = (TextView) convertView
						.findViewById(R.id.price);
				viewhodler.name = (TextView) convertView
						.findViewById(R.id.cinemaname);
				viewhodler.address = (MarqueeText) convertView
						.findViewById(R.id.address);
				viewhodler.distance = (TextView) convertView
						.findViewById(R.id.distance);
				convertView.setTag(viewhodler);
			} else {
				viewhodler = (Viewhodler) convertView.getTag();
			}
			Cinema cinema = arrayList.get(position);
			viewhodler.address.setText(cinema.getAddress());
			// A missing or unparseable price stays 0, and the price view is hidden.
			float price = 0;
			if (!StringUtils.isEmpty(cinema.getPrice())) {
				try {
					price = Float.parseFloat(cinema.getPrice());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (price > 0) {
				viewhodler.price.setText("¥" + cinema.getPrice() + "元起");
				viewhodler.price.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the price's space in the row layout.
				viewhodler.price.setVisibility(View.INVISIBLE);
			}
			int distance = 0;
			if (!StringUtils.isEmpty(cinema.getDistance())) {
				try {
					// Fractional metres are dropped, so "850.7" shows as 850米.
					distance = (int) Float.parseFloat(cinema.getDistance());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (distance > 0 && distance <= 1000) {
				viewhodler.distance.setText(distance + "米");
			} else if (distance > 1000) {
				// 最终显示距离 千米为单位
				double kilometre = Double.parseDouble(distance + "") / 1000;
				DecimalFormat df2 = new DecimalFormat("###.0");
				viewhodler.distance.setText(df2.format(kilometre) + "公里");
			}
			viewhodler.name.setText(cinema.getCinemaname());
			// The phone_pay icon is hidden on every row.
			viewhodler.phone_pay.setVisibility(View.GONE);
			return convertView;
		}

		class Viewhodler {
			ImageView phone_pay;
			TextView name;
			TextView distance;
			TextView address;
			TextView price;
		}
	}

	class MyScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Position of the last visible row among all list rows, including any header and
			// footer rows.
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// No adapter before the first rows arrive.
			if (myAdapter == null || myAdapter.getCount() == 0)
				return;
			// Loads the next page once scrolling stops with the row just past the last cinema in
			// view, and only while (currPage - 1) * pagenum < total.
			if (lastItem == myAdapter.getCount()
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (currPage * pagenum - pagenum < total) {
					loadNext();
				}
			}
		}
	}

	private int lastItem = 0;

	private void loadNext() {
		// Appends to the current district's results, using the page number that the last reply
		// advanced.
		sendToServer(currPage, cityName, false, area, false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.area:
			try {
				// Choosing the already selected district does nothing. Another choice empties the
				// list, drops the footer and asks for page 1 again under that filter.
				android.content.DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (sortIndex != which) {
							sortIndex= which;
							arrayList.clear();
							// The adapter shares the list, so it is told at once.
							if (myAdapter != null) {
								myAdapter.notifyDataSetChanged();
							}
							// The footer comes back in resuleData_compare if the new district has
							// more than one page.
							actualListView.removeFooterView(footView);
							currPage = 1;
							// The "全部区域" entry clears the filter; any other entry is sent as the a
							// parameter and shown in the title with a "区" suffix.
							if ("全部区域".equals(areaList.get(sortIndex))) {
								area = null;
								titleTextView.setText(areaList.get(sortIndex));
								sendToServer(currPage, cityName, true,
										area, false);

							} else {
								area = areaList.get(sortIndex);
								titleTextView.setText(areaList.get(sortIndex)+ "区");
								sendToServer(currPage, cityName, true,
										areaList.get(sortIndex), false);
							}

						}

					}
				};
				// This local array shadows the field area only from here on; the listener above
				// assigns the field.
				String[] area = areaList
						.toArray(new String[areaList.size()]);
				new AlertDialog.Builder(this).setTitle("请选择区域")
						.setSingleChoiceItems(area, sortIndex, l)
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						}).show();
			} catch (Exception e) {
			}
			break;
		case R.id.next_page:
			// Same remaining-pages test as the scroll listener. The spinner shown here is hidden
			// again when a non-empty reply arrives.
			if (currPage * pagenum - pagenum < total) {
				loading.setVisibility(View.VISIBLE);
				text_loading.setVisibility(View.VISIBLE);
				more_text.setVisibility(View.GONE);
				sendToServer(currPage, cityName, false, area, false);
			}
			break;

		default:
			break;
		}

	}
	// 设置参数
	private void sendToServer(int page, String city, boolean show,
			String area, boolean clear) {
		// Builds the query string: page p, size s, city c, the position from AppContext, and the
		// district only when one is chosen.
		StringBuffer sb = new StringBuffer();
		sb.append("?p=").append(page).append("&s=").append(pagenum)
				.append("&c=").append(city).append("&lat=").append(AppContext.lat).append("&lng=").append(AppContext.lon);
		if (area != null) {
			sb.append("&a=").append(area);
		}

		final String reqUrl = APIConstants.GET_CINEMALISTBYFILMID
				+ sb.toString();
			// Under CINEMASLIST the reply is appended to the list; show is passed on to exeTask
			// unchanged.
			ThreadManger.exeTask(this, APIConstants.CINEMASLIST, null, reqUrl, show);
		

	}
	// 设置参数
		private void sendToServer() {
			// Refresh query: always page 1, with the current city and district.
			StringBuffer sb = new StringBuffer();
			sb.append("?p=").append(1).append("&s=").append(pagenum)
					.append("&c=").append(cityName).append("&lat=").append(AppContext.lat).append("&lng=").append(AppContext.lon);
			if (area != null) {
				sb.append("&a=").append(area);
			}

			final String reqUrl = APIConstants.GET_CINEMALISTBYFILMID
					+ sb.toString();
				// CINEMASLIST1 makes resuleData_compare clear the list and set currPage to 2.
				ThreadManger.exeTask(this, APIConstants.CINEMASLIST1, null, reqUrl, false);
			

		}
		@Override
		protected void onResume() {
			super.onResume();
			// Reports this screen's resume and pause to Umeng analytics.
			MobclickAgent.onResume(this);
		}

		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
}
