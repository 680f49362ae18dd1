/*
 * Shows the detail of one sickness: a shortened title, its description, a type line and one
 * collapsible board per detail entry. renderContentView parses the JSON object under "data" and
 * keeps its "departments" array. Pressing the start button later passes that array to
 * DepartmentListSymptomActivity in department mode. The button is hidden when the app config flag
 * is on or when the response has no "type". Any parse error stops rendering at that point and is
 * only printed.
 */
package com.wellebex.lib.activity.registration.symptom;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wellebex.lib.R;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientengine.utils.ReauestCommonUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medclientuikit.ui.widget.DisplayBoard;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SicknessDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set during rendering and read by onClick. It stays null when the response has no
	 * departments, and onClick then shows an error message.
	 */
	private JSONArray thisJsonDepArr;
	private LinearLayout lytParent;
	private DisplayBoard dbSummary;
	private DisplayBoard dbDepartment;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		addMainView(R.layout.activity_sickness_detail);

		lytParent = (LinearLayout) findViewById(R.id.sickness_detail_parent_layout);
		dbSummary = (DisplayBoard) findViewById(R.id.sickness_detail_summary_display);
		dbDepartment = (DisplayBoard) findViewById(R.id.sickness_detail_department_display);
		Button bu = (Button) findViewById(R.id.startDepment);
		bu.setOnClickListener(this);
		
		// When this config flag is set, the department button is hidden whatever the response
		// contains.
		Boolean enable = AppConfig.isDeleteRegistrationRecordQuestion(this);
		
		if (enable) {
			bu.setVisibility(View.GONE);
		}

		try {
			String strData = JsonUtils.getStr(data, "data");
			JSONObject jsonData = new JSONObject(strData);
			String strTitle = JsonUtils.getStr(jsonData, "name");
			String name = "";
			// Titles longer than 10 characters are cut, so a 14-character name becomes its first
			// 10 characters plus "...".
			if (strTitle != null) {
				if (strTitle.length() > 10) {
					name = strTitle.substring(0, 10) + "...";
				} else {
					name = strTitle;
				}
			}
			setTitle(name);
			String strSummary = JsonUtils.getStr(jsonData, "description");
			dbSummary.setDisplayContent(strSummary);

			String strDep = "";
			String Type = JsonUtils.getStr(jsonData, "type");

			JSONArray jsonDep = JsonUtils.getJsonArray(jsonData, "departments");
			if (jsonDep != null) {

				for (int i = 0; i < jsonDep.length(); i++) {
					JSONObject jsonObject = jsonDep.getJSONObject(i);
					JSONObject hospital = JsonUtils.getJson(jsonObject,
							"hospital");
					if (hospital != null) {
						if (JsonUtils.getStr(hospital, "name") == null
								|| "".equals(JsonUtils.getStr(hospital, "name"))) {
							strDep += JsonUtils.getStr(jsonObject, "name")
									+ "\n";
						} else {
							strDep += JsonUtils.getStr(jsonObject, "name")
									+ "(" + JsonUtils.getStr(hospital, "name")
									+ ")" + "\n";
						}
					} else {
						strDep += JsonUtils.getStr(jsonObject, "name") + "\n";
					}
				}
				// Kept for onClick, which forwards it unchanged as the department list data.
				thisJsonDepArr = jsonDep;
			}

			// A missing type also hides the button, so having departments alone does not show it.
			if (Type != null) {
				dbDepartment.setDisplayContent(Type);
			} else {
				bu.setVisibility(View.GONE);
			}

			JSONArray jsonDetails = JsonUtils.getJsonArray(jsonData, "details");
			if (jsonDetails != null) {
				for (int i = 0; i < jsonDetails.length(); i++) {
					JSONObject jsonObject = jsonDetails.getJSONObject(i);

					// Declared final so the expand listener below can refer to this board. Each
					// board starts shrunk, and the listener toggles it between shrunk and
					// expanded.
					final DisplayBoard dbDetail = new DisplayBoard(mThis);
					dbDetail.showExpand(true);
					dbDetail.shrinkContent();
					dbDetail.setDisplayTitle(JsonUtils.getStr(jsonObject,
							"title"));
					dbDetail.setDisplayContent(JsonUtils.getStr(jsonObject,
							"content"));
					lytParent.addView(dbDetail);

					dbDetail.setOnExpandListener(new OnClickEffectiveListener() {

						@Override
						public void onClickEffective(View v) {
							if (dbDetail.isExpand()) {
								dbDetail.shrinkContent();
							} else {
								dbDetail.expandContent();
							}
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The right title button is handled by the same ReauestCommonUtils call that
	 * SicknessListActivity uses.
	 */
	@Override
	public void clickRightButton(View arg0) {
		ReauestCommonUtils.DeleteRegistrationRecordQuestion(this);
	}

	@Override
	public void onClick(View arg0) {
		System.out.println("科室启动方法");
		// Uses the department module type, so the list screen hides its step view and search box.
		if (thisJsonDepArr != null){
			openActivity(makeStyle(DepartmentListSymptomActivity.class, ModuleConstants.MODULE_TYPE_DEP,
				"科室医生", "back", "返回", null, null),
				thisJsonDepArr.toString());
		} else {
			MessageUtils.showMessage(mThis, getResources().getString(R.string.symptom_reg_error));
		}
	}
}
