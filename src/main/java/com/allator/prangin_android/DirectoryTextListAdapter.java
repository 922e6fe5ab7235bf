/*
 * Binds DirectoryText items to DirectoryTextView rows. A recycled row of that type is refilled in
 * place; otherwise a new row is built.
 */
package com.allator.prangin_android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * List adapter whose rows are DirectoryTextViews; getItem returns the DirectoryText.
 */
public class DirectoryTextListAdapter extends RowListAdapter<DirectoryText> {

	public DirectoryTextListAdapter(Context context) {
		super(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DirectoryText item = mItems.get(position);
		// A null convertView, or a row of any other type, fails this test, so a new row is built
		// from the item instead.
		if (convertView instanceof DirectoryTextView) {
			DirectoryTextView row = (DirectoryTextView) convertView;
			row.setText(item.getText());
			row.setIcon(item.getIcon());
			return row;
		}
		return new DirectoryTextView(mContext, item);
	}
}
