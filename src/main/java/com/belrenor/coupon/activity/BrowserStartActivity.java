/*
 * Immediately finishes itself and starts LogoActivity, so launching it only hands off to the logo
 * screen.
 */
package com.belrenor.coupon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BrowserStartActivity extends Activity {
	
    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
		setContentView(R.layout.logo);
		Intent intent=new Intent();
		intent.setClass(this, LogoActivity.class);
		startActivity(intent);
	}

}
