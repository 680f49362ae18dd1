/*
 * Lists a hospital's departments in a grid and loads the hospital header in the background.
 * fillData fills the grid from the passed JSON, keeps the hospital id and requests hospital
 * details. The response sets the name, description and logo, which is downloaded and decoded from
 * a file. Tapping a department either opens a registration screen chosen by the doctor_mode
 * setting, when in registration mode, or requests the department's doctor list and then opens
 * ShowDoctorActivity. In registration mode, the hospital header and its two links are hidden.
 */
package com.wellebex.lib.activity.gh;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.activity.hospital.HospitalIntroActivity;
import com.wellebex.lib.adapter.GridAdapter;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.ui.widget.GridViewNoScroll;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class DepartmentListActivity2 extends BaseActivity2 {
	private ScrollView fullScrollView;
	GridView mGridView;
	private ImageView imgHead;
	private TextView txtIntro;
	private TextView txtName;
	/**
	 * Holds the last hospital response and stays null until requestHospital succeeds. onClick
	 * passes it on to the intro screen.
	 */
	private JSONObject hospitalJsonData;
	/**
	 * Set in fillData and added to every department request, so taps before fillData send a null
	 * hid.
	 */
	private String hospId;

	@Override
	protected void fillData(JSONObject json) {

		final List<DepartmentData> departmentList = DepartmentData
				.parseDepartmentListData(json);
		hospId = JsonUtils.getStr(json, "hid");

		mGridView.setAdapter(new GridAdapter(mGridView, departmentList) {
			@Override
			protected void getTypedViewValue(ViewGroup viewGroup,
					View typedView, int position, int type) {
				TextView v = (TextView) typedView;
				DepartmentData dep = (DepartmentData) getItem(position);
				v.setText((dep == null) ? null : dep.getName());
				// Enabled items at even positions get the blue background; all others get the
				// right-hand one. For example, positions 0, 2 and 4 are blue.
				v.setBackgroundResource((isEnabled(position) && (position % 2 == 0)) ? R.drawable.selector_module_bg_blue : R.drawable.selector_module_bg_right);
			}
		});
		requestHospital();

		// Scrolls to the top once the grid is filled, so the page opens at its header.
		fullScrollView.fullScroll(ScrollView.FOCUS_UP);
	}

	private void requestHospital() {
		try {
			JSONObject jsonReq = new JSONObject();
			// hospital detail request
			jsonReq.put("request_type", RequestConstants.REQUEST_HOSPITAL);
			CloudUtils.sendRequests(this, true, jsonReq,
					new JsonResultHandler() {
						@Override
						protected void onFailure(int statusCode,
								JSONObject json) {

							MessageUtils.showMessage(DepartmentListActivity2.this,
									JsonUtils.getStr(json, "msg"));

						}

						@Override
						protected void onSuccess(int statusCode,
								JSONObject jsonData) {
							try {
								hospitalJsonData = jsonData;
								String strName = JsonUtils
										.getStr(jsonData, "name");
								String strLevel = JsonUtils.getStr(jsonData,
										"nature");
								// For example, name "A" and nature "B" show as "A（B）".
								txtName.setText(strName + "（" + strLevel + "）");
								String strIntro = JsonUtils.getStr(jsonData,
										"description");
								// An empty or missing description leaves the layout's text in
								// place.
								if (strIntro != null && strIntro.length() > 0) {
									txtIntro.setText(strIntro);
								}
								JSONObject logo = JsonUtils.getJson(jsonData,
										"logo");
								if (logo != null) {
									String logoUrl = JsonUtils.getStr(logo,
											"url");
									// The download handler receives a local file path as text,
									// which is then decoded into a bitmap. A null decode leaves
									// the old image.
									CloudUtils.downloadImage(
											DepartmentListActivity2.this.mThis, logoUrl,
											new TextResultHandler() {
												@Override
												protected void onSuccess(
														int statusCode,
														String text) {
													Bitmap bitmap = ImageUtils
															.decodeBitmapFromImageFile(text);
													if (bitmap != null) {
														imgHead.setImageBitmap(bitmap);
													}
													Log.i("test", text);
												}

												@Override
												protected void onFailure(
														int statusCode,
														String text) {
												}
											});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

		} catch (Exception e) {
			// Errors while building or sending the request are printed, and the screen stays as it
			// is.
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.hospitao_js) {
			openActivity(makeStyle(HospitalIntroActivity.class, ModuleConstants.MODULE_TYPE_HOS, "医院介绍",
					"back", "返回", null, null),
					hospitalJsonData != null ? hospitalJsonData.toString()
							: null);
		}
	}

	@Override
	protected void initView() {
		addMainView(R.layout.register);
		fullScrollView = (ScrollView) findViewById(R.id.full_scrollview);
		txtName = (TextView) findViewById(R.id.hospital_intro_name_text);
		txtIntro = (TextView) findViewById(R.id.hospital_intro_intro_text);
		imgHead = (ImageView) findViewById(R.id.hospital_intro_head_image);
		// Registration mode hides the hospital header and the intro and department links, leaving
		// only the grid.
		if (ModuleConstants.MODULE_TYPE_REG == mModuleType) {
			findViewById(R.id.hospital_intro_head_layout).setVisibility(
					View.GONE);
			findViewById(R.id.hospitao_js).setVisibility(View.GONE);
			findViewById(R.id.hospitao_ks).setVisibility(View.GONE);
		}
		mGridView = (GridViewNoScroll) findViewById(R.id.cate_grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				final DepartmentData depData = (DepartmentData) parent.getItemAtPosition(position);
				request(depData);
			}
		});

	}
	private void request(final DepartmentData depData){
		// The department JSON plus the hospital id becomes the request entity or the extra for the
		// next screen.
		final JSONObject tmp = depData.toJson();
		JsonUtils.put(tmp, "hid", hospId);
		if (ModuleConstants.MODULE_TYPE_REG == mModuleType) {
			// doctor_mode 1 or 3 opens DepartmentRegisterActivity2, and 2 opens
			// DepartmentRegisterActivity3. Any other value opens nothing.
			switch (AppConfig.versionParamInteger(this, "doctor_mode")) {
				case 1:
				case 3:
					openActivity(
							makeStyle(DepartmentRegisterActivity2.class,
									mModuleType, mTitle, "back", "返回", null, null),
							tmp.toString());
					break;
				case 2:
					openActivity(
							makeStyle(DepartmentRegisterActivity3.class,
									mModuleType, mTitle, "back", "返回", null, null),
							tmp.toString());
					break;
			}

		} else {
			JSONObject jsonReq = new JSONObject();
			try {
				// department detail request
				jsonReq.put("request_type", RequestConstants.REQUEST_DEP_DR_LIST);
				jsonReq.put("request_entity", tmp);
			} catch (Exception e) {
				// A failure to build the request JSON is rethrown unchecked rather than sent.
				throw new RuntimeException(e);
			}
			CloudUtils.sendRequests(mThis, true, jsonReq,
					new JsonResultHandler() {
						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(DepartmentListActivity2.this.mThis,
									JsonUtils.getStr(json, "msg"));
						}
						@Override
						protected void onSuccess(int statusCode, final JSONObject json) {
							// Adds the department under "dep" so ShowDoctorActivity gets both the
							// doctor list and its department.
							JsonUtils.put(json, "dep", tmp);
							openActivity(makeStyle(ShowDoctorActivity.class, mModuleType,
									depData.getName(), "back", "返回", null, "科室介绍"),
									json.toString());
						}
					});
		}
	}
}
