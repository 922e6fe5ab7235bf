/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no package registry
 * serves. It keeps the state that the app sets (centre, zoom, overlays, items) and draws no map.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final List<Item> items = new ArrayList<Item>();

	/**
	 * The marker drawable is ignored; the real overlay draws it for items.
	 */
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return items.get(position);
	}
}
