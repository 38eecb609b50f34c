/*
 * Shows the cinemas this device follows, keyed by the device IMEI, in a paged pull-to-refresh
 * list. sendToServer builds each list request and hands it to ThreadManger with this activity as
 * callback. onCallbackFromThread merges each page into arrayList, which MyAdapter shares by
 * reference, and decides whether the next-page footer stays. Paging state lives in currPage and
 * total, and further pages are asked for by the footer click or by scrolling to the end. A long
 * press offers to unfollow a cinema: collCinema runs on a new thread, and the handler reloads page
 * 1 with the list cleared if the reply carries the success message.
 */
package com.belrenor.movie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenor.android.util.LogUtils;
import com.belrenor.android.view.PullToRefreshBase;
import com.belrenor.android.view.PullToRefreshListView;
import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.util.PhoneUtil;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.util.ToastUtil;
import com.belrenor.movie.bean.Cinema;
import com.belrenor.movie.bean.RequestState;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.AppContext;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.NetManger;
import com.belrenor.movie.net.ParseManger;
import com.belrenor.movie.net.ThreadManger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Implements ThreadCallBack so it can be passed to ThreadManger, and OnClickListener for the area
 * view and the footer's next-page button; the area id has no case in onClick and falls to the
 * default branch.
 */
public class MyCinemaActivity extends Activity implements ThreadCallBack,
	View.OnClickListener{

	/**
	 * Cinema rows loaded so far, in page order; the same list object is handed to MyAdapter, so
	 * clearing or appending here changes what the adapter shows once it is notified.
	 */
	ArrayList arrayList = new ArrayList();
	private ListView actualListView;
	private PullToRefreshListView mPullRefreshListView ;
	TextView areaTextView,titleTextView;
	RelativeLayout relativeLayout;
	TextView more_text,text_loading;
	ProgressBar loading;
	/**
	 * Next page to request: starts at 1, is reset to 1 by any page-1 request and goes up by one
	 * for each page that adds rows, so currPage - 1 pages are loaded.
	 */
	private int currPage = 1;
	/**
	 * Rows per page, sent as the s parameter and used in every has-more test.
	 */
	private int pagenum = 10;
	/**
	 * Row count the server reports, refreshed by every non-empty reply.
	 */
	private int total;
	/**
	 * Position index of the last visible row, updated on every scroll and read when scrolling
	 * stops.
	 */
	private int lastItem = 0;
	MyAdapter myAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.cinema_listview);
        initView();
        initFootView();
        // The first load passes show as true and does not clear, since nothing is loaded yet.
        sendToServer(currPage, true, false);
    }
    /**
     * Blocks on NetManger.doGet, so it is only called from the worker thread started by the
     * long-press dialog. Sends the device IMEI as pid and the cinema id as cid to the dellike
     * endpoint, and returns the parsed request state for the handler.
     */
    public ResultData collCinema(String ids,Context mContext){
        
    	String id = PhoneUtil.getIMEI(mContext);
    	String reqUrl = APIConstants.URl+"dellike/v1?pid="+id+"&cid="+ids;
    	String response = NetManger.doGet(reqUrl, mContext);
    	ResultData resultData = ParseManger.getRequestState(response);
    	return resultData;
    }
    View footView;
    /**
     * Looks up the views and wires the refresh, scroll, long-press and click listeners; the
     * empty-state layout starts hidden and is shown only by an empty reply.
     */
    private void initView() {
        titleTextView = (TextView) findViewById(R.id.title);
        areaTextView = (TextView) findViewById(R.id.area);
        areaTextView.setOnClickListener(this);
        relativeLayout  = (RelativeLayout) findViewById(R.id.relativeLayout);
        relativeLayout.setVisibility(View.GONE);
    	mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.mlistview);
    	mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh asks for page 1 again, which restarts the paging. The callback then
				// replaces the list with that page.
				sendToServer(1, false, false);
			}
		});
        actualListView = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setOnScrollListener(new MyScrollListener());
        
        actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The adapter's getItem returns the cinema id, so this is the id to unfollow, not
                // the Cinema itself.
                final String ids = String.valueOf(parent.getItemAtPosition(position));
                LogUtils.log("id", ids);
                AlertDialog.Builder builder = new AlertDialog.Builder(MyCinemaActivity.this);
                builder.setMessage("是否要取消该影院的关注？").setCancelable(false).setPositiveButton("是", 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The request blocks, so it runs off the UI thread and posts its
                            // result to handler, which was created on the main thread and updates
                            // views there.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ResultData resultData = collCinema(ids, MyCinemaActivity.this);
                                    Message msg = new Message();
                                    msg.obj = resultData;
                                    handler.sendMessage(msg);
                                }
                            }).start();
                        }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
                // Consumed, so the tap does not also open the cinema behind the dialog.
                return true;
            }
        });
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Cinema goes into the intent as an extra, so it must be Serializable or
                // Parcelable.
                Cinema cinema = (Cinema) arrayList.get(position);
                Intent intent = new Intent(MyCinemaActivity.this, CinemaTabActivity.class);
				intent.putExtra("cinema", cinema);
				startActivity(intent);
				
            }
        });
    }
    /**
     * Footer row with the next-page button, spinner and labels; it is inflated once, then added to
     * or removed from the list by onCallbackFromThread as pages remain or not.
     */
    private void initFootView() {
		footView = LayoutInflater.from(this).inflate(R.layout.next_page_bar,
				null);
		View next_page  = footView.findViewById(R.id.next_page);
		loading = (ProgressBar) footView.findViewById(R.id.loading);
		text_loading = (TextView) footView.findViewById(R.id.text_loading);
		more_text = (TextView) footView.findViewById(R.id.more_text);
		next_page.setOnClickListener(this);
	}
    /**
     * Receives the unfollow result from collCinema and reads the first element of its list as a
     * RequestState. When the message is the success text, page 1 is requested again with clear
     * set, so the shown list empties at once and the remaining cinemas reload.
     */
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            final ResultData resultData = (ResultData)msg.obj;
            RequestState requestState = (RequestState)resultData.getArrayList().get(0);
            if(requestState.getMessage().equals("操作成功")){
                sendToServer(1,true,true);
            }
        }
    };
    @Override
	public void onCallbackFromThread(ResultData resultData, int taskId) {
		// Any reply ends a pull-to-refresh, whether it brought rows or not.
		mPullRefreshListView.onRefreshComplete();
		// A null result or null list shows the network toast; an empty list means no followed
		// cinemas.
		if(resultData!=null&&resultData.getArrayList()!=null){
			int sizeString = resultData.getArrayList().size();
				
			// Empty state: shows the header layout with a no-followed-cinemas title and hides the
			// area view, leaving the list as it is.
			if(sizeString==0){
				relativeLayout.setVisibility(View.VISIBLE);
				titleTextView.setText("暂无关注影院");
				titleTextView.setTextSize(16);
				areaTextView.setVisibility(View.INVISIBLE);
			}else {
				// The page is in: the footer offers the next one again.
				if(loading!=null&&text_loading!=null){
					loading.setVisibility(View.GONE);
					text_loading.setVisibility(View.GONE);
					more_text.setVisibility(View.VISIBLE);
				}
				// Page 1 (first load, refresh or reload) replaces the list; later pages append to
				// it, and a page answered twice counts once.
				if(currPage==1){
					arrayList.clear();
				}
				// currPage only advances when rows are added, so a repeated reply does not skip a
				// page.
				if(!arrayList.containsAll(resultData.getArrayList())){
					currPage++;
					arrayList.addAll(resultData.getArrayList());
				}
				total = resultData.getTotal();
				// Rows requested so far are (currPage - 1) * pagenum. With pagenum 10 and total
				// 25, after page 1 currPage is 2, 10 < 25 and the footer stays; after page 3
				// currPage is 4, 30 >= 25 and the footer goes.
				if (currPage * pagenum - pagenum >= total) {
					actualListView.removeFooterView(footView);
				} else {
					// Added only when absent, so later pages do not stack a second footer.
					if(actualListView.getFooterViewsCount()==0){
						actualListView.addFooterView(footView);
					}
					
				}
				// The first non-empty response creates the adapter and attaches it. Later
				// responses only notify it.
				if(myAdapter==null){
					myAdapter = new MyAdapter(this,arrayList, mPullRefreshListView);
					actualListView.setAdapter(myAdapter);
				}else{
					myAdapter.notifyDataSetChanged();
				}
				
			}
		}else{
			ToastUtil.showMsg("未取到数据，请检查网络是否正常！");
		}
	}

	/**
	 * currPage already points at the page after the last one loaded.
	 */
	private void loadNext() {

		sendToServer(currPage, false, false);
	}

	
	/**
	 * Adapter over the shared cinema list. getItem gives the cinema id used by the long-press
	 * handler, while the click handler reads the activity's list directly.
	 */
	class MyAdapter extends BaseAdapter{
		Context context;
		ArrayList<Cinema> arrayList;
		PullToRefreshListView listView;
		public MyAdapter(Context context ,ArrayList<Cinema> arrayList ,
				PullToRefreshListView listView ){
			this.context = context;
			this.arrayList = arrayList;
			this.listView  = listView;
		}
				
		/**
		 * Swaps in another list object; after this the adapter no longer shares the activity's
		 * list.
		 */
		public void refresh(ArrayList arrayList) {
			this.arrayList = arrayList;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// A null list counts as empty.
			return arrayList!= null && arrayList.size() > 0 ? arrayList.size() : 0;
		}

		@Override
		public Object getItem(int i) {
			return arrayList.get(i).getId();
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}
		/**
		 * Keeps a row's child views in the row's tag, so recycled rows skip findViewById.
		 */
		class Viewhodler{
			TextView price;
			TextView name,address;
			TextView distance;
			ImageView phone_pay;
		}
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			Viewhodler viewhodler;
			// A null view means no row to recycle; otherwise the holder comes back from the tag.
			if(view==null){
				viewhodler = new Viewhodler();
				view = ((Activity) context).getLayoutInflater().inflate(
						R.layout.cinema_item, null);
				viewhodler.phone_pay  = (ImageView) view.findViewById(R.id.phone_pay);
				viewhodler.price = (TextView) view.findViewById(R.id.price);
				viewhodler.name = (TextView) view.findViewById(R.id.cinemaname);
				viewhodler.address = (TextView) view.findViewById(R.id.address);
				viewhodler.distance = (TextView) view.findViewById(R.id.distance);
				view.setTag(viewhodler);
			}else{
				viewhodler = (Viewhodler) view.getTag();
			}
			Cinema cinema = arrayList.get(i);
			viewhodler.address.setText(cinema.getAddress());
			// An empty or unparsable price stays 0 and is hidden with its space kept. For example
			// "35" parses to 35 and shows as ¥35元起, while "abc" throws, is logged and hides the
			// price.
			float price = 0;
			if(!StringUtils.isEmpty(cinema.getPrice())){
				try {
					price = Float.parseFloat(cinema.getPrice());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(price>0){
			viewhodler.price.setText("¥"+cinema.getPrice()+"元起");
			viewhodler.price.setVisibility(View.VISIBLE);
			}else{
				viewhodler.price.setVisibility(View.INVISIBLE);
			}
			
			// Distance and the phone-pay icon are always hidden in this list.
			viewhodler.distance.setVisibility(View.GONE);
			viewhodler.name.setText(cinema.getCinemaname());
			viewhodler.phone_pay.setVisibility(View.GONE);
			return view;
		}
		
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.next_page:
			//点击加载更多
			if (currPage * pagenum - pagenum < total) {
				// Swaps the more label for the spinner and loading text; a non-empty reply swaps
				// them back.
				loading.setVisibility(View.VISIBLE);
				text_loading.setVisibility(View.VISIBLE);
				more_text.setVisibility(View.GONE);
				sendToServer(currPage, false, false);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * page is the page to fetch, show goes to ThreadManger.exeTask, and clear empties the shown
	 * list before the request goes out. Only page 1 moves currPage here; later pages advance it in
	 * the callback.
	 */
	private void sendToServer(final int page,boolean show,boolean clear) {
		String imei = PhoneUtil.getIMEI(MyCinemaActivity.this);
		// Page 1 starts the paging over, so the next page counts from it.
		if(page==1){
			currPage=1;
		}
		// Clear applies only once the adapter exists, so the emptied list is redrawn at once.
		if(clear&&myAdapter!=null){
			arrayList.clear();
			myAdapter.notifyDataSetChanged();
		}
		 // The query carries the IMEI, the coordinates held in AppContext, the page number and
		 // pagenum as the page size.
		 final String chapter="clikelist/v1?pid="+imei+"&lat="+AppContext.lat+"&lng="+AppContext.lon+"&p="+page+"&s="+pagenum;
        String reqUrl = APIConstants.URl + chapter;
        // Runs the request under task id CINEMASLIST with this activity as the callback.
        ThreadManger.exeTask(MyCinemaActivity.this, APIConstants.CINEMASLIST, null, reqUrl,show);
    }
	class MyScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, first visible 5 with 6 visible gives 10.
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// No adapter before the first cinemas arrive.
			if (myAdapter == null || myAdapter.getCount() == 0) {
				return;
			}
			// With ten cinemas, lastItem reaches 10 only when a position past the last cinema,
			// index 9, is on screen. The list must also have come to rest, so one fling asks only
			// once.
			if (lastItem == myAdapter.getCount()
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				
				if (currPage * pagenum - pagenum < total) {
					loadNext();
				}
			}
		}
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    // Reports the screen's resume to the Umeng analytics agent, paired with the pause report
	    // in onPause.
	    MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
