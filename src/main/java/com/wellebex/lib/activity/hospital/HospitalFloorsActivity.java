/*
 * Two-column table of hospital departments and their locations, with a button that opens the floor
 * plan. initView inflates the layout, finds the TableFragment and sets its border. fillData, which
 * relies on that fragment already being assigned, parses the departments into a TableAdapter and
 * keeps the "planegraph" JSON. clickRightButton later either opens that plan or reports that there
 * is none.
 */
package com.wellebex.lib.activity.hospital;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.adapter.TableAdapter;
import com.wellebex.lib.fragment.TableFragment;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class HospitalFloorsActivity extends BaseActivity2
{
	protected TableFragment tableFragment;
	
	/**
	 * Stays null when the data has no "planegraph" object, which clickRightButton checks.
	 */
	protected JSONObject jsonFloor = null;

	@Override
	protected void fillData(JSONObject data)
	{
		try
		{
			// The fragment is told it is not visible to the user before its adapter is swapped.
			tableFragment.setUserVisibleHint(false);
			List<DepartmentData> departments = DepartmentData.parseDepartmentListData(data);
			tableFragment.setTableAdapter(getTableAdapter(departments));
			
			// Read after the adapter is set, so a parse failure above leaves this null as well.
			jsonFloor = JsonUtils.getJson(data, "planegraph");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void initView()
	{
		addMainView(R.layout.activity_hospital_floors);
		tableFragment = (TableFragment) getSupportFragmentManager().findFragmentById(R.id.hos_floor_date_frag);
		// The meaning of the two arguments is defined by TableFragment.
		tableFragment.setBorderStyle(2, 0);
	}

	TableAdapter getTableAdapter(final List<DepartmentData> departments)
	{
		return new TableAdapter()
		{
			String[] title =
			{ "科室", "位置" };

			@Override
			public int getColumnHighlight(int column)
			{
				// Only the department-name column gets a background colour. Returning 0 means no
				// highlight.
				if (column == 0)
					return getResources().getColor(R.color.mui_leftdrawer_bg);
				else
				{
					return 0;
				}
			}

			@Override
			public int getColumns()
			{
				return title.length;
			}

			@Override
			public int getRowHighlight(int row)
			{
				// Row index -1 gets the break-line colour, and every real row gets 0.
				if (row == -1)
					return getResources().getColor(R.color.mui_module_breakline);
				else
				{
					return 0;
				}
			}

			@Override
			public int getRows()
			{
				return departments.size();
			}

			@Override
			public CharSequence getTitle(int column)
			{
				if (column < 0 || column >= getColumns())
					return null;

				SpannableString s = new SpannableString(title[column]);
				s.setSpan(new RelativeSizeSpan(1.2f), 0, title[column].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				return title[column];
			}

			@Override
			public CharSequence getValue(int row, int column)
			{
				// With only two columns, column / 2 is always 0, so the index equals the row.
				DepartmentData d = departments.get(row + column / 2);
				// A null department gives an empty location cell. The name column instead falls
				// back to the next department in the list.
				if (d == null && column != 0)
				{
					return null;
				}

				CharSequence ret = null;
				switch (column)
				{
					case 0:
						if (d == null)
						{
							d = departments.get(row + column / 2 + 1);
						}
						ret = d.getName();
						SpannableString s = new SpannableString(ret);
						s.setSpan(new StyleSpan(Typeface.BOLD), 0, ret.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

						ret = s;
						break;
					case 1:
						if (d == null)
						{
							d = departments.get(row + column / 2 + 1);
						}

						ret = d.getAddress();
						SpannableString s2 = new SpannableString(ret);
						s2.setSpan(new StyleSpan(Typeface.BOLD), 0, ret.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

						ret = s2;
						break;
				}
				// Any non-empty cell is also shrunk to 0.9 of the normal text size, on top of the
				// bold style.
				if (!TextUtils.isEmpty(ret))
				{
					SpannableString e = new SpannableString(ret);
					e.setSpan(new RelativeSizeSpan(0.9f), 0, ret.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					ret = e;
				}
				return ret;
			}

			@Override
			public boolean isCellEnable(int row, int column)
			{
				DepartmentData sd = departments.get(column / 2 + row);
				// Only the location column can be enabled, and only for rows with a department.
				return (column > 0) && sd != null;
			}
		};
	}

	@Override
	public void clickRightButton(View v)
	{
		if(jsonFloor == null){
			MessageUtils.showMessage(mThis, "医院没有平面导航图！");
		}else{
			openActivity(makeStyle(HosptialFloorActivity.class, mModuleType, "医院平面图", "back", "返回", null, null), jsonFloor.toString());
		}
	}
}
