/*
 * Shows a TableAdapter as a GridView of text cells, one grid position per cell in row order. A
 * non-null getTitle(0) adds a title row at the top, which row() numbers -1. onCreateView sets
 * mGridView, which setBorderStyle, setTableAdapter and both invalidate methods use, so they need
 * it to have run. setTableAdapter installs an inner adapter that builds and colours cells and
 * forwards taps as row and column to the OnCellClickListener.
 */
package com.wellebex.lib.fragment;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.adapter.TableAdapter;
import com.wellebex.lib.util.TypedAdapter;
import com.wellebex.medutilities.BaseUtil;
import com.wellebex.medutilities.PixValue;

public class TableFragment extends BaseFragment {
	/**
	 * Enabled cells get half of it left and right and all of it top and bottom; bare cells add
	 * twice it to their height.
	 */
	int padding = (int)PixValue.dip.valueOf(5);
	private OnCellClickListener onCellClickListener;
	private GridView mGridView;
	private int mColumns;
	private TableAdapter mAdapter;
	private int mCellBgResource = 0;
	/**
	 * Holds either a color value or a color resource id; setTextColor resolves it when a cell is
	 * built.
	 */
	private int mTextColor;
	/**
	 * 0 means not measured yet; the first cell built sets it and all later cells reuse it.
	 */
	private int mMinCellHeight;
	
	public interface OnCellClickListener {
		/**
		 * 
		 * @param sender
		 * @param row 行号，从0开始计数
		 * @param column 列号，从0开始计数
		 */
		void onCellClick(View sender, int row, int column);
	}
	
	int column(int position) {
		return position % mColumns;
	}
	
	public CharSequence getContent(int row, int column) {
		return mAdapter != null ? mAdapter.getValue(row, column) : null;
	}
	public OnCellClickListener getOnCellClickListener() {
		return onCellClickListener;
	}

	public TableAdapter getTableAdapter() {
		return mAdapter;
	}
	
	public void invalidate() {
		BaseAdapter adapter = (BaseAdapter)mGridView.getAdapter();
		if(adapter != null) 
			adapter.notifyDataSetInvalidated();
	}
	public void invalidate(int position) {
		if(mAdapter != null) {
			// Updates only a position that is on screen. getChildAt returns null for a cell
			// scrolled away, which gets its value when it is bound again.
			View v = mGridView.getChildAt(position - mGridView.getFirstVisiblePosition());
			if(v == null) return;
			// Enabled cells are a FrameLayout wrapping the TextView; title and disabled cells are
			// a bare TextView.
			v = v instanceof TextView ? v : ((ViewGroup)v).getChildAt(0);
			TextView tv = (TextView)v;
			tv.setText(mAdapter.getValue(row(position), column(position)));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.table, container, false);
		mGridView = (GridView)v;
		setCellTextStyle(mCellBgResource, Color.BLACK);
		return v;
	}

	/**
	 * With 3 columns and a title row, position 7 gives 7 / 3 - 1 = 1 (column 7 % 3 = 1), and
	 * positions 0 to 2 give row -1; needs an adapter set.
	 */
	int row(int position) {
		return position / mColumns - (mAdapter.getTitle(0) != null ? 1 : 0);
	}

	/**
	 * 设置单元格边框样式
	 * @param borderWidth 边框宽度，单位是像素
	 * @param borderColor 边框颜色
	 */
	public void setBorderStyle(int borderWidth, int borderColor) {
		// A non-positive width becomes padding -1 on all sides; a zero color leaves the grid
		// background unchanged.
		int p = borderWidth > 0 ? borderWidth : -1;
		if(borderColor != 0)mGridView.setBackgroundColor(borderColor);
		mGridView.setPadding(p, p, p, p);
	}

	/**
	 * 设置单元格文本样式
	 * @param cellBg 单元格背景资源Id
	 * @param textColorOrRes 字体颜色，可以传颜色值或颜色资源Id
	 */
	public void setCellTextStyle(int cellBg, int textColorOrRes) {
		// Redraws only when the background id changes or a non-zero text color is given;
		// onCreateView passes Color.BLACK, so it sets the text color there and calls invalidate,
		// which does nothing until an adapter is set.
		boolean valide = false;
		if(cellBg != 0) {
			if(mCellBgResource != cellBg) {
				mCellBgResource = cellBg;
				valide = true;
			}
		}
		if(textColorOrRes != 0) {
			mTextColor = textColorOrRes;
			valide = true;
		}
		if(valide)invalidate();
	}

	public void setOnCellClickListener(OnCellClickListener onCellClickListener) {
		this.onCellClickListener = onCellClickListener;
	}

