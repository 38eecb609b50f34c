/*
 * Stand-in for the Baidu map SDK's MapController (com.baidu.mapapi), which can't be had here.
 * Moves its MapView's centre and zoom; there is no animation.
 */
package com.baidu.mapapi;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point, mapView.zoom);
	}

	public void animateTo(GeoPoint point) {
		mapView.moveTo(point, mapView.zoom);
	}

	public int setZoom(int zoom) {
		mapView.moveTo(mapView.center, zoom);
		return zoom;
	}
}
