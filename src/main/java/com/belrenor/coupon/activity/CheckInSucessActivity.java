/*
 * Shows the check-in success screen in portrait with no title bar. It binds the text box, photo
 * view and check-in button from the check_success layout, and reports resume and pause to the
 * Umeng analytics agent.
 */
package com.belrenor.coupon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenor.protocol.json.CouponDetail;
import com.umeng.analytics.MobclickAgent;

/**
 * 签到成功
 */
public class CheckInSucessActivity extends Activity {

	EditText mEditText;
	ImageView mImageView;
	ImageView sinaImageView;
	ImageView tencentImageView;
	ImageView checkInNowImageView;
	ImageView tencent_selectImageView;
	ImageView sina_selectImageView;
	ProgressDialog progressDialog;
	Bitmap mBitmap;

	boolean tencent = false;
	boolean sina = false;

	CouponDetail detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.check_success);
		initView();
	}

	/**
	 * Only these three views are looked up; the other image fields, the dialog, the bitmap, the
	 * detail and both flags keep their declared defaults here.
	 */
	private void initView() {
		mEditText = (EditText) findViewById(R.id.sayText);
		mImageView = (ImageView) findViewById(R.id.photo_image);

		checkInNowImageView = (ImageView) findViewById(R.id.checkin_now);

	}

	private void initTitle() {
		TextView textView =  (TextView) findViewById(R.id.title_text);
		textView.setText("签到");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng's session timing pairs this call with MobclickAgent.onPause in onPause, so the two
		// calls are kept together.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
