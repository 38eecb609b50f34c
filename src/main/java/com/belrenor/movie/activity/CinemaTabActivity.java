/*
 * Hosts two tabs for the cinema passed as the serializable "cinema" extra: a fav tab running
 * CinemaFavDetailActivity and a show tab running CinemaMovieShowActivity. Both tabs get the cinema
 * id plus the filmid and from extras, and the show tab also gets the address and phone. The
 * my_cinema button runs collCinema on a new thread and posts the ResultData to handler, which
 * shows the outcome as a toast on the main thread.
 */
package com.belrenor.movie.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.util.PhoneUtil;
import com.belrenor.coupon.util.ToastUtil;
import com.belrenor.movie.bean.Cinema;
import com.belrenor.movie.bean.RequestState;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.MarqueeText;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.net.NetManger;
import com.belrenor.movie.net.ParseManger;

import java.util.ArrayList;

public class CinemaTabActivity extends TabActivity {

	private TabHost mTabHost;
	private TabHost.TabSpec mTabSpecFav;
	private TabHost.TabSpec mTabSpecShow;
	private Cinema mCinema = null;
	private String from;
	private String filmid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cinema_tab);
		Intent cinemaIntent = getIntent();
		
		// A failed read is swallowed; mCinema then stays null and no tabs are built.
		try {
			mCinema = (Cinema) cinemaIntent.getSerializableExtra("cinema");
			filmid=cinemaIntent.getStringExtra("filmid");
			from=cinemaIntent.getStringExtra("from");
		} catch (Exception e) {
		}
		// Everything below, including the tabs and the my_cinema listener, is set up only when a
		// cinema was passed.
		if (mCinema != null) {
			MarqueeText titleText = (MarqueeText) findViewById(R.id.title_text);
			titleText.setText(mCinema.getCinemaname());
			Intent fav = new Intent(this, CinemaFavDetailActivity.class);
			fav.putExtra("cid", mCinema.getId());
			fav.putExtra("name", mCinema.getCinemaname());
			fav.putExtra("filmid", filmid);
			fav.putExtra("from", from);
			Intent show = new Intent(this, CinemaMovieShowActivity.class);
			show.putExtra("cid", mCinema.getId());
			show.putExtra("filmid", filmid);
			show.putExtra("from", from);
			show.putExtra("cinema_address", mCinema.getAddress());
			show.putExtra("cinema_tel", mCinema.getTelephone());
			
			mTabHost = getTabHost();
			mTabSpecFav = mTabHost.newTabSpec("fav").setContent(fav);
			mTabSpecShow = mTabHost.newTabSpec("show").setContent(show);
			// Must run after the specs exist and before addTab, because TabHost rejects a spec
			// without an indicator.
			initTabChildView();
			mTabHost.addTab(mTabSpecFav);
			mTabHost.addTab(mTabSpecShow);
			// Opens on the fav tab.
			mTabHost.setCurrentTab(0);
			findViewById(R.id.my_cinema).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// collCinema runs off the main thread, and the result goes back to the
							// UI only through handler.
							ResultData resultData = collCinema(mCinema.getId(), CinemaTabActivity.this);
							Message msg = new Message();
							msg.obj = resultData;
							handler.sendMessage(msg);
						}
					}).start();
					
				}
			});
		}
	}
	
	/**
	 * Created during construction on the main thread, so it is bound to the main looper and
	 * handleMessage can show toasts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResultData resultData = (ResultData) msg.obj; 
			ArrayList<RequestState> arrayRequest = resultData.getArrayList(); 
			RequestState requestState = arrayRequest.get(0);
			// Compares the first RequestState message with a fixed success text and then shows a
			// fixed confirmation; any other message is shown as the server sent it.
			if (requestState.getMessage().equals("操作成功")) {
				ToastUtil.showMsg("关注成功！");
			} else {
				ToastUtil.showMsg(requestState.getMessage());
			}
		}
	};
	
	/**
	 * Builds an addlike request with the device IMEI as pid and the given cinema id as cid, sends
	 * a GET through NetManger, and parses the reply into a RequestState list.
	 */
	public ResultData collCinema(String ids, Context mContext) {
		String id = PhoneUtil.getIMEI(mContext);
		String reqUrl = APIConstants.URl + "addlike/v1?pid=" + id + "&cid=" + ids;
		String response = NetManger.doGet(reqUrl, mContext);
		ResultData resultData = ParseManger.getRequestState(response);
		return resultData;
	}

	private void initTabChildView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.cinema_tab_child_view, null);
		((TextView) view.findViewById(R.id.text)).setText("优惠信息");
		mTabSpecFav.setIndicator(view);

		View view1 = inflater.inflate(R.layout.cinema_tab_child_view, null);
		((TextView) view1.findViewById(R.id.text)).setText("放映信息");
		mTabSpecShow.setIndicator(view1);
	}
}
