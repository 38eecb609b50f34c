/*
 * Shows one unpaid order passed in the "orderItem" intent extra and drives its payment. The pay
 * button checks the secure-pay helper, then sendToServer posts a PAY request through ThreadManger,
 * whose result arrives in onCallbackFromThread. That callback keeps the first PayResponse in the
 * payResponse field and hands its order info to MobileSecurePayer, which reports back to handler
 * with code PAYRESULT. The handler, and a receiver for "com.unionpay.uppay.payResult" broadcasts,
 * both branch on the outcome and report cancels or failures to ZHIFUBAO_CANCELLURL plus
 * payResponse's id, so payResponse must already be set when they run.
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
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenor.android.pay.MobileSecurePayHelper;
import com.belrenor.android.pay.MobileSecurePayer;
import com.belrenor.android.pay.ResultChecker;
import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.activity.LoginActivity;
import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.movie.bean.OrdersItem;
import com.belrenor.movie.bean.PayResponse;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class UnpayOrderDetailActivity extends SuperActivity implements
		View.OnClickListener, ThreadCallBack {

	private TextView topTextView;
	private TextView orderNoTv;
	private TextView merchant_nameTv;
	private TextView unitPriceTv;
	private TextView buyNumberTv;
	private TextView mobileTv;
	private TextView totalTv;
	private TextView stateTextTv;
	private TextView remarkTv;
	private Button payButton;
	private Button findcinemaButton;

	private OrdersItem orderItem;
	/**
	 * Filled only by onCallbackFromThread; the handler and PayResultReceiver read its id to build
	 * the report URL.
	 */
	PayResponse payResponse = null;
	/**
	 * Registered in onCreate only when an order is present, and unregistered in finish.
	 */
	private PayResultReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unpay_orderdetail);
		// With no order extra, no views are bound, no listeners are set and no receiver is
		// registered, so the screen stays inert.
		orderItem = (OrdersItem) getIntent().getSerializableExtra("orderItem");
		if (orderItem != null) {
			initUI();
			RegisterPayResultReceiver();
			initUIData();
		}

	}

	private void initUI() {
		topTextView = (TextView) findViewById(R.id.topText);
		orderNoTv = (TextView) findViewById(R.id.orderno);
		merchant_nameTv = (TextView) findViewById(R.id.merchant_name);
		unitPriceTv = (TextView) findViewById(R.id.unit_price);
		buyNumberTv = (TextView) findViewById(R.id.number);
		mobileTv = (TextView) findViewById(R.id.mobile);
		totalTv = (TextView) findViewById(R.id.total_price);
		stateTextTv = (TextView) findViewById(R.id.state);
		remarkTv = (TextView) findViewById(R.id.illustrate);
		payButton = (Button) findViewById(R.id.pay_btn);
		findcinemaButton = (Button) findViewById(R.id.check_cinema);
		findcinemaButton.setOnClickListener(this);
		payButton.setOnClickListener(this);

	}

	private void initUIData() {
		topTextView.setText("订单详情");
		orderNoTv.setText(orderItem.getOrderno());
		unitPriceTv.setText("￥" + orderItem.getPrice());
		buyNumberTv.setText(String.valueOf(orderItem.getQuantity()));
		mobileTv.setText(orderItem.getMobile());
		totalTv.setText("￥" + String.valueOf(orderItem.getAmount()));
		stateTextTv.setText(orderItem.getStatus());

		// When both names are present, the film name wins because it is written second.
		if (orderItem.getCinemaname() != null) {
			remarkTv.setText(orderItem.getCinemaname());
		}

		if (orderItem.getFilmname() != null) {
			remarkTv.setText("《" + orderItem.getFilmname() + "》");
		}

		String cinemanum = orderItem.getCinemanum();
		// A non-empty cinema count replaces the product name with a count-based label.
		if (!StringUtils.isEmpty(cinemanum)) {
			merchant_nameTv.setText(cinemanum + "家通用兑换券");
		} else {
			merchant_nameTv.setText(orderItem.getProductname());
		}
	}

	private void sendToServer(OrdersItem orderItem) {
		// The number comes from the view, which initUIData filled from the order, not from user
		// input.
		String mobile = mobileTv.getText().toString();
		String customerId = SharePersistent.getPerference(this,
				"customer_id");
		// Checks run in order: no stored customer id opens LoginActivity; otherwise an empty or
		// badly formed number stops the request with a toast.
		if (StringUtils.isEmpty(customerId)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			if (StringUtils.isEmpty(mobile)) {
				Toast.makeText(this, "您的手机号码还没有填写", Toast.LENGTH_LONG)
						.show();
			} else if (!StringUtils.checkPhone(mobile)) {
				Toast.makeText(this, "您填写的手机号码格式不对", Toast.LENGTH_LONG)
						.show();
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("customerid", customerId);
				params.put("orderid", orderItem.getId());
				params.put("mobile", mobile);
				params.put("type", orderItem.getType());
				String reqUrl = APIConstants.PAY_URL;
				// The PAY task id routes the response back to onCallbackFromThread.
				ThreadManger.exeTask(this, APIConstants.PAY, params, reqUrl, true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_btn: {
			MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
			// The request is sent only if the helper reports the secure-pay component present;
			// otherwise nothing happens here.
			boolean isMobile_spExist = mspHelper.detectMobile_sp();
			if (isMobile_spExist) {
				sendToServer(orderItem);
			}
		}
			break;
		case R.id.check_cinema:
			Intent intent = new Intent(this, CinemaListActivity.class);
			intent.putExtra("kindid", orderItem.getKindid());
			intent.putExtra("type", orderItem.getType());
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Handles async results; only the PAY task is acted on, and any other task id falls through to
	 * default.
	 */
	@Override
	public void onCallbackFromThread(ResultData resultData, int taskId) {
		switch (taskId) {
		case APIConstants.PAY: {
			if (taskId == APIConstants.PAY) {
				if (resultData != null) {

					// Only the first element is used; a null or empty list does nothing.
					ArrayList<PayResponse> payReLists = resultData
							.getArrayList();
					if (payReLists != null && !payReLists.isEmpty()) {
						payResponse = payReLists.get(0);
						if (payResponse != null) {
							// A response with order info starts the payment; a response without it
							// shows the server's message instead.
							if (!StringUtils.isEmpty(payResponse.getOrderInfo())) {
								MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(
										this);
								boolean isMobile_spExist = mspHelper
										.detectMobile_sp();
								if (isMobile_spExist) {
									MobileSecurePayer msp = new MobileSecurePayer();
									// The 5 must equal PAYRESULT, or the handler's switch ignores
									// the result message.
									msp.pay(payResponse.getOrderInfo(),
                                            handler, 5,
                                            this);
								}

							} else {
								Toast.makeText(this,
										payResponse.getMessage(),
										Toast.LENGTH_LONG).show();
							}
						}
					}

				} else {
					Toast.makeText(this, "请求失败，请您稍后再试",
							Toast.LENGTH_LONG).show();
				}

			}
		}
			break;
		default:
			break;
		}

	}

	/**
	 * Message code that ties MobileSecurePayer's callback to the handler's switch.
	 */
	private final int PAYRESULT = 5;
	private Handler handler = new Handler() {

		// Parses the payer's result string, checks its signature, then branches on the
		// four-character result code.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PAYRESULT: {

				try {
					String strRet = (String) msg.obj;
					String memo = "memo=";
					int imemoStart = strRet.indexOf("memo=");
					imemoStart += memo.length();
					int imemoEnd = strRet.indexOf(";result=");
					String meme = "resultStatus=";
					int codeStart = strRet.indexOf(meme);
					codeStart += meme.length();
					// The slice skips one character after "resultStatus=" and takes the next four;
					// for "resultStatus={9000};" this yields "9000". If the marker is missing,
					// indexOf gives -1, so the slice starts at index 13. Any exception from
					// slicing is caught below.
					String code = strRet.substring(codeStart + 1,
							codeStart + 5);
					strRet.substring(imemoStart, imemoEnd);
					// 解析服务端返回结果签名
					ResultChecker resultChecker = new ResultChecker(strRet);
					// A return of 1 shows the alert dialog; any other value goes on to the code
					// checks.
					int retVal = resultChecker.checkSign();
					// 验签失败
					if (retVal == 1) {
						showDialog(UnpayOrderDetailActivity.this, "提示", "您的订单信息已被非法篡改",
								android.R.drawable.ic_dialog_alert);
					} else {
						// For these two codes the server is notified with st=6001 only after the
						// user confirms the dialog.
						if ("6001".equals(code) || "4000".equals(code)) {

							AlertDialog alertDialog = new AlertDialog.Builder(
									UnpayOrderDetailActivity.this)
									.setTitle("提示")
									.setMessage("您已经取消操作")
									.setIcon(R.drawable.infoicon)
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													HashMap<String, String> params = new HashMap<String, String>();
													params.put("st", "6001");

													String reqUrl = APIConstants.ZHIFUBAO_CANCELLURL
															+ payResponse
															.getId();
													ThreadManger.exeTask(
															UnpayOrderDetailActivity.this,
															APIConstants.ZHIFUBAO_CANCELL,
															params, reqUrl,
															false);

												}
											}).show();
						} else if ("9000".equals(code)) {

							// Broadcasts "belrenor.changepaystate" so other screens can update the
							// order state, then closes this screen once the dialog is confirmed.
							Intent broadCastIntent = new Intent();
							broadCastIntent.setAction("belrenor.changepaystate");
							UnpayOrderDetailActivity.this
									.sendBroadcast(broadCastIntent);
							new AlertDialog.Builder(
									UnpayOrderDetailActivity.this)
									.setTitle("提示")
									.setMessage("支付成功")
									.setIcon(R.drawable.infoicon)
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											}).show();

						} else if ("6000".equals(code)) {
							// This code is reported as st=6000 without showing a dialog.
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("st", "6000");
							String reqUrl = APIConstants.ZHIFUBAO_CANCELLURL
									+ payResponse.getId();
							ThreadManger.exeTask(
									UnpayOrderDetailActivity.this,
									APIConstants.ZHIFUBAO_CANCELL, params,
									reqUrl, false);
						} else {
							// Every other code is reported as st=6001 silently.
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("st", "6001");

							String reqUrl = APIConstants.ZHIFUBAO_CANCELLURL
									+ payResponse.getId();
							ThreadManger.exeTask(
									UnpayOrderDetailActivity.this,
									APIConstants.ZHIFUBAO_CANCELL, params,
									reqUrl, false);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
				break;
			}
		}
	};

	/**
	 * A null positive-button listener means the button only dismisses the dialog.
	 */
	public void showDialog(Activity context, String strTitle, String strText,
			int icon) {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setIcon(icon);
		tDialog.setTitle(strTitle);
		tDialog.setMessage(strText);
		tDialog.setPositiveButton("确定", null);
		tDialog.show();
	}

	/**
	 * MobclickAgent onResume and onPause are paired so each visible period is recorded.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Unregistering here covers every path that closes the screen, including the result dialogs.
	 * Nulling the field makes a second finish skip the unregister, which would otherwise throw
	 * IllegalArgumentException for an unregistered receiver.
	 */
	@Override
	public void finish() {
		super.finish();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Listens for broadcasts with action "com.unionpay.uppay.payResult"; the "PayResult" extra
	 * carries the outcome.
	 */
	private void RegisterPayResultReceiver() {
		IntentFilter filter = new IntentFilter("com.unionpay.uppay.payResult");
		receiver = new PayResultReceiver();
		registerReceiver(receiver, filter);
	}

	public class PayResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only "success", "fail" and "cancel" are handled; any other value or a missing extra
			// does nothing.
			String payResult = intent.getStringExtra("PayResult");
			if ("success".equals(payResult)) {
				showResultDialog("支付成功", context);
			} else if ("fail".equals(payResult)) {
				// Failure and cancel are both reported to the cancel URL with st set to the
				// outcome, before the result dialog is shown.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("st", "fail");

				String reqUrl = APIConstants.ZHIFUBAO_CANCELLURL
						+ payResponse.getId();
				ThreadManger.exeTask(UnpayOrderDetailActivity.this,
						APIConstants.ZHIFUBAO_CANCELL, params, reqUrl,
						false);
				showResultDialog("支付失败", context);
			} else if ("cancel".equals(payResult)) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("st", "cancel");

				String reqUrl = APIConstants.ZHIFUBAO_CANCELLURL
						+ payResponse.getId();
				ThreadManger.exeTask(UnpayOrderDetailActivity.this,
						APIConstants.ZHIFUBAO_CANCELL, params, reqUrl,
						false);
				showResultDialog("支付取消", context);
			}
		}

		/**
		 * Confirming the dialog closes the activity, and finish also unregisters this receiver.
		 */
		public void showResultDialog(String msg, Context context) {
			AlertDialog dialog = new AlertDialog(context) {
			};
			dialog.setTitle("支付结果");
			dialog.setMessage(msg);
			dialog.setButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.show();
		}

	}
}
