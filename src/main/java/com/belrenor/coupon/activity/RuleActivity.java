/*
 * Shows the rule layout as a screen and adds nothing to what it inherits from BaseActivity.
 */
package com.belrenor.coupon.activity;

import android.os.Bundle;

public class RuleActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rule);
	}
}
