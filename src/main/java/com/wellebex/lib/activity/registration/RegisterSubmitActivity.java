/*
 * Collects a patient's details for one schedule slot and submits the booking. renderContentView
 * builds the form, sets the step indicator by minor module type and parses the slot from the
 * "schedule_data" object inside the incoming "data" string. The right button fetches the user's
 * saved patients and offers a single-choice dialog whose confirm button prefills the form.
 * Submitting validates the fields, sends the slot id and date with the patient details, and on
 * success opens RegisterSuccessActivity with the response and closes this screen. Without a parsed
 * slot, submit does nothing.
 */
package com.wellebex.lib.activity.registration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientengine.object.ScheduleData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.ui.widget.StepView;
import com.wellebex.medclientuikit.ui.widget.SwitchView;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.IDCardUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterSubmitActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String LOG_TAG = RegisterSubmitActivity.class
			.getSimpleName();
	private Button btnSubmit;
	private EditText editName;
	private EditText editPhone;
	private EditText editCard;
	private SwitchView switchSex;
	private StepView stepView;

	/**
	 * Slot being booked; stays null when "schedule_data" is missing or parsing fails.
	 */
	private ScheduleData shData = null;

	/**
	 * Patients from the latest list request, in the same order as the dialog entries.
	 */
	private ArrayList<PatientData> listData = null;
	/**
	 * Index of the highlighted dialog entry, reset to 0 each time the dialog is built to match the
	 * preselected item.
	 */
	private int selPatient;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.activity_reg_submit);
		stepView = (StepView) findViewById(R.id.reg_submit_step_view);
		editName = (EditText) findViewById(R.id.reg_submit_user_name);
		editPhone = (EditText) findViewById(R.id.reg_success_phone_text);
		editCard = (EditText) findViewById(R.id.reg_success_card_text);
		switchSex = (SwitchView) findViewById(R.id.reg_submit_sex_switch);
		btnSubmit = (Button) findViewById(R.id.reg_submit_button);
		btnSubmit.setOnClickListener(this);

		// Minor types 1 and 2 show a three-step indicator that differs only in its first step;
		// every other type hides it.
		if (1 == getModuleMinorType()) {
			stepView.setVisibility(View.VISIBLE);
			stepView.setStepText("选择科室,挂号详情,预约成功");
		} else if (2 == getModuleMinorType()) {
			stepView.setVisibility(View.VISIBLE);
			stepView.setStepText("选择医生,挂号详情,预约成功");
		} else {
			stepView.setVisibility(View.GONE);
		}

		// toggle text
		switchSex.setToggleText("男", "女");

		// "data" holds JSON as a string, so it is parsed again here; a parse error is printed and
		// leaves shData null.
		try {
			String strData = JsonUtils.getStr(json, "data");
			JSONObject jsonSchedule = JsonUtils.getJson(
					new JSONObject(strData), "schedule_data");
			if (jsonSchedule != null) {
				shData = new ScheduleData(jsonSchedule);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clickRightButton(View v) {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_MY_PATIENT_LIST);
			CloudUtils.sendRequests(this, true, jsonReq,
					new JsonResultHandler() {

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							try {
								JSONArray jsonArray = JsonUtils.getJsonArray(
										json, "items");
								// A missing or empty list shows a message and opens no dialog.
								if (jsonArray == null
										|| jsonArray.length() == 0) {
									MessageUtils.showMessage(mThis, "没有预约记录！");
									return;
								}
								listData = new ArrayList<PatientData>();

								// listName[i] and listData.get(i) describe the same patient, so
								// the dialog's "which" indexes listData directly.
								String[] listName = new String[jsonArray
										.length()];
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = (JSONObject) jsonArray
											.opt(i);
									PatientData ptData = new PatientData(
											jsonObject);
									listData.add(ptData);
									listName[i] = ptData.getName();
								}
								selPatient = 0;
								// pop up dialog
								AlertDialog.Builder builder = new AlertDialog.Builder(
										RegisterSubmitActivity.this);
								builder.setTitle("患者列表");
								builder.setSingleChoiceItems(listName, 0,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Tapping an entry only records the choice; the form
												// changes on the positive button.
												selPatient = which;
											}
										});

								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The chosen patient's name, phone, card and sex are
												// copied into the form, where they can still be
												// edited before submitting.
												if (selPatient >= 0) {
													PatientData ptData = listData
															.get(selPatient);
													editName.setText(ptData
															.getName());
													editPhone.setText(ptData
															.getPhone());
													editCard.setText(ptData
															.getCard());
													switchSex.setText(ptData
															.getSex());
												}
											}
										});

								// Cancel closes the dialog and leaves the form as it was.
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										});
								builder.create().show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(mThis,
									JsonUtils.getStr(json, "msg"));
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnSubmit) {
			// With no slot parsed the submit tap is ignored silently.
			if (shData == null) {
				return;
			}

			// Checks run name, phone, then ID card; the first failure shows its message, focuses
			// that field and stops, so only one error appears at a time.
			String strName = editName.getText().toString().trim();
			if (CommonUtils.isEmptyString(strName)) {
				MessageUtils.showMessage(this, "请填写您的真实姓名！");
				editName.requestFocus();
				return;
			}
			String strPhone = editPhone.getText().toString().trim();
			if (CommonUtils.isEmptyString(strPhone)
					|| !CommonUtils.isValidPhoneNumber(strPhone)) {
				MessageUtils.showMessage(this, "请正确填写您的手机号码！");
				editPhone.requestFocus();
				return;
			}
			String strIDCard = editCard.getText().toString().trim();
			if (CommonUtils.isEmptyString(strIDCard)
					|| !(new IDCardUtils().verify(strIDCard))) {
				MessageUtils.showMessage(this, "请正确填写您的身份证号码！");
				editCard.requestFocus();
				return;
			}
			// The success screen reads a sex value of 0 as its second label and any other value as
			// the first.
			int sex = switchSex.getToggleValue();

			try {
				JSONObject jsonReq = new JSONObject();
				JSONObject jsonEntity = new JSONObject();

				// The slot is identified to the server by its id and date under "expect".
				JSONObject jsonExpect = new JSONObject();
				jsonExpect.put("id", shData.getID());
				jsonExpect.put("date", shData.getDate());
				jsonEntity.put("expect", jsonExpect);

				JSONObject jsonPatient = new JSONObject();
				jsonPatient.put("name", strName);
				jsonPatient.put("phone", strPhone);
				jsonPatient.put("card", strIDCard);
				jsonPatient.put("sex", sex);
				jsonEntity.put("patient", jsonPatient);

				jsonReq.put("request_type", RequestConstants.REQUEST_MY_REG);
				jsonReq.put("request_entity", jsonEntity);
				CloudUtils.sendRequests(this, true, jsonReq,
						new JsonResultHandler() {

							@Override
							protected void onSuccess(int statusCode,
									JSONObject json) {
								// The full response goes to the success screen, and finish() drops
								// this form from the back stack.
								MessageUtils.showMessage(mThis, "预约成功！");
								openActivity(
										makeStyle(
												RegisterSuccessActivity.class,
												mModuleType, "挂号", "back",
												"返回", null, null),
										json.toString());
								finish();
							}

							@Override
							protected void onFailure(int statusCode,
									JSONObject json) {
								// The server's message is only logged; the user sees a generic
								// failure text.
								LogUtils.logInfo(LOG_TAG,
										JsonUtils.getStr(json, "msg"));
								MessageUtils.showMessage(mThis, "预约失败！");
							}
						});
			} catch (Exception e) {
				// An error while building the request shows the same failure text as a rejected
				// booking.
				e.printStackTrace();
				MessageUtils.showMessage(mThis, "预约失败！");
			}
		}
	}
}
