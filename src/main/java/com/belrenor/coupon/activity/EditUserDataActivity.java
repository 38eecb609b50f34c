/*
 * Collects an email and/or mobile number from a newly greeted user, checks them locally, and
 * submits them with the stored customer id through the edit-data protocol. A failed check only
 * shows a dialog. Otherwise a progress dialog appears and the JSON result callback turns the
 * response code into one of three message codes. The handler, bound to the thread that created the
 * activity, dismisses the dialog, shows a toast and finishes the activity in every case. It reads
 * the response field that the callback stored before posting.
 */
package com.belrenor.coupon.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.DialogHelper;
import com.belrenor.protocol.ProtocolHelper;
import com.belrenor.protocol.json.CProtocol;
import com.belrenor.protocol.json.Protocol;
import com.belrenor.protocol.json.Response;

public class EditUserDataActivity extends BaseActivity implements View.OnClickListener{
	private TextView welcometipTv;
	private EditText emailEt,mobileEt;
	private Button submitButton,cancellButton;
	private ProgressDialog registerDialog;
	private String name;
	private String mobile;
	private String email;
	private Response response;
	
	/**
	 * Message codes posted from the protocol callback to handler; they only need to differ from
	 * each other.
	 */
	private final int EDITSUCCESS = 1;
	private final int EDITFAILURE = 2;
	private final int ALREADE_REGISTER = 3;
	
	/**
	 * Builds the progress dialog on first use and reuses it after that, so the handler always
	 * dismisses the same instance that was shown.
	 */
	private void showRegisterDialog(Context context) {
		if (registerDialog == null) {
			registerDialog = new ProgressDialog(context);
			registerDialog.setMessage("正在提交资料，请稍后!");
		}
		registerDialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_userdata);
		
		// The name extra may be absent; initUI falls back to a generic greeting when it is null or
		// empty.
		name = getIntent().getStringExtra("name");
		
		initUI();
	}
	
	private void initUI(){
		welcometipTv =(TextView) findViewById(R.id.welcome_tip);
		StringBuffer sb = new StringBuffer();
		if(!StringUtils.isEmpty(name)){
			sb.append(name).append(",");
		}else{
			sb.append("您好,");
		}
		sb.append("欢迎来到青禾,完善一下资料吧!");
		
		welcometipTv.setText(sb.toString());
		
		emailEt = (EditText) findViewById(R.id.email);
		mobileEt = (EditText) findViewById(R.id.mobile);
		
		submitButton = (Button) findViewById(R.id.do_submit);
		submitButton.setOnClickListener(this);
		
		cancellButton = (Button) findViewById(R.id.cancell_submit);
		cancellButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.do_submit:
			EditDataRequest();
			break;
		case R.id.cancell_submit:
			finish();
			break;
		}
	}
	
	
	private void EditDataRequest() {
		email =	emailEt.getText().toString();
		mobile = mobileEt.getText().toString();
		if(StringUtils.isEmpty(email) && StringUtils.isEmpty(mobile)){
			DialogHelper.commonDialog("邮箱和手机号码至少填一项!");
		}else if(!StringUtils.isEmpty(email) && !email.matches("\\w+(\\.\\w+)*@\\w+(\\.\\w+)+")){
			DialogHelper.commonDialog("您填写的邮箱格式不对!");
		}else if(!StringUtils.isEmpty(mobile) && !StringUtils.checkPhone(mobile)){
			DialogHelper.commonDialog("您填写的手机号码格式不对!");
		}else{
			showRegisterDialog(this);
			
			SharePersistent.getInstance();
			// The customer id is read from the current activity's preferences. It is sent with
			// both fields, even when one of them is empty.
			String userId=SharePersistent.getPerference(ActivityManager.getCurrent(), "customer_id");
			
			Param params = new Param();
			params.append("cid", userId).append("em",email).append("mp",mobile);
			CProtocol cp = ProtocolHelper.editDataRequest(this, params, false);
			// The callback parses the reply into a Response, which onResult then casts back.
			cp.startTransForUser(new EditDateProtocolResult(Response.class),params);
		}
	}

	
	private class EditDateProtocolResult extends Protocol.OnJsonProtocolResult{

		public EditDateProtocolResult(Class<?> jsonBeanClass) {
			super(jsonBeanClass);
		}

		@Override
		public void onException(String url, Exception e) {
			handler.sendEmptyMessage(EDITFAILURE);
		}

		@Override
		public void onResult(String url, Object o) {
			if (o != null) {
				// Stored before posting so that handleMessage can read the awarded score for the
				// success toast.
				response = (Response) o;
				int code = response.code;
				if (code == 0) {
					handler.sendEmptyMessage(EDITSUCCESS);
				} else if (code == 6) {
					handler.sendEmptyMessage(ALREADE_REGISTER);
				}else{
					handler.sendEmptyMessage(EDITFAILURE);
				}
			} else {
				handler.sendEmptyMessage(EDITFAILURE);
			}
		}
	}
	
	/**
	 * Every outcome dismisses the dialog and closes the screen. On success the toast is shown only
	 * when score is above zero, so a zero score finishes silently.
	 */
	Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (registerDialog != null)
				registerDialog.dismiss();
			switch (msg.what) {
			case EDITSUCCESS:
				if (response.score > 0) {
					Toast.makeText(EditUserDataActivity.this, "完善资料成功,积分+"+response.score,Toast.LENGTH_LONG).show();
				}
				finish();
				break;
			case EDITFAILURE:
				Toast.makeText(EditUserDataActivity.this, "抱歉完善资料失败", Toast.LENGTH_LONG).show();
				finish();
				break;
			case ALREADE_REGISTER:
				Toast.makeText(EditUserDataActivity.this, "您的email或手机号已经被注册!",Toast.LENGTH_LONG).show();
				finish();
				break;
			}
		};
	};
	
}
