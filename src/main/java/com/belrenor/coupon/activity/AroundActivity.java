/*
 * Loading runs from onResume through waitForLocation and request to AllProtocolResult, and further
 * pages follow when the list's adapter calls onNotifyDownload. Replies are posted to handler
 * before they touch result or the adapter, and a reply to anything but the latest request is
 * dropped. A row tap hands the loaded list and its request to the detail screen through Cache; the
 * map button passes a copy of the details.
 */
package com.belrenor.coupon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belrenor.coupon.util.MapUtil;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.DownloadListView;
import com.belrenor.protocol.ProtocolHelper;
import com.belrenor.protocol.json.AllResult;
import com.belrenor.protocol.json.AllResultDetail;
import com.belrenor.protocol.json.CouponDetail;
import com.belrenor.protocol.json.Protocol;
import com.tencent.weibo.utils.Cache;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Tab 1 of MainActivity: the merchants around the current location, nearest first. MainActivity
 * keeps the location in the statics below; until it has one the screen says it is locating.
 */
public class AroundActivity extends BaseActivity {
	/** Written by MainActivity's location observer; null until the first fix. */
	public static MapUtil.LatAndLon location;
	/** MainActivity's address line, handed to MapUtil. */
	public static TextView addressTv;
	/** True while MainActivity waits for a fix. */
	public static boolean locationing;

