/*
 * Lists doctors parsed from the launch JSON and, on a tap, fetches that doctor's details and opens
 * a screen chosen by the module's major type. The launch JSON carries its payload as a string
 * under "data", which is parsed again to get both the doctor list and an optional department
 * object. When a department is present, the right title button fetches its details and opens the
 * department registration screen; without one, that button does nothing.
 */
package com.wellebex.lib.activity.gh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.registration.DoctorRegisterActivity;
import com.wellebex.lib.adapter.DoctorListAdapter;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.ui.widget.StepView;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class DoctorListActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Stays null when the payload has no department_data; clickRightButton checks for this.
	 */
	private DepartmentData depData = null;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		addMainView(R.layout.activity_dr_list);

		StepView stepView = (StepView) findViewById(R.id.dr_list_step_view);
		listView = (ListView) findViewById(R.id.dr_list_listview);

		// The step indicator is shown only for the registration module; department and every other
		// major type hide it.
		if (ModuleConstants.MODULE_TYPE_REG == getModuleMajorType()) {
			stepView.setVisibility(View.VISIBLE);
		} else if (ModuleConstants.MODULE_TYPE_DEP == getModuleMajorType()) {
			stepView.setVisibility(View.GONE);
		} else {
			stepView.setVisibility(View.GONE);
		}

		// Any parse failure is only logged, leaving the list without an adapter, so there are no
		// items to tap.
		try {
			String strData = JsonUtils.getStr(data, "data");
			JSONObject jsonData = new JSONObject(strData);
			JSONObject jsonDep = JsonUtils.getJson(jsonData, "department_data");
			if (jsonDep != null) {
				depData = new DepartmentData(jsonDep);
			}

			List<DoctorData> listDoctor = DoctorData
					.parseDoctorListData(jsonData);
			listView.setAdapter(new DoctorListAdapter(listDoctor));
		} catch (Exception e) {
			e.printStackTrace();
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DoctorListAdapter listAdapter = (DoctorListAdapter) parent
						.getAdapter();
				// The tapped doctor is read back from the adapter attached to the list, so a
				// missing adapter never reaches this point.
				DoctorData drData = listAdapter.getItem(position);

				try {
					JSONObject jsonReq = new JSONObject();
					jsonReq.put("request_type", RequestConstants.REQUEST_DR_DETAIL);
					jsonReq.put("request_entity", drData.toJson());
					CloudUtils.sendRequests(DoctorListActivity.this, true,
							jsonReq, new JsonResultHandler() {

								@Override
								protected void onSuccess(int statusCode,
										JSONObject json) {
									// Registration opens the doctor registration screen with a
									// fixed title; department and user modules take the title from
									// the response's name field, each with its own fallback, and
									// open the registration or profile screen; any other major
									// type opens nothing.
									if (ModuleConstants.MODULE_TYPE_REG == getModuleMajorType()) {
										openActivity(
												makeStyle(
														DoctorRegisterActivity.class,
														mModuleType, "专家挂号",
														"back", "返回",
														"unfavorite", "未收藏"),
												json.toString());
									} else if (ModuleConstants.MODULE_TYPE_DEP == getModuleMajorType()) {
										String title = JsonUtils.getStr(json,
												"name");
										if (title == null) {
											title = "科室医生";
										}
										openActivity(
												makeStyle(
														DoctorRegisterActivity.class,
														mModuleType, title,
														"back", "返回",
														"unfavorite", "未收藏"),
												json.toString());
									} else if (ModuleConstants.MODULE_TYPE_USER == getModuleMajorType()) {
										String title = JsonUtils.getStr(json,
												"name");
										if (title == null) {
											title = "我的医生";
										}
										openActivity(
												makeStyle(
														DoctorBriefActivity.class,
														mModuleType, title,
														"back", "返回", null,
														null), json.toString());
									}

								}

								@Override
								protected void onFailure(int statusCode,
										JSONObject json) {
									// The server's msg field is shown as the error text.
									MessageUtils.showMessage(mThis,
											JsonUtils.getStr(json, "msg"));
								}
							});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void clickRightButton(View v) {
		if (depData != null) {
			try {
				JSONObject jsonReq = new JSONObject();
				jsonReq.put("request_type", RequestConstants.REQUEST_DEP_DETAIL);
				jsonReq.put("request_entity", depData.toJson());
				CloudUtils.sendRequests(this, true, jsonReq,
						new JsonResultHandler() {

							@Override
							protected void onSuccess(int statusCode,
									JSONObject json) {

								// The title comes from the locally parsed department, not from the
								// detail response.
								openActivity(
										makeStyle(
												DepartmentRegisterActivity.class,
												mModuleType,
												depData.getName(), "back",
												"返回", null, null),
										json.toString());
							}

							@Override
							protected void onFailure(int statusCode,
									JSONObject json) {
								MessageUtils.showMessage(mThis,
										JsonUtils.getStr(json, "msg"));
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
