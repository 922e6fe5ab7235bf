package com.allator.prangin_android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows are DirectoryTextViews; getItem returns the DirectoryText.
 */
public class DirectoryTextListAdapter extends BaseAdapter {
	private Context mContext;
	private List<DirectoryText> mItems = new ArrayList<DirectoryText>();

	public DirectoryTextListAdapter(Context context) {
		mContext = context;
	}

	public void addItem(DirectoryText it) {
		mItems.add(it);
	}

	public void clear() {
		mItems.clear();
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
		DirectoryText item = mItems.get(position);
		if (convertView instanceof DirectoryTextView) {
			DirectoryTextView row = (DirectoryTextView) convertView;
			row.setText(item.getText());
			row.setIcon(item.getIcon());
			return row;
		}
		return new DirectoryTextView(mContext, item);
	}
}
