/*
 * Stand-in for the Sina weibo SDK's Weibo (com.sina.weibo.net), which can't be had here.
 * The sign-in screen only fetches the instance; nothing sends a request through it.
 */
package com.sina.weibo.net;

public class Weibo {
	private static final Weibo instance = new Weibo();

	public static Weibo getInstance() {
		return instance;
	}
}
