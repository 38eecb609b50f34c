/*
 * Settings screen with a checkbox and a button. The checkbox is loaded from the stored
 * ISALLOWSENDWEIBO preference and saves it again on every change. The button opens the system's
 * location-source settings.
 */
package com.belrenor.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.util.Keys;
import com.umeng.analytics.MobclickAgent;

/**
 * Settings (options menu item 0): whether a saved favourite is also posted to weibo, and the
 * system's location settings.
 */
public class MydoujiaoSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydoujiaosetting);
		CheckBox weibo = (CheckBox) findViewById(R.id.check_box);
		// The box starts from the stored flag, so it shows what was last saved here.
		weibo.setChecked(SharePersistent.getInstance().getPerferenceBoolean(this, Keys.ISALLOWSENDWEIBO));
		// Read with getPerferenceBoolean wherever a favourite is saved.
		weibo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is stored as the strings "true" or "false", which getPerferenceBoolean
				// reads back.
				SharePersistent.getInstance().savePerference(MydoujiaoSettingActivity.this,
						Keys.ISALLOWSENDWEIBO, isChecked ? "true" : "false");
			}
		});
		findViewById(R.id.setting_gps_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An implicit system intent; the app does not learn what the user changed there.
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
