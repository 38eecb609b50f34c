/*
 * Stand-in for the Sina weibo SDK's WeiboException (com.sina.weibo.net), which can't be had here.
 */
package com.sina.weibo.net;

public class WeiboException extends Exception {
}