	protected AllResult result = new AllResult();
	protected Protocol protocol;
	private String lastUrl = "";
	protected DownloadListView list;
	protected DownloadListView.DownLoadAdapter adapter;
	protected int pageIndex = 0;
	private boolean loaded;
	/** The location the rows were asked for; MainActivity replaces it only on a real move. */
	private MapUtil.LatAndLon loadedAt;
	protected Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		list = (DownloadListView) findViewById(R.id.listview);
		adapter = new ListViewAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The same hand-over as a shake pick: the whole list and the request behind it.
				result.total = result.details.size();
				Cache.put("coupon", result);
				Cache.put("protocol", protocol);
				Intent intent = new Intent(AroundActivity.this, DetailActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("use_gps", true);
				startActivity(intent);
			}
		});
		View map = findViewById(R.id.map_mode);
		if (map != null) {
			map.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nothing opens while no rows are loaded; the details are copied into an
					// ArrayList for the extra.
					if (!result.details.isEmpty()) {
						Intent intent = new Intent(AroundActivity.this, BaiduMapActivity.class);
						intent.putExtra("detail", new ArrayList<CouponDetail>(result.details));
						startActivity(intent);
					}
				}
			});
		}
	}

	protected int getLayout() {
		return R.layout.around_view;
	}

	/** The request for a page, from 0. */
	protected Protocol createProtocol(int pageIndex) {
		// Needs location to be set; the first page is requested only after canLoad has seen one.
		return ProtocolHelper.buildSearchByLatLon(location.lat, location.lon, 2, 255, pageIndex, 0);
	}

	/** Whether there is something to ask for; until there is, says it is locating. */
	protected boolean canLoad() {
		boolean located = location != null;
		findViewById(R.id.no_location_view).setVisibility(located ? View.GONE : View.VISIBLE);
		list.setVisibility(located ? View.VISIBLE : View.GONE);
		return located;
	}

	/**
	 * Loads the first page once there is something to ask for, and again after a move; until then
	 * checks every 2 s.
	 */
	private Runnable waitForLocation = new Runnable() {
		@Override
		public void run() {
			// The location object is compared, not its coordinates: a new fix object from
			// MainActivity reloads page 0 even at the same spot.
			if (loaded && loadedAt == location) {
				return;
			}
			if (canLoad()) {
				// These are set before the request, so another resume at this location does not
				// ask again while the request is still in flight.
				loaded = true;
				loadedAt = location;
				request(0);
			} else {
				// Checks again every 2000 ms until a location appears; onPause removes the pending
				// check.
				handler.postDelayed(this, 2000);
			}
		}
	};

	protected void request(int pageIndex) {
		this.pageIndex = pageIndex;
		if (pageIndex == 0) {
			// Page 0 starts over: old rows are cleared and the list is reset before the request.
			result.details.clear();
			list.reset();
		}
		protocol = createProtocol(pageIndex);
		// Kept so AllProtocolResult can drop replies to earlier requests, such as page 0 for an
		// old location arriving after the request for the new one.
		lastUrl = protocol.getAbsoluteUrl();
		protocol.startTrans(new AllProtocolResult(AllResult.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Run at once, so a resume with a known location loads without waiting 2 s.
		waitForLocation.run();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		handler.removeCallbacks(waitForLocation);
	}

	/**
	 * In MainActivity's tabs BACK is MainActivity's (close the shake page, the cover, then ask to
	 * quit): a child that took it would finish, and with it the tab host.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isChild()) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class AllProtocolResult extends Protocol.OnJsonProtocolResult {

		public AllProtocolResult(Class<?> jsonBeanClass) {
			super(jsonBeanClass);
		}

		@Override
		public void onResult(String url, Object o) {
			// URLs are compared as strings, so two requests with the same URL accept each other's
			// reply.
			if (!lastUrl.equals(url)) {
				return;
			}
			final AllResult a = (AllResult) o;
			// handler was created with the activity on the main thread, so these changes to the
			// rows and the adapter run there.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A null or empty page tells the adapter there is nothing more; rows already
					// shown stay.
					if (a == null || a.details.isEmpty()) {
						adapter.notifyNoResult();
					} else {
						result.details.addAll(a.details);
						// This is the server's total, which getMax reports, e.g. 87 while 20 rows
						// are loaded.
						result.total = a.total;
						adapter.notifyDownloadBack();
					}
				}
			});
		}

		@Override
		public void onException(String url, Exception e) {
			if (lastUrl.equals(url)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyException();
					}
				});
			}
		}
	}

	private class ListViewAdapter extends DownloadListView.DownLoadAdapter {

		@Override
		public void onNotifyDownload() {
			// pageIndex holds the last page requested, so pages go 0, 1, 2 and so on.
			request(pageIndex + 1);
		}

		@Override
		public Context getContext() {
			return AroundActivity.this;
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
			return result.total;
		}

		@Override
		public int getListCount() {
			return result.details.size();
		}

		@Override
		public View getView(int position) {
			AllResultDetail detail = result.details.get(position);
			// A new row is inflated on every call; no view is reused.
			View row = LayoutInflater.from(AroundActivity.this).inflate(R.layout.search_all_item_layout, null);
			((TextView) row.findViewById(R.id.coupon_name)).setText(detail.name);
			((TextView) row.findViewById(R.id.coupon_address)).setText(detail.address);
			// As on the shake cards: -1 hides the distance, up to 1000 in metres, above in
			// kilometres with one decimal.
			TextView distance = (TextView) row.findViewById(R.id.distance);
			// 850 shows 850米, 1000 still shows metres, and 1500 shows 1.5公里 through ###.0.
			if (detail.distance == -1) {
				distance.setVisibility(View.GONE);
			} else if (detail.distance <= 1000) {
				distance.setText(detail.distance + "米");
			} else {
				distance.setText(new DecimalFormat("###.0").format(detail.distance / 1000.0) + "公里");
			}
			RatingBar star = (RatingBar) row.findViewById(R.id.star);
			// A zero or negative star or price hides its view.
			if (detail.star <= 0) {
				star.setVisibility(View.GONE);
			} else {
				star.setRating(detail.star);
			}
			TextView price = (TextView) row.findViewById(R.id.price);
			if (detail.price <= 0) {
				price.setVisibility(View.GONE);
			} else {
				price.setText("人均：" + detail.price + "元");
			}
			// The badges are only ever turned on; each row is freshly inflated, so otherwise the
			// layout's default stands.
			if (detail.hasCoupon) {
				row.findViewById(R.id.icon_coupon).setVisibility(View.VISIBLE);
			}
			if (detail.hasGroup) {
				row.findViewById(R.id.icon_group).setVisibility(View.VISIBLE);
			}
			if (detail.hasBank) {
				row.findViewById(R.id.icon_bank).setVisibility(View.VISIBLE);
			}
			StringBuilder tag = new StringBuilder();
			if (!StringUtils.isEmpty(detail.landmark)) {
				// Only the landmark's first space-separated word is used: "A B" gives "A", then
				// "/" and the trade name; with neither, the tag is 其他.
				tag.append(detail.landmark.split(" ")[0]);
			}
			if (!StringUtils.isEmpty(detail.trade_name)) {
				if (tag.length() != 0) {
					tag.append("/");
				}
				tag.append(detail.trade_name);
			}
			((TextView) row.findViewById(R.id.coupon_tag)).setText(tag.length() == 0 ? "其他" : tag.toString());
			return row;
		}
	}
}
