/*
 * Takes a movie voucher order and sends it to the server, then passes the reply on to
 * OrderInfoActivity. onCreate reads the price and ids from the intent and shows the unit and total
 * price, and the spinner keeps buyNumber and the total in step. On submit, the code checks that a
 * customer id is stored and that the mobile number is present and well formed. It then posts a
 * create request, or a modify request if a successful order is already held in order. A reply
 * holding an order opens OrderInfoActivity for a result, and a result code of 1 closes this screen
 * as well.
 */
package com.belrenor.movie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.activity.LoginActivity;
import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.movie.bean.Order;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Order entry screen: choose a quantity from 1 to 10, enter a mobile number and submit. Replies
 * arrive in onCallbackFromThread as task 6 (create) or 17 (modify).
 */
public class PlaceMovieOrderActivity extends SuperActivity implements ThreadCallBack, View.OnClickListener{

	private TextView merchant_nameTv, unit_priceTv, total_priceTv,topTextView;

	private EditText mobileTv;
	
	private Button submitButton;
	/**
	 * from decides which id the request carries: "cinema" uses cinemaid, and any other value uses
	 * filmId.
	 */
	private String type,kindid,from,filmId,cinemaid,customId;


	/**
	 * Last order returned by the server; while its code is 0, a new submit modifies it instead of
	 * creating another.
	 */
	private Order order;
	
	private Spinner numberSpinner;
	private ArrayAdapter<String> adapter;

	/**
	 * buyNumber starts at 1 to match the spinner's first entry; price is an int, so every total is
	 * an integer product.
	 */
	private int buyNumber = 1, price;
	private String cinemanum,filmname;
	
