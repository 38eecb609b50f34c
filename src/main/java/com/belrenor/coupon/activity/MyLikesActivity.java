/*
 * Lists the merchants the customer has liked, page by page, and opens a merchant's detail screen
 * on tap. request builds the call with ProtocolHelper and remembers its absolute URL in lastUrl.
 * AllProtocolResult drops any reply for a different URL and posts accepted pages to the UI thread
 * through handler. Accepted rows are appended to result, which ListViewAdapter reads for counts,
 * items and the maximum. When the DownloadListView asks for more, onNotifyDownload works out the
 * next page from the rows already held.
 */
package com.belrenor.coupon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.DownloadListView;
import com.belrenor.protocol.ProtocolHelper;
import com.belrenor.protocol.json.AllResult;
import com.belrenor.protocol.json.AllResultDetail;
import com.belrenor.protocol.json.Protocol;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;

public class MyLikesActivity extends BaseActivity implements View.OnClickListener{

	private DownloadListView myShopListView;
	/**
	 * Holds every row loaded so far plus the server's total; the adapter and the item click
	 * handler both read it.
	 */
	private AllResult result = new AllResult();
	protected int pageIndex = 0;
	/**
	 * 上次请求的数据地址,有可能出现多个数据请求
	 * 此用于控制返回数据的有效性
	 */	
	private String lastUrl = "";
	/**
	 * 数据的客户ID
	 */
	private String customId = null;
	/**
	 * Created while the activity is built, so it posts to the UI thread. Protocol replies go
	 * through it before touching views or result.
	 */
	private Handler handler = new Handler();
	private TextView topTextView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylikes);
		customId = SharePersistent.getPerference(this, "customer_id");
		findViewById(R.id.refresh).setOnClickListener(this);
		topTextView = (TextView) findViewById(R.id.title_text);
		initShopListview();
		request(pageIndex);
	}
	


	/**
	 * 初始化列表
	 */
	private void initShopListview() {
		myShopListView = (DownloadListView) findViewById(R.id.couponlistview);
		mShopAdapter = new ListViewAdapter();
		myShopListView.setAdapter(mShopAdapter);
		myShopListView.setOnItemClickListener(getItemClickListener());
	}

	/**
	 * 列表窗口项单击事件
	 * @return AdapterView.OnItemClickListener
	 */
	protected AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
					//商家详细信息
					List<AllResultDetail> details = result.getDetails();
					// position is used directly as the index into result's details.
					AllResultDetail allResultDetail = details.get(position);
					Intent intent = new Intent(MyLikesActivity.this, MerchantDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("itemId", allResultDetail.id);
					intent.putExtras(bundle);
					startActivity(intent);
				}
		};
	}
	
	private static final int PAGE_SIZE = 10;


	/**
	 * 发送查询请求
	 * 
	 * @param pageIndex 页码
	 */
	private void request(int pageIndex) {
		Protocol protocol = createCouponProtocol(pageIndex);
		// Saved before the call starts so that onResult can tell this reply apart from older ones
		// still in flight.
		lastUrl = protocol.getAbsoluteUrl();
		protocol.startTrans(new AllProtocolResult(AllResult.class));
	}

	/**
	 * 创建网络链接
	 * @param pageIndex int
	 *            
	 * @return Protocol 创建的网络链接
	 */
	private Protocol createCouponProtocol(int pageIndex) {
		return ProtocolHelper.buildMyLikes(this, pageIndex, PAGE_SIZE, customId);
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private DownloadListView.DownLoadAdapter mShopAdapter;
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Refresh empties result first so no stale rows show, resets the list view, then asks for
		// page 0 again.
		case R.id.refresh:
			//清空,防止显示出错
			result.details.clear();
			//恢复list view
			myShopListView.reset();
			//请求
			request(0);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 数据处理回调
	 * 可扩充的类
	 */
	protected class AllProtocolResult extends Protocol.OnJsonProtocolResult {

		public AllProtocolResult(Class<?> jsonBeanClass) {
			super(jsonBeanClass);
		}

		public void onResult(String url, Object data) {
			// A reply whose URL differs from the latest request is ignored, so a late answer for
			// an earlier request is dropped.
			if(MyLikesActivity.this.lastUrl.equals(url)) {
				if(data == null) {
					notifyException();
				} else {
					final AllResult allResult = (AllResult)data;
					// An empty page is handled like a failure: the list is told there is no
					// result.
					if(allResult.details.isEmpty()) {
						notifyException();
					} else {
						handler.post(new Runnable() {
							public void run() {
								synchronized (MyLikesActivity.this) {
									// Merges on the UI thread under the activity's monitor. A page
									// whose rows are all already held (by equals) is skipped, and
									// so are its total and title update.
									if(!result.details.containsAll(allResult.details)) {
										result.details.addAll(allResult.details);
										result.total = allResult.total;
										topTextView.setText("喜欢" + "(" + allResult.total + ")");
										mShopAdapter.notifyDownloadBack();
									}
								}
							}
						});
					}
				}
			}
		}

		public void onException(String url, Exception e) {
			if(MyLikesActivity.this.lastUrl.equals(url)) {
				notifyException();
			}
		}

		private void notifyException() {
			handler.post(new Runnable() {
				public void run() {
					mShopAdapter.notifyNoResult();
				}
			});
		}
	}
	
	
	/**
	 * 列表数据处理
	 */
	protected class ListViewAdapter extends DownloadListView.DownLoadAdapter {
		public void onNotifyDownload() {
			// Rounds the held row count up to whole pages to get the zero-based index of the next
			// page: 0 rows gives 0, 10 gives (10+9)/10 = 1, and 15 gives 24/10 = 2.
			pageIndex = (getListCount() + PAGE_SIZE - 1) / PAGE_SIZE;
			request(pageIndex);
		}

		public Context getContext() {
			return MyLikesActivity.this;
		}
		
		public Object getItem(int position) {
			return result.details.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public int getMax() {
			return result.total;
		}

		public int getListCount() {
			return result.details.size();
		}

		/**
		 * A new row view is inflated on every call, so icon and visibility settings never carry
		 * over from another row.
		 */
		public View getView(int position) {
			AllResultDetail detail = result.details.get(position);
			LayoutInflater inflate = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View destView = inflate.inflate(R.layout.search_all_item_layout,null);

			// 设置名字
			TextView nameTv = (TextView) destView.findViewById(R.id.coupon_name);
			nameTv.setText( detail.name);

			// 地址/优惠摘要
			TextView addressTv = (TextView) destView.findViewById(R.id.coupon_address);
			// When the detail has offer text, that text replaces the address and is shown in dull
			// red.
			if (!StringUtils.isEmpty(detail.content)) {
				addressTv.setText(detail.content);
				addressTv.setTextColor(getResources().getColor(R.color.dull_red));
			} else {
				addressTv.setText(detail.address);
			}

			// 看过人数
			TextView kanguoTv = (TextView) destView.findViewById(R.id.kanguo);
			if (! "0".equals(detail.view)) {
				kanguoTv.setText("看过 :" + detail.view + "人");
			} else {
				kanguoTv.setVisibility(View.GONE);
			}

			// 距离
			TextView distance = (TextView) destView.findViewById(R.id.distance);
			// Zero or less hides the distance. Up to 1000 it is shown in meters. Above 1000 it is
			// divided by 1000 and shown with one decimal, so 1500 becomes 1.5 kilometers.
			if (detail.distance <= 0) {
				distance.setVisibility(View.GONE);
			} else if (detail.distance > 0 && detail.distance <= 1000) {
				distance.setText(detail.distance + "米");
			} else if (detail.distance > 1000) {
				Double dis;
				dis = Double.parseDouble(detail.distance + "") / 1000;
				DecimalFormat df2 = new DecimalFormat("###.0");

				distance.setText(df2.format(dis) + "公里");
			}
			//分店
			ImageView fendian = (ImageView) destView.findViewById(R.id.fendian);
			if (detail.shops_count > 1) {
				fendian.setVisibility(View.VISIBLE);
			} else {
				fendian.setVisibility(View.GONE);
			}
			// 星级
			RatingBar departRb = (RatingBar) destView.findViewById(R.id.star);

			//平均消费
			TextView pingjun = (TextView) destView.findViewById(R.id.price);

			// A rating whose string form is "0.0" counts as no rating and hides the stars.
			if (String.valueOf(detail.star).equalsIgnoreCase("0.0")) {
				departRb.setVisibility(View.GONE);
			} else {
				departRb.setRating( detail.star);
			}

			if (detail.price <= 0) {
				pingjun.setVisibility(View.GONE);
			} else {
				pingjun.setText("人均：" + detail.price + "元");
			}

			// When both price and rating are missing, both views are hidden; if either is present,
			// the price view is set visible.
			if ((detail.price <= 0)&& String.valueOf(detail.star).equalsIgnoreCase("0.0")) {
				pingjun.setVisibility(View.GONE);
				departRb.setVisibility(View.GONE);
			} else {
				pingjun.setVisibility(View.VISIBLE);
			}

			// 标志
			if( detail.hasCoupon) {
				// Each flag only turns its icon on; the freshly inflated view supplies the
				// starting state.
				destView.findViewById(R.id.icon_coupon).setVisibility(View.VISIBLE);
			}

			if( detail.hasGroup) {
				destView.findViewById(R.id.icon_group).setVisibility(View.VISIBLE);
			}

			if( detail.hasBank) {
				destView.findViewById(R.id.icon_bank).setVisibility(View.VISIBLE);
			}
			if( detail.hasBook) {
				destView.findViewById(R.id.icon_book).setVisibility(View.VISIBLE);
			}

			// 标签
			TextView couponTag = (TextView) destView.findViewById(R.id.coupon_tag);

			StringBuilder temp = new StringBuilder();
			// 地标
			if (!StringUtils.isEmpty(detail.landmark)) {
				// Only the first space-separated part of the landmark is used, cut to 10
				// characters plus "...".
				String[] lmArrays = detail.landmark.split(" ");
				String lmResult = lmArrays[0];
				if (lmResult.length() > 10)
					lmResult = lmResult.substring(0, 10) + "...";
				temp.append(lmResult);
			}

			// 菜系
			if (!StringUtils.isEmpty(detail.trade_name)) {
				// The cuisine is joined to the landmark with "/". For example, a 12-character
				// landmark and cuisine "Y" give its first 10 characters, then "...", then "/Y".
				if (temp.length() != 0) {
					temp.append("/");
				}
				temp.append(detail.trade_name);
			}

			String tempResult = temp.toString();

			// With neither part present the tag shows the fixed fallback text; a joined tag longer
			// than 20 characters is cut to 20 plus "...".
			if ( StringUtils.isEmpty( tempResult)) {
				couponTag.setText("其他");
			} else if ( tempResult.length() > 20) {
				couponTag.setText( tempResult.substring(0, 20) + "...");
			} else  {
				couponTag.setText( tempResult);
			}

			return destView;
		}
	}
}
