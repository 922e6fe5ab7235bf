/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no package registry
 * serves. It keeps the state that the app sets (centre, zoom, overlays, items) and draws no map.
 */
package com.google.android.maps;

public class MapController {
	GeoPoint center;
	int zoom = 1;

	public void setCenter(GeoPoint point) {
		center = point;
	}

	/**
	 * Zoom is stored unclamped, unlike the real controller.
	 */
	public int setZoom(int zoomLevel) {
		zoom = zoomLevel;
		return zoom;
	}
}
