/*
 * Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), which can't be had here.
 * WXAPIFactory makes the working stand-in.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
