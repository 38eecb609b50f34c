/*
 * Stand-in for the Baidu map SDK's BMapManager (com.baidu.mapapi), which can't be had here.
 * The map engine is not rebuilt: starting and stopping it does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	/**
	 * The key is never checked and the listener never called, unlike the SDK, which reports the
	 * key check to the listener.
	 */
	public boolean init(String key, Object listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
