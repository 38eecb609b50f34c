/*
 * Shows a paged list of the current customer's savings records and a summary of the total amount
 * saved and the saving level. onCreate reads the customer id, wires the views and requests page 0.
 * Each response is matched against lastUrl and applied on the handler's thread: it is appended to
 * the shared result, the summary text is updated, and the adapter is told to redraw. When the list
 * asks for more, ListViewAdapter works out the next page from the row count. The refresh button
 * clears everything and starts again from page 0.
 */
package com.belrenor.coupon.activity;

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

public class MySaveTraceActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Holds every page loaded so far. The adapter, the click listener and the protocol callbacks
	 * all read or change this same details list and total.
	 */
	private AllResult result = new AllResult();
	private DownloadListView myShopListView;
	private DownLoadAdapter mShopAdapter;

	/**
	 * Not kept as a counter: it is recomputed from the number of loaded rows each time the list
	 * asks for more.
	 */
	protected int pageIndex = 0;
	private final int PAGE_SIZE = 10;
	/**
	 * URL of the most recent request; a response carrying any other URL is ignored.
	 */
	private String lastUrl = "";
	private String customId = null;
	private TextView savenumTv;
	private TextView saveLeveTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysavetrace);
		// Customer id read from stored preferences under "customer_id" and sent with every page
		// request.
		customId = SharePersistent.getPerference(MySaveTraceActivity.this,
				"customer_id");
		findViewById(R.id.refresh).setOnClickListener(this);
		savenumTv = (TextView) findViewById(R.id.savenum_text);
		saveLeveTv = (TextView) findViewById(R.id.save_level);
		// Must run before request so that mShopAdapter exists when the first response is posted.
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
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// The clicked position is used directly as an index into the loaded details; the
				// merchant's id goes to the detail screen as "itemId".
				List<AllResultDetail> details = result.getDetails();
				AllResultDetail allResultDetail = details.get(position);
				Intent intent = new Intent(MySaveTraceActivity.this,
						MerchantDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("itemId", allResultDetail.id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
	}

	/**
	 * 访问后台 按页请求数据
	 * 
	 * @param pageIndex
	 */
	private void request(int pageIndex) {
		Protocol p = createCouponProtocol(pageIndex);
		// Recorded before the transfer starts so the callback can tell whether its response
		// belongs to this latest request.
		lastUrl = p.getAbsoluteUrl();
		p.startTrans(new AllProtocolResult(AllResult.class));
	}

	/**
	 * A Handler made with no looper argument binds to the thread that constructs the activity, so
	 * posted runnables touch views and the result on that thread.
	 */
	private Handler handler = new Handler();

	/**
	 * @param pageIndex
	 */
	private Protocol createCouponProtocol(int pageIndex) {
		return ProtocolHelper.buildMySaveTrace(this, pageIndex, PAGE_SIZE,
				customId);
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
			// Stale responses are dropped, e.g. a page-2 answer that arrives after a refresh has
			// already issued page 0.
			if (lastUrl.equals(url)) {
				if (o == null) {
					notifyException();
				} else {
					final AllResult a = (AllResult) o;
					// An empty page still updates the total and the savings summary, and then
					// tells the list there is no result.
					if (a.details.isEmpty()) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								result.total = a.total;
								savenumTv.setText("总共节省:"+a.saveTotal+"元");
								saveLeveTv.setText(a.saveLevel);
							}
						});
						notifyException();// 暂时显示获取数据失败
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								synchronized (MySaveTraceActivity.this) {
									// The page is skipped when all of its details are already in
									// the list (by their equals), so a repeated delivery adds no
									// duplicate rows.
									if (!result.details.containsAll(a.details)) {
										result.details.addAll(a.details);
										result.total = a.total;
										savenumTv.setText("总共节省:"+a.saveTotal+"元");
										saveLeveTv.setText(a.saveLevel);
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
			// Clearing the rows before request(0) means the next page computed by onNotifyDownload
			// starts again from 0; the new lastUrl also discards any answer still in flight.
			result.details.clear();
			myShopListView.reset();
			request(0);
			break;
		}
	}

	protected class ListViewAdapter extends DownLoadAdapter {

		@Override
		public void onNotifyDownload() {
			// Rounds the loaded row count up to whole pages: 0 rows give page 0, 10 give 1, 20
			// give 2, and 15 also give 2.
			pageIndex = (getListCount() + PAGE_SIZE - 1) / PAGE_SIZE;
			request(pageIndex);
		}

		@Override
		public Context getContext() {
			return MySaveTraceActivity.this;
		}

		@Override
		public View getView(int position) {
			AllResultDetail detail = result.details.get(position);
			LayoutInflater layoutInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(
					R.layout.search_all_item_layout, null);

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

			TextView kanguoTv = (TextView) view.findViewById(R.id.kanguo);
			LogUtils.log("test", "detaiv.veiw"+detail.view);
			// A saving of "0" leaves the field with whatever text the layout holds; any other
			// value shows as "省 : N元".
			if("0".equals(detail.save)){
				
			}
			else{	
				kanguoTv.setText("省 : " +detail.save+"元");
			}
			

			TextView distanceTextView = (TextView) view
					.findViewById(R.id.distance);

			// Zero or less hides the field. Up to 1000 shows metres (800 gives "800米"). Above
			// that, the value is divided by 1000 and shown with one decimal as kilometres (1500
			// gives "1.5公里").
			if (detail.distance <= 0) {
				distanceTextView.setVisibility(View.GONE);
			} else if (detail.distance > 0 && detail.distance <= 1000) {
				distanceTextView.setText("" + detail.distance + "米");
			} else if (detail.distance > 1000) {
				double metres = Double.parseDouble("" + detail.distance);
				double kilometre = metres / 1000;
				DecimalFormat df2 = new DecimalFormat("###.0");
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
			// The rating is hidden when the star value prints as "0.0", i.e. zero.
			if (String.valueOf(detail.star).equalsIgnoreCase("0.0")) {
				ratingBar.setVisibility(View.GONE);
			} else {
				ratingBar.setRating(detail.star);
				LogUtils.log("test", "detail==" + detail.star);
			}

			if (detail.price <= 0) {
				price.setVisibility(View.GONE);
			} else {
				price.setText("人均：" + detail.price + "元");
			}

			// Overrides the visibility set just above: price and rating are both hidden only when
			// both are unset. Otherwise the price view is made visible, even if the earlier branch
			// hid it.
			if (detail.price <= 0
					&& String.valueOf(detail.star).equalsIgnoreCase("0.0")) {
				price.setVisibility(View.GONE);
				ratingBar.setVisibility(View.GONE);
			} else {
				price.setVisibility(View.VISIBLE);
			}

			// These icons are only ever switched on here; when a flag is false, the icon keeps the
			// visibility the layout gives it.
			if (detail.hasCoupon) {
				view.findViewById(R.id.icon_coupon)
						.setVisibility(View.VISIBLE);
			}
			if (detail.hasGroup) {
				view.findViewById(R.id.icon_group).setVisibility(View.VISIBLE);
			}
			if (detail.hasBank) {
				view.findViewById(R.id.icon_bank).setVisibility(View.VISIBLE);
			}
			if (detail.hasBook) {
				view.findViewById(R.id.icon_book).setVisibility(View.VISIBLE);
			}

			TextView couponTag = (TextView) view.findViewById(R.id.coupon_tag);
			StringBuilder sb = new StringBuilder();
			// Only the first space-separated word of the landmark is kept, cut to 10 characters
			// plus "...". For example, "ABCDEFGHIJKL Plaza" with trade "Food" gives
			// "ABCDEFGHIJ.../Food".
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
			// With neither landmark nor trade the tag reads "其他"; a tag longer than 20 characters
			// is cut to 20 plus "...".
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
			// The total reported by the server in the last applied page, given to the list as its
			// maximum row count.
			return result.total;
		}

		@Override
		public int getListCount() {
			return result.details.size();
		}

	}
}
