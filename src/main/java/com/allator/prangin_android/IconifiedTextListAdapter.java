package com.allator.prangin_android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows are IconifiedTextViews, one for each added IconifiedText.
 */
public class IconifiedTextListAdapter extends BaseAdapter {
	private Context mContext;
	private List<IconifiedText> mItems = new ArrayList<IconifiedText>();

	public IconifiedTextListAdapter(Context context) {
		mContext = context;
	}

	public void addItem(IconifiedText it) {
		mItems.add(it);
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		IconifiedText item = mItems.get(position);
		if (convertView instanceof IconifiedTextView) {
			IconifiedTextView row = (IconifiedTextView) convertView;
			row.setText(item.getText());
			row.setIcon(item.getIcon());
			return row;
		}
		return new IconifiedTextView(mContext, item);
	}
}
