/*
 * Lists hot coupons for a city, page by page. initView swaps in an adapter whose rows show each
 * Ticket's shop name, title and download count, and a tap opens TicketDetailActivity for that
 * ticket. sendToServer builds a query URL and hands it to ThreadManger, tagged with HOTTEST_FAV.
 */
package com.belrenor.coupon.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.net.ThreadManger;
import com.belrenor.protocol.json.Ticket;

import java.net.URLEncoder;

public class HottestFavorActivity extends FavorActivity {

	@Override
	protected void initView() {
		super.initView();
		// Set after super.initView so these rows replace whatever adapter the base view set up.
		favorAdapter = new MyAdapter(this);
		mListView.setAdapter(favorAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(HottestFavorActivity.this,
						TicketDetailActivity.class);
				// The tapped position indexes arrayList directly, and the Ticket itself travels as
				// the "ticket" extra.
				intent.putExtra("ticket", arrayList.get(position));
				startActivity(intent);

			}
		});
	}

	@Override
	public void sendToServer(int pi, String city, boolean isShow) {
		String urlcodeCity = null;
		try {
			// On failure the exception is only printed and urlcodeCity stays null.
			urlcodeCity = URLEncoder.encode(city, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// For example, city "Beijing", pi 2 and pagenum 10 give
		// HOTTESTFAV_URL?city=Beijing&pi=2&psize=10&type=hot.
		StringBuffer sb = new StringBuffer(APIConstants.HOTTESTFAV_URL).append(
				"?").append("city=").append(urlcodeCity).append("&pi=")
				.append(pi).append("&psize=").append(pagenum).append("&type=hot");
		String reqUrl = sb.toString();
		ThreadManger.exeTask(this, APIConstants.HOTTEST_FAV, null, reqUrl, isShow,
				getParent());

	}

	class MyAdapter extends FavorAdapter {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position) {
			Ticket ticket = arrayList.get(position);
			View view = inflater.inflate(R.layout.youhui_item, null);
			TextView shopName = (TextView) view.findViewById(R.id.shop_name);
			TextView description = (TextView) view.findViewById(R.id.description);
			TextView download = (TextView) view
					.findViewById(R.id.download_time);
			shopName.setText(ticket.shopName);
			description.setText(ticket.title);
			download.setText("已下载" + ticket.download + "次");

			return view;
		}

	}
}
