/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no package registry
 * serves. It keeps the state that the app sets (centre, zoom, overlays, items) and draws no map.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private ZoomControls zoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public View getZoomControls() {
		if (zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
		}
		return zoomControls;
	}

	/**
	 * Empty here, unlike the real view, which shows its zoom controls.
	 */
	public void displayZoomControls(boolean takeFocus) {
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}

	public int getZoomLevel() {
		return controller.zoom;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int x = 0, y = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				x = ((LayoutParams) child.getLayoutParams()).x;
				y = ((LayoutParams) child.getLayoutParams()).y;
			}
			// Alignment is ignored here, unlike the real view, which positions children by it.
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int TOP_LEFT = 51;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
