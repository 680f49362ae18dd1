/*
 * Collects a patient's name, ID card and phone, then requests that patient's report list from the
 * server. The fields are pre-filled from the last patient saved in AppConfig, or from a patient
 * picked in PatientListReturnActivity and returned through onActivityResult with request code
 * 1000. On submit, the three values are saved as the new last patient and sent. A successful
 * response, with reportType added, becomes the parameter of MyCheckReportListActivity. fillData
 * writes to the fields that initView finds, so initView must run first.
 */
package com.wellebex.lib.activity.report;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.activity.medreport.ReportActivity;
import com.wellebex.lib.activity.patient.PatientListReturnActivity;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportValiCardActivity extends BaseActivity2 implements View.OnClickListener {
	
	private static final String LOG_TAG = ReportActivity.class.getSimpleName();
	protected TextView userName;
	protected TextView idCard;
	protected TextView phone;
	protected TextView reportId;
	protected Button submit;
	protected ImageView reportImage;
	/**
	 * Read from the parameter in fillData and added to the success response so the list screen
	 * receives it.
	 */
	private int reportType;

	@Override
	protected void fillData(JSONObject param) {
		reportType = JsonUtils.getInt(param, "reportType");
		String lastPatient = AppConfig.getLastPatient(this);
		JSONObject json;
		try {
			// With nothing saved, the fields keep their layout values. A saved value that is not
			// valid JSON is only printed.
			if (!lastPatient.isEmpty()) {
				json = new JSONObject(lastPatient);
				userName.setText(JsonUtils.getStr(json, "name"));
				idCard.setText(JsonUtils.getStr(json, "ID"));
				phone.setText(JsonUtils.getStr(json, "phone"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		addMainView(R.layout.activity_valireport);
		userName = (TextView) findViewById(R.id.user_name);
		idCard = (TextView) findViewById(R.id.lab_id_card);
		phone = (TextView) findViewById(R.id.lab_phone);
		submit = (Button) findViewById(R.id.submit_button);
		userName.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.user_name) {
			// Picking a saved patient needs a signed-in user; otherwise the sign-in screen opens
			// instead.
			if (!UserManager.isSignin(this)) {
				CloudUtils.gotoSignin(this);
			} else {
				// Request code 1000 is matched in onActivityResult, which fills the three fields
				// from the returned PatientData.
				openActivityForResult(1000, makeStyle(PatientListReturnActivity.class, 2, "患者信息列表",
						"back", "返回", null, "新增"), null);
			}
		}
		if (v.getId() == R.id.submit_button) {
			// If any field is blank, submit ends with no message and no request.
			if (userName.getText().toString().isEmpty() || idCard.getText().toString().isEmpty()
					|| phone.getText().toString().isEmpty()) {
				return;
			} else {
				// The patient is saved before the request is sent, so the next visit pre-fills
				// these values even if the request fails.
				AppConfig.setLastPatient(this, userName.getText().toString(), idCard.getText().toString(), phone
						.getText().toString());
				JSONObject jsonReq = new JSONObject();
				try{
					jsonReq.put("request_type", RequestConstants.REQUEST_REPORT_SH_LIST);
					JSONObject json = new JSONObject();
					// The request entity uses short keys: n for the name, ic for the ID card and m
					// for the phone.
					json.put("n", userName.getText().toString());
					json.put("ic", idCard.getText().toString());
					json.put("m", phone.getText().toString());
					jsonReq.put("request_entity", json);
				}catch (Exception e) {
					throw new RuntimeException(e);
				}

				CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
					@Override
					protected void onFailure(int statusCode, JSONObject json) {
						// On failure, the server's msg text is shown and the user stays on this
						// screen.
						MessageUtils.showMessage(ReportValiCardActivity.this, JsonUtils.getStr(json, "msg"));
					}

					@Override
					protected void onSuccess(int statusCode, JSONObject json) {
						JsonUtils.put(json, "reportType", reportType);
						openActivity(makeStyle(MyCheckReportListActivity.class, ModuleConstants.MODULE_TYPE_GETREPORT, "我的检查项",
								"back", "返回",null, null), json.toString());
					}
				});
			}

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
			PatientData p = (PatientData) data.getSerializableExtra("data");
			System.out.println(p.getName());
			userName.setText(p.getName());

			idCard.setText(p.getID());

			phone.setText(p.getPhone());
		}
		// Request code 2000 copies the "result" string extra into reportId, or logs an error when
		// that extra is absent.
		if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
			String contentString = data.getExtras().getString("result");
			if (contentString != null) {
				reportId.setText(contentString);
			} else {
				Log.e(LOG_TAG, "Can't get scanning result!");
			}
		}
	}

}
