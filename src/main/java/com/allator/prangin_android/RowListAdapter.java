/*
 * Keeps the rows in an ArrayList of T that subclasses read in getView. addItem and clear change
 * the list without calling notifyDataSetChanged, so callers must notify the view or set the
 * adapter again themselves.
 */
package com.allator.prangin_android;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The item list shared by the screens' list adapters; each subclass builds its own row view.
 * Several screens create adapters in field initialisers, so the constructor only keeps the Context.
 */
public abstract class RowListAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mItems = new ArrayList<T>();

	public RowListAdapter(Context context) {
		mContext = context;
	}

	public void addItem(T it) {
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

	/**
	 * Row ids are just positions, so an id names a different item after the list is cleared and
	 * refilled.
	 */
	public long getItemId(int position) {
		return position;
	}
}
