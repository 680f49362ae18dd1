/*
 * Base for grid adapters. It pads the item count to whole rows, makes each cell as tall as the
 * screen width divided by the column count, and disables the padding cells.
 */
package com.wellebex.lib.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.util.TypedAdapter;
import com.wellebex.medutilities.PixValue;

import java.util.List;

public abstract class GridAdapter<T> extends TypedAdapter<T> {

	private GridView mGridView;

	public GridAdapter(GridView gridView, List<T> ds) {
		super(ds);
		mGridView = gridView;
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		int column = mGridView.getNumColumns();
		// Pad the count so the last row is filled
		if (count % column != 0) {
			// Example: 7 items in 3 columns gives 7 % 3 = 1, so the count becomes (2 + 1) * 3 = 9,
			// adding two padding cells.
			count = (count / column + 1) * column;
		}
		return count;
	}

	@Override
	protected int getType(int position) {
		return 0;
	}

	@Override
	protected int getTypeCount() {
		return 1;
	}

	@Override
	protected View getTypedView(int position, int type, ViewGroup parent) {
		TextView v = (TextView) LayoutInflater.from(parent.getContext())
				.inflate(R.layout.grid_item, parent, false);
		v.setBackgroundResource(R.drawable.selector_module_bg_right);
		v.setGravity(Gravity.CENTER);
		// With 3 columns and a 1080px wide screen, each cell is 360px high.
		v.getLayoutParams().height = PixValue.m.widthPixels
				/ mGridView.getNumColumns();
		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		// Positions at or past the real data count are padding cells and cannot be clicked.
		return position < super.getCount();
	}
}
