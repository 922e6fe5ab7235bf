/*
 * Builds one horizontal row for a list entry: the icon from a DirectoryText on the left, and its
 * text on the right in black asset font filling the rest of the width. setText and setIcon replace
 * either part after construction.
 */
package com.allator.prangin_android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DirectoryTextView extends LinearLayout {

	private ImageView mIcon;	
    private TextView mText;
    
	public DirectoryTextView(Context context, DirectoryText aIconifiedText) {
		super(context);

		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER);
	        
		mIcon = new ImageView(context);
	    mIcon.setImageBitmap(aIconifiedText.getIcon());	   
	    mIcon.setPadding(5, 15, 10, 15);
	    addView(mIcon, new LinearLayout.LayoutParams(
	    		LayoutParams.WRAP_CONTENT,
	    		LayoutParams.WRAP_CONTENT));

	    mText = new TextView(context);
	    // setTextSize with a bare number is in scaled pixels, so the size follows the user's
	    // font-size setting.
	    mText.setTextSize(18);	    
	    // The font file is read from the assets folder each time a row is built, so this path must
	    // exist there.
	    Typeface tf = Typeface.createFromAsset(context.getAssets(), "Fonts/HelveticaNeueLTPro-Bd.otf");
	    mText.setTypeface(tf);
	    mText.setLineSpacing(0, 1.2f);
	    mText.setTextColor(Color.BLACK);
	    mText.setPadding(0, 15, 5, 15);
	    mText.setText(aIconifiedText.getText());	    	    
	    addView(mText, new LinearLayout.LayoutParams(
	    		LayoutParams.FILL_PARENT,
	    		LayoutParams.WRAP_CONTENT));
	}   
	
	public void setText(String words) {
		mText.setText(words);
	}	    

	public void setIcon(Bitmap bullet) {
		mIcon.setImageBitmap(bullet);
	}
	
}
