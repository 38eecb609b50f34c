/*
 * Drives the login screen, which has an account path and a Weibo path; every visible result is
 * funnelled through the handler's int message codes. For an account login, doBelrenorAccountLogin
 * validates the inputs and doujiaologinRequest sends the MD5-hashed password through ThreadManger.
 * onCallbackFromThread then stores the first UserSignShopCompoent and posts LOGININFO. For
 * Tencent, doTecentWeiboLogin fetches a request token on a worker thread, opens the browser and
 * finishes; the returning callback URI reaches onResume, and getToken exchanges it for an access
 * token. For Sina, onComplete reads id and name, and doRegisterServer registers them with the
 * server. weiboFlag, autoLoginBean and userSignCompoent are shared between a request and the
 * handler branch that consumes its result.
 */
package com.belrenor.coupon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.belrenor.android.net.Param;
import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.util.Device;
import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.util.MD5Encoder;
import com.belrenor.coupon.util.MapUtil;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.DialogHelper;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.belrenor.protocol.ProtocolHelper;
import com.belrenor.protocol.json.AutoLoginBean;
import com.belrenor.protocol.json.CProtocol;
import com.belrenor.protocol.json.Protocol;
import com.belrenor.protocol.json.Response;
import com.belrenor.protocol.json.User;
import com.belrenor.protocol.json.UserSignShopCompoent;
import com.sina.weibo.net.AsyncWeiboRunner;
import com.sina.weibo.net.Weibo;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.Cache;
import com.tencent.weibo.utils.OAuthClient;
import com.tencent.weibo.utils.TokenStore;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignLoginActivity extends BaseActivity implements
		View.OnClickListener, AsyncWeiboRunner.RequestListener, ThreadCallBack {

	private CheckBox remberCheckBox;
	private Button register_imeButton, belrenorAcountLogin;
	private View sinaLoginView, tecentLoginView;
	private EditText usernameEt, passwordEt;
	/**
	 * weiboFlag is the login type: it is sent as "lt", parsed as an int into AutoLoginBean, and
	 * stored as "weibotype". Tencent paths set it to "2".
	 */
	private String belrenorUsername, weiboId = null, weiboName = null,
			weiboFlag;
	private ProgressDialog loginWaitDialog;
	private Response response;

	/**
	 * Being static, oauth and auth outlive the instance that doTecentWeiboLogin finishes, and
	 * getToken in a later instance reads the request token left in them.
	 */
	static OAuth oauth;// 获取腾讯授权的oauth对象
	static OAuthClient auth;// 获取腾讯授权的auth对象
	private static final String URL_ACTIVITY_CALLBACK = "weiboandroidsdk://SignWeiboLoginActivity";
	public static boolean created = false;
	private UserSignShopCompoent userSignCompoent;// 注册后返回的数据封装对象
	String idsString;// 软件分享intent传过来的，根据转播的值，自动进入腾讯登录界面
	/**
	 * Message codes for handler; handleMessage tests msg.what against each with separate ifs, so
	 * the values must stay distinct.
	 */
	private final int RESETEXCEPTION = 3;
	private final int LOGINEXCEPTION = 4;
	private final int WEIBOREGISTER = 5;
	private final int RESETINFO = 2;
	private final int LOGININFO = 1;
	private final int WEIBORGISTERSUCCESS = 6;
	private final int WEIBOREGISTERFAILURE = 7;
	private final int TECENTWEIBOREGISTER = 8;
	private final int SINAWEIBOREGISTER = 9;
	/**
	 * dialogInLogin is the progress shown while a Weibo login completes; several handler branches
	 * and onDestroy dismiss it.
	 */
	Dialog dialogInLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// initUI must run after setContentView, because findViewById finds nothing before the
		// layout is inflated.
		initUI();
	}

	/**
	 * Inflates the reset-password item layout with no parent, so the caller decides where it is
	 * attached.
	 */
	protected View getresetTextView() {
		return LayoutInflater.from(this).inflate(
				R.layout.user_resetpswitem, null);
	}

	private void initUI() {
		remberCheckBox = (CheckBox) findViewById(R.id.remember_username);
		register_imeButton = (Button) findViewById(R.id.register_imediate);
		register_imeButton.setOnClickListener(this);
		usernameEt = (EditText) findViewById(R.id.belrenor_account);
		// Pre-fills the name saved by the LOGININFO branch when the remember box was checked on an
		// earlier successful login.
		String name = SharePersistent.getUserNameForShow(this);
		if (name != null) {
			usernameEt.setText(name);
		}
		passwordEt = (EditText) findViewById(R.id.password);
		sinaLoginView = findViewById(R.id.sina_loginlayout);
		tecentLoginView = findViewById(R.id.tecentlogin_layout);
		sinaLoginView.setOnClickListener(this);
		tecentLoginView.setOnClickListener(this);
		belrenorAcountLogin = (Button) findViewById(R.id.belrenor_acountlogin);
		belrenorAcountLogin.setOnClickListener(this);
		// register and register_imediate both lead to doRegister.
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.findpassword_tip).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// for android 腾讯登录界面回调
		String weiboType = (String) Cache.remove("weibotype");
		Weibo.getInstance();
		weiboFlag = weiboType;
		Uri uri = getIntent().getData();
		// Only type "2" with a data URI means the browser authorisation has returned; its
		// oauth_verifier and oauth_token query parameters feed the access-token exchange.
		if ("2".equals(weiboType) && uri != null) { // 腾讯微博
			dialogInLogin = DialogHelper
					.getProgressBar("正在登录，请稍候...",
							SignLoginActivity.this);

			dialogInLogin.show();
			String oauth_verifier = uri.getQueryParameter("oauth_verifier");
			String oauth_token = uri.getQueryParameter("oauth_token");
			getToken(oauth_verifier, oauth_token);
		}

		// An extra "id" equal to "tencent" starts Tencent login directly, recording "2" both in
		// the field and in Cache so the later callback is recognised.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null
				&& (idsString = bundle.getString("id")) != null) {
			if (idsString.equals("tencent")) {
				weiboFlag = "2";
				Cache.put("weibotype", "2");
				doTecentWeiboLogin();
			}
		}
		MobclickAgent.onResume(this);
	}

	private ProgressDialog waitResetPswDialog;

	private void cancelWaitResetPswDialog() {
		if (waitResetPswDialog != null) {
			waitResetPswDialog.dismiss();
		}
	}

	/**
	 * Checks the name and password fields, then runs loginRequest on a new thread; its result
	 * returns through LoginProtocolResult.
	 */
	public void doLogin() {
		if (StringUtils.isEmpty(name)) {
			DialogHelper.commonDialog("用户名不能为空");
		} else if (StringUtils.isEmpty(password)) {
			DialogHelper.commonDialog("密码不能为空");
		} else {
			showRegisterDialog(this);
			new Thread(new Runnable() {
				public void run() {
					loginRequest(); // 登录请求
				}
			}).start();
		}
	}

	public void doRegister() {
		Intent i = new Intent();
		i.setClass(this, RegisterActivity.class);
		// Request code 1; onActivityResult closes this screen when registration reports result
		// code 1.
		startActivityForResult(i, 1);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is tested, so any child returning 1 closes the login screen.
		if (resultCode == 1)
			finish();
	}

	private void doReset() {
		resetofEemal = resetEditText.getText().toString();
		if (StringUtils.isEmpty(resetofEemal)) {
			DialogHelper.commonDialog("邮箱不能为空");
		} else if (!resetofEemal.matches("\\w+@\\w+(\\.\\w+)+")) {
			DialogHelper.commonDialog("邮箱的格式不对");
		} else {
			showWaitResetPswDialog(this);
			Param params = new Param();
			params.append("email", resetofEemal);
			// The reply arrives in ResetPswProtocolResult, which posts RESETINFO or
			// RESETEXCEPTION.
			CProtocol cp = ProtocolHelper.resetPswRequest(this, params, false);
			cp.startTransForUser(new ResetPswProtocolResult(Response.class),
					params);
		}
	}

	public void showResetPswDialog() {
		// The dialog is built only on the first call and reused afterwards, so the email typed
		// last time is still there.
		initRestPswDialog();
		resetPswDialog.show();
	}

	public void cancelResetPswDialog() {
		if (resetPswDialog != null) {
			resetPswDialog.dismiss();
		}
	}

	private void showWaitResetPswDialog(Context context) {
		// Created once and reused; every later call only shows it again.
		if (waitResetPswDialog == null) {
			waitResetPswDialog = new ProgressDialog(context);
			waitResetPswDialog.setMessage(context.getResources().getString(
					R.string.findpsw));
		}
		waitResetPswDialog.show();
	}

	private View resetDialogView = null;
	private AlertDialog resetPswDialog = null;
	private Button resetOkButton = null;
	private Button resetCancelButton = null;
	private EditText resetEditText = null;
	private String resetofEemal = null;

	public void initRestPswDialog() {
		if (resetPswDialog == null) {
			resetDialogView = LayoutInflater.from(SignLoginActivity.this)
					.inflate(R.layout.resetpswdialogcontent, null);
			resetEditText = (EditText) resetDialogView
					.findViewById(R.id.email_id);
			resetOkButton = (Button) resetDialogView.findViewById(R.id.ok);
			// OK and cancel send their clicks to this activity's onClick, handled under R.id.ok
			// and R.id.cancell.
			resetOkButton.setOnClickListener(this);
			resetCancelButton = (Button) resetDialogView
					.findViewById(R.id.cancell);
			resetCancelButton.setOnClickListener(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SignLoginActivity.this);
			builder.setTitle("找回密码").setView(resetDialogView);
			resetPswDialog = builder.create();
		}
	}

	/**
	 * 登录请求
	 */
	private String name, password;

	private void loginRequest() {
		Param params = new Param();
		// The password goes out only as the MD5 hash of its default-charset bytes.
		params.append("name", name).append("password",
				MD5Encoder.toMd5(password.getBytes()));
		CProtocol cp = ProtocolHelper.loginRequest(this, params, false);
		cp.startTransForUser(new LoginProtocolResult(Response.class), params);
	}

	private void showRegisterDialog(Context context) {
		// Created once; the cancel button is set again on each call, replacing the previous
		// listener, and pressing it only closes the dialog.
		if (loginWaitDialog == null) {
			loginWaitDialog = new ProgressDialog(context);
			loginWaitDialog.setMessage("正在登录,请稍候!");
		}
		loginWaitDialog.setButton(context.getResources().getString(
				R.string.label_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
			}
		});
		loginWaitDialog.show();
	}

	private void cancelDialog(ProgressDialog pDialog) {
		// Null-safe, because the dialog may never have been created.
		if (pDialog != null) {
			pDialog.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.register:
			doRegister();
			break;
		case R.id.belrenor_acountlogin: {
			doBelrenorAccountLogin();
			MobclickAgent.onEvent(this, "Login", "通过豆角登录");
			break;
		}
		case R.id.tecentlogin_layout: {
			weiboFlag = "2";
			Cache.put("weibotype", "2");
			doTecentWeiboLogin();
			MobclickAgent.onEvent(this, "Login", "通过微博登录");
			break;
		}
		case R.id.register_imediate:
			doRegister();
			break;
		case R.id.findpassword_tip:
			showResetPswDialog();
			break;
		case R.id.ok:
			// The input dialog is closed first; its EditText keeps the text that doReset then
			// reads.
			cancelResetPswDialog();
			doReset();
			break;
		case R.id.cancell:
			if (resetPswDialog != null) {
				resetPswDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sina request listener. JSONObject throws when "id" or "name" is missing, so a reply without
	 * them posts nothing.
	 */
	@Override
	public void onComplete(String response) {
		if (response != null) {
			try {
				// 从response返回得到用户id等信息，调到自己的服务器判断是否绑定
				JSONObject jo = new JSONObject(response);
				if (jo != null) {
					weiboId = jo.getString("id");
					weiboName = jo.getString("name");
					if (weiboId != null) {
						// 到自己的服务器注册
						handler.sendEmptyMessage(WEIBOREGISTER);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onError(com.sina.weibo.net.WeiboException e) {
		// The failure message is posted only when the login progress dialog is still showing.
		if (dialogInLogin != null && dialogInLogin.isShowing()) {
			dialogInLogin.dismiss();
			handler.sendEmptyMessage(WEIBOREGISTERFAILURE);
		}
	}

	@Override
	public void onIOException(IOException e) {
		if (dialogInLogin != null) {
			dialogInLogin.dismiss();
		}
	}

	public void doBelrenorAccountLogin() {
		final String name = usernameEt.getText().toString();
		// Kept for the LOGININFO branch, which saves it when the remember box is checked.
		belrenorUsername = name;
		final String password = passwordEt.getText().toString();
		if (StringUtils.isEmpty(name)) {
			DialogHelper.commonDialog("用户名不能为空");
		} else if (StringUtils.isEmpty(password)) {
			DialogHelper.commonDialog("密码不能为空");
		} else {
			showRegisterDialog(this);
			doujiaologinRequest(name, password);
		}
	}

	private void doujiaologinRequest(String name, String password) {
		String city = null;
		try {
			// UTF-8 is always supported in Java, so the catch is not expected to run; if it did,
			// city would stay null.
			city = URLEncoder.encode(
					MapUtil.getCity(SignLoginActivity.this), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Type 0 with the name and hashed password. It is saved for auto-login only after the
		// server reports success.
		autoLoginBean = new AutoLoginBean(0, null, null, name,
				MD5Encoder.toMd5(password.getBytes()));
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("un", name);
		param.put("pwd", MD5Encoder.toMd5(password.getBytes()));
		param.put("city", city);
		param.put("from", "1");
		param.put("size", "2");
		String reqUrl = APIConstants.DOJIAOCOUNT_LOGIN;
		// The result comes back in onCallbackFromThread with taskId BELRENOR_LOGIN.
		ThreadManger.exeTask(this, APIConstants.BELRENOR_LOGIN, param, reqUrl, false);

	}

	private void doRegisterofWeibo() {
		Param params = new Param();
		params.append("uid", weiboId).append("lt", weiboFlag)
				.append("uname", weiboName).append("ct", "0")
				.append("chn", "-1");
		CProtocol cp = ProtocolHelper.registerWeiboRequest(
				SignLoginActivity.this, params, false);
		// The reply is handled by RegisterProtocolResult.
		cp.startTransForUser(new RegisterProtocolResult(Response.class), params);
	}

	private void doRegisterServer() {
		String city = null;
		String uname = null;
		try {
			city = URLEncoder.encode(
					MapUtil.getCity(SignLoginActivity.this), "UTF-8");
			// Encoded like the city, so a name with spaces, '&' or Chinese stays one value.
			uname = URLEncoder.encode(weiboName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// parseInt throws if weiboFlag is null or not numeric, so a login type must already be set
		// here.
		autoLoginBean = new AutoLoginBean(Integer.parseInt(weiboFlag),
				weiboId, weiboName, null, null);
		StringBuffer sb = new StringBuffer();
		// Builds the query by hand, e.g. uid 123 with type 2 gives
		// "?uid=123&lt=2&uname=...&ct=0&chn=-1&city=...&from=1&size=2"; uid is appended unencoded.
		sb.append("?").append("uid=").append(weiboId).append("&lt=")
				.append(weiboFlag).append("&uname=").append(uname)
				.append("&ct=").append("0").append("&chn=").append("-1")
				.append("&city=").append(city).append("&from=").append("1")
				.append("&size=").append("2");
		String reqUrl = APIConstants.DOWEIBO_REGISTER + sb.toString();
		// No parameter map is passed because every value is already in reqUrl; the result comes
		// back as WEIBO_REGISTER.
		ThreadManger.exeTask(this, APIConstants.WEIBO_REGISTER, null, reqUrl, false);
	}

	private AutoLoginBean autoLoginBean = null;
	/**
	 * Created with the activity on the main thread, so posts from worker threads and callbacks run
	 * their UI work there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String saveString = SharePersistent.get("save");
			if (msg.what == LOGININFO) {
				if (dialogInLogin != null && dialogInLogin.isShowing())
					dialogInLogin.dismiss();
				// A request-state code of 0 means success; any other code shows the server's
				// message.
				if (userSignCompoent.getRequestState().getCode() == 0) {
					cancelDialog(loginWaitDialog);
					if (remberCheckBox.isChecked()) {
						SharePersistent.saveUserNameForShow(
								SignLoginActivity.this, belrenorUsername);
					}
					Toast.makeText(SignLoginActivity.this, "使用豆角账号授权成功",
							Toast.LENGTH_LONG).show(); // 对登陆成功进行存储
					SharePersistent.getInstance().saveAutoLoginInfo(
							SignLoginActivity.this, autoLoginBean);
					// "weibotype" "0" records the login as an account login, alongside the
					// customer id.
					SharePersistent.getInstance().savePerference(
							SignLoginActivity.this,
							"customer_id",
							userSignCompoent.getUser().id, "weibotype", "0");
					Intent broadCastIntent = new Intent();
					// The "belrenor.loginOn" broadcast carries the user component to receivers
					// elsewhere in the app.
					broadCastIntent
							.putExtra("usersigncompoent", userSignCompoent);
					broadCastIntent
							.setAction("belrenor.loginOn");
					sendBroadcast(broadCastIntent);
					finish();
				} else {
					cancelDialog(loginWaitDialog);
					DialogHelper.commonDialog(userSignCompoent.getRequestState()
							.getMessage());
				}
			}
			/**
			 * 向服务器报修了数据重置后才至此
			 */
			if (msg.what == RESETINFO) {
				cancelWaitResetPswDialog();
				// Reads the Response stored by ResetPswProtocolResult just before RESETINFO was
				// posted.
				if (response.code == 0) {
					Toast.makeText(SignLoginActivity.this, "重置成功",Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(SignLoginActivity.this, response.message,Toast.LENGTH_LONG).show();
				}
			}
			if (msg.what == RESETEXCEPTION) {
				cancelWaitResetPswDialog();
				Toast.makeText(SignLoginActivity.this, "重置密码失败，请稍后再试!",
						Toast.LENGTH_LONG).show();
			}
			/**
			 * 向自己的服务器请求失败或网络异常才至此
			 */
			if (msg.what == LOGINEXCEPTION) {
				cancelDialog(loginWaitDialog);
				if (dialogInLogin != null && dialogInLogin.isShowing())
					dialogInLogin.dismiss();
				Toast.makeText(SignLoginActivity.this, "登录失败，请稍后再试!",
						Toast.LENGTH_LONG).show();
			}
			/**
			 * 向自己的服务器注册
			 */
			if (msg.what == WEIBOREGISTER) {
				doRegisterServer();
			}
			/**
			 * 向服务器注册了，才至此
			 */
			if (msg.what == WEIBORGISTERSUCCESS) {
				if (dialogInLogin != null)
					dialogInLogin.dismiss();
				if (userSignCompoent.getRequestState().getCode() == 0) {// 服务器注册，或登录成功，或绑定成功
					// An empty "save" means the login is persisted; otherwise the flag is reset to
					// "", so the next login persists.
					if (StringUtils.isEmpty(saveString)) {// 不为空，为不保存登录信息
						LogUtils.log("test", "执行保存2");
						User user = userSignCompoent.getUser();
						// The user id is copied into username.
						user.username = userSignCompoent.getUser().id;
						Toast.makeText(SignLoginActivity.this, "使用微博账号登录成功",
								Toast.LENGTH_LONG).show();
						SharePersistent.getInstance().saveAutoLoginInfo(
								SignLoginActivity.this, autoLoginBean);
						SharePersistent.getInstance().savePerference(
								SignLoginActivity.this,
								"customer_id",
								userSignCompoent.getUser().id, "weibotype",
								weiboFlag);
						SharePersistent.getInstance().savePerference(
								SignLoginActivity.this, "unicId", weiboId);
						// A user with neither email nor mobile is sent to EditUserDataActivity
						// with the Weibo name, started before this screen finishes.
						if (StringUtils.isEmpty(user.email)
								&& StringUtils.isEmpty(user.mobile)) {
							Intent intent = new Intent(SignLoginActivity.this,
									EditUserDataActivity.class);
							intent.putExtra("name", weiboName);
							startActivity(intent);
						}
						Intent broadCastIntent = new Intent();
						broadCastIntent.putExtra("usersigncompoent",
								userSignCompoent);
						broadCastIntent
								.setAction("belrenor.loginOn");
						sendBroadcast(broadCastIntent);
					} else {
						SharePersistent.set("save", "", SignLoginActivity.this);
						LogUtils.log("test", "执行不保存2");
						Toast.makeText(SignLoginActivity.this, "使用微博账号授权成功",
								Toast.LENGTH_LONG).show();
						Intent broadCastIntent = new Intent();
						broadCastIntent.putExtra("usersigncompoent",
								userSignCompoent);
						broadCastIntent
								.setAction("belrenor.loginOn");
						sendBroadcast(broadCastIntent);
					}
					finish();
				} else {

					DialogHelper.commonDialog(userSignCompoent.getRequestState()
							.getMessage());
				}

			}
			if (msg.what == WEIBOREGISTERFAILURE) {
				if (dialogInLogin != null)
					dialogInLogin.dismiss();
				Toast.makeText(SignLoginActivity.this, "微博登录豆角失败，请稍后再试!",
						Toast.LENGTH_LONG).show();
			}
			if (msg.what == TECENTWEIBOREGISTER) {
				try {
					if (dialogInLogin != null && dialogInLogin.isShowing()) {
						dialogInLogin.dismiss();
					}
					Toast.makeText(SignLoginActivity.this, "使用腾讯微博账号授权成功",
							Toast.LENGTH_LONG).show();// 登陆成功后的操作
					// The Tencent token is already stored by getToken; this branch only closes the
					// UI.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					onError(null);
				}

			}
			if (msg.what == SINAWEIBOREGISTER) {

				if (dialogInLogin != null && dialogInLogin.isShowing()) {
					dialogInLogin.dismiss();
				}
				Toast.makeText(SignLoginActivity.this, "使用新浪微博账号授权成功",
						Toast.LENGTH_LONG).show();
				finish();

			}
		}
	};

	public static void doTecentWeiboLogin() {
		// Static, so it acts on ActivityManager.getCurrent() rather than on an instance; that
		// activity is finished once the browser opens or the attempt fails.
		final Activity activity = ActivityManager.getCurrent();
		String typeName = Device.getInstance().getNetType(activity);
		// An empty network type is treated as no connection.
		if (StringUtils.isEmpty(typeName)) {// 返回空的话为网络异常
			Toast.makeText(activity, "网络异常，请稍后重试。", Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (typeName.equalsIgnoreCase("cmwap")) {
			new AlertDialog.Builder(activity)
					.setTitle("网络类型提示")
					.setMessage("使用腾讯微博登录需要切换到中国移动 NET 网络，是否立即切换网络类型？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 启动网络设置
									activity.startActivity(new Intent(
											"android.settings.APN_SETTINGS"));
								}
							}).setNegativeButton("否", null).show();
			return;
		}

		final Dialog d = DialogHelper.getProgressBar("正在打开腾讯微博登录界面，请稍候...");
		// Created on the calling thread, so the posted dismiss and finish run there rather than on
		// the worker.
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				// The callback URI passed here is where the authorisation page sends the browser
				// back.
				oauth = new OAuth("belrenor://SignTencentWeiboLoginActivity");
				auth = new OAuthClient();
				try {
					oauth = auth.requestToken(oauth);
				} catch (Exception e) {
					LogUtils.e("test", "", e);
					error();
					return;
				}
				// Status 1 from requestToken is treated as failure.
				if (oauth.getStatus() == 1) {
					error();
				} else {
					String oauth_token = oauth.getOauth_token();// 获取的打开授权页面的token

					String url = "http://open.t.qq.com/cgi-bin/authorize?oauth_token="
							+ oauth_token;

					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri uri = Uri.parse(url);
					try {
						intent.setData(uri);
						// Tries the stock browser class first; if starting it throws, a plain
						// ACTION_VIEW lets the system pick a handler.
						intent.setClassName("com.android.browser",
								"com.android.browser.BrowserActivity");
						activity.startActivity(intent);
					} catch (Exception e) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								uri));
					}
					handler.post(new Runnable() {
						public void run() {
							try {
								d.dismiss();
								activity.finish();
							} catch (Exception e) {
								LogUtils.e("test", e);
							}
						}
					});
				}
			}

			private void error() {
				handler.post(new Runnable() {
					public void run() {
						try {
							Toast.makeText(activity, "打开登录界面失败，请稍后重试。",
									Toast.LENGTH_SHORT).show();
							d.dismiss();
							activity.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Requires the static oauth and auth from doTecentWeiboLogin. It sets the returned verifier
	 * and token, exchanges them on a worker thread, and treats status 2 as failure.
	 */
	private void getToken(String oauth_verifier, String oauth_token) {
		oauth.setOauth_verifier(oauth_verifier);
		oauth.setOauth_token(oauth_token);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					oauth = auth.accessToken(oauth);
				} catch (Exception e) {
					handler.sendEmptyMessage(LOGINEXCEPTION);
					return;
				}
				if (oauth.getStatus() == 2) {
					onError(null);
				} else {
					// The access token is stored before TECENTWEIBOREGISTER is posted.
					TokenStore.store(ActivityManager.getCurrent(), oauth);
					handler.sendEmptyMessage(TECENTWEIBOREGISTER);
				}
			}
		}).start();
	}

	private class ResetPswProtocolResult extends Protocol.OnJsonProtocolResult {
		public ResetPswProtocolResult(Class<?> jsonBeanClass) {
			super(jsonBeanClass);
		}

		@Override
		public void onException(String url, Exception e) {
			handler.sendEmptyMessage(RESETEXCEPTION);
		}

		@Override
		public void onResult(String url, Object o) {
			// A null result posts no message, so the reset wait dialog stays open.
			if (o != null) {
				response = (Response) o;
				handler.sendEmptyMessage(RESETINFO);
			}
		}
	}

	private class LoginProtocolResult extends Protocol.OnJsonProtocolResult {

		public LoginProtocolResult(Class<?> jsonBeanClass) {
			super(jsonBeanClass);
		}

		@Override
		public void onException(String url, Exception e) {
			handler.sendEmptyMessage(LOGINEXCEPTION);
		}

		@Override
		public void onResult(String url, Object o) {
			// Stores the Response and posts LOGININFO; that branch reads userSignCompoent.
			if (o != null) {
				response = (Response) o;
				handler.sendEmptyMessage(LOGININFO);
			}
		}
	}

	private class RegisterProtocolResult extends Protocol.OnJsonProtocolResult {

		public RegisterProtocolResult(Class<?> jsonBeanClass) {
			super(jsonBeanClass);
		}

		@Override
		public void onException(String url, Exception e) {
			handler.sendEmptyMessage(WEIBOREGISTERFAILURE);
		}

		@Override
		public void onResult(String url, Object o) {
			if (o != null) {
				response = (Response) o;
			}
			// Posts WEIBORGISTERSUCCESS whether or not o is null; the handler branch reads
			// userSignCompoent.
			handler.sendEmptyMessage(WEIBORGISTERSUCCESS);
		}
	}

	@Override
	public void onCallbackFromThread(ResultData resultData, int taskId) {
		if (taskId == APIConstants.WEIBO_REGISTER) {

			if ((resultData != null)
					&& (resultData.getArrayList().size() != 0)) {
				ArrayList<UserSignShopCompoent> userSignList = resultData
						.getArrayList();
				userSignCompoent = userSignList.get(0);
				if (userSignCompoent.getRequestState().getCode() == 0) {
					handler.sendEmptyMessage(WEIBORGISTERSUCCESS);
				} else {
					handler.sendEmptyMessage(WEIBOREGISTERFAILURE);
				}
			} else {
				handler.sendEmptyMessage(WEIBOREGISTERFAILURE);
			}
		} else if (taskId == APIConstants.BELRENOR_LOGIN) {
			// The wait dialog is dismissed first, so an empty login result closes it without
			// posting any message.
			cancelDialog(loginWaitDialog);

			if ((resultData != null)
					&& (resultData.getArrayList().size() != 0)) {
				ArrayList<UserSignShopCompoent> userSignList = resultData
						.getArrayList();
				userSignCompoent = userSignList.get(0);
				handler.sendEmptyMessage(LOGININFO);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialogInLogin != null)// against
			// android,调用一个异步后，在进入下一个activity，必须销毁对话框，否则会引起对话框泄露
			dialogInLogin.dismiss();
	}

	/**
	 * Joins the fields with no zero padding, e.g. month index 0 and day 5 give "15". HOUR is the
	 * 12-hour field.
	 */
	public static String getDate() {
		Calendar ca = Calendar.getInstance();
		int year = ca.get(Calendar.YEAR);
		int month = ca.get(Calendar.MONTH);
		int day = ca.get(Calendar.DATE);
		int hour = ca.get(Calendar.HOUR);
		int minute = ca.get(Calendar.MINUTE);
		int second = ca.get(Calendar.SECOND);
		int millisecond = ca.get(Calendar.MILLISECOND);

		String date = "" + year + (month + 1) + day + hour + minute + second
				+ millisecond;
		return date;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the onResume call for session tracking.
		MobclickAgent.onPause(this);
	}
}
