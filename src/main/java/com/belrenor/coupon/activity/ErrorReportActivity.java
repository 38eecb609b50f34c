/*
 * Lets a user report an error on one item, either by tapping one of five preset reasons or by
 * typing free text and pressing submit. Both paths call reportError, which builds feedback
 * parameters with the item id and type from the intent and starts the request while a progress
 * dialog shows. The JSON callback stores the parsed CommentResponse and posts a code to handler.
 * The handler dismisses the dialog and then either toasts the score, returns result 1 and
 * refreshes the cached detail view, or shows a failure dialog that finishes the screen when
 * confirmed.
 */
package com.belrenor.coupon.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenor.android.net.Param;
import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.util.LogUtils;
import com.belrenor.android.view.OnTouchListenerImpl;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.CouponDetailView;
import com.belrenor.coupon.view.DialogHelper;
import com.belrenor.protocol.json.CProtocol;
import com.belrenor.protocol.json.CommentResponse;
import com.belrenor.protocol.json.Protocol;
import com.tencent.weibo.utils.Cache;
import com.umeng.analytics.MobclickAgent;

public class ErrorReportActivity extends BaseActivity implements View.OnClickListener{

	private Button submitButton;
	private EditText contentEt;
	private ProgressDialog pd;
	private CommentResponse commentResponse;
	private String id;
	private int itemType;
	private int diff;
	private final int ACCESSSUCCESS = 3;
	private final int ACCESSFAILURE = 4;
	private final int ACCESSEXCEPTION = 5;
	/**
	 * Preset reason rows; onClick maps t0 through t4 to error categories 1 through 5.
	 */
	View t0,t1,t2,t3,t4;
	TextView textView;
	private String[] strArray = {"该优惠券不可用","优惠券已过期","电话或地址与真实不符","商家描述有误","图片出错啦","团购已过期"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		// Both int extras default to 0 when the caller does not pass them.
		itemType = intent.getIntExtra("item_type", 0);
		diff = intent.getIntExtra("diff", 0);
		init();
	}
	public void init(){
		setContentView(R.layout.error);
		initTitle();
		initWidget();
		t0 = findViewById(R.id.t0);
		t1 = findViewById(R.id.t1);
		t2 = findViewById(R.id.t2);
		t3 = findViewById(R.id.t3);
		t4 = findViewById(R.id.t4);
		textView = (TextView) findViewById(R.id.textView);
		t0.setOnClickListener(this);
		t0.setOnTouchListener(new OnTouchListenerImpl(t0));
		t1.setOnClickListener(this);
		t1.setOnTouchListener(new OnTouchListenerImpl(t1));
		t2.setOnClickListener(this);
		t2.setOnTouchListener(new OnTouchListenerImpl(t2));
		t3.setOnClickListener(this);
		t3.setOnTouchListener(new OnTouchListenerImpl(t3));
		t4.setOnClickListener(this);
		t4.setOnTouchListener(new OnTouchListenerImpl(t4));
		
		// A diff of 1 relabels textView with the expired group-buy text.
		if (diff == 1) {
			textView.setText("团购已过期");

		}
		//get coupondetail from cache
		Object obj = Cache.remove("coupondetail");	
		// The detail view is removed from the cache rather than read, so only one report screen
		// can take it. After a successful report it is asked to reload its comments.
		if(obj!=null && obj instanceof CouponDetailView){
			couponDetailView = (CouponDetailView) obj;
		}
	}
	private CouponDetailView couponDetailView;
	
