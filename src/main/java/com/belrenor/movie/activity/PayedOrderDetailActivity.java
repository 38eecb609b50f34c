/*
 * Shows the details of an already paid order passed in as the "orderItem" extra and offers two
 * actions. The pay button asks the server, through ThreadManger and APIConstants.GETSMS_URL, to
 * send the order's SMS again, and onCallbackFromThread reports the outcome as a toast. The cinema
 * button opens CinemaListActivity for the order's kindid and type. Nothing is fetched on start;
 * every displayed value comes from the extra.
 */
package com.belrenor.movie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.movie.bean.OrdersItem;
import com.belrenor.movie.bean.PayResponse;
import com.belrenor.movie.bean.RequestState;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class PayedOrderDetailActivity extends Activity implements View.OnClickListener,ThreadCallBack {

	private TextView topTextView;
	private TextView orderNoTv;
	private TextView merchant_nameTv;
	private TextView unitPriceTv;
	private TextView buyNumberTv;
	private TextView mobileTv;
	private TextView totalTv;
    private TextView stateTextTv;//订单状态
    private Button  payButton;
    private Button findcinemaButton; //查看电影院的
    private TextView remarkTv;
    /**
     * Read once in onCreate; the click handlers use it without a null check.
     */
    private OrdersItem orderItem ;//传过来的订单
    private String  customerId;//会员号
    PayResponse payResponse = null;
    private final int PAYRESULT = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payed_orderdetail);
		Intent intent = getIntent();
		orderItem = (OrdersItem)intent.getSerializableExtra("orderItem");
		customerId = intent.getStringExtra("customerId");
		// Without the extra the views are never looked up and no listeners are set, so the
		// activity stays open on the unfilled layout with inert buttons.
		if(orderItem!=null){
		  initUI();
		  initUIData();
		}
	}
    private void initUI(){
    	 topTextView = (TextView)findViewById(R.id.topText);
 		 orderNoTv = (TextView)findViewById(R.id.orderno);
 		 merchant_nameTv = (TextView)findViewById(R.id.merchant_name);
 		 unitPriceTv = (TextView)findViewById(R.id.unit_price);
 		 buyNumberTv = (TextView)findViewById(R.id.number);
 		 mobileTv = (TextView)findViewById(R.id.mobile);
 		 totalTv = (TextView)findViewById(R.id.total_price);
 		 stateTextTv = (TextView)findViewById(R.id.state);
 		 payButton = (Button)findViewById(R.id.pay_btn);
 		 remarkTv = (TextView)findViewById(R.id.illustrate);
 		 findcinemaButton = (Button)findViewById(R.id.check_cinema);
 		 findcinemaButton.setOnClickListener(this);
 		 payButton.setOnClickListener(this);
    }
    private void initUIData(){
    	topTextView.setText("订单详情");
    	orderNoTv.setText(orderItem.getOrderno());
		unitPriceTv.setText("￥"+orderItem.getPrice());
		buyNumberTv.setText(String.valueOf(orderItem.getQuantity()));
		mobileTv.setText(orderItem.getMobile());
		totalTv.setText("￥"+String.valueOf(orderItem.getAmount()));
		stateTextTv.setText(orderItem.getStatus());
		if(orderItem.getCinemaname() != null){
			remarkTv.setText(orderItem.getCinemaname());
		}
		// Runs after the cinema name, so a film name replaces it: cinema "A" and film "B" leave
		// "《B》".
		if(orderItem.getFilmname() != null){
			remarkTv.setText("《"+orderItem.getFilmname() + "》");
		}
		String cinemanum = orderItem.getCinemanum();
		
		// When the count is empty the merchant field keeps whatever the layout sets; otherwise "8"
		// shows "8家通用兑换券".
		if(!StringUtils.isEmpty(cinemanum)){
			merchant_nameTv.setText((CharSequence) (cinemanum+"家通用兑换券"));
		}
    }
    
    /**
     * Its PAYRESULT case takes no action.
     */
    private Handler handler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case PAYRESULT:
					break;
			}
				
			
		}
		
	};
 
    private void sendToServer(OrdersItem orderItem){
		
        HashMap<String,String> params = new HashMap<String,String>();
        // The request sends only the order id and type; unlike the payment request, no customer id
        // goes with it.
        params.put("orderid", orderItem.getId());
        params.put("type", orderItem.getType());
		String reqUrl = APIConstants.GETSMS_URL;
		ThreadManger.exeTask(this, APIConstants.GETSMS, params, reqUrl, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		// Despite its id, this button asks for the SMS to be sent again rather than starting a
		// payment.
		case R.id.pay_btn:
			sendToServer(orderItem);
			break;
		case R.id.check_cinema:
			Intent intent = new Intent(PayedOrderDetailActivity.this,CinemaListActivity.class);
			// The cinema list receives only kindid and type, the same type value the SMS request
			// sends.
			intent.putExtra("kindid", orderItem.getKindid());
			intent.putExtra("type", orderItem.getType());
			startActivity(intent);
			break;
		}
		
	}
	@Override
	public void onCallbackFromThread(ResultData resultData, int taskId) {
         // Handles any task id, but GETSMS is the only request this activity starts; a null
         // result, null list or empty list all show the failure toast.
         if(resultData != null && resultData.getArrayList() != null){
        	 ArrayList<RequestState> requestList = resultData.getArrayList();
        	 if(requestList.size() > 0){
        		  RequestState rs = requestList.get(0);
        		  // A non-zero code shows no toast at all, so the user gets no feedback for that
        		  // case.
        		  if(rs.getCode() == 0){
        			  Toast.makeText(PayedOrderDetailActivity.this, "获取短信成功!", Toast.LENGTH_LONG).show();
        		  }
        		  
        	 }else{
        		 Toast.makeText(PayedOrderDetailActivity.this, "获取短信失败,请稍候重试!", Toast.LENGTH_LONG).show();
        	 }
         }else{
        	 Toast.makeText(PayedOrderDetailActivity.this, "获取短信失败,请稍候重试!", Toast.LENGTH_LONG).show();
         }
	}
	public void showDialog(Activity context, String strTitle, String strText, int icon){
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setIcon(icon);
		tDialog.setTitle(strTitle);
		tDialog.setMessage(strText);
		tDialog.setPositiveButton("确定", null);
		tDialog.show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent onResume and onPause must stay paired so the analytics session covers this
		// screen.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
