/*
 * Base screen for a paged list of tickets fetched from the hot-favourites URL for the city saved
 * in preferences. onCreate loads the first page, and the adapter asks for later pages through
 * onNotifyDownload. Results arrive through onCallbackFromThread and are posted to the UI thread.
 * There the tickets are appended to arrayList, the total is updated, and the adapter is told that
 * a page came back, came back empty, or failed. Subclasses supply the concrete adapter and must
 * assign favorAdapter before the first callback, since every branch of the callback dereferences
 * it.
 */
package com.belrenor.coupon.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.view.DownloadListView;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.belrenor.protocol.json.Ticket;

import java.net.URLEncoder;
import java.util.ArrayList;

public abstract class FavorActivity extends BaseActivity implements ThreadCallBack{
	/**
	 * Index of the first page requested in onCreate.
	 */
	private int currPage=0;
	public int pagenum = 10;
	protected DownloadListView mListView;
	protected FavorAdapter favorAdapter;
	private  String city;
	private int total;
	/**
	 * Backing list shared with the adapter; it is changed only inside runnables posted to handler.
	 */
	protected ArrayList<Ticket> arrayList = new ArrayList<Ticket>();
	abstract class FavorAdapter extends DownloadListView.DownLoadAdapter{

		private Context context;
		protected LayoutInflater inflater;
		public FavorAdapter(Context context) {
			this.context = context;
			this.inflater = ((Activity)context).getLayoutInflater();
		}
		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position) {
			Ticket ticket = arrayList.get(position);
			View view = inflater.inflate(R.layout.youhui_item, null);
			TextView shopName = (TextView) view.findViewById(R.id.shop_name);
			TextView description = (TextView) view.findViewById(R.id.description);
			TextView download = (TextView) view.findViewById(R.id.download_time);
			
			shopName.setText(ticket.shopName);
			description.setText(ticket.description);
			download.setText("已下载" + ticket.download + "次");
			
			return view;
		}

		@Override
		public int getMax() {
			// Reports the server's total count, as updated by the last successful page.
			return total;
		}

		@Override
		public void onNotifyDownload() {
			// The next page index comes from the list size: 10 tickets give 10/10+1 = 2, and 25
			// give 25/10+1 = 3.
			sendToServer(arrayList.size() / 10 + 1, city,false);
		}

		@Override
		public Context getContext() {
			return context;
		}

		@Override
		public int getListCount() {
			return arrayList.size();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hottestfav);
		initView();
		city = SharePersistent.getPerference(this, "city_name");
		sendToServer(currPage, city,false);
	}
	
	protected void initView() {
		mListView = (DownloadListView) findViewById(R.id.listview);
	}

	/**
	 * Builds the query from the URL-encoded city, page index pi, page size pagenum and a fixed
	 * type. If encoding throws, urlcodeCity stays null and StringBuffer appends the text "null".
	 */
	public void sendToServer(int pi, String city,boolean isShow) {
		String urlcodeCity = null;
		try {
			urlcodeCity = URLEncoder.encode(city, "UTF-8");		
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuffer sb = new StringBuffer(APIConstants.HOTTESTFAV_URL).append("?")
				.append("city=").append(urlcodeCity)
				.append("&pi=").append(pi)
				.append("&psize=").append(pagenum)
				.append("&type=hot");
		String reqUrl = sb.toString();
		
		
		// Runs the request under task id HOTTEST_FAV; the result comes back through
		// onCallbackFromThread.
		ThreadManger.exeTask(this, APIConstants.HOTTEST_FAV, null, reqUrl, isShow,getParent());
	}

	private Handler handler = new Handler();
	@Override
	public void onCallbackFromThread(ResultData resultData,	int taskId) {
		// A null result means the request failed; a result with a null or empty list means there
		// are no rows.
		if (resultData == null) {
			handler.post(new Runnable() {
				public void run() {
					favorAdapter.notifyException();
				}
			});
		}else if(resultData.getArrayList() == null || resultData.getArrayList().size() == 0){
			handler.post(new Runnable() {
				public void run() {
					favorAdapter.notifyNoResult();
				}
			});
		}else{
			handler.post(new Runnable(){

				@Override
				public void run() {
					// A page whose tickets are all already in the list, judged by Ticket equality,
					// is dropped without notifying the adapter. Otherwise the whole page is
					// appended and total is refreshed.
					if (!arrayList.containsAll(resultData.getArrayList())) {
						arrayList.addAll(resultData.getArrayList());
						total =resultData.getTotal();
						favorAdapter.notifyDownloadBack();
					}

				}
				
			});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false so it is not consumed here. Every other key returns true without
		// calling super, so default handling does not run for them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			return false;
		}else{
			return true;
		}
		
	}
}