	public void setTableAdapter(TableAdapter adapter) {
		mAdapter = adapter;
		if(adapter == null) {
			mGridView.setAdapter(null);
		}
		else {
			mColumns = mAdapter.getColumns();
			mGridView.setNumColumns(mColumns);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The listener field is read at tap time, so it may be set before or after the
					// adapter.
					if(onCellClickListener != null)
						onCellClickListener.onCellClick(view, row(position), column(position));
				}
			});
			mGridView.setAdapter(new TypedAdapter<Object>() {
				
				final int TYPE_ENABLE = 0, TYPE_DISABLE = 1, TYPE_COUNT = 2;
				// Computed once when the adapter is set: 4 rows, 3 columns and a title give (4 +
				// 1) * 3 = 15 positions.
				int count = (mAdapter.getRows() + (mAdapter.getTitle(0) != null ? 1 : 0)) * mColumns;
				
				@Override
				public int getCount() {
					return count;
				}

				@Override
				protected int getType(int position) {
					// Title positions are tested first, so isCellEnable is never asked about row
					// -1 for them.
					return ((mAdapter.getTitle(0) != null && position < mColumns) 
							|| !mAdapter.isCellEnable(row(position), column(position)))
							? TYPE_DISABLE : TYPE_ENABLE; 
				}
				
				@Override
				protected int getTypeCount() {
					return TYPE_COUNT;
				}

				@Override
				protected View getTypedView(int position, int type,
						ViewGroup parent) {
					TextView v = new TextView(parent.getContext(), null, android.R.attr.button);
					v.setSingleLine();
					v.setMinHeight(0);
					v.setGravity(Gravity.CENTER);
					if(mMinCellHeight == 0) {
						v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						v.setBackgroundResource(mCellBgResource);
						mMinCellHeight = BaseUtil.measure(v)[1];
					}
					View ret = v;
					switch(type) {
					case TYPE_DISABLE:
						// Adding twice the padding matches the height of the padded frame around
						// enabled cells.
						v.setMinimumHeight(mMinCellHeight + padding * 2);
						break;
					case TYPE_ENABLE:
					default:
						v.setMinimumHeight(mMinCellHeight);
						if(mTextColor != 0)setTextColor(v);
						FrameLayout p = new FrameLayout(getActivity());
						p.setPadding(padding / 2, padding, padding / 2, padding);
						p.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
						p.setTag(v);
						ret = p;
						break;
					}
					ret.setBackgroundColor(Color.WHITE);
					return ret;
				}

				private void setTextColor(TextView v) {
					try {
						// Tried first as a color state list, then as a color resource, and if both
						// lookups fail used as a color value; a resolved color replaces the id in
						// mTextColor.
						ColorStateList cs = getResources().getColorStateList(mTextColor);
						v.setTextColor(cs);
					}
					catch(Resources.NotFoundException e) {
						try {
							mTextColor = getResources().getColor(mTextColor);
						}
						catch(Resources.NotFoundException e2) {}
						v.setTextColor(mTextColor);
					}
				}

				@Override
				public boolean isEnabled(int position) {
					return mAdapter.getTitle(position) == null
							&& mAdapter.isCellEnable(row(position), column(position));
				}

				@Override
				protected void getTypedViewValue(ViewGroup parent, View typedView,
						int position, int type) {
					TextView v = (TextView)(type == TYPE_DISABLE ? typedView
							: typedView.getTag());
					int c = column(position);
					int ch = mAdapter.getColumnHighlight(c);
					int r = row(position);
					int rh = mAdapter.getRowHighlight(r);
					int complexColor;
					// With one highlight zero the other is used, and both zero gives white below.
					// With both set, data rows average each channel: red 200 and 100 give (200 +
					// 100) >> 1 = 150, since + binds tighter than >>. The title row takes the row
					// highlight.
					if(ch == 0 || rh == 0) {
						complexColor = ch != 0 ? ch : rh;
					}
					else if(r > -1) {
						complexColor = Color.argb(
								Color.alpha(ch) + Color.alpha(rh) >> 1,
								Color.red(ch) + Color.red(rh) >> 1,
								Color.green(ch) + Color.green(rh) >> 1,
								Color.blue(ch) + Color.blue(rh) >> 1);
					}
					else complexColor = rh;
					if(complexColor != 0)
						typedView.setBackgroundColor(complexColor);
					else
						typedView.setBackgroundColor(Color.WHITE);
					if(type == TYPE_DISABLE && position < mColumns) {
						v.setText(mAdapter.getTitle(position));
					}
					else {
						CharSequence content = mAdapter.getValue(r, c);
						v.setText(content);
						if(type == TYPE_ENABLE) {
							v.setBackgroundResource(mCellBgResource);
						}
					}
					v.getPaint().setFakeBoldText(r == -1);
				}
			});
		}
	}
}
