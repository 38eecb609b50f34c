/*
 * Shows the signed-in user's locally stored favourites under four tabs: 团购 (type 2), 优惠 (type 4),
 * 商家 (type 0, which also covers type 1) and 卡优惠 (type 3). Every onResume calls LogOn, which
 * rebuilds the adapter and listeners, shows the 优惠 list and then fills every tab's count from
 * GenericDAO. All these steps share one Bean whose details list onShowMyFav replaces on each load.
 * The click and long-click handlers read rows from that same Bean. Deleting a row starts a server
 * request on a background thread, removes the local record at once and reloads the affected tab. A
 * "belrenor.logoff" broadcast finishes the screen.
 */
package com.belrenor.coupon.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenor.android.net.Param;
import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.db.GenericDAO;
import com.belrenor.coupon.util.FileUtil;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.CompatibleDownloadAdapter;
import com.belrenor.coupon.view.DownloadListView;
import com.belrenor.coupon.view.Showable;
import com.belrenor.protocol.ProtocolHelper;
import com.belrenor.protocol.json.BankCouponDetail;
import com.belrenor.protocol.json.Bean;
import com.belrenor.protocol.json.CouponDetail;
import com.belrenor.protocol.json.Detail;
import com.belrenor.protocol.json.DetailRef;
import com.belrenor.protocol.json.GroupDetail;
import com.belrenor.protocol.json.Ticket;
import com.tencent.weibo.utils.Cache;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MyStoreActivity extends BaseActivity implements Showable {

    private DownloadListView listView;
    private Button login_btnFav = null;
    private LinearLayout favLayout;
    private RelativeLayout groupLayout;
    private RelativeLayout youhuiLaout;
    private RelativeLayout storeLayout;
    private RelativeLayout bankLayout;
    private TextView groupTextV;
    private TextView youhuiTextV;
    private TextView storeTextV;
    private TextView bankTextV;
    List<String> ticketString = null;
    /**
     * Created when the activity is constructed on the main thread, so runnables posted here run on
     * the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Recreated on every initMyFavUI call, but always wraps the same bean field.
     */
    private DownloadListView.DownLoadAdapter adapter;
    /**
     * Shared by the adapter, the list listeners and onShowMyFav. Replacing its details changes
     * which row each list position refers to.
     */
    private Bean bean = new Bean();
    /**
     * Index 0 is view and any other index is delete; the long-click dialog branches on this order.
     */
    private static final String[] operations = new String[]{"查看","删除"};
    
    private void regReceiver(){
    	// A "belrenor.logoff" broadcast closes this screen. The receiver is unregistered in
    	// finish().
    	receiver = new upDateBelrenorReceiver();
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("belrenor.logoff");
    	registerReceiver(receiver,filter);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mystore);
        // Registered once per creation. finish() undoes it, and its null check keeps a second
        // finish from unregistering twice.
        regReceiver();
        favLayout = (LinearLayout)findViewById(R.id.favlayout);
        login_btnFav = (Button)favLayout.findViewById(R.id.login_btn);
        // Login happens in another activity. Coming back triggers onResume, which rebuilds this
        // screen with the new customer_id.
        login_btnFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent updateIntent = new Intent(MyStoreActivity.this,LoginActivity.class);
				MyStoreActivity.this.startActivity(updateIntent);
			}
		});
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	// Runs on every resume, so favourites added or removed on other screens are reloaded each
    	// time the screen returns.
    	LogOn();
    	MobclickAgent.onResume(this);
    }

    /**
     * Rebuilds the list wiring and loads data. Any exception from loading is printed and
     * swallowed, which leaves the screen partly filled rather than crashing it.
     */
    private void initMyFavUI(){
    	init();
        initWidget();
		try {
				// Order matters: onShowMyFav(4) selects the 优惠 tab and loads its rows, then
				// onShowOther overwrites all four labels with DAO counts. When logged out,
				// onShowOther also replaces the tab backgrounds set here.
				onShowMyFav(4);
				onShowOther();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Binds a fresh ListViewAdapter over the shared bean and attaches the click and long-click
     * handlers to the same bean.
     */
    public void init() {
    	listView = (DownloadListView) findViewById(R.id.listview);
    	adapter = new ListViewAdapter(bean);
        listView.setAdapter(adapter);
        initListView(listView, bean);
    }
    
    /**
     * Each tab passes its own type code to onShowMyFav: group 2, 优惠 4, store 0, bank 3.
     */
    private void initWidget(){
        groupLayout=(RelativeLayout) findViewById(R.id.grouplayout);
        youhuiLaout=(RelativeLayout) findViewById(R.id.youhuilayout);
        storeLayout=(RelativeLayout) findViewById(R.id.storelayout);
        bankLayout=(RelativeLayout) findViewById(R.id.banklayout);
        groupTextV = (TextView) findViewById(R.id.grouptv);
        youhuiTextV = (TextView) findViewById(R.id.youhuitv);
        storeTextV = (TextView) findViewById(R.id.storetv);
        bankTextV = (TextView)findViewById(R.id.banktv);
        groupLayout.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
          	onShowMyFav(2);
          }
        });
        youhuiLaout.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
              onShowMyFav(4);
            }
        });
        storeLayout.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
          	onShowMyFav(0);
          }
        });
        bankLayout.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		onShowMyFav(3);
          }
        });
    }
    
    /**
     * Both handlers use the position to index bean.getDetails(), so they rely on the adapter
     * showing rows in that list's order.
     */
    private void initListView(DownloadListView listview, final Bean bean) {
    	listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	// Returning true consumes the long press, so the item-click handler does not also open
        	// the detail view.
        	public boolean onItemLongClick(AdapterView<?> parent , View view ,
        			final int position ,long id){
        		new AlertDialog.Builder(ActivityManager.getCurrent())
        				.setTitle("请选择要执行的操作")
        				.setSingleChoiceItems(operations, 0, 
        						new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// setSingleChoiceItems fires as soon as a row is tapped,
										// so the action runs without a separate confirm button.
										if(which == 0){
											//查看
											browse(bean, position);
										}else{
											//删除
		    								//	1、删除服务器收藏，并清除图片缓存
			    							SharePersistent sp = SharePersistent.getInstance();
											// Read on the UI thread and captured as a final local,
											// so the background threads below only see a fixed
											// string.
											final String userId = sp.getPerference(MyStoreActivity.this, "customer_id");
				    						final GenericDAO dao = GenericDAO.getInstance(ActivityManager.getCurrent());
				    						final List<DetailRef> details = bean.getDetails(); 
				    						// The position is applied to the details most recently
				    						// stored by onShowMyFav. The same list's entry is
				    						// removed locally below, so the later reload stays
				    						// consistent.
				    						final DetailRef ref = details.get(position);
				    						final Detail detail = ref.detail;
											int type = ref.type;											
											// Each branch casts detail to the class matching its
											// type. A ref whose type and detail class disagree
											// would throw ClassCastException inside the thread or
											// the cast.
											if(type == 2){
												new Thread(new Runnable() {
				    								public void run() {
				    									Param params = new Param();
				    									// A group entry with id <= 0 is identified by its
				    									// dealUrl with type "3". Otherwise its numeric id is
				    									// sent with type "6". For example, id 57 gives
				    									// resourceId "57", type "6".
				    									params.append("userId", userId).append("resourceId", ((GroupDetail)detail).id<=0 ? ((GroupDetail)detail).dealUrl : String.valueOf(((GroupDetail)detail).id)).append("type", ((GroupDetail)detail).id<=0 ? "3" : "6");
				    									ProtocolHelper.deleteFavRequest(ActivityManager.getCurrent(), params,false).startTransForUserGet(null,params);					    
				    								}
				    							}).start();
				    							// The cached image is removed at once on the UI
				    							// thread, without waiting for the server request to
				    							// finish.
				    							FileUtil.deleteGroupImage(((GroupDetail)detail).image);
				    						}else if(type == 4)	{
				    							new Thread(new Runnable() {
				    								public void run() {
				    									Param params = new Param();
				    									params.append("userId", userId).append("resourceId", String.valueOf(((Ticket)detail).id)).append("type", "2").append("description", String.valueOf(((Ticket)detail).id));
				    									ProtocolHelper.deleteFavRequest(ActivityManager.getCurrent(), params,false).startTransForUserGet(null,params);
				    								}
				    									
				    							}).start();
				    							// Ticket images are keyed by a URL built from the
				    							// ticket id, so the same id locates the cached file
				    							// here.
				    							FileUtil.deleteTicketImage("http://www.coupons.example/vlife/image?id="+((Ticket)detail).id);
				    						}else if(type == 3){
				    							new Thread(new Runnable() {
				    								public void run() {
				    									Param params = new Param();
				    									params.append("userId", userId).append("resourceId", String.valueOf(((BankCouponDetail)detail).id)).append("type", "5");
				    									ProtocolHelper.deleteFavRequest(ActivityManager.getCurrent(), params,false).startTransForUserGet(null,params);
				    								}
				    									
				    							}).start();						
				    						}else if( type==0){
				    							// Types 0 and 1 both hold CouponDetail and send its
				    							// id unchanged. They differ only in the server type
				    							// code: "7" for type 0 and "0" for type 1.
				    							new Thread(new Runnable() {
				    								public void run() {
				    									Param params = new Param();
				    									params.append("userId", userId).append("resourceId", ((CouponDetail)detail).id).append("type", "7");
				    									ProtocolHelper.deleteFavRequest(ActivityManager.getCurrent(), params,false).startTransForUserGet(null,params);
				    								}
				    									
				    							}).start();
				    							
				    						}else if( type==1 ){
				    							new Thread(new Runnable() {
				    								public void run() {
				    									Param params = new Param();
				    									params.append("userId", userId).append("resourceId", ((CouponDetail)detail).id).append("type", "0");
				    									ProtocolHelper.deleteFavRequest(MyStoreActivity.this, params,false).startTransForUserGet(null,params);
				    								}
				    									
				    							}).start();
				    						}
				    							
				    						//	2、删除
				    						dao.deleteFav(ref.detail.getDBId());
				    						
				    						// The local row is already deleted above, so this
				    						// reload no longer includes it. Types 0 and 1 share
				    						// the store tab, so both reload type 0.
				    						if(type == 1 || type == 0){
				    							onShowMyFav(0);
				    						}else{
				    							onShowMyFav(type);
				    						}
										}
										// Runs for both choices, so the dialog closes after either
										// view or delete.
										dialog.dismiss();
									}
        						})
        				.create().show();
        		return true;
        	}
        	
        });
    	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View view , int position, long id) {
    			browse(bean, position);
    		}
    	});
    }
    
	 /**
	  * The bean, position and this screen as a Showable go into the shared Cache rather than the
	  * Intent. Starting from ActivityManager.getCurrent() uses whichever activity the manager
	  * reports as current.
	  */
	 private void browse(Bean bean,int position){
	    	//传bean
			Cache.put("bean",bean);
	        Cache.put("position", position);
	    	Cache.put("showable", this);
	        Intent intent = new Intent();
	        intent.setClass(ActivityManager.getCurrent(), CompatibleDetailActivity.class);
	        ActivityManager.getCurrent().startActivity(intent);
	    }
	 
    /**
     * Fills the four tab labels with counts. Logged out, every count shows 0 and 优惠 gets the
     * storetype_selected background while the others are cleared.
     */
    public void onShowOther(){
    	// An empty customer_id means logged out; onShowMyFav uses the same test.
    	if(StringUtils.isEmpty(SharePersistent.get("customer_id"))){
			listView.setVisibility(View.GONE);
			groupTextV.setText("团购(0)");
			youhuiTextV.setText("优惠(0)");
    	  	youhuiTextV.setBackgroundResource(R.drawable.storetype_selected);
    	    groupTextV.setBackgroundDrawable(null);
    	    storeTextV.setBackgroundDrawable(null);
    	    bankTextV.setBackgroundDrawable(null);
    	    storeTextV.setText("商家(0)");
    	    bankTextV.setText("卡优惠(0)");
    	}else{
    		GenericDAO gdao = GenericDAO.getInstance(this);
	    	int groupC=gdao.getFavCountByType(2);
			groupTextV.setText("团购("+groupC+")");
			int bankC=gdao.getFavCountByType(3);
			bankTextV.setText("卡优惠("+bankC+")");
			// The store count comes from getStoreCount, not from listFavsOfStore, which
			// onShowMyFav uses for the store tab's rows.
			int storesC=gdao.getStoreCount();
			storeTextV.setText("商家(" + storesC + ")");
			int youhuiC=gdao.getFavCountByType(4);
			youhuiTextV.setText("优惠(" + youhuiC + ")");
		}
    }
    
    /**
     * Loads one tab and restyles all four labels for it. A type with no case below (for example 1)
     * still loads rows and updates visibility, but leaves the labels unchanged.
     */
    public void onShowMyFav(int type) {
    	// Logged out: the list is hidden and the no_result panel shows the login image and the
    	// login button.
    	if(StringUtils.isEmpty(SharePersistent.get("customer_id"))){
    		listView.setVisibility(View.GONE);
    		switch (type) {
			case 4:
				youhuiTextV.setText("优惠(0)");
	    	  	groupTextV.setBackgroundResource(R.drawable.center_tab_normal);
	    	  	youhuiTextV.setBackgroundResource(R.drawable.left_tab_normal);
	    	    storeTextV.setBackgroundResource(R.drawable.center_tab_normal);
	    	    bankTextV.setBackgroundResource(R.drawable.right_tab_normal);
	    	    groupTextV.setTextColor(getResources().getColor(R.color.green));
	    	    youhuiTextV.setTextColor(getResources().getColor(R.color.deep_color));
	    	    storeTextV.setTextColor(getResources().getColor(R.color.deep_color));
	    	    bankTextV.setTextColor(getResources().getColor(R.color.deep_color));
				break;
			case 0:
				storeTextV.setText("商家(0)");		
	    	  	groupTextV.setBackgroundResource(R.drawable.center_tab_normal);
	    	  	youhuiTextV.setBackgroundResource(R.drawable.left_tab_normal);
	    	    storeTextV.setBackgroundResource(R.drawable.center_tab_selected);
	    	    bankTextV.setBackgroundResource(R.drawable.right_tab_normal);
	    	    groupTextV.setTextColor(getResources().getColor(R.color.deep_color));
	    	    youhuiTextV.setTextColor(getResources().getColor(R.color.deep_color));
	    	    storeTextV.setTextColor(getResources().getColor(R.color.green));
	    	    bankTextV.setTextColor(getResources().getColor(R.color.deep_color));
				break;
			case 2:
	    	  	groupTextV.setBackgroundResource(R.drawable.center_tab_selected);
	    	  	youhuiTextV.setBackgroundResource(R.drawable.left_tab_normal);
	    	    storeTextV.setBackgroundResource(R.drawable.center_tab_normal);
	    	    bankTextV.setBackgroundResource(R.drawable.right_tab_normal);
	    	    groupTextV.setTextColor(getResources().getColor(R.color.green));
	    	    youhuiTextV.setTextColor(getResources().getColor(R.color.deep_color));
	    	    storeTextV.setTextColor(getResources().getColor(R.color.deep_color));
	    	    bankTextV.setTextColor(getResources().getColor(R.color.deep_color));
				break;
			case 3:
				bankTextV.setText("卡优惠(0)");
	    	  	groupTextV.setBackgroundResource(R.drawable.center_tab_normal);
	    	  	youhuiTextV.setBackgroundResource(R.drawable.left_tab_normal);
	    	    storeTextV.setBackgroundResource(R.drawable.center_tab_normal);
	    	    bankTextV.setBackgroundResource(R.drawable.right_tab_normal);
	    	    groupTextV.setTextColor(getResources().getColor(R.color.deep_color));
	    	    youhuiTextV.setTextColor(getResources().getColor(R.color.deep_color));
	    	    storeTextV.setTextColor(getResources().getColor(R.color.deep_color));
	    	    bankTextV.setTextColor(getResources().getColor(R.color.green));
				break;
    		}
			// Shown after the switch, so it appears whichever type was passed.
			findViewById(R.id.no_result).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.no_result).findViewById(R.id.unlogin_img)).setImageResource(R.drawable.unlogintip);
			login_btnFav.setVisibility(Button.VISIBLE);
    	}else{
    		GenericDAO dao = GenericDAO.getInstance(this);
    		List<?> list ;
    		// Type 0 uses the store query; every other type is passed to listFavs as the type
    		// filter.
    		if(type == 0){
    			list = dao.listFavsOfStore();
    		}else{
    			list = dao.listFavs(type);
    		}
    		// With no rows, the same no_result panel is reused with the not_found image and the
    		// login button hidden.
    		if(list.isEmpty()) {
    		    	  	switch (type) {
    				case 4:
    					youhuiTextV.setText("优惠(0)");
    		    	  	groupTextV.setBackgroundResource(R.drawable.center_tab_normal);
    		    	  	youhuiTextV.setBackgroundResource(R.drawable.left_tab_selected);
    						storeTextV.setBackgroundResource(R.drawable.center_tab_normal);
    		    	    bankTextV.setBackgroundResource(R.drawable.right_tab_normal);
    		    	    groupTextV.setTextColor(getResources().getColor(R.color.deep_color));
    		    	    youhuiTextV.setTextColor(getResources().getColor(R.color.green));
    		    	    storeTextV.setTextColor(getResources().getColor(R.color.deep_color));
    		    	    bankTextV.setTextColor(getResources().getColor(R.color.deep_color));
    					break;
    				case 0:
    					storeTextV.setText("商家(0)");		
    		    	  	groupTextV.setBackgroundResource(R.drawable.center_tab_normal);
    		    	  	youhuiTextV.setBackgroundResource(R.drawable.left_tab_normal);
    		    	    storeTextV.setBackgroundResource(R.drawable.center_tab_selected);
    		    	    bankTextV.setBackgroundResource(R.drawable.right_tab_normal);
    		    	    groupTextV.setTextColor(getResources().getColor(R.color.deep_color));
    		    	    youhuiTextV.setTextColor(getResources().getColor(R.color.deep_color));
    		    	    storeTextV.setTextColor(getResources().getColor(R.color.green));
    		    	    bankTextV.setTextColor(getResources().getColor(R.color.deep_color));
    					break;
    				case 2:
    					groupTextV.setText("团购(0)");
    		    	  	groupTextV.setBackgroundResource(R.drawable.center_tab_selected);
    		    	  	youhuiTextV.setBackgroundResource(R.drawable.left_tab_normal);
    		    	    storeTextV.setBackgroundResource(R.drawable.center_tab_normal);
    		    	    bankTextV.setBackgroundResource(R.drawable.right_tab_normal);
    		    	    groupTextV.setTextColor(getResources().getColor(R.color.green));
    		    	    youhuiTextV.setTextColor(getResources().getColor(R.color.deep_color));
    		    	    storeTextV.setTextColor(getResources().getColor(R.color.deep_color));
    		    	    bankTextV.setTextColor(getResources().getColor(R.color.deep_color));
    					break;
    				case 3:
    					bankTextV.setText("卡优惠(0)");
    					bankTextV.setText("卡优惠(0)");
    		    	  	groupTextV.setBackgroundResource(R.drawable.center_tab_normal);
    		    	  	youhuiTextV.setBackgroundResource(R.drawable.left_tab_normal);
    		    	    storeTextV.setBackgroundResource(R.drawable.center_tab_normal);
    		    	    bankTextV.setBackgroundResource(R.drawable.right_tab_normal);
    		    	    groupTextV.setTextColor(getResources().getColor(R.color.deep_color));
    		    	    youhuiTextV.setTextColor(getResources().getColor(R.color.deep_color));
    		    	    storeTextV.setTextColor(getResources().getColor(R.color.deep_color));
    		    	    bankTextV.setTextColor(getResources().getColor(R.color.green));
    					break;
    			}
    			listView.setVisibility(View.GONE);
    			((ImageView)findViewById(R.id.no_result).findViewById(R.id.unlogin_img)).setImageResource(R.drawable.not_found);
    			findViewById(R.id.no_result).setVisibility(View.VISIBLE);
				login_btnFav.setVisibility(Button.GONE);
    		} else {
    			listView.setVisibility(View.VISIBLE);
    			findViewById(R.id.no_result).setVisibility(View.GONE);
    			login_btnFav.setVisibility(Button.GONE);
    			// The bean's details and total are replaced before notifyDownloadBack, so the
    			// adapter reads the new list. For example, 3 type-2 rows set total 3 and the label
    			// "团购(3)".
    			bean.setDetails(list);
    			bean.setTotal(list.size());
    			switch (type) {
    			case 4:
    				youhuiTextV.setText("优惠("+list.size()+")");
    				groupTextV.setBackgroundResource(R.drawable.center_tab_normal);
    				youhuiTextV.setBackgroundResource(R.drawable.left_tab_selected);
    				storeTextV.setBackgroundResource(R.drawable.center_tab_normal);
    				bankTextV.setBackgroundResource(R.drawable.right_tab_normal);
    				groupTextV.setTextColor(getResources().getColor(R.color.deep_color));
    				youhuiTextV.setTextColor(getResources().getColor(R.color.green));
    				storeTextV.setTextColor(getResources().getColor(R.color.deep_color));
    				bankTextV.setTextColor(getResources().getColor(R.color.deep_color));
    				break;
    			case 0:
    			storeTextV.setText("商家("+list.size()+")");		
    			groupTextV.setBackgroundResource(R.drawable.center_tab_normal);
    			youhuiTextV.setBackgroundResource(R.drawable.left_tab_normal);
    			storeTextV.setBackgroundResource(R.drawable.center_tab_selected);
    			bankTextV.setBackgroundResource(R.drawable.right_tab_normal);
    			groupTextV.setTextColor(getResources().getColor(R.color.deep_color));
    			youhuiTextV.setTextColor(getResources().getColor(R.color.deep_color));
    			storeTextV.setTextColor(getResources().getColor(R.color.green));
    			bankTextV.setTextColor(getResources().getColor(R.color.deep_color));		    	  	
    			break;
    			case 2:
    				groupTextV.setText("团购("+list.size()+")");
    				groupTextV.setBackgroundResource(R.drawable.center_tab_selected);
    				youhuiTextV.setBackgroundResource(R.drawable.left_tab_normal);
    				storeTextV.setBackgroundResource(R.drawable.center_tab_normal);
    				bankTextV.setBackgroundResource(R.drawable.right_tab_normal);
    				groupTextV.setTextColor(getResources().getColor(R.color.green));
    				youhuiTextV.setTextColor(getResources().getColor(R.color.deep_color));
    				storeTextV.setTextColor(getResources().getColor(R.color.deep_color));
    				bankTextV.setTextColor(getResources().getColor(R.color.deep_color));	
    				break;
    			case 3:
    				bankTextV.setText("卡优惠("+list.size()+")");
    				groupTextV.setBackgroundResource(R.drawable.center_tab_normal);
    				youhuiTextV.setBackgroundResource(R.drawable.left_tab_normal);
    				storeTextV.setBackgroundResource(R.drawable.center_tab_normal);
    				bankTextV.setBackgroundResource(R.drawable.right_tab_normal);
    				groupTextV.setTextColor(getResources().getColor(R.color.deep_color));
    				youhuiTextV.setTextColor(getResources().getColor(R.color.deep_color));
    				storeTextV.setTextColor(getResources().getColor(R.color.deep_color));
    				bankTextV.setTextColor(getResources().getColor(R.color.green));		
    				break;
    			}
    			((DownloadListView.DownLoadAdapter) listView.getAdapter()).notifyDownloadBack();	
    		}
    	}
    }

	/**
	 * Adapter over the shared bean whose download callback reloads the list.
	 */
	private class ListViewAdapter extends CompatibleDownloadAdapter{
	
		@Override
		public void onNotifyDownload() {
			// Posted to the handler, so the reload runs on the UI thread whatever thread calls
			// onNotifyDownload. It always reloads type 4, whichever tab is open.
			handler.post(new Runnable() {
				public void run() {
					onShowMyFav(4);
				}
			});
		}
	
		@Override
		public Context getContext() {
			return MyStoreActivity.this;
		}
	
		public ListViewAdapter(Bean bean) {		
			super(bean);
		}
		
	}
    
    /**
     * LogOff and LogOn both rebuild the whole screen; onShowMyFav then checks customer_id to pick
     * the logged-out or logged-in layout.
     */
    public void LogOff() {
        initMyFavUI();
    }

	@Override
	public void onShow() {

	}


	public void LogOn() {
		initMyFavUI();
	}
	
	
	private upDateBelrenorReceiver receiver;
   /**
    * Finishes the activity on any broadcast matching the filter set in regReceiver.
    */
   class upDateBelrenorReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}

	};

	@Override
	public void onShow(int type) {
		// Uses the same mapping as the delete path: types 1 and 0 both open the store tab.
		if(type == 1 || type == 0){
          	onShowMyFav(0);
        }else{
          	onShowMyFav(type);
        }
	}
	/**
	 * super.finish() runs first, then the receiver is unregistered. Setting it to null makes a
	 * repeated finish skip the call, and the catch absorbs the exception Android throws for a
	 * receiver that is not registered.
	 */
	@Override
	public void finish() {
		super.finish();
		try{
			if(receiver != null){
				unregisterReceiver(receiver);
				receiver = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics library sees each visible period of this
		// screen.
		MobclickAgent.onPause(this);
	}

}
