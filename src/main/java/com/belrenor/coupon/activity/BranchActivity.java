/*
 * Lists a shop's branches in the user's city as a list that grows page by page. onCreate takes the
 * shop id from the shared Cache, sets up the DownloadListView with its adapter and requests page
 * 1; when the list asks for more, onNotifyDownload computes the next page and calls request again.
 * Each request records its URL in lastUrl, and RecommendProtocolResult drops any reply whose URL
 * differs, so only the newest request can change the list. Accepted rows are appended to the
 * shared AllResult, and the handler then tells the adapter whether data arrived or none did.
 * Tapping a row opens the merchant detail for that branch.
 */
package com.belrenor.coupon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.util.MapUtil;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.DownloadListView;
import com.belrenor.protocol.ProtocolHelper;
import com.belrenor.protocol.json.AllResult;
import com.belrenor.protocol.json.AllResultDetail;
import com.belrenor.protocol.json.Protocol;
import com.tencent.weibo.utils.Cache;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;

public class BranchActivity extends BaseActivity{
	/**
	 * Read and removed from the shared Cache in onCreate, so a "shopid" entry must be put there
	 * before this activity starts.
	 */
	private int shopid;
	/**
	 * Holds every row loaded so far plus the server's total; the adapter, the click listener and
	 * the result callback all share it.
	 */
	private AllResult result = new AllResult();
	protected int pageIndex = 1;
	/**
	 * URL of the most recent request; replies carrying any other URL are ignored.
	 */
	private String lastUrl = "";
	protected DownloadListView list;
	protected static final int PAGE_SIZE = 10;
	protected DownloadListView.DownLoadAdapter adapter;
	private boolean fromTicketView=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.branch_view);
		fromTicketView=getIntent().getBooleanExtra("fromTicketView", false);
		TextView titleTextView = (TextView) findViewById(R.id.title_text);
		titleTextView.setText("同城分店");
		// Cache.remove returns an Object that is unboxed to int, so the entry must be a non-null
		// Integer.
		shopid = (Integer) Cache.remove("shopid");
		list = (DownloadListView)findViewById(R.id.listview);
		list.setOnItemClickListener(getItemClickListener());
		adapter = getAdapter(list);
		list.setAdapter(adapter);
		this.pageIndex = 1;
		request();

	}
	
	protected void request() {
			// Page 1 starts over: old rows are dropped and the list's paging state is reset before
			// the new request.
			if (pageIndex == 1) {
				result.details.clear();
				list.reset();
			}
			if (AroundActivity.location != null) {
				AroundActivity.location.getLatitude();
				AroundActivity.location.getLongitude();
			}
			// The server page index is zero-based, hence pageIndex - 1, and the page size 10
			// matches PAGE_SIZE.
			Protocol p = ProtocolHelper.recommendByCity1(AroundActivity.location,pageIndex - 1, 10, shopid, MapUtil.getCity(this),fromTicketView);
			lastUrl = p.getAbsoluteUrl();
			LogUtils.log("test", "lasturl="+lastUrl);
			p.startTrans(new RecommendProtocolResult(AllResult.class));

	}
	
	protected DownloadListView.DownLoadAdapter getAdapter(DownloadListView list) {
		return new ListViewAdapter();
	}
	
	private class ListViewAdapter extends DownloadListView.DownLoadAdapter {

		@Override
		public void onNotifyDownload() {
			// Next page from the rows already held, using integer division; e.g. 20 rows gives 20
			// / 10 + 1 = 3.
			pageIndex = getListCount() / PAGE_SIZE + 1;
			request();
		}

		@Override
		public Context getContext() {
			return BranchActivity.this;
		}

		@Override
		public View getView(int position) {
			AllResultDetail detail = result.details.get(position);
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View convertView = inflater.inflate(R.layout.search_all_item_layout, null);

			TextView couponName = (TextView) convertView.findViewById(R.id.coupon_name);
			couponName.setText(detail.name);
			
			TextView couponAddress = (TextView) convertView.findViewById(R.id.coupon_address);
			couponAddress.setText(detail.address);
			
			TextView distanceTextView = (TextView) convertView.findViewById(R.id.distance);

			// Distance is in metres: zero or less hides the label, up to 1000 shows metres, above
			// that shows kilometres with one decimal, e.g. 1500 becomes "1.5" followed by the
			// kilometre unit.
			if (detail.distance <= 0) {
				distanceTextView.setVisibility(View.GONE);
			} else if (detail.distance > 0 && detail.distance <= 1000) {
				StringBuilder sb = new StringBuilder();
				distanceTextView.setText(sb.append(detail.distance).append("米").toString());
			} else if(detail.distance >1000){
				StringBuilder sb = new StringBuilder();
				// Turning the distance into a string and parsing it back gives the same value as
				// dividing it by 1000.0.
				double kilometre=Double.parseDouble(sb.append(detail.distance).toString())/1000;
				DecimalFormat df2 = new DecimalFormat("###.0");
				StringBuilder sbs = new StringBuilder();
				distanceTextView.setText(sbs.append(df2.format(kilometre)).append("公里").toString());
			}

			RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.star);
			TextView price = (TextView) convertView.findViewById(R.id.price);

			if (detail.star <= 0) {
				ratingBar.setVisibility(View.GONE);
			} else {
				ratingBar.setRating(detail.star);
			}
			
			ImageView fendianImageView = (ImageView) convertView.findViewById(R.id.fendian);
			// The branch icon appears only for shops with more than one branch.
			if(detail.shops_count > 1){
				fendianImageView.setVisibility(View.VISIBLE);
			}else{
				fendianImageView.setVisibility(View.GONE);
			}

			if (detail.price <= 0) {
				price.setVisibility(View.GONE);
			} else {
				price.setText("人均：" + detail.price);
			}

			// These icons are only ever made visible here; each row is inflated fresh, so an icon
			// that is not set stays as the layout defines it.
			if (detail.hasCoupon) {
				convertView.findViewById(R.id.icon_coupon).setVisibility(View.VISIBLE);
			}
			if (detail.hasGroup) {
				convertView.findViewById(R.id.icon_group).setVisibility(View.VISIBLE);
			}
			if (detail.hasBank) {
				convertView.findViewById(R.id.icon_bank).setVisibility(View.VISIBLE);
			}
			
			TextView couponTag = (TextView) convertView.findViewById(R.id.coupon_tag);
			StringBuilder sb = new StringBuilder();
			// The tag is the first space-separated word of the landmark, cut to 10 characters plus
			// "..." when longer, then "/" and the trade name; e.g. landmark "ABCDEFGHIJKL X" with
			// trade "Food" gives "ABCDEFGHIJ.../Food".
			if (!StringUtils.isEmpty(detail.landmark)) {
				String landmark = detail.landmark.split(" ")[0];
				if(landmark.length()>10){
					landmark = new StringBuilder(landmark.substring(0, 10)).append("...").toString();
				}
				sb.append(landmark);
			}
			if(StringUtils.isEmpty(detail.trade_name)){
				// The default is written into the stored row itself, so later calls for the same
				// position see it.
				detail.trade_name = "其他";
			}
			if(sb.length()!=0){
				sb.append("/");
			}
			sb.append(detail.trade_name) ;
			
			String tag = sb.toString();
			// The trade name is always appended, so the tag is not empty here; tags longer than 20
			// characters are cut to 20 and followed by "...".
			if (StringUtils.isEmpty(tag)) {
				couponTag.setText("其他");
			} else if(tag.length()>20){
					tag = tag.substring(0, 20);
					couponTag.setText(new StringBuilder(tag).append("...").toString());
			}else{
				couponTag.setText(tag);
			}
			return convertView;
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
			// The total from the last accepted reply, reported to the list as its maximum.
			return result.total;
		}

		@Override
		public int getListCount() {
			return result.details.size();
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
	
	protected class RecommendProtocolResult extends Protocol.OnJsonProtocolResult {

		public RecommendProtocolResult(Class<?> jsonBeanClass) {
			super(jsonBeanClass);
		}

		@Override
		public void onResult(String url, Object o) {
			// A reply for an older URL is discarded, so a slow earlier page cannot append rows
			// after a newer request.
			if (lastUrl.equals(url)) {
				if (o == null) {
					handler.sendEmptyMessage(2);
				} else {
					AllResult a = (AllResult) o;
					// A null or empty reply sends message 2 (no result); otherwise the rows are
					// appended, the total is updated and message 1 is sent.
					if (a.details.isEmpty()) {
						handler.sendEmptyMessage(2);
					} else {
						result.details.addAll(a.details);
						result.total = a.total;
						handler.sendEmptyMessage(1);
					}
				}
			}
		}

		@Override
		public void onException(String url, Exception e) {
			if (lastUrl.equals(url)) {
				handler.sendEmptyMessage(2);
			}
		}

	}
	
	/**
	 * Created while the activity is built on the main thread, so messages sent from the protocol
	 * callbacks are handled there before the adapter is touched.
	 */
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDownloadBack();
				break;
			case 2:
				adapter.notifyNoResult();
				break;
			}
		}
	};
	
	protected AdapterView.OnItemClickListener getItemClickListener(){
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes result.details directly, the same list the adapter renders.
				List<AllResultDetail> details = result.getDetails();
				final AllResultDetail allResultDetail = details.get(position);
				Intent intent = new Intent(BranchActivity.this,MerchantDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("itemId", allResultDetail.id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
	}
}
