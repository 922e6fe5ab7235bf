/*
 * Builds one list row from an IconifiedText: a centred horizontal LinearLayout on white, with the
 * icon on the left and a black label in a bold font taking the remaining width. setText and
 * setIcon change the row's contents after it is built.
 */
package com.allator.prangin_android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconifiedTextView extends LinearLayout {

	private TextView mText;
	private ImageView mIcon;
	
	public IconifiedTextView(Context context, IconifiedText aIconifiedText)
		{
		
		super(context);
		this.setOrientation(HORIZONTAL);
		this.setBackgroundColor(Color.WHITE);
		this.setGravity(Gravity.CENTER);
		
		mIcon = new ImageView(context);
	     mIcon.setImageDrawable(aIconifiedText.getIcon());
	    // left, top, right, bottom
	     mIcon.setPadding(5, 15, 10, 15);
	     // WRAP_CONTENT keeps the icon at its own size and leaves the rest of the row to the
	     // FILL_PARENT label added below.
	     addView(mIcon, new LayoutParams(
			 LayoutParams.WRAP_CONTENT,
			 LayoutParams.WRAP_CONTENT));

		//Label
		mText = new TextView(context);
		 mText.setTextSize(18);
		    mText.setLineSpacing(0.0f, 1.2f);
		    // The font is loaded from the app's assets each time a row is built, so this path must
		    // match a file under assets.
		    Typeface tf = Typeface.createFromAsset(context.getAssets(), "Fonts/HelveticaNeueLTPro-Bd.otf");
		    mText.setTypeface(tf);
		mText.setTextColor(Color.BLACK);
		// left, top, right, bottom
		mText.setPadding(0, 15, 5, 15);
		mText.setText(aIconifiedText.getText());
		addView(mText, new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		}	

	public void setText(String words) 
		{
		mText.setText(words);
		}
	
	public void setIcon(Drawable bullet) 
		{
		mIcon.setImageDrawable(bullet);
		}
	
}
