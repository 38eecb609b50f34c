/*
 * Lists the cinemas that match the kind id and type passed in the intent, within the current city
 * from MapUtil. onCreate makes a single request for up to 500 rows. The reply is appended to
 * arrayList, and an adapter is created on the first reply that has rows. Each row shows the
 * cinema's name, address and telephone.
 */
package com.belrenor.movie.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.util.MapUtil;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.util.ToastUtil;
import com.belrenor.movie.bean.Cinemas;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class CinemaListActivity extends SuperActivity implements ThreadCallBack {
	/**
	 * Shared with the adapter, which reads the same list object.
	 */
	ArrayList arrayList = new ArrayList();
	private TextView topTextView;
	private String kindid;
	private ListView listView;
	MyAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kind_cinema_list);
		initUI();
		listView = (ListView) findViewById(R.id.mlistview);
		Intent intent = getIntent();
		kindid = intent.getStringExtra("kindid");
		String type = intent.getStringExtra("type");
		// Without a kind id no request is sent, and the list stays empty.
		if (!StringUtils.isEmpty(kindid)) {
			String city = MapUtil.getCity(CinemaListActivity.this);
			sendToServer(kindid, city, type);
		}

	}

	private void initUI() {

		topTextView = (TextView) findViewById(R.id.topText);
		topTextView.setText("适用范围");
	}

	@Override
	public void onCallbackFromThread(ResultData resultData, int taskId) {
		// The task id is not checked, so any reply that reaches this activity is treated as cinema
		// rows. A null reply, or one without a list, shows a failure toast.
		if (resultData != null && resultData.getArrayList() != null) {
			int sizeString = resultData.getArrayList().size();
			if (sizeString == 0) {
				ToastUtil.showMsg("暂无数据");
			} else {

					ArrayList<Cinemas> cinemaList = resultData.getArrayList();
					if (cinemaList.size() <= 0) {
						Toast.makeText(CinemaListActivity.this, "暂无数据",
								Toast.LENGTH_LONG).show();
					} else {
						// Rows are appended, so the list grows if more than one reply arrives.
						arrayList.addAll(resultData.getArrayList());
						if (myAdapter == null) {
							myAdapter = new MyAdapter(CinemaListActivity.this,
									arrayList, listView);
							listView.setAdapter(myAdapter);
						} else {
							myAdapter.notifyDataSetChanged();
						}
					}
			}
		} else {
			Toast.makeText(this, "请求失败，请稍后再试", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The whole result set comes from one request of up to 500 rows starting at 0; there is no
	 * paging.
	 */
	private void sendToServer(String kindid, String city, String type) {
		String urlcodeCity = null;
		try {
			// UTF-8 is a charset every Java platform must support, so the catch below is not
			// reached.
			urlcodeCity = URLEncoder.encode(city, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}
		StringBuffer sb = new StringBuffer(APIConstants.GETCINEMALIST_URL);
		sb.append("?").append("from=0&size=500&kindid=").append(kindid)
				.append("&city=").append(urlcodeCity).append("&type=")
				.append(type);
		final String reqUrl = sb.toString();
		ThreadManger.exeTask(this, APIConstants.GETCINEMALIST, null, reqUrl, true);
	}

	/**
	 * Requests the first 20 entries of the film feed list for filmId under task id COMMENT.
	 */
	private void sendToServer(String filmId) {
		String regex = "filmfeedlist/v1?from=1&size=20&filmid=";
		final String reqUrl = APIConstants.URl+ regex + filmId;
		ThreadManger.exeTask(this, APIConstants.COMMENT, null, reqUrl, true);
	}

	class MyAdapter extends BaseAdapter {
		Context context;
		ArrayList<Cinemas> arrayList;
		ListView listView;

		public MyAdapter(Context context, ArrayList<Cinemas> arrayList,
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
			if (arrayList != null && arrayList.size() > 0) {
				return arrayList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null, and the item id is 0 for every row.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Viewhodler viewhodler = null;
			// New rows are inflated with a holder kept in the tag; recycled rows reuse that
			// holder.
			if (convertView == null) {
				viewhodler = new Viewhodler();
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.kind_cinema_item, null);
				viewhodler.cinemaname = (TextView) convertView
						.findViewById(R.id.cinemaname);
				viewhodler.address = (TextView) convertView
						.findViewById(R.id.address);
				viewhodler.phone = (TextView) convertView
						.findViewById(R.id.phone);
				convertView.setTag(viewhodler);
			} else {
				viewhodler = (Viewhodler) convertView.getTag();
			}
			Cinemas cinemas = arrayList.get(position);
			viewhodler.cinemaname.setText(cinemas.getCinemaname());
			viewhodler.address.setText(cinemas.getAddress());
			viewhodler.phone.setText(cinemas.getTelephone());
			return convertView;
		}

		class Viewhodler {
			TextView address;
			TextView cinemaname;
			TextView phone;

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen's resume and pause to Umeng analytics.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
