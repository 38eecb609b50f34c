/*
 * Stand-in for the WeChat SDK's SendMessageToWX (com.tencent.mm.sdk.openapi), which can't be had
 * here. The request to share a message.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public WXMediaMessage message;
	}
}
