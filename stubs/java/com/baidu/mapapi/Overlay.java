/*
 * Stand-in for the Baidu map SDK's Overlay (com.baidu.mapapi), which can't be had here.
 * A layer that MapView draws and offers taps to; by itself it draws nothing and takes no tap.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;

public class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
