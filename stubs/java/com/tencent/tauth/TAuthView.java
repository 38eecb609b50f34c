/*
 * Stand-in for the QQ open API's TAuthView (com.tencent.tauth), the sign-in page, which can't be
 * had here. QQ sign-in is not rebuilt: the page grants a fresh access token at once, answers it
 * with the broadcast "com.tencent.auth.BROWSER" (extras "access_token" and "expires_in" in
 * seconds) and closes.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public class TAuthView extends Activity {
	private static final long EXPIRES_IN = 7 * 24 * 3600;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		// client_id and scope are only logged, never checked, so any client gets a token, unlike a
		// real OAuth sign-in page.
		Log.i("TAuthView", "client " + request.getStringExtra("client_id") + ", scope "
				+ request.getStringExtra("scope") + ": token granted");
		Intent answer = new Intent("com.tencent.auth.BROWSER");
		answer.putExtra("access_token", token);
		answer.putExtra("expires_in", String.valueOf(EXPIRES_IN));
		sendBroadcast(answer);
		finish();
	}
}
