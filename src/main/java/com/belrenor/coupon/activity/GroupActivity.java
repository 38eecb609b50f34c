/*
 * Shows the city's group deals as a paged list and loads ten more each time the list asks for the
 * next page. onResume starts over at page 1 whenever the stored city differs from the one shown.
 * request builds the query, records its URL, and applies the reply on the main thread. Every page
 * is merged into one shared Group. That same Group goes into Cache with the tapped position, so
 * GroupDetailActivity reads the rows already loaded, not a copy.
 */
package com.belrenor.coupon.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenor.android.net.Param;
import com.belrenor.coupon.util.MapUtil;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.DownloadListView;
import com.belrenor.coupon.view.GroupDownLoadAdapter;
import com.belrenor.protocol.image.ImageProtocol;
import com.belrenor.protocol.json.CProtocol;
import com.belrenor.protocol.json.Group;
import com.belrenor.protocol.json.GroupDetail;
import com.belrenor.protocol.json.Protocol;
import com.tencent.weibo.utils.Cache;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

/**
 * Tab 4 of MainActivity: the group deals of the city, nearest first when the location is known,
 * ten a page. A row opens the deal.
 */
public class GroupActivity extends BaseActivity {
	private static final int PAGE_SIZE = 10;
	/**
	 * The only model of the list: the adapter was built on it, and the Cache hand-over passes this
	 * same instance.
	 */
	private Group group = new Group();
	private DownloadListView list;
	private GroupDownLoadAdapter adapter;
	/**
	 * URL of the newest request; a reply for any other URL is dropped.
	 */
	private String lastUrl = "";
	/** The city of the rows shown; another stored city reloads them. */
	private String city;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group);
		list = (DownloadListView) findViewById(R.id.listview);
		adapter = new GroupAdapter(list, group);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// MerchantDetailActivity's hand-over for its group rows; from this list the shops
				// open the merchant instead of closing the deal.
				Cache.put("group", group);
				// The position indexes group.details as loaded so far.
				Cache.put("position", position);
				Intent intent = new Intent(GroupActivity.this, GroupDetailActivity.class);
				// The extra is false here; GroupDetailActivity defaults it to true.
				intent.putExtra("close", false);
				startActivity(intent);
			}
		});
	}

	/**
	 * page is 1-based. Page 1 clears the loaded rows and resets the list before the query goes
	 * out, so replies are appended to an empty list.
	 */
	private void request(int page) {
		if (page == 1) {
			group.details.clear();
			list.reset();
		}
		Param params = new Param().append("c", city).append("pn", String.valueOf(page)).append("ps",
				String.valueOf(PAGE_SIZE));
		// Without a known location the query carries only city and paging, so the server order is
		// not by distance.
		if (AroundActivity.location != null) {
			params.append("lat", String.valueOf(AroundActivity.location.lat)).append("lon",
					String.valueOf(AroundActivity.location.lon));
		}
		Protocol p = new CProtocol(this, null, "group_list", params, false);
		// Overwriting lastUrl makes any reply still in flight stale. For example, a city change
		// during a page-2 load starts page 1, and the page-2 reply then fails the check in
		// onResult.
		lastUrl = p.getAbsoluteUrl();
		p.startTrans(new Protocol.OnJsonProtocolResult(Group.class) {
			@Override
			public void onResult(String url, Object o) {
				if (!lastUrl.equals(url)) {
					return;
				}
				final Group page = (Group) o;
				// The rows and the adapter are touched only through the handler, which was created
				// with the activity on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// An empty page reports no result even past page 1.
						if (page.details.isEmpty()) {
							adapter.notifyNoResult();
						} else {
							group.details.addAll(page.details);
							// total comes from the latest page, not a sum.
							group.total = page.total;
							adapter.notifyDownloadBack();
						}
					}
				});
			}

			@Override
			public void onException(String url, Exception e) {
				// Failures of stale requests are ignored like their results.
				if (lastUrl.equals(url)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							adapter.notifyException();
						}
					});
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		String current = MapUtil.getCity(this);
		// The first resume always loads, because city starts null. Later resumes reload only after
		// the stored city has changed, so returning from a deal keeps the loaded pages and the
		// scroll state.
		if (!StringUtils.equals(current, city)) {
			city = current;
			request(1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** BACK is MainActivity's: a tab that took it would end the tab host. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class GroupAdapter extends GroupDownLoadAdapter {

		public GroupAdapter(DownloadListView lv, Group bean) {
			super(lv, bean);
		}

		@Override
		public Context getContext() {
			return GroupActivity.this;
		}

		@Override
		public void onNotifyDownload() {
			// The next page comes from the rows held. With 20 rows the request is 20 / 10 + 1 = 3.
			request(getListCount() / PAGE_SIZE + 1);
		}

		@Override
		protected View groupDetailToView(GroupDetail detail) {
			// A fresh row is inflated on every call, with no parent and no view reuse.
			View row = LayoutInflater.from(GroupActivity.this).inflate(R.layout.group_item_layout, null);
			((TextView) row.findViewById(R.id.title)).setText(detail.title);
			((TextView) row.findViewById(R.id.price)).setText("¥" + StringUtils.shortenNumber(detail.price));
			TextView value = (TextView) row.findViewById(R.id.value_text);
			// The original value is struck through next to the price. OR-ing the flag keeps the
			// paint flags the view already had.
			value.setText("¥" + StringUtils.shortenNumber(detail.value));
			value.setPaintFlags(value.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			((TextView) row.findViewById(R.id.bought)).setText(detail.bought + "人");
			// Rows without an image keep the layout's default picture. Otherwise a 105 by 105
			// rendering is fetched into the row's ImageView.
			if (detail.image != null) {
				new ImageProtocol(GroupActivity.this, "http://www.deals.example/tuan/viewimage?u="
						+ URLEncoder.encode(detail.image) + "&w=105&h=105").startTrans((ImageView) row
						.findViewById(R.id.image));
			}
			return row;
		}
	}
}
