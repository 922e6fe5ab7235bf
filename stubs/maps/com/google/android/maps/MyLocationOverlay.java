/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no package registry
 * serves. It keeps the state that the app sets (centre, zoom, overlays, items) and draws no map.
 */
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	private boolean myLocationEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	/**
	 * Always true; the real overlay reports whether a location provider could start.
	 */
	public boolean enableMyLocation() {
		myLocationEnabled = true;
		return true;
	}

	public void disableMyLocation() {
		myLocationEnabled = false;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}
}
