/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), which can't be had
 * here. WeChat is not rebuilt: the client reports itself installed, a shared message is accepted
 * and written to the log, and success is answered to the screen that made the API when that
 * screen is the IWXAPIEventHandler, posted to the main thread as WeChat's answer would arrive.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class WXAPIFactory {
	private static final String TAG = "WXAPI";

	public static IWXAPI createWXAPI(final Context context, String appId,
			boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (req instanceof SendMessageToWX.Req) {
					WXMediaMessage m = ((SendMessageToWX.Req) req).message;
					Log.i(TAG, "share " + req.transaction + ": " + m.title + " | "
							+ m.description + " | "
							+ (m.mediaObject == null ? null : m.mediaObject.webpageUrl)
							+ " | thumb " + (m.thumbData == null ? 0 : m.thumbData.length)
							+ " bytes");
				}
				// The SDK delivers WeChat's answer to the app's WXEntryActivity through
				// handleIntent. Here only a context that is itself the handler hears back, and
				// always with ERR_OK.
				if (context instanceof IWXAPIEventHandler) {
					final IWXAPIEventHandler handler = (IWXAPIEventHandler) context;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							BaseResp resp = new BaseResp();
							resp.errCode = BaseResp.ErrCode.ERR_OK;
							handler.onResp(resp);
						}
					});
				}
				return true;
			}

			/** No WeChat client sends the app intents, so there is nothing to handle. */
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}
		};
	}
}
