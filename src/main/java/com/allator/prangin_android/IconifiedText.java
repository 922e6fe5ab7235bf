/*
 * Holds a label and a Drawable icon exactly as passed to the constructor. There are no setters, so
 * both stay fixed afterwards.
 */
package com.allator.prangin_android;

import android.graphics.drawable.Drawable;

/**
 * A list entry made of a label and its icon, shown by IconifiedTextView.
 */
public class IconifiedText {
	private String mText;
	private Drawable mIcon;

	public IconifiedText(String text, Drawable icon) {
		mText = text;
		mIcon = icon;
	}

	public String getText() {
		return mText;
	}

	public Drawable getIcon() {
		return mIcon;
	}
}
