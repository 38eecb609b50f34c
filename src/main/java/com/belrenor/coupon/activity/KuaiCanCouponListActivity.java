/*
 * Lists coupons matching one title for the user's city, fetched page by page into a shared
 * CouponList and shown through a DownloadListView adapter. onCreate reads title, from and useType
 * from the intent, and both start paths run initUI, initAdapter and loadComment(1) in that order,
 * because loadComment resets the list view and posts into the adapter. The adapter holds the same
 * CouponList object as couponListOut, so tickets appended in loadComment's callbacks are what the
 * list draws. Scrolling to the end asks loadComment for the next page. Tapping a row hands the
 * list to the image gallery unless the coupon must be printed, and onDestroy recycles the row
 * bitmaps.
 */
package com.belrenor.coupon.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenor.android.net.Param;
import com.belrenor.coupon.util.MapUtil;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.DownloadListView;
import com.belrenor.protocol.ProtocolHelper;
import com.belrenor.protocol.image.ImageProtocol;
import com.belrenor.protocol.json.CouponList;
import com.belrenor.protocol.json.Protocol;
import com.belrenor.protocol.json.Ticket;
import com.tencent.weibo.utils.Cache;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class KuaiCanCouponListActivity extends BaseActivity{
	private DownloadListView.DownLoadAdapter couponAdapter;
	private DownloadListView couponListView;
	private TextView titleTextV,tipsTextView;
	private String title=null;
	private String useType=null;
	private String from;
	/**
	 * Filled only inside runnables posted by loadComment. The adapter reads it by reference, and
	 * the gallery reads it through Cache.
	 */
	private CouponList couponListOut=new CouponList();
	private Protocol couponProtocol;
	/**
	 * Created on the main thread along with the activity, so runnables posted from network
	 * callbacks touch views and couponListOut there.
	 */
	private Handler handler=new Handler();
	private ArrayList<ImageView>imgsArrayList=new ArrayList<ImageView>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kuaican_couponlist);
		Intent intent=getIntent();
		title=intent.getStringExtra("title");
		couponListView=(DownloadListView) findViewById(R.id.coupon_list);
		from=intent.getStringExtra("from");
		useType=intent.getStringExtra("useType");
		if("dynamic".equals(from)){
			initDynamic();
		}else{
			init();
		}
	}
	private void initDynamic() {
		initUI();
		initAdapter();
		loadComment(1);
	}
	private void initUI(){
		titleTextV=(TextView) findViewById(R.id.title);
		tipsTextView=(TextView) findViewById(R.id.tips1);
		// A dynamic start picks the tip from useType: "0" gives the show-on-phone text, "1" gives
		// the print text in red, and any other value leaves the layout's own text.
		if("dynamic".equals(from)){
			if("0".equals(useType)){
				tipsTextView.setText("手机出示优惠券即可");
			}else if("1".equals(useType)){
				tipsTextView.setText("需打印才能使用");
				tipsTextView.setTextColor(Color.RED);
			}
		}else{
			// Otherwise three fixed titles, compared ignoring case, get the red print tip, and
			// every other title gets the show-on-phone tip.
			if(title.equalsIgnoreCase("肯德基")){
				tipsTextView.setText("需打印才能使用");
				tipsTextView.setTextColor(Color.RED);
			}
			else if(title.equalsIgnoreCase("必胜客")){
				tipsTextView.setText("需打印才能使用");
				tipsTextView.setTextColor(Color.RED);
			}
			else if(title.equalsIgnoreCase("呷哺呷哺")){
				tipsTextView.setText("需打印才能使用");
				tipsTextView.setTextColor(Color.RED);
			}
			else{
				tipsTextView.setText("手机出示优惠券即可");
			}
		}
		titleTextV.setText(title);
	}
	private void initAdapter() {
		couponAdapter=new CommentListviewAdapter(this);
		couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// coupons that must be printed don't open the gallery
				if("dynamic".equals(from)){
					if("1".equals(useType)){
						return;
					}
				}else if(("呷哺呷哺".equalsIgnoreCase(title))||("必胜客".equalsIgnoreCase(title))||("肯德基".equalsIgnoreCase(title))){
					return;
				}
				// The list and the protocol of the latest page request go to the gallery through
				// Cache under these keys. The intent itself carries only the tapped position and
				// the title.
				Cache.put("coupon_list", couponListOut);
				Cache.put("protocol", couponProtocol);
				Intent intent=new Intent(KuaiCanCouponListActivity.this,CouponImageGalleryActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("title", title);
				startActivity(intent);
			}
		});
		couponListView.setAdapter(couponAdapter);
	}
	private void init() {
		initUI();
		initAdapter();
		loadComment(1);
	}
	class CommentListviewAdapter extends DownloadListView.DownLoadAdapter {
		private CouponList couponList;
		private Context context;
		public CommentListviewAdapter(Context context) {
			this.context=context;
			// Shares couponListOut by reference rather than copying it. loadComment clears and
			// appends to that same object, so the adapter has nothing of its own to reload.
			couponList = couponListOut;
		}
		@Override
		public Object getItem(int position) {
			return couponList.tickets.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getMax() {
			// The server's total, which the list uses as the end of paging.
			return couponList.total;
		}
		@Override
		public void onNotifyDownload() {
			// Derives the next page from the loaded count at ten per page: 20 tickets ask for page
			// 3, and so do 25 tickets. If every ticket of that page is already held, the
			// containsAll check in loadComment keeps it from being appended twice.
			loadComment(couponList.tickets.size() / 10 + 1);
		}
		@Override
		public int getListCount() {
			return couponList.tickets.size();
		}
		@Override
		public View getView(int position) {
			// A new row is inflated on every call, and no view is reused.
			Ticket ticket=couponList.tickets.get(position);
			LayoutInflater layoutInflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return getItemView(layoutInflater,ticket);
		}
		
		@Override
		public Context getContext() {
			return context;
		}
	}
	public View getItemView(LayoutInflater flater,Ticket ticket){
		View view=flater.inflate(R.layout.kuaicancoupon_item, null);
		ImageView img=(ImageView) view.findViewById(R.id.ticket_image);
		// Every inflated image is kept so onDestroy can recycle its bitmap. getView inflates a new
		// row each call, so the rows the list has let go of (no longer in its window) are dropped
		// first, and only the live ones are kept.
		for(Iterator<ImageView> kept=imgsArrayList.iterator();kept.hasNext();){
			if(!kept.next().isAttachedToWindow()){
				kept.remove();
			}
		}
		imgsArrayList.add(img);
		TextView nameText=(TextView) view.findViewById(R.id.name);
		nameText.setText(StringUtils.breakLines(ticket.title));
		TextView priceText=(TextView) view.findViewById(R.id.price);
		priceText.setText(ticket.price);
		TextView dateText=(TextView) view.findViewById(R.id.deadline);
		// end_time is formatted as year, month and day with the default locale and shown after the
		// validity prefix.
		dateText.setText("有效期至"+new SimpleDateFormat("yyyy年MM月dd日").format(ticket.end_time));
		String imgUrl="http://www.vendor.example/vlife/image?type=10&id="+ticket.id;
		// The coupon's image address is URL-encoded into the query of a resizing request that asks
		// for width 140 and height 200.
		ImageProtocol imgProtocol=new ImageProtocol(KuaiCanCouponListActivity.this,
				"http://www.vendor.example/tuan/viewimage?u="
						+URLEncoder.encode(imgUrl)+"&w="+140+"&h="+200
				);
		imgProtocol.fastFood=true;
		// The row's own image view is passed in so the loaded picture lands in this row.
		imgProtocol.startTrans(img);
		return view;
	}
	private void loadComment(int pageIndex) {
		// Page 1 starts over: earlier tickets are dropped and the list view is reset, so each
		// start begins empty.
		if (pageIndex == 1) {
			couponListOut.tickets.clear();
			couponListView.reset();
		}
		Param params = new Param();
		// The query is the title prefixed with keyword:name:, plus the city from MapUtil and pn as
		// the page number in text.
		params.append("q", "keyword:name:" + title).append(
						"city", MapUtil.getCity(KuaiCanCouponListActivity.this)).append("pn"
						, pageIndex + "");
		// Kept in a field so a tap can pass the latest request on to the gallery.
		couponProtocol = ProtocolHelper.getCouponList(KuaiCanCouponListActivity.this, params);
		couponProtocol.startTrans(new Protocol.OnJsonProtocolResult(CouponList.class) {
			@Override
			public void onException(String url, Exception e) {
				// Every outcome is posted to handler, so the adapter and the views are only
				// touched on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						couponAdapter.notifyException();
					}
				});
			}
			@Override
			public void onResult(String url, Object result) {
				if (result == null) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							couponAdapter.notifyException();
						}
					});
					return;
				}
				final CouponList cl = (CouponList) result;
				// An empty page, even one after the first, hides the whole list and shows the
				// no-result text.
				if (cl.tickets.isEmpty()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							couponAdapter.notifyNoResult();
							couponListView.setVisibility(View.GONE);
							findViewById(R.id.no_result_text).setVisibility(View.VISIBLE);
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A page whose tickets are all already held changes nothing;
							// containsAll compares them by Ticket equality. Otherwise total is
							// updated and all of cl's tickets are appended.
							if (!couponListOut.tickets.containsAll(cl.tickets)) {
								couponListOut.total = cl.total;
								couponListOut.tickets.addAll(cl.tickets);
								couponAdapter.notifyDownloadBack();
							}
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
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Each kept image's bitmap is detached from its view before it is recycled. Any exception,
		// such as a drawable that is not a BitmapDrawable, ends the loop and is ignored.
		super.onDestroy();
		try {
			ImageView img;
			for(int i=0,len=imgsArrayList.size();i<len;i++){
				img=imgsArrayList.get(i);
				Bitmap bmp=((BitmapDrawable)img.getDrawable()).getBitmap();
				if(bmp!=null){
					img.setImageBitmap(null);
					bmp.recycle();
				}
			}
			imgsArrayList.clear();
			// The list is null from here on, so getItemView must not run after destruction.
			imgsArrayList=null;
		} catch (Exception e2) {
			
		}
	}
}
