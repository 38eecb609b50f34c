/*
 * Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.openapi), which can't be had here.
 * The answer to a request, as the share screen reads it.
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public int errCode;

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}
}
