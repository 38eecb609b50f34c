/*
 * Shows a newly created order and drives its payment from request to result. Tapping the pay
 * button, when MobileSecurePayHelper detects its component, posts the customer and order to
 * APIConstants.PAY_URL through ThreadManger, and onCallbackFromThread stores the returned
 * PayResponse and hands its order info to MobileSecurePayer. That payer reports back to the
 * handler as a PAYRESULT message, where the signature and status code decide between a success
 * broadcast and a status post to ZHIFUBAO_CANCELLURL built from the stored PayResponse id. A
 * second result path arrives as a broadcast to PayResultReceiver, which is registered in onCreate
 * and unregistered in finish.
 */
package com.belrenor.movie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenor.android.pay.MobileSecurePayHelper;
import com.belrenor.android.pay.MobileSecurePayer;
import com.belrenor.android.pay.ResultChecker;
import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.activity.R;
import com.belrenor.movie.bean.Order;
import com.belrenor.movie.bean.PayResponse;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements ThreadCallBack so requests started with this activity as the first exeTask argument
 * report to onCallbackFromThread; only the PAY task id is acted on there.
 */
public class OrderInfoActivity extends Activity implements View.OnClickListener,ThreadCallBack{

	private TextView topTextView;
	private TextView orderNoTv;
	private TextView merchant_nameTv;
	private TextView unitPriceTv;
	private TextView buyNumberTv;
	private TextView mobileTv;
	private TextView totalTv;
	private Button  payButton;
	/**
	 * Required: onCreate finishes at once when the "order" extra is missing, so every later method
	 * assumes it is set.
	 */
	private Order order;//传过来的订单
	private String  customId;//会员号
	private String cinemanum;
	
	private PayResultReceiver receiver ;
	/**
	 * Message code passed to MobileSecurePayer.pay and matched in handler; both places must use
	 * this same value.
	 */
	private final int PAYRESULT = 5;
	
