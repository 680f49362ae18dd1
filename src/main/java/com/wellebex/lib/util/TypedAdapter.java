/*
 * Base adapter that owns a private list of items and leaves per-type view work to subclasses.
 * getView asks getType, creates a view through getTypedView only when no recycled view is passed,
 * and then fills it through getTypedViewValue. Mutators notify observers unless notifications are
 * blocked; setBlockNotify(false) or any direct notifyDataSetChanged clears the block and notifies
 * once. On first observer registration it tries to capture the hosting AbsListView by reflection
 * into mHost.
 */
package com.wellebex.lib.util;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.wellebex.medutilities.BaseUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class TypedAdapter<E> extends BaseAdapter {

	private final List<E> data;
	protected AbsListView mHost;
	/**
	 * While true, add, remove and set calls change data without notifying; notifyDataSetChanged
	 * clears it.
	 */
	private boolean mIsBlockNotify;

	public TypedAdapter() {
		data = new ArrayList<E>();
	}

	public TypedAdapter(List<E> data) {
		if (data == null) {
			throw new NullPointerException();
		} else {
			// The copy means later changes to the caller's list do not reach the adapter.
			this.data = new ArrayList<E>(data);
		}
	}

	public boolean addAll(List<E> data) {
		// Returns false for a null or empty list, and in that case never notifies.
		if (data != null && data.size() > 0 && this.data.addAll(data)) {
			if (!mIsBlockNotify) {
				notifyDataSetChanged();
			}
			return true;
		}
		return false;
	}

	public void addData(E e) {
		addData(e, data.size());
	}

	public void addData(E e, int pos) {
		if (e != null) {
			// pos must be 0 to size, or ArrayList throws IndexOutOfBoundsException; null items are
			// ignored.
			data.add(pos, e);
			if (!mIsBlockNotify) {
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public E getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		return position >= 0 && position < data.size() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return getType(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Reusing convertView relies on getItemViewType returning the same getType, so the list
		// only passes back views of the matching type.
		int type = getType(position);
		System.err.println("1pos:" + position + ",type:" + type
				+ ",view:" + convertView);
		if (convertView == null) {
			convertView = getTypedView(position, type, parent);
		}
		System.err.println("2pos:" + position + ",type:" + type
				+ ",view:" + convertView);
		getTypedViewValue(parent, convertView, position, type);
		System.err.println("3pos:" + position + ",type:" + type
				+ ",view:" + convertView);
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return getTypeCount();
	}

	public int indexOf(E e) {
		return data != null && data.size() > 0 ? data.indexOf(e) : -1;
	}

	@Override
	public void notifyDataSetChanged() {
		// Clearing the block here means any explicit notify also ends a blocked batch.
		mIsBlockNotify = false;
		super.notifyDataSetChanged();
	}

	@Override
	public synchronized void registerDataSetObserver(DataSetObserver observer) {
		if (mHost == null) {
			try {
				// the observer is an inner class of the hosting list view
				mHost = (AbsListView) BaseUtil.getFieldValue(observer, "this$0");
			} catch (Exception e) {
				// ignore
			}
		}
		super.registerDataSetObserver(observer);
	}

	public boolean removeData(E e) {
		if (data.remove(e)) {
			if (!mIsBlockNotify) {
				notifyDataSetChanged();
			}
			return true;
		}
		return false;
	}

	public E removeData(int pos) {
		E ret = null;
		if (pos > -1 && pos < data.size()) {
			ret = data.remove(pos);
			if (ret != null && !mIsBlockNotify) {
				notifyDataSetChanged();
			}
		}
		return ret;
	}

	public boolean removeData(List<E> data) {
		if (data != null && data.size() > 0 && this.data.removeAll(data)) {
			if (!mIsBlockNotify) {
				notifyDataSetChanged();
			}
			return true;
		}
		return false;
	}

	public void resetData(List<E> data) {
		if (data != null) {
			this.data.clear();
			// An empty new list makes addAll return false without notifying, so this step reports
			// the cleared contents.
			if (!addAll(data) && !mIsBlockNotify) {
				notifyDataSetChanged();
			}
		}
	}

	public void setBlockNotify(boolean isBlock) {
		mIsBlockNotify = isBlock;
		if (!isBlock) {
			notifyDataSetChanged();
		}
	}

	public E setData(E e, int pos) {
		if (e != null && pos > -1 && pos < data.size()) {
			// On success this returns the element that was replaced; otherwise it returns the
			// argument unchanged.
			e = this.data.set(pos, e);
			if (!mIsBlockNotify) {
				notifyDataSetChanged();
			}
		}
		return e;
	}

	protected abstract int getType(int position);

	protected abstract int getTypeCount();

	protected abstract View getTypedView(int position, int type, ViewGroup parent);

	protected abstract void getTypedViewValue(ViewGroup parent,
			View convertView, int position, int type);

}
