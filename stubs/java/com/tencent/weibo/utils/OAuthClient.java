/*
 * Stand-in for the Tencent weibo SDK's OAuthClient (com.tencent.weibo.utils), which can't be had
 * here. Sign-in is not rebuilt: requestToken grants a fresh request token, and accessToken trades
 * a token that the sign-in page handed back for a fresh access token (status 2 without one).
 */
package com.tencent.weibo.utils;

import com.tencent.weibo.beans.OAuth;

import java.util.UUID;

public class OAuthClient {
	public OAuth requestToken(OAuth oauth) throws Exception {
		oauth.setOauth_token(newToken());
		oauth.setStatus(0);
		return oauth;
	}

	public OAuth accessToken(OAuth oauth) throws Exception {
		String token = oauth.getOauth_token();
		if (token == null || token.length() == 0) {
			oauth.setStatus(2);
		} else {
			oauth.setOauth_token(newToken());
			oauth.setStatus(0);
		}
		return oauth;
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
