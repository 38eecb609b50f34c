/*
 * Stand-in for the Baidu map SDK's Projection (com.baidu.mapapi), which can't be had here.
 * Turns screen pixels into map points through its MapView.
 */
package com.baidu.mapapi;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public GeoPoint fromPixels(int x, int y) {
		return mapView.fromPixels(x, y);
	}
}
