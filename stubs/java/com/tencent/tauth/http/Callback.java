/*
 * Stand-in for the QQ open API's Callback (com.tencent.tauth.http), which can't be had here.
 * The answer to an open API call.
 */
package com.tencent.tauth.http;

public interface Callback {
	void onSuccess(Object obj);

	void onFail(int ret, String msg);
}
