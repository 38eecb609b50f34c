/*
 * Opens the system SMS composer with a ready-made invitation. The text is the screen's
 * invited_text followed by the stored customer_id.
 */
package com.belrenor.coupon.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrenor.android.persistent.SharePersistent;

/**
 * Invites a friend by SMS; the message carries the customer id of the user who invites. A
 * logged-in screen: MainActivity closes it at log-out.
 */
public class InviteActivity extends BaseActivity implements View.OnClickListener {

	private TextView invitedTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite);
		invitedTv = (TextView) findViewById(R.id.invited_text);
		findViewById(R.id.invite_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The bare smsto: URI leaves the recipient empty, so the user picks who gets the message
		// in the SMS app.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", invitedTv.getText() + " 邀请码：" + SharePersistent.getPerference(this, "customer_id"));
		startActivity(intent);
	}
}
