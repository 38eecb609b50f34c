/*
 * Shows the ticket types and group deals for one cinema. onCreate reads the cinema id, name, film
 * id and origin from the launching intent, builds a request with the current city and hands it to
 * ThreadManger. The result comes back through onCallbackFromThread, which takes the first
 * CinemaFavInfo and fills two lists. initKindsLayout adds a row per ticket kind whose buy area
 * opens PlaceMovieOrderActivity, and initGroupData adds a row per group item that opens
 * FilmGroupActivity. The fields set in onCreate are read later by those click handlers.
 */
package com.belrenor.movie.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenor.coupon.activity.BaseActivity;
import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.util.MapUtil;
import com.belrenor.movie.bean.CinemaFavInfo;
import com.belrenor.movie.bean.GroupItem;
import com.belrenor.movie.bean.KindsBean;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;

public class CinemaFavDetailActivity extends BaseActivity implements ThreadCallBack {
	/**
	 * The cinema id is sent in the request and passed on to both the order screen and the group
	 * screen.
	 */
	private String cid;
	private String name;
	private String filmid;
	/**
	 * This decides which extras the order screen receives; only the value "cinema" switches to the
	 * cinema-id path.
	 */
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cinemafav_detail);
		Intent intent = getIntent();
		cid = intent.getStringExtra("cid");
		name = intent.getStringExtra("name");
		filmid = intent.getStringExtra("filmid");
		from = intent.getStringExtra("from");
		String city = MapUtil.getCity(this);
		// The request is sent on every onCreate; the views are only filled once the callback
		// arrives.
		sendToServer(cid, city);
	}

	private void sendToServer(String cid, String city) {
		String urlcodeCity = null;
		try {
			// The city is URL-encoded so that non-ASCII city names form a valid query string.
			urlcodeCity = URLEncoder.encode(city, "UTF-8");
		} catch (Exception e1) {
		}
		// For cid 12, the query part is "?p=1&size=500&cid=12&city=" followed by the encoded city,
		// so one page of up to 500 entries is asked for.
		String reqUrl = new StringBuilder(String.valueOf(APIConstants.CINEMA_FAV)).append("?")
				.append("p=1&size=500&cid=").append(cid).append("&city=")
				.append(urlcodeCity).toString();
		// CINEMA_FAVINT comes back as taskId in onCallbackFromThread, which does not check it, so
		// this screen handles a single request type.
		ThreadManger.exeTask(this, APIConstants.CINEMA_FAVINT, null, reqUrl, true);
	}

	@Override
	public void onCallbackFromThread(ResultData resultData, int taskId) {
		// A null result or null list counts as a failed request, while an empty list counts as no
		// data.
		if (resultData != null && resultData.getArrayList() != null) {
			try {
				ArrayList<CinemaFavInfo> cinemaFavList = resultData
						.getArrayList();
				if (cinemaFavList.size() > 0) {
					// Only the first entry is used; it carries both the ticket kinds and the group
					// deals.
					CinemaFavInfo cinemaFavInfo = cinemaFavList.get(0);
					initKindsLayout(cinemaFavInfo.getKindsList());
					initGroupData(cinemaFavInfo.getGroupItemList());
				} else {
					// 缺少数据
					Toast.makeText(this, "暂无数据", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// 缺少数据
				Toast.makeText(this, "暂无数据", Toast.LENGTH_LONG).show();
				// Any exception while reading or rendering the result shows the same no-data toast
				// as an empty list.
				e.printStackTrace();
			}
		} else {
			// 请求失败
			Toast.makeText(this, "请求失败，请稍后再试", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * On a null or empty list, no rows are built and only the nokinds_tip view is made visible.
	 */
	private void initKindsLayout(ArrayList<KindsBean> kindList) {
		if (kindList != null && kindList.size() != 0) {
			// 根据获取到的数据生成票种列表
			LinearLayout kindsLayout = (LinearLayout) findViewById(R.id.kinds_layout);
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Earlier rows are cleared so that a repeated callback does not add them twice.
			kindsLayout.removeAllViews();
			for (int j = 0; j < kindList.size(); j++) {
				// The kind is declared final so each row's click listener captures its own kind.
				final KindsBean kindsBean = kindList.get(j);
				RelativeLayout myArealayout = (RelativeLayout) layoutInflater
						.inflate(R.layout.cinemakinds_item, null);
				TextView nameTv = (TextView) myArealayout
						.findViewById(R.id.name);
				nameTv.setText(kindsBean.getName());
				TextView introTv = (TextView) myArealayout
						.findViewById(R.id.intro);
				introTv.setText(kindsBean.getIntro());
				TextView priceTv = (TextView) myArealayout
						.findViewById(R.id.price);
				priceTv.setText("￥" + kindsBean.getPrice());
				View view = myArealayout.findViewById(R.id.buy_imedialayout);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent orderIntent = new Intent(
								CinemaFavDetailActivity.this,
								PlaceMovieOrderActivity.class);
						orderIntent.putExtra("price", kindsBean.getPrice());
						orderIntent.putExtra("kindid", kindsBean.getKid());
						// The count is sent as a String extra rather than a number.
						orderIntent.putExtra("cinemanum",
								String.valueOf(kindsBean.getCount()));
						// From a cinema page, the order screen gets the cinema id and the "cinema"
						// flag; otherwise it gets the film id under "id".
						if ("cinema".equals(from)) {
							orderIntent.putExtra("cinemaid", cid);
							orderIntent.putExtra("from", "cinema");
						} else {
							orderIntent.putExtra("id", filmid);
						}
						orderIntent.putExtra("type", kindsBean.getType());
						startActivity(orderIntent);
						// An analytics event for the buy tap is recorded after the order screen
						// has been started.
						MobclickAgent.onEvent(CinemaFavDetailActivity.this,
								"Movie", "立即购买");
					}
				});
				kindsLayout.addView(myArealayout, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		} else {
			findViewById(R.id.nokinds_tip).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * On a null or empty list, no rows are built and only nogrouupfav_tip is made visible.
	 */
	private void initGroupData(ArrayList<GroupItem> arrayList) {
		if (arrayList != null && arrayList.size() != 0) {
			// 根据获取到的数据生成团购列表
			LinearLayout kindsLayout = (LinearLayout) findViewById(R.id.group_layout);
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			kindsLayout.removeAllViews();
			for (int j = 0; j < arrayList.size(); j++) {
				final GroupItem groupItem = arrayList.get(j);
				RelativeLayout myArealayout = (RelativeLayout) layoutInflater
						.inflate(R.layout.cinemagroup_item, null);
				TextView titleTv = (TextView) myArealayout
						.findViewById(R.id.name);
				titleTv.setText(groupItem.getSource());
				TextView primePriceTv = (TextView) myArealayout
						.findViewById(R.id.prime_price);
				primePriceTv.setText("¥" + groupItem.getValue());
				// The original value is struck through so that it reads as the pre-discount price
				// beside current_price.
				primePriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				TextView currentPriceTv = (TextView) myArealayout
						.findViewById(R.id.current_price);
				currentPriceTv.setText("¥" + groupItem.getPrice());
				kindsLayout.addView(myArealayout, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				myArealayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CinemaFavDetailActivity.this,
								FilmGroupActivity.class);
						intent.putExtra("cid", cid);
						intent.putExtra("name", name);
						// The whole GroupItem is put in the intent, so it must be Parcelable or
						// Serializable for putExtra to accept it.
						intent.putExtra("group", groupItem);
						startActivity(intent);
					}
				});
			}
		} else {
			findViewById(R.id.nogrouupfav_tip).setVisibility(View.VISIBLE);
		}
	}
}
