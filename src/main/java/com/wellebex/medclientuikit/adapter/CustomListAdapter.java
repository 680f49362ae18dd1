/*
 * Gives list views a count, items and ids from a List kept by reference, with an inflater ready
 * for the subclasses' getView.
 */
package com.wellebex.medclientuikit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：直接使用调用者传入的列表(不复制)，列表可为null，子类可替换mData
 */
public abstract class CustomListAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mData;
	protected LayoutInflater mInflater;

	public CustomListAdapter(Context context, List<T> data) {
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return (mData == null) ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		// A null list or an out-of-range position gives null rather than throwing.
		if (mData == null || position < 0 || position >= mData.size()) {
			return null;
		}
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when the list changes.
		return position;
	}
}
