/*
 * Shows the newest favourite tickets in FavorActivity's list, each row giving the shop name, the
 * ticket title and how long ago the ticket was updated. initView installs MyAdapter over the
 * inherited arrayList and opens TicketDetailActivity with the tapped ticket. sendToServer builds
 * the paged request with type=new and hands it to ThreadManger.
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

public class LatestFavorActivity extends FavorActivity{

	@Override
	protected void initView() {
		super.initView();
		favorAdapter = new MyAdapter(this);
		mListView.setAdapter(favorAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(LatestFavorActivity.this, TicketDetailActivity.class);
				// The position indexes arrayList, the same list MyAdapter draws, so a tap opens
				// the ticket shown in that row.
				intent.putExtra("ticket", arrayList.get(position));
				startActivity(intent);
				
			}
		});
	}
	
	/**
	 * Turns a duration in milliseconds into days, hours and minutes and drops the seconds:
	 * 90061000 ms is 90061 s, which gives 1天1小时1分钟. Below one second, or for a negative value, it
	 * returns an empty string.
	 */
	private String initTime(long restTime){
		long left = restTime / 1000;
		StringBuffer sb = new StringBuffer();
		if(left > 0){
			//计算天
			long days = left / (60*60*24);
			sb.append(days).append("天");
			//计算小时
			long hour = (left / (60*60)) % 24;
			sb.append(hour).append("小时");
			//计算分钟
			long minute = (left / 60) % 60;
			sb.append(minute).append("分钟");
		}
		return sb.toString();
	}

	class MyAdapter extends FavorAdapter{

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position) {
			Ticket ticket = arrayList.get(position);
			View view = inflater.inflate(R.layout.youhui_item, null);
			TextView shopName = (TextView) view.findViewById(R.id.shop_name);
			TextView description = (TextView) view.findViewById(R.id.description);
			TextView download = (TextView) view.findViewById(R.id.download_time);
			shopName.setText(ticket.shopName);
			description.setText(ticket.title);
			// aTime is subtracted from the current time in milliseconds, so it is read as a
			// timestamp in the same unit.
			download.setText("更新时间:" + initTime(System.currentTimeMillis() - ticket.aTime)+"前");
			return view;
		}
		
	}

	@Override
	public void sendToServer(int pi, String city, boolean isShow) {
		String urlcodeCity = null;
		try {
			// A failed encoding is only logged and leaves urlcodeCity null, which the builder then
			// writes as the text null.
			urlcodeCity = URLEncoder.encode(city, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// pi comes from the caller and psize from the inherited pagenum, so the page size is set
		// by the parent class.
		StringBuffer sb = new StringBuffer(APIConstants.HOTTESTFAV_URL).append("?")
		.append("city=").append(urlcodeCity).append("&").append("pi=").append(pi)
		.append("&").append("psize=").append(pagenum).append("&").append("type=new");

		String reqUrl = sb.toString();
		ThreadManger.exeTask(this, APIConstants.HOTTEST_FAV, null, reqUrl, isShow, getParent());
	
	}
}
