/*
 * Keeps the map pins in a list and hands them to ItemizedOverlay, which reads them back one at a
 * time through size and createItem.
 */
package com.allator.prangin_android;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The map pins: an ItemizedOverlay drawn with one marker, holding the items added to it.
 */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> overlayItemList = new ArrayList<OverlayItem>();

	public MyItemizedOverlay(Drawable marker) {
		super(marker);
		populate();
	}

	public void addItem(OverlayItem item) {
		overlayItemList.add(item);
		// ItemizedOverlay only re-reads size and createItem when populate runs, so each add must
		// be followed by it or the new pin is not drawn.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlayItemList.get(i);
	}

	@Override
	public int size() {
		return overlayItemList.size();
	}
}
