/*
 * Builds a white, centred horizontal row with an icon on the left and bold black text filling the
 * rest, both taken from a TMIconifiedText, and lets the caller swap either one afterwards.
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

public class TMIconifiedTextView extends LinearLayout {
    private ImageView mIcon;
    private TextView mText;

    public TMIconifiedTextView(Context context, TMIconifiedText aIconifiedText) {
        super(context);
        
        this.setOrientation(HORIZONTAL);
        this.setBackgroundColor(Color.WHITE);
        this.setGravity(Gravity.CENTER);
        
        mIcon = new ImageView(context);
        mIcon.setImageBitmap(aIconifiedText.getIcon());
        // Padding of 15 above and below sets the row's height together with the text's own
        // padding.
        mIcon.setPadding(5, 15, 10, 15);
        this.addView(mIcon, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        mText = new TextView(context);
        mText.setTextSize(18);
        mText.setLineSpacing(0.0f, 1.2f);
        // The font is read from the app's assets each time a row is built.
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"Fonts/HelveticaNeueLTPro-Bd.otf");
		mText.setTypeface(tf);
		mText.setTextColor(Color.BLACK);
		mText.setPadding(0, 15, 5, 15);
        mText.setText(aIconifiedText.getText());       
        // FILL_PARENT width lets the text take the space left after the icon.
        this.addView(mText, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));                 
    }
    
    /**
     * setText and setIcon change the row in place after construction.
     */
    public void setText(String words) {
        mText.setText(words);
    }
        
    public void setIcon(Bitmap bullet) {
        mIcon.setImageBitmap(bullet);
    }
}
