/*
 * Stand-in for the QQ open API's OpenId (com.tencent.tauth.bean), which can't be had here.
 * The id of the signed-in QQ user.
 */
package com.tencent.tauth.bean;

public class OpenId {
	private final String openId;

	public OpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
