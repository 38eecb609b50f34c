/*
 * Shows a paged list of the customer's shops near a shared location. Pages are fetched through the
 * protocol helper, and each response is checked against the latest request URL. Accepted pages are
 * applied on the handler's thread, appended to the shared result, and the list is told to redraw.
 * The adapter computes the next page from the loaded row count whenever more rows are needed, and
 * the refresh button restarts from page 0 with an empty list.
 */
package com.belrenor.coupon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.DownloadListView;
import com.belrenor.coupon.view.DownloadListView.DownLoadAdapter;
import com.belrenor.protocol.ProtocolHelper;
import com.belrenor.protocol.json.AllResult;
import com.belrenor.protocol.json.AllResultDetail;
import com.belrenor.protocol.json.Protocol;
import com.belrenor.protocol.json.Protocol.OnJsonProtocolResult;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;

public class MyShopsActivity extends Activity implements OnClickListener{

 	/**
 	 * Accumulated rows and server total, shared by the adapter, the click listener and the
 	 * protocol callbacks.
 	 */
 	private AllResult result = new AllResult();
	private DownloadListView myShopListView;
	private DownLoadAdapter mShopAdapter;
	
	protected int pageIndex = 0;
	private static final int PAGE_SIZE = 10;
	/**
	 * Only a response whose URL equals this latest request URL is applied.
	 */
	private String lastUrl = "";
	private String customId = null ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myshops);
		// Customer id taken from stored preferences and sent with every page request.
		customId=SharePersistent.getPerference(MyShopsActivity.this, "customer_id");
		findViewById(R.id.refresh).setOnClickListener(this);
		// Must come before request so that mShopAdapter exists when a response is posted back.
		initShopListview();
		request(pageIndex);
	}

	/**
	 * 初始化数据
	 */
	private void initShopListview() {
		myShopListView = (DownloadListView) findViewById(R.id.couponlistview);
		mShopAdapter = new ListViewAdapter();
		myShopListView.setAdapter(mShopAdapter);
		myShopListView.setOnItemClickListener(getItemClickListener());
	}
	protected OnItemClickListener getItemClickListener() {
		return new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// The position indexes straight into the loaded details; the merchant's id is
				// passed on as "itemId".
				List<AllResultDetail> details = result.getDetails();
				AllResultDetail allResultDetail = details.get(position);
				Intent intent = new Intent(MyShopsActivity.this, MerchantDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("itemId", allResultDetail.id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
	}

	/**
	 * 访问后台
	 * 按页请求数据
	 * @param pageIndex
	 */
	private void request(int pageIndex) {
		Protocol p = createCouponProtocol(pageIndex);
		// Saved before starting so the callback can recognise the answer to this request.
		lastUrl = p.getAbsoluteUrl();
		p.startTrans(new AllProtocolResult(AllResult.class));
	}
	
	/**
	 * Bound to the looper of the thread that creates the activity; used so that list and view
	 * updates happen on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * 我的门店
	 * @param pageIndex
	 */
	private Protocol createCouponProtocol(int pageIndex) {
		// The location is read from AroundActivity's static field at the moment each page is
		// requested, along with the page, the page size and the customer id.
		return ProtocolHelper.buildMyshopsByLatLon(AroundActivity.location,pageIndex,PAGE_SIZE,customId);
	}
	@Override
	protected void onResume() {
		super.onResume();
		//统计时长
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		//统计时长
		MobclickAgent.onPause(this);
	}
	protected class AllProtocolResult extends OnJsonProtocolResult {

		public AllProtocolResult(Class<?> jsonBeanClass) {
			super(jsonBeanClass);
		}

		@Override
		public void onResult(String url, final Object o) {
			// Answers to earlier requests, for example one overtaken by a refresh, are ignored.
			if (lastUrl.equals(url)) {
				if (o == null) {
					notifyException();
				} else {
					final AllResult a = (AllResult) o;
					// An empty page only signals no result to the list; unlike a filled page, it
					// does not change the total.
					if(a.details.isEmpty()){
						notifyException();//暂时显示获取数据失败
					}else{
					handler.post(new Runnable() {
							@Override
							public void run() {
								synchronized (MyShopsActivity.this) {
									// Nothing is added if every detail of the page is already
									// present by equals, which prevents duplicate rows.
									if (!result.details.containsAll(a.details)) {
										result.details.addAll(a.details);
										result.total = a.total;
										mShopAdapter.notifyDownloadBack();
									}
								}
							}
						});
					}
				}
			}
		}

		@Override
		public void onException(String url, Exception e) {
			if (lastUrl.equals(url)) {
				notifyException();
			}
		}

		private void notifyException() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					mShopAdapter.notifyNoResult();
				}
			});
		}
	}
	
	
	
	
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.refresh:
			LogUtils.log("test", "test=-==refresh");
			// Emptying the rows resets the page arithmetic to 0, and the new lastUrl makes any
			// pending older answer be discarded.
			result.details.clear();
			myShopListView.reset();
			request(0);
			break;
		}
	}

	protected class ListViewAdapter extends DownLoadAdapter {

		@Override
		public void onNotifyDownload() {
			// Loaded rows rounded up to whole pages: 0 gives 0, 10 gives 1, 25 gives 3.
			pageIndex = (getListCount() + PAGE_SIZE - 1) / PAGE_SIZE;
			request(pageIndex);
		}

		@Override
		public Context getContext() {
			return MyShopsActivity.this;
		}

		@Override
		public View getView(int position) {
			AllResultDetail detail = result.details.get(position);
			LayoutInflater layoutInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.search_all_item_layout,
					null);

			TextView name = (TextView) view.findViewById(R.id.coupon_name);
			name.setText(detail.name);
			
			TextView address = (TextView) view
					.findViewById(R.id.coupon_address);
			if (!StringUtils.isEmpty(detail.content)) {
				address.setText(detail.content);
				address.setTextColor(getResources().getColor(R.color.dull_red));
			} else {
				address.setText(detail.address);
			}

			TextView distanceTextView = (TextView) view
					.findViewById(R.id.distance);

			// Non-positive values hide the field. Values up to 1000 show as metres ("600米").
			// Larger values show in kilometres with one decimal (2500 gives "2.5公里").
			if (detail.distance <= 0) {
				distanceTextView.setVisibility(View.GONE);
			} else if (detail.distance > 0 && detail.distance <= 1000) {
				distanceTextView.setText("" + detail.distance + "米");
			} else if (detail.distance > 1000) {
				double metres = Double.parseDouble("" + detail.distance);
				double kilometre = metres / 1000;
				DecimalFormat df2  = new DecimalFormat("###.0"); 
				distanceTextView.setText(df2.format(kilometre) + "公里");
			} 
			
			ImageView fendianImageView = (ImageView) view
					.findViewById(R.id.fendian);
			if (detail.shops_count > 1) {
				fendianImageView.setVisibility(View.VISIBLE);
			} else {
				fendianImageView.setVisibility(View.GONE);
			}

			RatingBar ratingBar = (RatingBar) view.findViewById(R.id.star);
			TextView price = (TextView) view.findViewById(R.id.price);
			// A star value that prints as "0.0" hides the rating bar.
			if(String.valueOf(detail.star).equalsIgnoreCase("0.0")){
				ratingBar.setVisibility(View.GONE);
			}else{
			 	ratingBar.setRating(detail.star);
				LogUtils.log("test", "detail==" + detail.star);
			}

			if (detail.price <= 0) {
				price.setVisibility(View.GONE);
			} else {
				price.setText("人均：" + detail.price + "元");
			}
			
			// Decides the final visibility: both views are hidden only when price and star are
			// both unset. In every other case the price view is shown, even after the check above
			// hid it.
			if(detail.price <= 0 && String.valueOf(detail.star).equalsIgnoreCase("0.0")){
				price.setVisibility(View.GONE);
				ratingBar.setVisibility(View.GONE);
			}else{
				price.setVisibility(View.VISIBLE);
			}

			if (detail.hasCoupon) {
				view.findViewById(R.id.icon_coupon).setVisibility(View.VISIBLE);
			}
			if (detail.hasGroup) {
				view.findViewById(R.id.icon_group).setVisibility(View.VISIBLE);
			}
			if (detail.hasBank) {
				view.findViewById(R.id.icon_bank).setVisibility(View.VISIBLE);
			}
			if(detail.hasBook){
				view.findViewById(R.id.icon_book).setVisibility(View.VISIBLE);
			}

			TextView couponTag = (TextView) view.findViewById(R.id.coupon_tag);
			StringBuilder sb = new StringBuilder();
			// Keeps the first word of the landmark, cut to 10 characters plus "...", then appends
			// "/" and the trade name when both exist.
			if (!StringUtils.isEmpty(detail.landmark)) {
				String landmark = detail.landmark.split(" ")[0];
				if (landmark.length() > 10) {
					landmark = landmark.substring(0, 10) + "...";
				}
				sb.append(landmark);
			}
			if (!StringUtils.isEmpty(detail.trade_name)) {
				if (sb.length() != 0) {
					sb.append("/");
				}
				sb.append(detail.trade_name);
			}
			String tag = sb.toString();
			// An empty tag becomes "其他"; anything over 20 characters is cut to 20 and followed by
			// "...".
			if (StringUtils.isEmpty(tag)) {
				couponTag.setText("其他");
			} else if (tag.length() > 20) {
				couponTag.setText(tag.substring(0, 20) + "...");
			} else {
				couponTag.setText(tag);
			}

			return view;
		}

		@Override
		public Object getItem(int position) {
			return result.details.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getMax() {
			// Server total taken from the most recently applied page, used as the list's maximum.
			return result.total;
		}

		@Override
		public int getListCount() {
			return result.details.size();
		}

	}
}
