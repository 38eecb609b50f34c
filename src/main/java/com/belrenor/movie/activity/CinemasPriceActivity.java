/*
 * Shows a paged list of the cinemas that screen one film. The list is fetched for the stored city
 * and the current coordinates, and is sorted by distance, sorted by price, or filtered by
 * district. onCreate wires the widgets and, when a film id was passed, requests page 1.
 * sendToServer builds the query and starts a task whose id encodes the active mode, and
 * onCallbackFromThread appends a matching response to arrayList, which MyAdapter shares by
 * reference. currPage, total and the footer bar work together: reaching the footer or tapping it
 * asks for currPage, and the footer is dropped once every row up to total has been requested.
 */
package com.belrenor.movie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.db.GenericDAO;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.util.ToastUtil;
import com.belrenor.movie.bean.Cinema;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.AppContext;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 展示影院列表
 * @Description:展示影院列表界面
 */
public class CinemasPriceActivity extends SuperActivity implements
		ThreadCallBack, View.OnClickListener
{
	ProgressBar loading;
	TextView text_loading, more_text;
	/**
	 * Rows shown by the list. MyAdapter holds this same list object, so appending here and then
	 * calling notifyDataSetChanged is how new pages appear.
	 */
	private ArrayList<Cinema> arrayList = new ArrayList<Cinema>();
	private ListView listView;
	private MyAdapter myAdapter;
	/**
	 * Next page to request, starting at 1. It rises only when a response adds new rows, and
	 * sendToServer resets it to 1 on a page-1 request.
	 */
	private int currPage = 1;
	/**
	 * Page size, sent as the s parameter and also used to count how many rows have been requested.
	 */
	private int pagenum = 10;
	/**
	 * Row count reported by the last accepted response. It is 0 until then, so 1 * 10 - 10 < 0
	 * fails and no next-page request goes out before the first response.
	 */
	private int total;
	View footView;
	private String filmid;
	/**
	 * Index of the last visible row, footer included, updated on every scroll event.
	 */
	private int lastItem = 0;
	private String[] areaNames;

	/**
	 * Index chosen in the district dialog. Index 0 means all districts, and picking the current
	 * index again sends no request.
	 */
	private int sortIndex;
	/**
	 * Sort mode sent as t: 0 is by distance, 1 is by price.
	 */
	private int type = 0;
	/**
	 * District sent as a. Null means no district filter.
	 */
	private String area;

	private TextView distanceTextView;
	private TextView priceTextView;
	
    private List<String> areaList;
    
    private TextView listViewTitle;
    /**
     * True after a district is picked and false after a sort button is tapped. It decides both the
     * task id of each request and which responses are accepted.
     */
    private boolean isSortByArea =  false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.cinema_list);
		initSegment();
		Intent intent = getIntent();
		filmid = intent.getStringExtra("filmId");
		String filmname = intent.getStringExtra("filmname");
		TextView filmnameTv = (TextView) findViewById(R.id.film_name);
		filmnameTv.setText(filmname);

		// Without a film id, the list, footer and buttons get no handlers and nothing is
		// requested; only the film name is shown.
		if (!StringUtils.isEmpty(filmid)) {
			initWidget();
			initView();
			// These run before the first request because sendToServer uses listView and footView.
			initFootView();
			sendToServer(currPage, true, type, area);
		}
	}

	private void initWidget() {
		View selectArea = findViewById(R.id.select_area);
		selectArea.setOnClickListener(this);

		distanceTextView = (TextView) findViewById(R.id.sortby_distance);
		distanceTextView.setOnClickListener(this);

		priceTextView = (TextView) findViewById(R.id.sortby_price);
		priceTextView.setOnClickListener(this);
		
		listViewTitle = (TextView) findViewById(R.id.listview_title);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.mlistview);
		listView.setOnScrollListener(new MyScrollListener());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position indexes arrayList directly because the list has no header rows.
				Cinema cinema = arrayList.get(position);

				Intent intent = new Intent(CinemasPriceActivity.this,
						CinemaTabActivity.class);
				intent.putExtra("cinema", cinema);
				intent.putExtra("filmid", filmid);
				startActivity(intent);
			}
		});
	}

	private void initFootView() {
		footView = LayoutInflater.from(this).inflate(R.layout.next_page_bar,
				null);
		View next_page = footView.findViewById(R.id.next_page);
		loading = (ProgressBar) footView.findViewById(R.id.loading);
		text_loading = (TextView) footView.findViewById(R.id.text_loading);
		more_text = (TextView) footView.findViewById(R.id.more_text);
		next_page.setOnClickListener(this);
		
	    // Districts for the stored city, read from the local database. The dialog shows them in
	    // this order and treats index 0 as all districts.
	    String city = SharePersistent.getPerference(this, "city_name");
        areaList = GenericDAO.getInstance(this).getDistricts_Cinema(city);
	}

	@Override
	public void onCallbackFromThread(ResultData resultData, int taskId) {
		// A null result or a null list is reported as a network problem, and the list and footer
		// are left as they are.
		if (resultData == null || resultData.getArrayList() == null) {
		    ToastUtil.showMsg("未取到数据，请检查网络是否正常！");
			return;
		}
		
		int sizeString = resultData.getArrayList().size();
		// An empty page only shows a no-data message.
		if (sizeString == 0) {
		    ToastUtil.showMsg("暂无数据");
			return;
		}

		// A response is used only if its task id matches the current mode. For example, after
		// switching from distance to price, a late CINEMA_BY_DISTANCE response fails type == 0 and
		// is dropped, so rows of two orderings never mix.
		if (type == 0 && APIConstants.CINEMA_BY_DISTANCE == taskId && !isSortByArea)
		{
			synchronized (CinemasPriceActivity.this) {
				// Hides the footer spinner and loading text and shows the more-pages label again,
				// undoing what a next-page tap showed.
				if(loading != null && text_loading != null){
					loading.setVisibility(View.GONE);
					text_loading.setVisibility(View.GONE);
					more_text.setVisibility(View.VISIBLE);
				}
				// currPage always points at the next page to request. Once page 1 has arrived it
				// is 2, so currPage * pagenum - pagenum equals the rows requested so far.
				// If every row of this page is already in the list (judged by Cinema equality), it
				// is not appended again and the page does not count twice: a repeated response
				// adds no duplicate rows and skips no page.
				if (!arrayList.containsAll(resultData.getArrayList())) {
					currPage++;
					arrayList.addAll(resultData.getArrayList());
				}
				total = resultData.getTotal();
				// Take pagenum 10 and total 25. After page 1, currPage is 2 and 10 < 25 keeps the
				// footer. After page 3, currPage is 4 and 30 >= 25 removes it. The footer is added
				// only when none is attached, so it never stacks.
				if (currPage * pagenum - pagenum >= total) {
					listView.removeFooterView(footView);
				} else if (listView.getFooterViewsCount() == 0) { // 没有添加footView
					listView.addFooterView(footView);
				}
				// The adapter is created by the first accepted response, which is why the scroll
				// listener checks for null.
				if (myAdapter == null) {
					myAdapter = new MyAdapter(this, arrayList, listView);
					listView.setAdapter(myAdapter);
				} else {
					myAdapter.notifyDataSetChanged();
				}
			}
		}
		else if (type == 1 && APIConstants.CINEMA_BY_PRICE == taskId && !isSortByArea)
		{
			// Same append, footer and adapter steps as the distance branch, applied to
			// price-sorted pages.
			synchronized (CinemasPriceActivity.this) {
				if(loading != null && text_loading != null){
					loading.setVisibility(View.GONE);
					text_loading.setVisibility(View.GONE);
					more_text.setVisibility(View.VISIBLE);
				}
				if (!arrayList.containsAll(resultData.getArrayList())) {
					currPage++;
					arrayList.addAll(resultData.getArrayList());
				}
				total = resultData.getTotal();
				if (currPage * pagenum - pagenum >= total) {
					listView.removeFooterView(footView);
				} else if (listView.getFooterViewsCount() == 0) { // 没有添加footView
					listView.addFooterView(footView);
				}
				if (myAdapter == null) {
					myAdapter = new MyAdapter(this, arrayList, listView);
					listView.setAdapter(myAdapter);
				} else {
					myAdapter.notifyDataSetChanged();
				}
			}
		}
		else if (APIConstants.CINEMA_BY_AREA == taskId && isSortByArea)
		{
		        // District responses are accepted whatever the sort type, because requests in
		        // district mode always use the CINEMA_BY_AREA task id and carry the type only as a
		        // query parameter.
		        synchronized (CinemasPriceActivity.this)
		        {
		                if(loading != null && text_loading != null){
		                        loading.setVisibility(View.GONE);
		                        text_loading.setVisibility(View.GONE);
		                        more_text.setVisibility(View.VISIBLE);
		                }
		                
		                if (!arrayList.containsAll(resultData.getArrayList()))
		                {
		                        currPage++;
		                        arrayList.addAll(resultData.getArrayList());
		                }
		                
		                total = resultData.getTotal();
		                if (currPage * pagenum - pagenum >= total)
		                {
		                	listView.removeFooterView(footView);
		                }
		                else if (listView.getFooterViewsCount() == 0)
		                { // 没有添加footView
		                	listView.addFooterView(footView);
		                }
		        	
		                if (myAdapter == null)
		                {
		                        myAdapter = new MyAdapter(this,arrayList,listView);
		                        listView.setAdapter(myAdapter);
		                } else
		                {
		                        myAdapter.notifyDataSetChanged();
		                }
		        }
		}
	}

	class MyScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Zero-based index of the last visible row. With the footer attached, the footer sits
			// at index myAdapter.getCount().
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// No adapter before the first rows arrive.
			if (myAdapter == null || myAdapter.getCount() == 0)
				return;
			// This is true only when the footer is the last visible row, the list is at rest, and
			// rows remain. For example, with 20 cinemas the footer is at index 20, lastItem is 20,
			// currPage is 3 and 20 < 25, so page 3 is requested. Once the footer is gone, the last
			// index is count - 1 and this never fires.
			if (lastItem == myAdapter.getCount()
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& currPage * pagenum - pagenum < total) {
				loadNext();
			}
		}
	}

	/**
	 * Asks for the page currPage points to, without the progress flag. currPage advances only when
	 * that page arrives and adds rows.
	 */
	private synchronized void loadNext() {
		sendToServer(currPage, false, type, area);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_area:
			// Sized to the district list so that toArray fills this array in place for the dialog
			// items.
			areaNames = new String[areaList.size()];
			DialogInterface.OnClickListener areaListener = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// This is set before the same-index check, so even re-picking the current
					// district moves later requests and accepted responses to the district task
					// id.
					isSortByArea = true;
					if (sortIndex == which) {
						return;
					}
					sortIndex = which;
					if (which == 0) {
						area = null;
						listViewTitle.setText("全部影院");
						// A page-1 request resets currPage, clears the rows and removes the footer
						// before the new query.
						sendToServer(1, true, type, null);
					} else {
						area = areaList.get(which);
						listViewTitle.setText(area + "区影院");
						sendToServer(1, true, type, areaList.get(which));
					}
				}
			};
			new AlertDialog.Builder(this)
					.setTitle("请选择地区")
					.setSingleChoiceItems(areaList.toArray(areaNames), sortIndex,
							areaListener)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		case R.id.sortby_distance:
			// Leaves district mode even when the sort is already distance. In that case no request
			// is sent and area stays unchanged.
			isSortByArea = false;
			if (type == 0) {
				break;
			}
			type = 0;
			priceTextView.setBackgroundDrawable(null);
			distanceTextView
					.setBackgroundResource(R.drawable.cinema_sort_selected);
			// Keeps the chosen district, if any, as a filter on the newly sorted list.
			sendToServer(1, true, 0, area);
			break;
		case R.id.sortby_price:
			isSortByArea = false;
			if (type == 1) {
				break;
			}
			type = 1;
			distanceTextView.setBackgroundDrawable(null);
			priceTextView.setBackgroundResource(R.drawable.cinema_sort_selected);
			sendToServer(1, true, 1, area);
			break;
		case R.id.next_page:
			// Same remaining-rows test as the scroll listener. The loading views shown here are
			// hidden again when a response is accepted.
			if (currPage * pagenum - pagenum < total) {
				loading.setVisibility(View.VISIBLE);
				text_loading.setVisibility(View.VISIBLE);
				more_text.setVisibility(View.GONE);
				sendToServer(currPage, false, type, area);
			}
			break;
		}
	}

	private void sendToServer(int page, boolean show, int type, String area) {
	        // A page-1 request starts a fresh list: the rows and footer are cleared at once, so
	        // the list stays empty until the response arrives.
	        if (page == 1) {
	        	currPage = 1;
	        	arrayList.clear();
		        listView.removeFooterView(footView);
		        if (myAdapter != null) {
		                myAdapter.notifyDataSetChanged();
		        }
	        }
		String city = SharePersistent.getPerference(this, "city_name");
		try {
			city = URLEncoder.encode(city, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// For example, page 2 by price gives ?p=2&s=10&c=city&fid=film&lat=..&lng=..&t=1, followed
		// by &a=district when a filter is set.
		StringBuffer sb = new StringBuffer();
		sb.append("?p=").append(page).append("&s=").append(pagenum)
			.append("&c=").append(city).append("&fid=").append(filmid)
			.append("&lat=").append(AppContext.lat).append("&lng=").append(AppContext.lon)	
			.append("&t=").append(type);
		if (area != null) {
			try {
				// Encoded like the city, so a name with spaces or '&' stays one value.
				sb.append("&a=").append(URLEncoder.encode(area, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}

		String reqUrl = APIConstants.GET_CINEMALISTBYFILMID + sb.toString();
		// District mode takes priority over type when picking the task id. The id chosen here must
		// match the branch that onCallbackFromThread tests, or the response is ignored.
		if(isSortByArea) {
		        ThreadManger.exeTask(this, APIConstants.CINEMA_BY_AREA, null, reqUrl, show);
		} else if (type == 0) {
			ThreadManger.exeTask(this, APIConstants.CINEMA_BY_DISTANCE, null, reqUrl, show);
		} else if (type == 1) {
			ThreadManger.exeTask(this, APIConstants.CINEMA_BY_PRICE, null, reqUrl, show);
		}
	}

	/**
	 * Renders cinema rows from the list object passed in at construction. refresh swaps in another
	 * list and redraws.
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
			return arrayList != null && arrayList.size() > 0 ? arrayList.size()
					: 0;
		}

		/**
		 * getItem and getItemId return null and 0; the item-click handler reads arrayList by
		 * position instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewhodler viewhodler = null; 
			if(convertView == null) {
				viewhodler = new Viewhodler();
				convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.cinema_item, null);
				viewhodler.phone_pay = (ImageView) convertView.findViewById(R.id.phone_pay);
				viewhodler.price = (TextView) convertView.findViewById(R.id.price);
				viewhodler.name = (TextView) convertView.findViewById(R.id.cinemaname);
				viewhodler.address = (TextView) convertView.findViewById(R.id.address);
				viewhodler.distance = (TextView) convertView.findViewById(R.id.distance);
				convertView.setTag(viewhodler);
			} else {
				viewhodler = (Viewhodler)convertView.getTag();
			}
			
			Cinema cinema = arrayList.get(position);
			viewhodler.address.setText(cinema.getAddress());
			
			float price = 0;
			// A missing or unparsable price stays 0. The price text is then INVISIBLE, so it keeps
			// its space in the row.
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
				viewhodler.price.setVisibility(View.INVISIBLE);
			}
			
			// Distance is truncated to whole units before formatting.
			int distance = 0;
			if (!StringUtils.isEmpty(cinema.getDistance())) {
				try {
					distance = (int) Float.parseFloat(cinema.getDistance());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// For example, 850 shows 850米. 2345 becomes 2.345, and the pattern ###.0 shows it with
			// one decimal as 2.3公里. At 0 or below, neither branch sets the text.
			if (distance > 0 && distance <= 1000) {
				viewhodler.distance.setText(distance + "米");
			} else if(distance > 1000) {
				double kilometre = Double.parseDouble(distance + "") / 1000;
				DecimalFormat df2  = new DecimalFormat("###.0");
				viewhodler.distance.setText(df2.format(kilometre) + "公里");
			}
			
			viewhodler.name.setText(cinema.getCinemaname());
			viewhodler.phone_pay.setVisibility(View.GONE);
			
				return convertView;
		}
		
		/**
		 * Holds a row's child views in the row's tag, so a recycled row skips findViewById.
		 */
		class Viewhodler{
			ImageView phone_pay;
			TextView price;
			TextView name;
			TextView address;
			TextView distance;
 		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen's resume and pause to the Umeng analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