	public void initWidget(){
		contentEt = (EditText)findViewById(R.id.content_et);
		submitButton = (Button)findViewById(R.id.do_summit);
		// The submit button passes tag 0, so an empty text box still sends category "0".
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reportError(0);
			}
		});
		// Created hidden here, shown at the start of reportError, and dismissed by each handler
		// case.
		pd = DialogHelper.getProgressBarNoShow("正在发送评价信息，请稍候...");
	}
	/**
	 * Runs on the thread that created the activity, so the worker callback only posts codes here
	 * and all dialog and toast work happens in these cases.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			//纠错成功
			case ACCESSSUCCESS:
				try{
					pd.dismiss();
					String str;
					// The score is added to the toast only when it is positive.
					if (commentResponse.score > 0) {
						str = "感谢您的提议，我们将尽快排查!积分+"+commentResponse.score;
					}else{
						str = "感谢您的提议，我们将尽快排查!";
					}
					Toast.makeText(ErrorReportActivity.this, str, Toast.LENGTH_LONG).show();
					Intent intent = new Intent(ErrorReportActivity.this,ShowCommentActivity.class);
					// Result code 1 tells the calling screen that the report went through. finish
					// does not stop this method, so the detail view refresh below still runs.
					setResult(1,intent);
					finish();
					
					if(couponDetailView!=null){
						couponDetailView.getCommentNew();
					}
				}
				catch(Exception e)
				{
					
				}
				break;
			case ACCESSFAILURE:{
				try{
					pd.dismiss();
					AlertDialog.Builder adb = new AlertDialog.Builder(ErrorReportActivity.this);
					adb.setTitle("提示").setMessage(commentResponse.message).setIcon(R.drawable.infoicon)
							.setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}}).show();
					
				}
				catch(Exception e)
				{
					
				}
				}
				break;
			//纠错失败
			case ACCESSEXCEPTION:
				{
					try{
					pd.dismiss();
					AlertDialog.Builder adb = new AlertDialog.Builder(ErrorReportActivity.this);
					// Reached both on a transport exception and on any non-zero response code, so
					// the text always names a network cause.
					adb.setTitle("提示").setMessage("由于网络原因提交失败，请您稍候再试!").setIcon(R.drawable.infoicon)
							.setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}}).show();

					}
					catch(Exception e)
					{
						
					}
				}
				break;
			}
		}
	};
	/**
	 * 获取用户信息
	 * */
	public String getCustomerId(){
		String userId=SharePersistent.getPerference(ActivityManager.getCurrent(), "customer_id");
		return userId;
	}
	
	
	private void initTitle(){
		((TextView)findViewById(R.id.title_text)).setText("纠错");
		
	}
	
	private void reportError(int tag) {

		pd.show();
		try {
			String content = contentEt.getText().toString();

			Param params = new Param();
			// Typed text takes priority. With content, the category is forced to "0" and the tag
			// is ignored. For example, tapping t2 with text entered sends the content and category
			// 0, but with the box empty it sends category 3.
			if (!StringUtils.isEmpty(content)) {
				params.append("content", content);
				params.append("error_category", "0");
			} else {
				params.append("error_category", String.valueOf(tag));
			}
			params.append("item_id", id).append("item_type",
					String.valueOf(itemType));

			// A null listener is passed and the "feedback" endpoint is named directly, with no
			// helper in between.
			CProtocol cp = new CProtocol(this, null, "feedback", params, false);
			// Evicts any cached entry keyed by this request's absolute URL before the transaction
			// starts.
			Cache.remove(cp.getAbsoluteUrl());
			cp.startTrans(new DoAccessProtocolResult(CommentResponse.class));

		} catch (Exception e) {
			LogUtils.e("test", "", e);
		}
	}

	
	private class DoAccessProtocolResult extends Protocol.OnJsonProtocolResult{

		public DoAccessProtocolResult(Class<?> jsonBeanClass) {
			super(jsonBeanClass);
		}

		@Override
		public void onException(String url, Exception e) {
			handler.sendEmptyMessage(ACCESSEXCEPTION);
		}

		@Override
		public void onResult(String url, Object object) {
			// Only code 0 counts as success. Non-zero codes and a null result both go to
			// ACCESSEXCEPTION.
			if (object != null) {
				commentResponse = (CommentResponse) object;
				// 0成功
				int code = commentResponse.code;
				if (code == 0) {
					handler.sendEmptyMessage(ACCESSSUCCESS);
				}else{
					handler.sendEmptyMessage(ACCESSEXCEPTION);
				}
				

			} else {
				handler.sendEmptyMessage(ACCESSEXCEPTION);
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Each row sends its own index plus one as the category. Any exception is logged so the
		// tap does not crash the screen.
		switch (v.getId()) {
		case R.id.t0:
			try {
				reportError(1);
			} catch (Exception e) {
				LogUtils.e("main",e);
			}
			
			break;
		case R.id.t1:
			try {
				reportError(2);
			} catch (Exception e) {
				LogUtils.e("main",e);
			}
			break;
		case R.id.t2:
			try {
				reportError(3);
			} catch (Exception e) {
				LogUtils.e("main",e);
			}
			break;
		case R.id.t3:
			try {
				reportError(4);
			} catch (Exception e) {
				LogUtils.e("main",e);
			}
			break;
		case R.id.t4:
			try {
				reportError(5);
			} catch (Exception e) {
				LogUtils.e("main",e);
			}
			break;
			
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics agent can track time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
