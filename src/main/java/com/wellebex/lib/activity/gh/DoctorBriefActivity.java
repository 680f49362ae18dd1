/*
 * Shows a doctor's profile page by reusing its parent's doctor header while using its own layout,
 * and hands the same JSON to a tab fragment. The register button either reopens the parent
 * activity in registration mode or first fetches the doctor's schedule and opens the registration
 * form with it, depending on the doctor_mode config value. A separate button opens the
 * consultation list for this doctor. fillData must run before onPostCreate and onClick, since it
 * sets the fragment, the hospital id and, through setDoctorTitle, the inherited mDoctor.
 */
package com.wellebex.lib.activity.gh;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.AbsTabFragment;
import com.wellebex.lib.activity.ConsultationListActivity;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.PixValue;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorBriefActivity extends RegDoctorBaseActivity {
	private JSONObject mData;
	/**
	 * Own copy of the hospital id: the parent's field of the same name is private, and this
	 * fillData does not call super, so the parent's copy is never filled on this page.
	 */
	private String hospId;
	private boolean isReferred;
	AbsTabFragment frag;
	private Button btnConsultation;

	@Override
	protected void fillData(JSONObject data) {
		mData = data;
		hospId = JsonUtils.getStr(data, "hid");
		setDoctorTitle(data);

		// Any bit inside the 0xff00 mask counts, e.g. mModuleType 0x0102 gives 0x0100, which
		// relabels the register button and sets isReferred.
		if ((mModuleType & 0xff00) != 0) {
			((TextView) findViewById(R.id.btn_reg_doc)).setText("专家咨询");
			isReferred = true;
		}

		frag = (AbsTabFragment) getSupportFragmentManager().findFragmentById(
				R.id.tab_doc_brief);
		frag.setup(data);

	}

	@Override
	protected void initView() {
		// Replaces the parent's initView without calling super, so the parent's layout and its
		// mTable lookup are not used on this page.
		addMainView(R.layout.doc_brief);
		btnConsultation = (Button) findViewById(R.id.register_consultation);
		btnConsultation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openConsultationList();
			}
		});

	}

	private void openConsultationList() {
		// Unwraps a nested doctor object, and overwrites mData with it, so later clicks on an
		// unwrapped object skip this step.
		if (mData.has("doc")) {
			mData = JsonUtils.getJson(mData, "doc");
		}
		DoctorData mDoctor = new DoctorData(mData);

		JSONObject json = new JSONObject();
		try {
			json.put("doctor_id", mDoctor.getID());
			json.put("doctor_name", mDoctor.getName());
			json.put("doctor_avatar_url", mDoctor.getImage());

			openActivity(
					makeStyle(ConsultationListActivity.class, 0, "专家咨询",
							"back", "返回", null, null), json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean needFavour() {
		return true;
	}

	@Override
	public void onClick(final View v) {
		int id1 = v.getId();
		if (id1 == R.id.btn_reg_doc) {
			JSONObject json = mDoctor.toJson();
			JsonUtils.put(json, "hid", hospId);
			// With doctor_mode 1 the parent activity handles registration itself; any other value
			// goes through a schedule request first.
			int doctorMode = AppConfig.versionParamInteger(this, "doctor_mode");
			if (doctorMode == 1) {
				openActivity(
						makeStyle(RegDoctorBaseActivity.class, ModuleConstants.MODULE_TYPE_REG, "预约挂号",
								"back", "返回", null, null), json.toString());
			} else {
				JSONObject jsonReq = new JSONObject();
				JsonUtils.put(jsonReq, "request_type", RequestConstants.REQUEST_DR_SHCEDULE);
				JsonUtils.put(jsonReq, "request_entity", json);
				CloudUtils.sendRequests(mThis, true, jsonReq,
						new JsonResultHandler() {
							@Override
							protected void onFailure(int statusCode,
									JSONObject json) {
								MessageUtils.showMessage(mThis,
										JsonUtils.getStr(json, "msg"));
							}

							@Override
							protected void onSuccess(int statusCode,
									JSONObject json) {
								// The schedule response is extended with the hospital id and
								// doctor, so the registration screen gets everything in one JSON
								// string.
								JsonUtils.put(json, "hid", hospId);
								JsonUtils.put(json, "doc", mDoctor.toJson());
								openActivity(
										makeStyle(RegistrationActivity.class,
												mModuleType, "预约挂号", "back",
												"返回", null, null),
										json.toString());
							}
						});
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// With fewer than two tabs, the strip is restyled as one full-width 30dp tab; this relies
		// on frag having been set by fillData.
		if (frag.getTabCount() < 2) {
			frag.setFillTab(true);
			frag.setTabHeightAndMargin((int) PixValue.dip.valueOf(30), 0, 10, 0, 0);
			frag.setTabTextStyle(Color.BLACK, 0xffffffff);
			frag.setTabBackground(0x33000000);
			frag.resetTab("医生介绍");
		}
	}
}
