/*
 * Validates the form, then sends the name, the MD5 of the password, the email and the URL-encoded
 * current city as a registration task through ThreadManger. The reply comes back in
 * onCallbackFromThread. onClick stores name and md5 in fields, and that callback uses them for the
 * auto-login record. This makes the callback depend on the last submit.
 */
package com.belrenor.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.util.MD5Encoder;
import com.belrenor.coupon.util.MapUtil;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.DialogHelper;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.belrenor.protocol.json.AutoLoginBean;
import com.belrenor.protocol.json.UserSignShopCompoent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Sign-up with a name, a password and an optional email (task 23, USER_REGISTER). On success the
 * new user is logged in as SignLoginActivity does it, and result 1 closes the login screen too.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, ThreadCallBack {

	private EditText usernameEt, passwordEt, mailEt;
	/**
	 * Kept from the last submit for saveAutoLoginInfo once the server answers.
	 */
	private String name, md5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		usernameEt = (EditText) findViewById(R.id.username);
		passwordEt = (EditText) findViewById(R.id.password_field);
		mailEt = (EditText) findViewById(R.id.mail_field);
		((CheckBox) findViewById(R.id.show_password)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// The checked box shows the password in plain text; unchecked masks it again.
				passwordEt.setTransformationMethod(checked ? HideReturnsTransformationMethod.getInstance()
						: PasswordTransformationMethod.getInstance());
			}
		});
		findViewById(R.id.do_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		name = usernameEt.getText().toString();
		String password = passwordEt.getText().toString();
		String email = mailEt.getText().toString();
		// Checks run in order and stop at the first failure, so an empty name hides every other
		// error.
		if (StringUtils.isEmpty(name)) {
			DialogHelper.commonDialog("用户名不能为空");
		} else if (StringUtils.isEmpty(password)) {
			DialogHelper.commonDialog("密码不能为空");
		} else if (!StringUtils.isEmpty(email) && !email.matches("\\w+@\\w+(\\.\\w+)+")) {
			DialogHelper.commonDialog("邮箱的格式不对");
		} else {
			// Only the hash is sent and stored; the hash uses the platform's default charset bytes
			// of the password.
			md5 = MD5Encoder.toMd5(password.getBytes());
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("un", name);
			param.put("pwd", md5);
			param.put("em", email);
			// If encoding fails, the city key is left out and the request still goes out.
			try {
				param.put("city", URLEncoder.encode(MapUtil.getCity(this), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			param.put("from", "1");
			param.put("size", "2");
			ThreadManger.exeTask(this, APIConstants.USER_REG, param, APIConstants.USER_REGISTER, true);
		}
	}

	@Override
	public void onCallbackFromThread(ResultData resultData, int taskId) {
		// A missing or empty result counts as a network failure and gets a toast, not a dialog.
		if (resultData == null || resultData.getArrayList().isEmpty()) {
			Toast.makeText(this, "注册失败，请稍后再试!", Toast.LENGTH_LONG).show();
			return;
		}
		UserSignShopCompoent compoent = (UserSignShopCompoent) resultData.getArrayList().get(0);
		// A non-zero code is a refusal, shown with the server's own message; nothing is stored.
		if (compoent.getRequestState().getCode() != 0) {
			DialogHelper.commonDialog(compoent.getRequestState().getMessage());
			return;
		}
		// Success stores the new user's id and weibotype "0", the same keys a normal login writes.
		SharePersistent.getInstance().savePerference(this, "customer_id", compoent.getUser().id, "weibotype", "0");
		// The auto-login record is built from the name and hash kept by the latest onClick.
		SharePersistent.getInstance().saveAutoLoginInfo(this, new AutoLoginBean(0, null, null, name, md5));
		// The login broadcast carries the whole reply for any screen that listens for it.
		Intent broadCastIntent = new Intent("belrenor.loginOn");
		broadCastIntent.putExtra("usersigncompoent", compoent);
		sendBroadcast(broadCastIntent);
		Toast.makeText(this, "注册成功", Toast.LENGTH_LONG).show();
		setResult(1);
		finish();
	}
}
