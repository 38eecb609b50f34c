/*
 * Gets QQ Zone credentials and then opens TecentQQShareActivity. onCreate goes straight to the
 * share screen when a stored open id and access token exist and the stored deadline has not
 * passed. Otherwise it registers AuthReceiver and starts TAuthView. AuthReceiver takes the
 * broadcast result, saves the token and deadline, asks TencentOpenAPI for the open id and saves it
 * before opening the share screen. Failures close this screen and post a toast through the static
 * handler.
 */
package com.belrenor.coupon.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.util.StringUtils;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

/**
 * QQ空间授权登录窗口
 */

public class TencentQQActivity extends BaseActivity {
	public static final String clientId = "YOUR_QQ_APP_ID";//app_id
	private static final String CALLBACK = "http://www.coupon-site.example";
	public static final String OPENID = "QQ_OPEN_ID";
	public static final String ACCESSTOKEN = "QQ_ACCESS_TOKEN";
	/**
	 * Key of the token's expiry, stored in seconds since the epoch.
	 */
	private final String TECENT_EXPIRESIN = "qqzone_deadline";
	private boolean isFinish = false;
	private String scope = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album";
	private static final String TAG = "TencentQQActivity";
	/**
	 * Static so it can still show its toast after this activity has finished, using whatever
	 * activity ActivityManager reports as current.
	 */
	private static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == PROGRESS) {
				Toast.makeText(ActivityManager.getCurrent(), "登录失败，请稍后重试。",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String op = SharePersistent.getInstance().get(OPENID);
		String ac = SharePersistent.getInstance().get(ACCESSTOKEN);
		if (!StringUtils.isEmpty(op) && !StringUtils.isEmpty(ac)
				&& System.currentTimeMillis() < (SharePersistent.getInstance().getLong(this,TECENT_EXPIRESIN)) * 1000) {
			Intent intent = new Intent(this, TecentQQShareActivity.class);
			startActivity(intent);
			finish();
		} else {
			registerIntentReceivers();
			Intent intent = new Intent(this, TAuthView.class);
			intent.putExtra("client_id", clientId);
			intent.putExtra("scope", scope);
			intent.putExtra("target", "_self");
			startActivity(intent);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// receiver is set only when authorisation was started, so the skip path has nothing to
		// unregister.
		if(receiver != null)
			unregisterIntentReceivers();
	}
	
	private void unregisterIntentReceivers() {
		unregisterReceiver(receiver);
	}

	private AuthReceiver receiver;

	private void registerIntentReceivers() {
		receiver = new AuthReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		TencentQQActivity.this.registerReceiver(receiver, filter);
	}

	public static final int PROGRESS = 0;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dia = null;
		switch (id) {
		case PROGRESS:
			dia = new ProgressDialog(this);
			((ProgressDialog) dia).setMessage("请求中,请稍等...");
			break;
		}
		return dia;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Starting TAuthView pauses this screen; when the user comes back to it, onResume finishes
		// it instead of leaving it open.
		isFinish = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFinish) {
			finish();
		}
	}

	public class AuthReceiver extends BroadcastReceiver {
		private static final String TAG = "AuthReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle exts = intent.getExtras();
			String access_token = exts.getString("access_token");
			String expires_in = exts.getString("expires_in");
			String error_ret = exts.getString("error");

			if (access_token != null) {
				SharePersistent.getInstance().set(ACCESSTOKEN, access_token,
						TencentQQActivity.this);
				
				//授权时间，单位是s
		        // 授权失效的时间
		        final long deadline = Long.parseLong(expires_in) + (System.currentTimeMillis() / 1000) - 3600;
				SharePersistent.getInstance().putLong(TencentQQActivity.this, TECENT_EXPIRESIN,deadline);
				showDialog(PROGRESS);

				TencentOpenAPI.openid(access_token, new Callback() {

					@Override
					public void onSuccess(Object obj) {
						removeDialog(PROGRESS);
						OpenId id = (OpenId) obj;
						String openId = id.getOpenId();	
						SharePersistent.getInstance().set(OPENID, openId);
						
						Intent intent = new Intent(TencentQQActivity.this, TecentQQShareActivity.class);
						startActivity(intent);
						TencentQQActivity.this.finish();
						
					}

					@Override
					public void onFail(int ret, String msg) {
						removeDialog(PROGRESS);
						TencentQQActivity.this.finish();
						// PROGRESS doubles as the failure message code, which the handler turns
						// into the login-failed toast.
						handler.sendEmptyMessage(PROGRESS);
					}
				});
			}
			// Checked separately from the token, so a broadcast that carries both starts the open
			// id lookup and also closes this screen.
			if (error_ret != null) {
				TencentQQActivity.this.finish();
				handler.sendEmptyMessage(PROGRESS);
			}
		}
	}
}
