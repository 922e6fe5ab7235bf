/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no package registry
 * serves. It keeps the state that the app sets (centre, zoom, overlays, items) and draws no map.
 */
package com.google.android.maps;

public class OverlayItem {
	private final GeoPoint point;
	private final String title;

	/**
	 * The snippet is dropped; the real item keeps it.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}
}
