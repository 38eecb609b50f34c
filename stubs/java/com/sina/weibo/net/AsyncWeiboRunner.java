/*
 * Stand-in for the Sina weibo SDK's AsyncWeiboRunner (com.sina.weibo.net), which can't be had
 * here. Only its listener type, which the sign-in screen implements: a sign-in answers
 * onComplete with a JSON object holding the account's "id" and "name".
 */
package com.sina.weibo.net;

import java.io.IOException;

public class AsyncWeiboRunner {
	public interface RequestListener {
		void onComplete(String response);

		void onError(WeiboException e);

		void onIOException(IOException e);
	}
}
