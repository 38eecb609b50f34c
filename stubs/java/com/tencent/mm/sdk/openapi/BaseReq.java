/*
 * Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.openapi), which can't be had here.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
