/*
 * Stand-in for the WeChat SDK's WXWebpageObject (com.tencent.mm.sdk.openapi), which can't be had
 * here. The address of a shared web page.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
