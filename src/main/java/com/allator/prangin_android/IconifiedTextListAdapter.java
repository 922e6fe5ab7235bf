/*
 * Binds IconifiedText items to IconifiedTextView rows. A recycled row of that type is refilled in
 * place; otherwise a new row is built.
 */
package com.allator.prangin_android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * List adapter whose rows are IconifiedTextViews, one for each added IconifiedText.
 */
public class IconifiedTextListAdapter extends RowListAdapter<IconifiedText> {

	public IconifiedTextListAdapter(Context context) {
		super(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		IconifiedText item = mItems.get(position);
		// A null convertView, or one of another row type, fails here and gets a new row. A reused
		// row has its text and icon overwritten with this item's.
		if (convertView instanceof IconifiedTextView) {
			IconifiedTextView row = (IconifiedTextView) convertView;
			row.setText(item.getText());
			row.setIcon(item.getIcon());
			return row;
		}
		return new IconifiedTextView(mContext, item);
	}
}
