/*
 * Holds a label and a Bitmap icon exactly as passed to the constructor. There are no setters, so
 * both stay fixed afterwards.
 */
package com.allator.prangin_android;

import android.graphics.Bitmap;

/**
 * A shop entry of the take-me-there list: its label and its floor icon.
 */
public class TMIconifiedText {
	private String mText;
	private Bitmap mIcon;

	public TMIconifiedText(String text, Bitmap icon) {
		mText = text;
		mIcon = icon;
	}

	public String getText() {
		return mText;
	}

	public Bitmap getIcon() {
		return mIcon;
	}
}
