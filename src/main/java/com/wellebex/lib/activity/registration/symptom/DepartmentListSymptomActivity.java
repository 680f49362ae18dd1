/*
 * Shows a list of departments, each labelled with its hospital name, and opens
 * DepartmentRegisterActivity3 for the one the user taps. renderContentView reads the JSON array
 * under "data" and parses that same text three times: once with hospital names added for display,
 * once with plain names, and once into hospitals. All three lists come from the same text in the
 * same order, so a row position indexes each of them alike, and the click handler depends on that.
 * The module type chosen by the caller decides which step text and search hint appear.
 */
package com.wellebex.lib.activity.registration.symptom;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.gh.DepartmentRegisterActivity3;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.object.HospitalsData;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medclientuikit.ui.widget.StepView;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentListSymptomActivity extends BaseActivity {

	/**
	 * Display list, where each name carries its hospital name in parentheses.
	 */
	private List<DepartmentData> dataList = null;
	/**
	 * The same departments with plain names; the click handler uses these, so the next screen gets
	 * the name without the hospital suffix.
	 */
	private List<DepartmentData> dataList2 = null;
	/**
	 * Hospital of each department, index-aligned with both department lists.
	 */
	private List<HospitalsData> hosList = null;
	private ListView listView;
	private StepView stepView;
	private ClearEditText editSearch;

	public DepartmentListSymptomActivity() {
		super();
	}

	/**
	 * select列表数据
	 */
	public static List<DepartmentData> parseDepartmentListData(String str,
			boolean isShow) {
		// Turns a JSON array of department objects into DepartmentData. With isShow set, the name
		// is rewritten before construction, so {"name":"Cardiology","hospital":{"name":"City"}}
		// becomes "Cardiology(City)". Text that cannot be parsed leaves jsonArray null and yields
		// an empty list rather than an exception.
		List<DepartmentData> listDepartment = new ArrayList<DepartmentData>();
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// A non-object element makes this cast throw, and the catch in renderContentView
				// then absorbs the exception.
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				String name = "";
				if (isShow) {
					name = JsonUtils.getStr(jsonObject, "name") + "("
							+ JsonUtils.getStr(
									JsonUtils.getJson(jsonObject, "hospital"),
									"name") + ")";
				} else {
					name = JsonUtils.getStr(jsonObject, "name");
				}
				// The rewritten name is written back into the element so that the DepartmentData
				// constructor reads it.
				JsonUtils.put(jsonObject, "name", name);
				DepartmentData data = new DepartmentData(jsonObject);
				listDepartment.add(data);
			}
		}
		return listDepartment;
	}

	/**
	 * 获取医院ID的方法
	 */
	public static List<HospitalsData> parseHospitalsListData(String str) {
		// Builds one HospitalsData per element from its nested "hospital" object, so size and
		// order match the department lists.
		List<HospitalsData> listHospitals = new ArrayList<HospitalsData>();
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				String name = JsonUtils.getStr(jsonObject, "name")
						+ "("
						+ JsonUtils.getStr(
								JsonUtils.getJson(jsonObject, "hospital"),
								"name") + ")";
				JsonUtils.put(jsonObject, "name", name);
				JSONObject hosData = JsonUtils.getJson(jsonObject, "hospital");
				HospitalsData data = new HospitalsData(hosData);
				listHospitals.add(data);
			}
		}
		return listHospitals;
	}

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		addMainView(R.layout.activity_dep_list);

		stepView = (StepView) findViewById(R.id.dep_list_step_view);
		editSearch = (ClearEditText) findViewById(R.id.dep_list_search_edit);
		listView = (ListView) findViewById(R.id.dep_list_view);

		// Registration mode shows the step indicator, and any minor type other than 1 switches the
		// wording from department to doctor selection. Department mode, which
		// SicknessDetailActivity requests, hides both the steps and the search box.
		if (ModuleConstants.MODULE_TYPE_REG == getModuleMajorType()) {
			stepView.setVisibility(View.VISIBLE);
			stepView.setStepText("选择科室,挂号详情,预约成功");
			if (1 != getModuleMinorType()) {
				editSearch.setHint("请输入专家名称");
				stepView.setStepText("选择医生,挂号详情,预约成功");
			}
		} else if (ModuleConstants.MODULE_TYPE_DEP == getModuleMajorType()) {
			stepView.setVisibility(View.GONE);
			editSearch.setHint("请输入科室名称");
			editSearch.setVisibility(View.GONE);
		}

		try {
			String jsonS = JsonUtils.getStr(data, "data");

			dataList = parseDepartmentListData(jsonS, true);
			hosList = parseHospitalsListData(jsonS);
			listView.setAdapter(new DepartmentListAdapter(this, dataList));

			dataList2 = parseDepartmentListData(jsonS, false);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Takes the plain-named department and the hospital at the same position, then
					// adds the hospital id as "hid" to the department JSON before passing it on.
					DepartmentData depData = dataList2.get(position);
					HospitalsData hosData = hosList.get(position);
					JSONObject json = new JSONObject();
					json = depData.toJson();
					JsonUtils.put(json, "hid", JsonUtils.getStr(
							hosData.toJson(), "id"));
					openActivity(makeStyle(DepartmentRegisterActivity3.class,
							mModuleType, "科室医生", "back", "返回", null, null),
							json.toString());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class DepartmentListAdapter extends CustomListAdapter<DepartmentData> {

		public DepartmentListAdapter(Context context, List<DepartmentData> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the text and background are set on every call, not only when a
			// row is inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_dep_list, null);
			}
			TextView depName = (TextView) convertView
					.findViewById(R.id.item_dep_list_text);
			DepartmentData depData = (DepartmentData) getItem(position);
			if (depData != null) {
				depName.setText(depData.getName());
			}

			// Even positions use list_item_bg1 and odd ones list_item_bg2, which gives alternating
			// stripes.
			if (position % 2 == 0) {
				int col = convertView.getResources().getColor(
						R.color.list_item_bg1);
				convertView.setBackgroundColor(col);
			} else {
				int col = convertView.getResources().getColor(
						R.color.list_item_bg2);
				convertView.setBackgroundColor(col);
			}
			return convertView;
		}

		public void setData(List<DepartmentData> data) {
			// Replaces the backing list only when one is already held; if the current list is
			// null, the call does nothing.
			if (mData != null) {
				this.mData = data;
				notifyDataSetChanged();
			}
		}

	}

}
