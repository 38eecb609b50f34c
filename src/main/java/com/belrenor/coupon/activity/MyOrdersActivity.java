/*
 * Shows the customer's movie orders in two tabs, one for paid and one for unpaid orders. Each tab
 * has a paging DownloadListView whose adapter reads one of two shared Orders lists. loadOrders
 * builds a request URL from the stored customer id and hands it to ThreadManger. Results come back
 * through onCallbackFromThread, keyed by task id, and are merged into the matching list on the
 * Handler before the list view is told. With no stored customer id, both tabs are marked empty and
 * a login prompt appears. Log-off, log-in and pay-state broadcasts rebuild both tabs and reload
 * their first page.
 */
package com.belrenor.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.DownloadListView;
import com.belrenor.movie.activity.PayedOrderDetailActivity;
import com.belrenor.movie.activity.UnpayOrderDetailActivity;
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
 * Implements ThreadCallBack because loadOrders passes this to ThreadManger, so each order request
 * reports back through onCallbackFromThread.
 */
public class MyOrdersActivity extends BaseActivity implements ThreadCallBack {
	
	/**
	 * Tab texts from getLabels: index 0 goes on the all/paid tab, index 1 on the unpaid tab.
	 */
	private String[] labels;
	private DownloadListView.DownLoadAdapter allOrdersAdapter;
	private DownloadListView.DownLoadAdapter unpaidOrdersAdapter;
	private DownloadListView allOrdersListView;
	private DownloadListView unpaidOrdersListView;
	private TextView allOrdersTab;
	private TextView unpaidOrdersTab;
	/**
	 * Read in initParam and LogOn and passed to the detail screens. loadOrders reads the stored id
	 * afresh instead of using this field.
	 */
	private String customerId;
	private static final String[] operations = new String[] { "查看", "删除" };
	/**
	 * The three receivers are created in onCreate and unregistered in onDestroy. A non-null field
	 * means it is still registered.
	 */
	private upDateBelrenorReceiver receiver;
	private LoginOnReceiver loginReceiver;
	private ChangeOrderStateReceiver changeReceiver;
	/**
	 * Shown by showNoResult only when no customer id is stored.
	 */
	private Button login_btnOrder = null;

