/*
 * Stand-in for the Tencent weibo SDK's OAuth (com.tencent.weibo.beans), which can't be had here.
 * The state of one sign-in: the token held so far, the verifier and the status of the last step
 * (0 done, 1 request token failed, 2 access token failed).
 */
package com.tencent.weibo.beans;

public class OAuth {
	private final String callbackUrl;
	private String oauth_token;
	private String oauth_verifier;
	private int status;

	public OAuth(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public void setOauth_verifier(String oauth_verifier) {
		this.oauth_verifier = oauth_verifier;
	}
}
