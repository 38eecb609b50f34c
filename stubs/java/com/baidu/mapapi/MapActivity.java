/*
 * Stand-in for the Baidu map SDK's MapActivity (com.baidu.mapapi), which can't be had here.
 * A plain Activity; the map needs nothing from it.
 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	public boolean initMapActivity(BMapManager manager) {
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}
