/*
 * Splash screen that does start-up work and then routes to the guide, the city picker or the main
 * screen. onCreate cancels the push notification the launch came from, sets the internal
 * image-cache path, configures MobclickAgent and registers with the WeChat SDK. It sets firstRun
 * from whether the allow_run_app preference is empty. A background thread loads the city list and
 * then signals a Handler, so checkInit runs on the main thread only after that load. checkInit and
 * onActivityResult chain the guide and city screens through their request codes and end in
 * nextActivity.
 */
package com.belrenor.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.db.GenericDAO;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.util.UserConfig;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.push.NotificationServiceManager;
import com.belrenor.push.PushEntity;
import com.belrenor.push.PushManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class LogoActivity extends BaseActivity {
	/**
	 * Request codes that let onActivityResult tell the city picker's result from the guide's.
	 */
	private final int REQUEST_CODE_CHANGE_CITY = 100;
	private final int YIN_DAO = 200;
	private boolean firstRun = false;
	Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			PushEntity pushEntity= (PushEntity) bundle.get(PushManager.PUSH_KEY);
			if(pushEntity!=null){
				// The id defaults to 0 when the extra is absent.
				int notificationId = bundle.getInt("notificationId", 0);
				NotificationServiceManager notificationServiceManager=new NotificationServiceManager(this);
				notificationServiceManager.cancelNotification(notificationId);
			}
		}
		// Pictures are saved in the app's own files when there is no SD card (AsyncImageLoader).
		APIConstants.imageCachePath_data = getFilesDir().getAbsolutePath() + "/imageCache/";
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.setDebugMode(false);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logo);
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		// firstRun is true only when allow_run_app has never been stored. checkInit writes it as
		// "1".
		firstRun = StringUtils.isEmpty(SharePersistent.getPerference(LogoActivity.this,"allow_run_app"));
		// Created on the main thread, so handleMessage, and with it checkInit, runs there rather
		// than on the loading thread.
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==1){
					checkInit();
				}
			}
		};
		Thread thread=new Thread(){
			@Override
			public void run() {
				init();
				// Sent after init returns, including when init caught an exception, so start-up
				// carries on either way.
				handler.sendEmptyMessage(1);
			}
		};
		thread.start();
	}
	private void checkInit(){
		try{
			String yindao = SharePersistent.get("yindao");
			// No stored yindao value means the guide is started for a result, and the flow
			// continues in onActivityResult. allow_run_app is set first.
			if (StringUtils.isEmpty(yindao)) {
				SharePersistent.set("allow_run_app", "1",LogoActivity.this);
				Intent i = new Intent();
				i.setClass(this,YindaoActivity.class);
				startActivityForResult(i,YIN_DAO);
			}else if(firstRun){
				SharePersistent.set("allow_run_app", "1",LogoActivity.this);
				nextActivity();
			}else {
				nextActivity();
			}
			
		}catch(Exception e){
			LogUtils.e("test", "", e);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK from the guide or the city picker does nothing and
		// leaves the splash open.
		if(resultCode == RESULT_OK) {
			if (requestCode == YIN_DAO) {
				// After the guide, a first run goes to the city picker before the main screen, and
				// later runs go straight on.
				if(firstRun){
					Intent i = new Intent();
					i.setClass(this,CityActivity.class);
					startActivityForResult(i,REQUEST_CODE_CHANGE_CITY);
				}else{
					nextActivity();
				}
			} else if(requestCode == REQUEST_CODE_CHANGE_CITY){
				if(firstRun){
					// Location use is switched on only when the city was chosen as part of a first
					// run.
					UserConfig.setAllowLocationService(LogoActivity.this, true);
				}
				nextActivity();
			}
		}
	}
	
	private void init() {
		try {
			// The load is skipped when GenericDAO.list already has entries.
			if(GenericDAO.list.isEmpty()){
				GenericDAO.initCityList(LogoActivity.this);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	private void nextActivity() {
		
		Intent i = new Intent();
		i.setClass(this,MainActivity.class);
		startActivity(i);
		// finish removes the splash, so going back from the main screen does not return to it.
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
