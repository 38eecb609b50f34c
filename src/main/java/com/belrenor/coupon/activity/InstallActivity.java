/*
 * Starts the app update install through AppUpdateHelper, then finishes at once without showing a
 * screen.
 */
package com.belrenor.coupon.activity;

import android.os.Bundle;

import com.belrenor.update.AppUpdateHelper;

public class InstallActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUpdateHelper.install();
		finish();
	}
}
