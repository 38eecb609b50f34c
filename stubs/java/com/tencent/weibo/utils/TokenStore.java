/*
 * Stand-in for the Tencent weibo SDK's TokenStore (com.tencent.weibo.utils), which can't be had
 * here. Keeps the signed-in access token in a preferences file of its own.
 */
package com.tencent.weibo.utils;

import android.content.Context;

import com.tencent.weibo.beans.OAuth;

public class TokenStore {
	public static void store(Context context, OAuth oauth) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences("tencent_weibo", Context.MODE_PRIVATE).edit()
				.putString("oauth_token", oauth.getOauth_token()).commit();
	}
}