	/**
	 * The spinner index maps straight to a quantity, so index 0 means 1 and index 9 means 10.
	 */
	private String[] numberArray = {"1","2","3","4","5","6","7","8","9","10"};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_movieorder);

		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		
		if ("cinema".equals(from)) {
			cinemaid = intent.getStringExtra("cinemaid");
		} else {
			filmId = intent.getExtras().getString("id");
		}
		
		cinemanum = intent.getExtras().getString("cinemanum");
		type = intent.getExtras().getString("type");
		// A missing "price" extra reads as 0, so both price labels would show ￥0.
		price = intent.getExtras().getInt("price");
		kindid = intent.getExtras().getString("kindid");
		
		initUI();
		topTextView.setText("创建订单");


		unit_priceTv.setText("￥"+price);
		
		merchant_nameTv.setText(cinemanum+"家通用兑换券");
		
		// The total equals the unit price until the spinner picks another quantity.
		total_priceTv.setText("￥"+price);
	}
	private void initUI() {

		topTextView=(TextView) findViewById(R.id.topText);
		
		merchant_nameTv = (TextView) findViewById(R.id.merchant_name);
		unit_priceTv = (TextView) findViewById(R.id.unit_price);
		total_priceTv = (TextView) findViewById(R.id.total_price);
		
		mobileTv = (EditText) findViewById(R.id.mobile);
		
		submitButton = (Button) findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(this);
		
		numberSpinner=(Spinner) findViewById(R.id.number_spinner);
		
		adapter=new ArrayAdapter<String>(PlaceMovieOrderActivity.this, android.R.layout.simple_spinner_item, numberArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		numberSpinner.setAdapter(adapter);
		numberSpinner.setBackgroundResource(R.drawable.dropdownwhitebg);
		numberSpinner.setVisibility(View.VISIBLE);

		numberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: with price 30, position 2 gives buyNumber 3 and a total of ￥90.
				buyNumber=Integer.parseInt(numberArray[position]);
				total_priceTv.setText("￥"+price*buyNumber);
				// Recolors and centres the text of the view shown as selected.
				TextView pricetv = (TextView)view;
				pricetv.setTextColor(getResources().getColor(R.color.black));
				pricetv.setGravity(Gravity.CENTER_HORIZONTAL);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	private void sendToServer() {
		HashMap<String, String> params=new HashMap<String, String>();
		
		SharePersistent sp = SharePersistent.getInstance();
		
		// Read on every submit rather than once in onCreate, so a value stored after this screen
		// opened is seen on the next tap.
		customId=sp.getPerference(PlaceMovieOrderActivity.this, "customer_id");
		
		String mobile = mobileTv.getText().toString();

		// Checks run in this order: a missing customer id opens LoginActivity, then an empty
		// mobile and then a malformed one each show a toast and send nothing.
		if(StringUtils.isEmpty(customId)){
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}else if(StringUtils.isEmpty(mobile)){
			Toast.makeText(PlaceMovieOrderActivity.this, "您的手机号码还没有填写", Toast.LENGTH_LONG).show();	
		} else if(!StringUtils.checkPhone(mobile)){
			Toast.makeText(PlaceMovieOrderActivity.this, "您填写的手机号码格式不对", Toast.LENGTH_LONG).show();	
		} else {
			String reqUrl = APIConstants.FILMORDER_URL;
			// The request carries kindid, quantity, mobile, type and customerid, plus either
			// cinemaid or filmid.
			params.put("kindid", kindid);
			params.put("num", String.valueOf(buyNumber));
			params.put("mobile", mobile);
			params.put("type", type);
			if ("cinema".equals(from)) {
				params.put("cinemaid",cinemaid);
			} else {
				params.put("filmid",filmId);
			}
			params.put("customerid", customId);
			LogUtils.log("test", params.toString());
			
			// an order already created is modified instead of creating a new one
			if(order!=null && order.getCode()==0){
				reqUrl = APIConstants.MODIFYORDER_URL;
				// The modify request adds the held order's id to the same parameters.
				params.put("orderid", order.getId());
				ThreadManger.exeTask(this, APIConstants.MODIFY_ORDER, params, reqUrl,true);
			}
			else{
				ThreadManger.exeTask(this, APIConstants.FILMORDER, params, reqUrl,true);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
			case R.id.submit_btn:
				sendToServer();
				// The analytics event is logged on every tap, whether or not sendToServer sent
				// anything.
				MobclickAgent.onEvent(PlaceMovieOrderActivity.this, "Movie", "创建订单页");
				break;
			default:
				break;
		}	
	}
	
	@Override
    public void onCallbackFromThread(final ResultData resultData, final int taskId) {
		
		Intent intent;
		
		// Both task branches handle the reply the same way; only the task id differs.
		if(taskId==APIConstants.FILMORDER){
			
			if(resultData!=null){
				
				ArrayList<Order> orderList=resultData.getArrayList();
				
				// An empty list holds no order: it fails like a missing reply.
				if(orderList!=null&&!orderList.isEmpty()){	
					// The held order is replaced before the null check, so a null entry or a code
					// other than 0 makes the next submit create a new order.
					order=orderList.get(0);
					
					if(order!=null){
						intent=new Intent(PlaceMovieOrderActivity.this,OrderInfoActivity.class);
						intent.putExtra("order", order);
						intent.putExtra("customId", customId);
						intent.putExtra("cinemanum", cinemanum);
						// Request code 1; the result code set by OrderInfoActivity decides in
						// onActivityResult whether this screen closes.
						startActivityForResult(intent, 1);
					} else{
						Toast.makeText(this, "提交订单失败,请稍后再试！", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, "提交订单失败,请稍后再试！", Toast.LENGTH_LONG).show();
				}
			} else{
				Toast.makeText(this, "提交订单失败,请稍后再试！", Toast.LENGTH_LONG).show();
			}
		
		} else if(taskId==APIConstants.MODIFY_ORDER){

			if(resultData!=null){
				
				final ArrayList<Order> orderList=resultData.getArrayList();
				
				LogUtils.log("test", "resultData!=null");
				
				if(orderList!=null&&!orderList.isEmpty()){
					// The held order is replaced here as in the create branch, so a later modify
					// targets the newest reply.
					order=orderList.get(0);
					
					if(order!=null){
						intent=new Intent(PlaceMovieOrderActivity.this,OrderInfoActivity.class);
						intent.putExtra("order", order);
						intent.putExtra("customId", customId);
						intent.putExtra("cinemanum", cinemanum);
						startActivityForResult(intent, 1);
					} else{
						Toast.makeText(this, "提交订单失败,请稍后再试！", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, "提交订单失败,请稍后再试！", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "提交订单失败,请稍后再试！", Toast.LENGTH_LONG).show();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not requestCode, so any child that returns 1 closes
		// this screen.
		if(resultCode==1){
			finish();
		}
	}
	
	@Override
	public void finish() {
		// Every finish sends the "belrenor.changepaystate" broadcast, including one triggered by
		// result code 1. It is sent after SuperActivity.finish has popped ActivityManager.
		super.finish();
		// notify listeners that the payment state may have changed
		Intent broadCastIntent = new Intent();
        broadCastIntent.setAction("belrenor.changepaystate");
        sendBroadcast(broadCastIntent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page to Umeng analytics, and onPause closes the report; super.onResume also
		// pushes this screen onto ActivityManager.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
