/*
 * Shows a signed-in customer's movie orders in two switchable lists, paid and unpaid, each filled
 * page by page from the server. loadOrders sends one request per page through ThreadManger, tagged
 * with that list's task id. onCallbackFromThread appends the returned page to the matching Orders
 * holder on the main thread, and the paging adapters render from that holder. noresultFlags (index
 * 0 paid, 1 unpaid) and showingTab (1 paid, 2 unpaid) together decide whether a list or the
 * no-result image is visible. Three broadcast receivers, registered in onCreate and unregistered
 * in onDestroy, rebuild both lists on logoff, login and payment-state change.
 */
package com.belrenor.movie.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.activity.LoginActivity;
import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.DownloadListView;
import com.belrenor.coupon.view.DownloadListView.DownLoadAdapter;
import com.belrenor.movie.bean.Orders;
import com.belrenor.movie.bean.OrdersItem;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 豆角电影订单列表
 */
public class MovieOrdersActivity extends SuperActivity implements
		ThreadCallBack {

	private DownloadListView allOrdersListView;
	private DownloadListView unpaidOrdersListView;
	private DownLoadAdapter allOrdersAdapter;
	private DownLoadAdapter unpaidOrdersAdapter;
	private Button login_btnOrder = null;
	private boolean isFirst = true;
	private upDateBelrenorReceiver receiver;
	private LoginOnReceiver loginReceiver;
	private ChangeOrderStateReceiver changeReceiver;
	private String customerId;
	private String[] labels;
	private static final String[] operations = { "查看", "删除" };
	List<String> ticketString = null;
	/**
	 * True until initOrderUI has done its first load; LogOn and LogOff set it back to true.
	 */
	private boolean refresh = true;
	private TextView allOrdersTab;
	private TextView unpaidOrdersTab;

	Handler handler = new Handler();
	/**
	 * Holders the adapters and item clicks read from. Each init method replaces its holder before
	 * building its adapter, so the adapter captures the new object.
	 */
	private Orders allOrders = new Orders();
	private Orders unpaidOrders = new Orders();
	/**
	 * Index 0 is the paid tab and 1 the unpaid tab. A flag is set when a load finds no stored
	 * customer id or a returned page is empty, and only LogOn clears them.
	 */
	private boolean[] noresultFlags = new boolean[2];
	/**
	 * 1 while the paid tab is selected, 2 while the unpaid tab is. The show methods check it, so a
	 * late callback for the hidden list does not swap the visible list.
	 */
	private int showingTab = 1;
	private LinearLayout orderLayout;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_orders);
		orderLayout = (LinearLayout) findViewById(R.id.orderlayout);
		regReceiver();
		regLoginReceiver();
		regChangeReceiver();
		if (isFirst) {
			// The login button opens LoginActivity. The lists are reloaded only when a
			// belrenor.loginOn broadcast reaches LoginOnReceiver.
			login_btnOrder = (Button) orderLayout.findViewById(R.id.login_btn);
			login_btnOrder.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent updateIntent = new Intent(MovieOrdersActivity.this,
							LoginActivity.class);
					startActivity(updateIntent);
				}
			});
			initOrderUI();
		}
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 统计
	}

	private void initOrderUI() {
		// initParam must run first, because initTabs reads the labels it fills.
		initParam();
		initTabs();
		// The refresh flag guards the first load so it happens once here; later reloads go through
		// LogOn and LogOff.
		if (refresh) {
			refresh = false;
			initAllOrders();
			initUnpaidOrders();
		}
	}

	private void initParam() {
		allOrdersTab = (TextView) findViewById(R.id.all_orders);
		unpaidOrdersTab = (TextView) findViewById(R.id.unpaid_orders);
		// The returned instance is discarded.
		SharePersistent.getInstance();
		// Passed to the detail screens and refreshed by LogOn. loadOrders re-reads the stored id
		// itself on every call.
		customerId = SharePersistent.getPerference(this, "customer_id");
		labels = getLabels();
	}

	private void initTabs() {
		allOrdersTab.setText(labels[0]);
		unpaidOrdersTab.setText(labels[1]);
		allOrdersTab.setOnClickListener(new OnAllOrdersClick());
		unpaidOrdersTab.setOnClickListener(new OnUnpaidClick());
	}

	private void initAllOrders() {
		// Must come before the adapter is built, because the adapter keeps whichever holder
		// allOrders points to at construction.
		allOrders = new Orders();
		allOrdersListView = (DownloadListView) findViewById(R.id.all_orders_list);
		allOrdersAdapter = new AllOrdersListviewAdapter(true);
		allOrdersListView.setAdapter(allOrdersAdapter);
		// 已支付
		allOrdersListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 已支付订单详情
						Intent intent = new Intent(MovieOrdersActivity.this,
								PayedOrderDetailActivity.class);
						// The position indexes the holder directly; the adapter renders the same
						// holder, so rows and list entries line up.
						intent.putExtra("orderItem",
								allOrders.list.get(position));
						intent.putExtra("customerId", customerId);
						startActivity(intent);
					}
				});
		loadOrders(1, true);
	}

	private void initUnpaidOrders() {
		unpaidOrders = new Orders();
		unpaidOrdersListView = (DownloadListView) findViewById(R.id.unpaid_orders_list);
		unpaidOrdersListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 未支付订单详情
						Intent intent = new Intent(MovieOrdersActivity.this,
								UnpayOrderDetailActivity.class);
						intent.putExtra("orderItem",
								unpaidOrders.list.get(position));
						intent.putExtra("customerId", customerId);
						startActivity(intent);
					}
				});
		// Built after unpaidOrders was replaced above, so it reads the fresh holder.
		unpaidOrdersAdapter = new AllOrdersListviewAdapter(false);
		unpaidOrdersListView.setAdapter(unpaidOrdersAdapter);
		loadOrders(1, false);
	}

	private void loadOrders(int pageIndex, boolean all) {
		// The login check runs on every page load. With no stored id, both tabs are flagged empty
		// and no request is sent.
		String customId = SharePersistent.get("customer_id");
		// 没有登录,不发送请求
		if (StringUtils.isEmpty(customId)) {
			noresultFlags[0] = true;
			noresultFlags[1] = true;
			showNoResult();
			return;
		}
		// Page size; onNotifyDownload divides by the same 8 to work out the next page.
		final int size = 8;
		String urlStr = null;
		if (all) {
			// type=1 selects paid orders and type=0 unpaid ones. The from parameter carries the
			// page index, not an item offset.
			urlStr = APIConstants.GETMOVIE_ORDERS + "?" + "&type=1"
					+ "&customerid=" + customId + "&from=" + pageIndex
					+ "&size=" + size;
			// Task ids 8 and 9 are how onCallbackFromThread tells the two lists apart; keep them
			// in step with it.
			ThreadManger.exeTask(this, APIConstants.GETPAYED_ORDERS, null, urlStr, false);
		} else {
			urlStr = APIConstants.GETMOVIE_ORDERS + "?" + "&type=0"
					+ "&customerid=" + customId + "&from=" + pageIndex
					+ "&size=" + size;
			ThreadManger.exeTask(this, APIConstants.GETUNPAY_ORDERS, null, urlStr, false);
		}
		// Posted so the view change happens on the main thread, where the handler was created.
		handler.post(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.orderlayout).findViewById(R.id.no_result)
						.setVisibility(View.GONE);
			}
		});
		final Orders orders = all ? allOrders : unpaidOrders;
		final DownLoadAdapter adapter = all ? allOrdersAdapter : unpaidOrdersAdapter;
		final DownloadListView listView = all ? allOrdersListView : unpaidOrdersListView;
		// Page 1 means a fresh load, so old entries are dropped and the list view is reset. Later
		// pages only append, through the callback.
		if (pageIndex == 1) {
			orders.list.clear();
			listView.reset();
		}
	}

	private void showNoResult() {
		// Hides both lists whichever tab is selected. The image and login button depend only on
		// whether a customer id is stored.
		handler.post(new Runnable() {
			@Override
			public void run() {
				allOrdersListView.setVisibility(View.GONE);
				unpaidOrdersListView.setVisibility(View.GONE);
				findViewById(R.id.orderlayout).findViewById(R.id.no_result)
						.setVisibility(View.VISIBLE);
				ImageView imageView = (ImageView) findViewById(R.id.orderlayout)
						.findViewById(R.id.no_result);
				if (StringUtils.isEmpty(SharePersistent
						.get("customer_id"))) {
					imageView.setImageResource(R.drawable.unlogintip);
					login_btnOrder.setVisibility(View.VISIBLE);
				} else {
					imageView.setImageResource(R.drawable.no_result);
					login_btnOrder.setVisibility(View.GONE);
				}
			}
		});
	}

	private void showResult() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (showingTab == 1) {
					findViewById(R.id.orderlayout).findViewById(R.id.no_result)
							.setVisibility(View.GONE);
					findViewById(R.id.orderlayout).findViewById(R.id.login_btn)
							.setVisibility(View.GONE);
					allOrdersListView.setVisibility(View.VISIBLE);
					unpaidOrdersListView.setVisibility(View.GONE);
				}
			}
		});
	}

	private void showUnPayedResult() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (showingTab == 2) {
					findViewById(R.id.orderlayout).findViewById(R.id.no_result)
							.setVisibility(View.GONE);
					findViewById(R.id.orderlayout).findViewById(R.id.login_btn)
							.setVisibility(View.GONE);
					unpaidOrdersListView.setVisibility(View.VISIBLE);
					allOrdersListView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Feeds one Orders holder to a DownloadListView and requests the next page when the list asks
	 * for more.
	 */
	class AllOrdersListviewAdapter extends DownLoadAdapter {

		private Orders orders;
		private boolean all;

		public AllOrdersListviewAdapter(boolean all) {
			this.all = all;
			// Captures the holder reference once, so replacing the field later does not affect
			// this adapter.
			orders = all ? allOrders : unpaidOrders;
		}

		public Object getItem(int position) {
			return orders.list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getMax() {
			// Reports the server's total as the list's maximum, taken from the latest page
			// received.
			return orders.total;
		}

		@Override
		public void onNotifyDownload() {
			// Next page number from the count already loaded. For example, 16 items give 16/8+1 =
			// 3, and 13 items give 13/8+1 = 2, which asks for page 2 again.
			loadOrders(orders.list.size() / 8 + 1, all);

		}

		@Override
		public int getListCount() {
			return orders.list.size();
		}

		@Override
		public View getView(int position) {
			OrdersItem item = orders.list.get(position);
			LayoutInflater layoutInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a fresh row; no view is reused.
			return getItemView(layoutInflater, item, all);

		}

		@Override
		public Context getContext() {
			return MovieOrdersActivity.this;
		}
	}

	/**
	 * At destroy, not at finish: a screen destroyed without finish (a tab host going, a
	 * recreation) lets go of its receivers too.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Each receiver is nulled after unregistering so none is unregistered twice.
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
			if (loginReceiver != null) {
				unregisterReceiver(loginReceiver);
				loginReceiver = null;
			}
			if (changeReceiver != null) {
				unregisterReceiver(changeReceiver);
				changeReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected String getTitleString() {
		return "豆角-我的订单";
	}

	protected String[] getLabels() {
		// Index order (paid, unpaid) matches the tabs, noresultFlags and showingTab.
		return new String[] { "已支付", "未支付" };
	}

	protected String[] getMethods() {
		return new String[] { "all_orders", "unpaid_orders" };
	}

	protected View getItemView(LayoutInflater layoutInflater, OrdersItem item, boolean all) {
		// Inflated without a parent.
		View view = layoutInflater.inflate(R.layout.order_item, null);
		TextView orderNumberText = (TextView) view
				.findViewById(R.id.order_number);
		orderNumberText.setText(item.getOrderno());
		TextView productNameText = (TextView) view
				.findViewById(R.id.product_name);
		// Rows show the order number, cinema count, amount and start time.
		productNameText.setText(item.getCinemanum() + "家通用兑换券");
		TextView totalMoneyText = (TextView) view
				.findViewById(R.id.total_money);
		totalMoneyText.setText("￥" + item.getAmount());
		TextView orderTimeText = (TextView) view.findViewById(R.id.order_time);
		orderTimeText.setText(item.getStarttime());
		return view;
	}

	class OnAllOrdersClick implements OnClickListener {

		public void onClick(View v) {
			showingTab = 1;
			allOrdersTab.setBackgroundResource(R.drawable.left_tab_selected);
			unpaidOrdersTab.setBackgroundResource(R.drawable.right_tab_normal);
			// A tab flagged empty shows the no-result image, with the login button if no one is
			// logged in.
			if (noresultFlags[0]) {
				showNoResult();
			} else {
				findViewById(R.id.orderlayout).findViewById(R.id.no_result)
						.setVisibility(View.GONE);
				unpaidOrdersListView.setVisibility(View.GONE);
				allOrdersListView.setVisibility(View.VISIBLE);
			}
		}
	}

	class OnUnpaidClick implements OnClickListener {

		public void onClick(View v) {
			showingTab = 2;
			allOrdersTab.setBackgroundResource(R.drawable.left_tab_normal);
			unpaidOrdersTab.setBackgroundResource(R.drawable.right_tab_selected);
			if (noresultFlags[1]) {
				showNoResult();
			} else {
				findViewById(R.id.orderlayout).findViewById(R.id.no_result)
						.setVisibility(View.GONE);
				allOrdersListView.setVisibility(View.GONE);
				unpaidOrdersListView.setVisibility(View.VISIBLE);
			}
		}

	}

	public void onCallbackFromThread(ResultData resultData, int taskId) {
		// Runs on the worker's thread, so every change to the views or to a holder is posted to
		// the handler.
		if (taskId == APIConstants.GETPAYED_ORDERS) {
			final Orders orders = allOrders;
			final DownLoadAdapter adapter = allOrdersAdapter;
			// A null result or an empty list lets the adapter show its error state, and the holder
			// stays as it was.
			if (resultData == null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyException();
					}
				});
				return;
			}
			final ArrayList<Orders> ordersList = resultData.getArrayList();
			if (ordersList == null || ordersList.size() == 0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyException();
					}
				});
				return;
			}
			// Only the first element of the returned list is used.
			final Orders allOrdersResult = ordersList.get(0);
			if (allOrdersResult.list.isEmpty()) {
				noresultFlags[0] = true;
				// Only while the paid tab shows: the other tab's list stays in view.
				if (showingTab == 1) {
					showNoResult();
				}
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A page whose items are all already in the holder (by equals) is not
						// appended again, so a repeated page request adds no duplicates.
						if (!orders.list.containsAll(allOrdersResult.list)) {
							orders.total = allOrdersResult.total;
							orders.list.addAll(allOrdersResult.list);
							adapter.notifyDownloadBack();
							showResult();
						}
					}
				});
			}

		} else if (taskId == APIConstants.GETUNPAY_ORDERS) {
			final Orders orders = unpaidOrders;
			final DownLoadAdapter adapter = unpaidOrdersAdapter;
			if (resultData == null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyException();
					}
				});
				return;
			}
			final ArrayList<Orders> ordersList1 = resultData.getArrayList();
			if (ordersList1 == null || ordersList1.size() == 0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyException();
					}
				});
				return;
			}
			// This local shadows the field of the same name. The orders captured above still
			// refers to the field's holder.
			final Orders unpaidOrders = ordersList1.get(0);
			if (unpaidOrders.list.isEmpty()) {
				noresultFlags[1] = true;
				// Only while the unpaid tab shows: the paid orders stay in view.
				if (showingTab == 2) {
					showNoResult();
				}
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!orders.list.containsAll(unpaidOrders.list)) {
							orders.total = unpaidOrders.total;
							orders.list.addAll(unpaidOrders.list);
							adapter.notifyDownloadBack();
							showUnPayedResult();
						}
					}
				});
			}
		}
	}

	// 上次登录过，这次注销
	private void regReceiver() {
		receiver = new upDateBelrenorReceiver();
		IntentFilter filter = new IntentFilter();
		// Sent on logoff; the receiver rebuilds both lists.
		filter.addAction("belrenor.logoff");
		registerReceiver(receiver, filter);
	}

	public void LogOff() {
		// noresultFlags are not cleared here. If the stored id is gone, loadOrders flags both tabs
		// and shows the login tip.
		refresh = true;
		initTabs();
		initAllOrders();
		initUnpaidOrders();
	}

	class upDateBelrenorReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			LogOff();
		}
	}

	// 登录
	private void regLoginReceiver() {
		loginReceiver = new LoginOnReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("belrenor.loginOn");
		registerReceiver(loginReceiver, filter);
	}

	public void LogOn() {
		// Clearing both flags lets the tabs show their lists again unless the new first pages come
		// back empty.
		refresh = true;
		// The detail screens get the customer now logged in.
		customerId = SharePersistent.getPerference(this, "customer_id");
		noresultFlags[0] = false;
		noresultFlags[1] = false;
		initTabs();
		initAllOrders();
		initUnpaidOrders();
	}

	class LoginOnReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Any exception from hiding the button or reloading is swallowed silently.
			try {
				login_btnOrder.setVisibility(View.GONE);
				LogOn();
			} catch (Exception e) {
			}
		}
	}

	// 支付后订单状态被更改
	private void regChangeReceiver() {
		changeReceiver = new ChangeOrderStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("belrenor.changepaystate");
		registerReceiver(changeReceiver, filter);
	}

	class ChangeOrderStateReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Reuses LogOn to reload both lists from page 1 once a payment changes an order's
			// state.
			LogOn();
		}
	}

	// 统计
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume for session statistics.
		MobclickAgent.onPause(this);
	}
}