	public static final String USE_TEST_MODE = "UseTestMode";
	public static final String SYS_PROVIDE = "SysProvide";
	public static final String SECURITY_CHIP_TYPE = "SecurityChipType";
	public static final String SP_ID = "SpId";
	public static final String PAY_DATA = "PayData";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderinfo);
		Intent intent=getIntent();
		order = (Order)intent.getSerializableExtra("order");
		customId = intent.getStringExtra("customId");
		cinemanum = intent.getStringExtra("cinemanum");
		// Checked before any view setup, so a missing order ends the activity; receiver is still
		// null then, so finish skips unregistering.
		if(order == null){
			finish();
			return;
		}
		initUI();
		initUIData();
		// Registered last, after the views exist, so a result broadcast can only arrive once the
		// screen is filled.
		RegisterPayResultReceiver();
	}

	private void initUIData() {
		topTextView.setText("创建订单");
		orderNoTv.setText(order.getOrderno());
		// The count comes from the "cinemanum" extra, not from the order; for example "12" shows
		// "12家通用兑换券".
		merchant_nameTv.setText((CharSequence) ( cinemanum + "家通用兑换券"));
		unitPriceTv.setText("￥"+order.getPrice());
		buyNumberTv.setText(String.valueOf(order.getQuality()));
		mobileTv.setText(order.getMobile());
		totalTv.setText("￥"+order.getAmount());
		
	}

	private void initUI() {
		topTextView = (TextView)findViewById(R.id.topText);
		orderNoTv = (TextView)findViewById(R.id.orderno);
		merchant_nameTv = (TextView)findViewById(R.id.merchant_name);
		unitPriceTv = (TextView)findViewById(R.id.unit_price);
		buyNumberTv = (TextView)findViewById(R.id.number);
		mobileTv = (TextView)findViewById(R.id.mobile);
		totalTv = (TextView)findViewById(R.id.total_price);
		
		payButton = (Button)findViewById(R.id.pay_btn);
		payButton.setOnClickListener(this);
	}
	
	/**
	 * Set only when the PAY request returns; the handler and PayResultReceiver read its id to
	 * build the status URL, so they depend on that response having arrived first.
	 */
	PayResponse payResponse = null;
	private void sendToServer(Order order){
        HashMap<String,String> params = new HashMap<String,String>();
        // The same three fields identify customer, order and phone for both payment requests.
        params.put("customerid",customId);
        params.put("orderid", order.getId());
        params.put("mobile", order.getMobile());
		LogUtils.log("test", params.toString());
		String reqUrl = APIConstants.PAY_URL;
		ThreadManger.exeTask(this, APIConstants.PAY, params, reqUrl, true);
	}
	private void sendToServerYinLian(Order order){
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("customerid",customId);
        params.put("orderid", order.getId());
        params.put("mobile", order.getMobile());
		String reqUrl = APIConstants.PAY_YINLIAN;
		ThreadManger.exeTask(this, APIConstants.PAY_YIN, params, reqUrl, true);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pay_btn:
			MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
			boolean isMobile_spExist = mspHelper.detectMobile_sp();
			// When detectMobile_sp returns false the click does nothing further here.
			if(isMobile_spExist){
				sendToServer(order);
				
			}
			break;
		}
		
		
	}

	


	/**
	 * Created as a field during activity construction on the main thread, so PAYRESULT messages
	 * run there and may show dialogs directly.
	 */
	private Handler handler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch(what){
			case PAYRESULT:
				try{
					String strResult = (String)msg.obj;
					LogUtils.log("test", strResult);
					String memo = "memo=";
					int imemoStart = strResult.indexOf("memo=");
					imemoStart += memo.length();
					int imemoEnd = strResult.indexOf(";result=");
					
					// 从返回结果中截取 resultStatus 的状态码
					int codeStart = strResult.indexOf("resultStatus=");
					codeStart += "resultStatus=".length();
					// Takes the four characters after the opening delimiter that follows the key,
					// so "resultStatus={9000};memo=..." yields "9000".
					String code = strResult.substring(codeStart + 1, codeStart + 5);
					
					strResult.substring(imemoStart, imemoEnd);
					// checkSign runs on the whole result string; a return of 1 stops here with a
					// warning dialog, and any other value goes on to the status code.
					ResultChecker resultChecker = new ResultChecker(strResult);
					int retVal = resultChecker.checkSign();
					if(retVal == 1){
						showDialog(OrderInfoActivity.this,"提示","您的订单信息已被非法篡改",
								android.R.drawable.ic_dialog_alert);
						
					}
					else{
						
					// For these two codes the server is told "6001" before the user sees the
					// cancel dialog, so the status post does not wait on the user.
					if("6001".equals(code) || "4000".equals(code)){  //已经取消
						 HashMap<String,String> params1 = new HashMap<String,String>();
					     params1.put("st", "6001");
					     String reqUrl1 = APIConstants.ZHIFUBAO_CANCELLURL + payResponse.getId();
					     ThreadManger.exeTask(OrderInfoActivity.this, APIConstants.ZHIFUBAO_CANCELL, params1, reqUrl1, false);
						new AlertDialog.Builder(OrderInfoActivity.this)
						.setTitle("提示")
						.setMessage("您已经取消操作")
						.setIcon(R.drawable.infoicon)
						.setPositiveButton("确定",new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
								Intent intent1 = new Intent(OrderInfoActivity.this,PlaceMovieOrderActivity.class);
								// Result code 1 is returned to the caller for cancel, success and
								// failure alike; only the message differs.
								setResult(1, intent1);
								OrderInfoActivity.this.finish();
								
							}
						})
						.show();
						
					}
					else if("9000".equals(code)){  //付款成功!
						// Broadcast before the dialog, so listeners learn of the payment even if
						// the dialog is never confirmed.
						Intent broadCastIntent= new Intent();
						broadCastIntent.setAction("belrenor.paysuccess");
						sendBroadcast(broadCastIntent);
						new AlertDialog.Builder(OrderInfoActivity.this)
						.setTitle("提示")
						.setMessage("支付成功")
						.setIcon(R.drawable.infoicon)
						.setPositiveButton("确定",new DialogInterface.OnClickListener(){

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent1 = new Intent(OrderInfoActivity.this,PlaceMovieOrderActivity.class);
										setResult(1, intent1);
										OrderInfoActivity.this.finish();
									}
								}).show();
					}
					else if("6000".equals(code)){
						HashMap<String,String> params1 = new HashMap<String,String>();
						params1.put("st", "6000");
						String reqUrl1 = APIConstants.ZHIFUBAO_CANCELLURL + payResponse.getId();
						ThreadManger.exeTask(OrderInfoActivity.this, APIConstants.ZHIFUBAO_CANCELL, params1, reqUrl1, false);
					}else {  //支付失败
						HashMap<String,String> params1 = new HashMap<String,String>();
						params1.put("st", "6001");
						String reqUrl1 = APIConstants.ZHIFUBAO_CANCELLURL + payResponse.getId();
						ThreadManger.exeTask(OrderInfoActivity.this, APIConstants.ZHIFUBAO_CANCELL, params1, reqUrl1, false);
						new AlertDialog.Builder(OrderInfoActivity.this)
						.setTitle("提示")
						.setMessage("支付失败，请您稍后再试！")
						.setIcon(R.drawable.infoicon)
						.setPositiveButton("确定",new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
								Intent intent1 = new Intent(OrderInfoActivity.this,PlaceMovieOrderActivity.class);
								setResult(1, intent1);
								OrderInfoActivity.this.finish();
							}
						}).show();
					}
					}
				}catch(Exception e){
					// Any exception while parsing or reporting is only printed, leaving the
					// activity open with no dialog.
					e.printStackTrace();
				}
					break;
				
			
			}
				
			
		}
		
	};
	
	

	@Override
	public void onCallbackFromThread(ResultData resultData, int taskId) {
		// Status posts also use this activity as callback, but their task id matches no case and
		// their results are ignored.
		switch(taskId){
		case APIConstants.PAY:
					if(taskId == APIConstants.PAY){
						try{
							if(resultData != null){
								ArrayList<PayResponse> payReLists = resultData.getArrayList();
								if(payReLists != null){
									  // Only the first response is used; it is kept in the field
									  // for the later status posts.
									  payResponse = payReLists.get(0);
									if(payResponse != null){
										if(payResponse.getOrderInfo()!=null){
											MobileSecurePayer msp = new MobileSecurePayer();
											// Passes handler and PAYRESULT so the payer's result
											// returns to handleMessage on the main thread as
											// msg.obj.
											msp.pay(payResponse.getOrderInfo(), handler, PAYRESULT, this);
										}else{
											// A response without order info carries the server's
											// own message, shown instead of starting payment.
											Toast.makeText(this, payResponse.getMessage(), Toast.LENGTH_LONG).show();
										}
									}
									else{
										Toast.makeText(this, "请求失败，请您稍后再试", Toast.LENGTH_LONG).show();
									}
								}
							}else{
								Toast.makeText(this, "请求失败，请您稍后再试", Toast.LENGTH_LONG).show();
							}
								
							}catch(Exception e){
								e.printStackTrace();
							}
																
								
						}
					break;
		 }
			
		}
	 
	/**
	 * The positive button has no listener, so pressing it only closes the dialog and leaves the
	 * activity open.
	 */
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
		// MobclickAgent onResume and onPause are called as a pair so the analytics session tracks
		// this screen.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	//点×返回键要求执行的操作
	public static class AlixOnCancelListener implements DialogInterface.OnCancelListener{
		/**
		 * Activity whose back-key handling a cancelled dialog is forwarded to.
		 */
		Activity mcontext;
		public AlixOnCancelListener(Activity context){
			mcontext = context;
		}
		@Override
		public void onCancel(DialogInterface dialog) {
			// Treats cancelling a dialog as a back-key press on the stored activity, passing a
			// null event.
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
	private void RegisterPayResultReceiver(){
		// Only broadcasts with this exact action reach the receiver; registration is dynamic, so
		// none arrive after finish unregisters it.
		IntentFilter filter = new IntentFilter("com.unionpay.uppay.payResult");  
		receiver = new PayResultReceiver();
		registerReceiver(receiver, filter);
	}
	public class PayResultReceiver extends BroadcastReceiver{

 
		@Override
		public void onReceive(Context context, Intent intent) {
			String payResult = intent.getStringExtra("PayResult");
			// Success only shows a dialog; fail and cancel first post their own word as "st" to
			// the same status URL used by the handler.
			if(payResult.equals("success")){
				showResultDialog("支付成功",context);
			}else if(payResult.equals("fail")){
				HashMap<String,String> params1 = new HashMap<String,String>();
				params1.put("st", "fail");
				String reqUrl1 = APIConstants.ZHIFUBAO_CANCELLURL + payResponse.getId();
				ThreadManger.exeTask(OrderInfoActivity.this, APIConstants.ZHIFUBAO_CANCELL, params1, reqUrl1, false);
				showResultDialog("支付失败",context);
			}else if(payResult.equals("cancel")){
				HashMap<String,String> params1 = new HashMap<String,String>();
				params1.put("st", "cancel");
				String reqUrl1 = APIConstants.ZHIFUBAO_CANCELLURL + payResponse.getId();
				ThreadManger.exeTask(OrderInfoActivity.this, APIConstants.ZHIFUBAO_CANCELL, params1, reqUrl1, false);
				showResultDialog("支付取消",context);
			}
		}
		public void showResultDialog(String msg,Context context){
			// AlertDialog's constructor is protected, so an empty anonymous subclass is needed to
			// build it directly.
			AlertDialog dialog =new AlertDialog(context) {
		    };
			dialog.setTitle("支付结果");
			dialog.setMessage(msg);
			dialog.setButton("确定", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				    // Finishing also unregisters this receiver through the overridden finish.
				    OrderInfoActivity.this.finish();
				}
				
			});
		
			dialog.show();
		}
		
	}
	
	@Override
	public void finish() {
		super.finish();
		// Clearing the field makes a repeated finish skip unregisterReceiver, which throws for a
		// receiver that is no longer registered.
		if(receiver!=null){
			unregisterReceiver(receiver);
			receiver = null;
		}
		
	}
	
}
