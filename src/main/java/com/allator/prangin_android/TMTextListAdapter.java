package com.allator.prangin_android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows are TMIconifiedTextViews, one for each added TMIconifiedText.
 */
public class TMTextListAdapter extends BaseAdapter {
	private Context mContext;
	private List<TMIconifiedText> mItems = new ArrayList<TMIconifiedText>();

	public TMTextListAdapter(Context context) {
		mContext = context;
	}

	public void addItem(TMIconifiedText it) {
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
		TMIconifiedText item = mItems.get(position);
		if (convertView instanceof TMIconifiedTextView) {
			TMIconifiedTextView row = (TMIconifiedTextView) convertView;
			row.setText(item.getText());
			row.setIcon(item.getIcon());
			return row;
		}
		return new TMIconifiedTextView(mContext, item);
	}
}