	/**
	 * A "belrenor.logoff" broadcast rebuilds both tabs through LogOff.
	 */
	private void regReceiver() {
		receiver = new upDateBelrenorReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("belrenor.logoff");
		registerReceiver(receiver, filter);
	}
	/**
	 * A "belrenor.loginOn" broadcast hides the login button and reloads through LogOn.
	 */
	private void regLoginReceiver() {
		loginReceiver = new LoginOnReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("belrenor.loginOn");
		registerReceiver(loginReceiver, filter);
	}
	/**
	 * A "belrenor.changepaystate" broadcast reloads both tabs through LogOn, so an order that
	 * changes pay state is listed under its new tab.
	 */
	private void regChangeReceiver() {
		changeReceiver = new ChangeOrderStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("belrenor.changepaystate");
		registerReceiver(changeReceiver, filter);
	}
	private boolean isFirst=true;
	List<String> ticketString=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_orders);
		regReceiver();
		regLoginReceiver();
		regChangeReceiver();
		if(isFirst)
		{
			login_btnOrder =(Button)findViewById(R.id.login_btn);
			login_btnOrder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent updateIntent =new Intent(MyOrdersActivity.this,LoginActivity.class);
					startActivity(updateIntent);
				}
			});
			initOrderUI();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause, as the Umeng analytics SDK expects.
		MobclickAgent.onResume(this);
	}
	/**
	 * Lists load only while refresh is true. It is cleared here and set again by LogOff and LogOn
	 * before they rebuild.
	 */
	private void initOrderUI(){

		initParam();

		initTabs();

		if (refresh) {
			refresh = false;
			initAllOrders();
			initUnpaidOrders();
		}
	}
	private void initParam(){

		allOrdersTab = (TextView) findViewById(R.id.all_orders);
		unpaidOrdersTab = (TextView) findViewById(R.id.unpaid_orders);
		customerId = SharePersistent.getInstance().getPerference(this, "customer_id");

		labels = getLabels();
	}
	private void initTabs(){
		allOrdersTab.setText(labels[0]);
		unpaidOrdersTab.setText(labels[1]);
		allOrdersTab.setOnClickListener(new OnAllOrdersClick());
		unpaidOrdersTab.setOnClickListener(new OnUnpaidClick());
	}
	/**
	 * A fresh Orders must be assigned before the adapter is built, because
	 * AllOrdersListviewAdapter captures the Orders reference in its constructor.
	 */
	private void initAllOrders(){
		allOrders = new Orders();
		allOrdersListView = (DownloadListView) findViewById(R.id.all_orders_list);
		allOrdersAdapter = new AllOrdersListviewAdapter(true);
		allOrdersListView.setAdapter(allOrdersAdapter);
		allOrdersListView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes allOrders.list directly, the same list the adapter's
				// getItem reads.
				Intent intent = new Intent(MyOrdersActivity.this,PayedOrderDetailActivity.class);
				intent
				.putExtra("orderItem", allOrders.list.get(position));
				intent.putExtra("customerId", customerId);
				startActivity(intent);
			}
		});
		loadOrders(1, true);
	}
	private void initUnpaidOrders(){
		unpaidOrders = new Orders();
		unpaidOrdersListView = (DownloadListView) findViewById(R.id.unpaid_orders_list);
		unpaidOrdersListView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyOrdersActivity.this,UnpayOrderDetailActivity.class);
				intent
				.putExtra("orderItem", unpaidOrders.list.get(position));
				intent.putExtra("customerId", customerId);
				startActivity(intent);
			}
		});

		// Built after unpaidOrders is replaced at the top of this method, for the same reason as
		// in initAllOrders.
		unpaidOrdersAdapter = new AllOrdersListviewAdapter(false);
		unpaidOrdersListView.setAdapter(unpaidOrdersAdapter);
		loadOrders(1, false);
	}
	/**
	 * pageIndex is 1-based and the page size is fixed at 8. For example, paid page 2 adds
	 * "&type=1", the customer id and "&from=2&size=8", and runs as task GETPAYED_ORDERS; unpaid
	 * uses type=0 and GETUNPAY_ORDERS.
	 */
	private void loadOrders(int pageIndex, boolean all) {
		String customId=SharePersistent.get("customer_id");
		if(!StringUtils.isEmpty(customId)){
			if (all) {
				String reqUrl = APIConstants.GETMOVIE_ORDERS + "?" + "&type=1" +
				"&customerid=" + customId+"&from="+pageIndex + "&size="			+ 8;
				ThreadManger.exeTask(this,APIConstants.GETPAYED_ORDERS, null,reqUrl, false);
			} else {
				String reqUrl = APIConstants.GETMOVIE_ORDERS + "?" + "&type=0" +
				"&customerid=" + customId+"&from="+pageIndex + "&size="			+ 8;
				ThreadManger.exeTask(this,APIConstants.GETUNPAY_ORDERS, null,reqUrl, false);
			}
			handler.post(new Runnable(){
				public void run(){
					findViewById(R.id.orderlayout).findViewById(R.id.no_result).setVisibility(View.GONE);
				}
			});
			Orders orders = all ? allOrders : unpaidOrders;
			DownloadListView.DownLoadAdapter adapter = all ? allOrdersAdapter : unpaidOrdersAdapter;
			DownloadListView view = all ? allOrdersListView : unpaidOrdersListView;
			// Page 1 empties the list and resets the view, so a reload replaces the rows instead
			// of appending to them.
			if (pageIndex == 1) {
				orders.list.clear();
				view.reset();
			}
		}else{
			// With no stored customer id, both tabs count as empty, and showNoResult then shows
			// the login tip.
			noresultFlags[0] = true;
			noresultFlags[1] = true;
			showNoResult();
		}
	}
	/**
	 * Created with the activity, so it runs posted work on the main thread. Every view change made
	 * from a result or a reload is posted through it.
	 */
	Handler handler = new Handler();
	private boolean refresh = true;
	private Orders allOrders = new Orders();
	private Orders unpaidOrders = new Orders();
	/**
	 * Index 0 is the paid tab and index 1 the unpaid tab. A flag is set when no id is stored or a
	 * result page comes back empty, and is cleared only by LogOn. The tab clicks read these flags
	 * to pick between the list and the no-result image.
	 */
	private boolean[] noresultFlags = new boolean[2];
	private int showingTab = 1;//1 allOrders, 2 unpaidOrders
	/**
	 * Hides both lists and shows the no-result image. The customer id is read again at run time:
	 * without one, the login tip and login button are shown; with one, the plain no-result image
	 * is shown and the button hidden.
	 */
	private void showNoResult() {
		handler.post(new Runnable() {
			public void run() {
				allOrdersListView.setVisibility(View.GONE);
				unpaidOrdersListView.setVisibility(View.GONE);
				findViewById(R.id.orderlayout).findViewById(R.id.no_result).setVisibility(View.VISIBLE);
				ImageView no_result = (ImageView) findViewById(R.id.orderlayout).findViewById(R.id.no_result);
				String customId=SharePersistent.get("customer_id");
				if(StringUtils.isEmpty(customId)){
					no_result.setImageResource(R.drawable.unlogintip);
					login_btnOrder.setVisibility(View.VISIBLE);
				}
				else{
					no_result.setImageResource(R.drawable.no_result);
					login_btnOrder.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Acts only while tab 1 is selected, so paid data arriving while the unpaid tab shows doesn't
	 * swap the lists.
	 */
	private void showResult() {
		handler.post(new Runnable() {
			public void run() {
				if (showingTab == 1) {
					findViewById(R.id.orderlayout).findViewById(R.id.no_result).setVisibility(View.GONE);
					findViewById(R.id.orderlayout).findViewById(R.id.login_btn).setVisibility(View.GONE);
					allOrdersListView.setVisibility(View.VISIBLE);
					unpaidOrdersListView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Acts only while tab 2 is selected, mirroring showResult.
	 */
	private void showUnPayedResult() {
		handler.post(new Runnable() {
			public void run() {
				if (showingTab == 2) {
					findViewById(R.id.orderlayout).findViewById(R.id.no_result).setVisibility(View.GONE);
					findViewById(R.id.orderlayout).findViewById(R.id.login_btn).setVisibility(View.GONE);
					unpaidOrdersListView.setVisibility(View.VISIBLE);
					allOrdersListView.setVisibility(View.GONE);
				}
			}
		});
	}

	protected String getTitleString() {
		return "豆角-我的订单";
	}

	protected String[] getLabels() {
		return new String[] { "已支付", "未支付" };
	}

	protected String[] getMethods() {
		return new String[] { "all_orders", "unpaid_orders" };
	}

	/**
	 * Inflates a new order_item row on each call, with a null parent. The product line is the
	 * cinema count followed by fixed text, and the amount gets a yen sign in front.
	 */
	protected View getItemView(LayoutInflater layoutInflater, OrdersItem item, boolean all) {

		View view = layoutInflater.inflate(R.layout.order_item, null);
		TextView orderNumber = (TextView) view.findViewById(R.id.order_number);
		orderNumber.setText(item.getOrderno());
		TextView productName = (TextView) view.findViewById(R.id.product_name);
		productName.setText(item.getCinemanum() + "家通用兑换券");
		TextView totalMoney = (TextView) view.findViewById(R.id.total_money);
		totalMoney.setText("￥" + item.getAmount());
		TextView orderTime = (TextView) view.findViewById(R.id.order_time);
		orderTime.setText(item.getStarttime());
		
		return view;
	}

	/**
	 * Binds to allOrders or unpaidOrders when constructed, so it must be created after
	 * initAllOrders or initUnpaidOrders has replaced that Orders.
	 */
	class AllOrdersListviewAdapter extends DownloadListView.DownLoadAdapter {

		private boolean all;
		private Orders orders;

		public AllOrdersListviewAdapter(boolean all) {
			this.all = all;
			orders = all ? allOrders : unpaidOrders;
		}

		public Object getItem(int position) {
			return orders.list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * The server's total as set by the latest merged page, reported to the list view as its
		 * maximum.
		 */
		public int getMax() {
			return orders.total;
		}

		/**
		 * Asks for the page after the rows held. With 16 rows, 16 / 8 + 1 = 3. With 12 rows it
		 * asks for page 2 again, and onCallbackFromThread drops that page if all of its items are
		 * already listed.
		 */
		public void onNotifyDownload() {
			loadOrders(orders.list.size() / 8 + 1, all);
		}

		public int getListCount() {
			return orders.list.size();
		}

		public View getView(int position) {
			OrdersItem item = orders.list.get(position);
			LayoutInflater layoutInflater = (LayoutInflater) getContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return getItemView(layoutInflater, item, all);
		}

		public Context getContext() {
			return MyOrdersActivity.this;
		}
	}

	/**
	 * Dispatches on taskId to the paid or unpaid branch; any other id is ignored.
	 */
	public void onCallbackFromThread(ResultData data, int taskId) {
		if (taskId == APIConstants.GETPAYED_ORDERS) {
			final Orders orders = allOrders;
			final DownloadListView.DownLoadAdapter adapter = allOrdersAdapter;
			// Null data or an empty result list only posts notifyException to the adapter and
			// stops, leaving the list as it was.
			if (data == null) {
				handler.post(new Runnable() {
					public void run() {
						adapter.notifyException();
					}
				});
				return;
			}
			ArrayList<Orders> resultList = data.getArrayList();
			if (resultList == null || resultList.size() == 0) {
				handler.post(new Runnable() {
					public void run() {
						adapter.notifyException();
					}
				});
				return;
			}

			// Only the first Orders in the result list is used.
			final Orders allOrdersResult = resultList.get(0);
			if (allOrdersResult.list.isEmpty()) {
				noresultFlags[0] = true;
				// Only while the first tab shows: the other tab's list stays in view.
				if (showingTab == 1) {
					showNoResult();
				}
			} else {
				handler.post(new Runnable() {
					public void run() {
					// Skips the page when every item is already listed, as judged by OrdersItem
					// equality, so a repeated request adds no duplicate rows. total is updated
					// only when a page is appended.
					if (!orders.list.containsAll(allOrdersResult.list)) {
						orders.total = allOrdersResult.total;
						orders.list.addAll(allOrdersResult.list);
						adapter.notifyDownloadBack();
						showResult();
					}
					}
				});
			}
		}
		else if (taskId == APIConstants.GETUNPAY_ORDERS) {
			final Orders orders = unpaidOrders;
			final DownloadListView.DownLoadAdapter adapter = unpaidOrdersAdapter;
			if (data == null) {
				handler.post(new Runnable() {
					public void run() {
						adapter.notifyException();
					}
				});
				return;
			}
			ArrayList<Orders> resultList = data.getArrayList();
			if (resultList == null || resultList.size() == 0) {
				handler.post(new Runnable() {
					public void run() {
						adapter.notifyException();
					}
				});
				return;
			}

			final Orders unpaidOrdersResult = resultList.get(0);
			if (unpaidOrdersResult.list.isEmpty()) {
				noresultFlags[1] = true;
				// Only while the unpaid tab shows: the paid orders stay in view.
				if (showingTab == 2) {
					showNoResult();
				}
			} else {
				handler.post(new Runnable() {
					public void run() {
					if (!orders.list.containsAll(unpaidOrdersResult.list)) {
						orders.total = unpaidOrdersResult.total;
						orders.list.addAll(unpaidOrdersResult.list);
						adapter.notifyDownloadBack();
						showUnPayedResult();
					}
					}
				});
			}
		}
	}
	/**
	 * Sets refresh and rebuilds both lists. With the id gone, loadOrders marks both tabs empty and
	 * shows the login tip. Unlike LogOn, this leaves the no-result flags as they are.
	 */
	public void LogOff()
	{
		refresh = true;
		initTabs();
		initAllOrders();
		initUnpaidOrders();
	}
	/**
	 * Unregisters the three receivers registered in onCreate, at destroy, so a screen destroyed
	 * without finish (a recreation) lets go of them too. Each field is nulled so none is
	 * unregistered twice. Exceptions are printed and ignored.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		try{
			if (receiver != null) {
				this.unregisterReceiver(receiver);
				receiver = null;
			}
			if (loginReceiver != null) {
				this.unregisterReceiver(loginReceiver);
				loginReceiver = null;
			}
			if(changeReceiver!=null)
			{
				this.unregisterReceiver(changeReceiver);
				changeReceiver=null;
			}
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Receives the log-off broadcast registered in regReceiver.
	 */
	class upDateBelrenorReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			LogOff();
		}
	}
	class LoginOnReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			try
			{
				// The login button is hidden before LogOn, so it stays hidden even if the reload
				// fails. Any exception from these calls is dropped here.
				MyOrdersActivity.this.login_btnOrder.setVisibility(View.GONE);
				LogOn();
			}catch(Exception e){}
			
		}
	}
	/**
	 * Receives the pay-state broadcast registered in regChangeReceiver.
	 */
	class ChangeOrderStateReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			LogOn();
		}
	}
	/**
	 * Clears both no-result flags, so each tab shows its list again until an empty page or a
	 * missing id sets its flag.
	 */
	public void LogOn()
	{
		refresh = true;
		// The detail screens get the customer now logged in.
		customerId = SharePersistent.getInstance().getPerference(this, "customer_id");
		noresultFlags[0] = false;
		noresultFlags[1] = false;
		initTabs();
		initAllOrders();
		initUnpaidOrders();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Sets showingTab before changing views, so results that arrive later show only on the tab now
	 * selected.
	 */
	class OnAllOrdersClick implements View.OnClickListener {

		public void onClick(View view) {
			showingTab = 1;
			allOrdersTab
			.setBackgroundResource(R.drawable.left_tab_selected);
			unpaidOrdersTab
			.setBackgroundResource(R.drawable.right_tab_normal);
			if (noresultFlags[0])
				showNoResult();
			else {
				findViewById(R.id.orderlayout).findViewById(R.id.no_result).setVisibility(View.GONE);
				unpaidOrdersListView.setVisibility(View.GONE);
				allOrdersListView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Mirror of OnAllOrdersClick for the unpaid tab, using showingTab 2 and flag index 1.
	 */
	class OnUnpaidClick implements View.OnClickListener {

		public void onClick(View view) {
			showingTab = 2;
			allOrdersTab
			.setBackgroundResource(R.drawable.left_tab_normal);
			unpaidOrdersTab
			.setBackgroundResource(R.drawable.right_tab_selected);
			if (noresultFlags[1])
				showNoResult();
			else {
				findViewById(R.id.orderlayout).findViewById(R.id.no_result).setVisibility(View.GONE);
				allOrdersListView.setVisibility(View.GONE);
				unpaidOrdersListView.setVisibility(View.VISIBLE);
			}
		}
	}

}
