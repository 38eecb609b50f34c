/*
 * Stand-in for the Baidu map SDK's OverlayItem (com.baidu.mapapi), which can't be had here.
 * A marker's place on the map; title and snippet are taken but nothing reads them.
 */
package com.baidu.mapapi;

public class OverlayItem {
	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
