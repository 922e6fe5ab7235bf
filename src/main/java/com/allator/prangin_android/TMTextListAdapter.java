/*
 * Binds TMIconifiedText items to TMIconifiedTextView rows. A recycled row of that type is refilled
 * in place; otherwise a new row is built.
 */
package com.allator.prangin_android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * List adapter whose rows are TMIconifiedTextViews, one for each added TMIconifiedText.
 */
public class TMTextListAdapter extends RowListAdapter<TMIconifiedText> {

	public TMTextListAdapter(Context context) {
		super(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TMIconifiedText item = mItems.get(position);
		// A null convertView, or a row of another type, fails here and gets a new row. A reused
		// row has its text and icon overwritten.
		if (convertView instanceof TMIconifiedTextView) {
			TMIconifiedTextView row = (TMIconifiedTextView) convertView;
			row.setText(item.getText());
			row.setIcon(item.getIcon());
			return row;
		}
		return new TMIconifiedTextView(mContext, item);
	}
}
