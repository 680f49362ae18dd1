/*
 * Replaces the parent's fillData with one fixed layout, the parent's module -1, 0, 1 variant,
 * whatever the module type is. It also shows a status word and a visit time, and appends a note
 * below the doctor row's container. It keeps the record and hospital id in fields so that
 * onRightClicked can send a cancellation request built from them. A successful cancellation shows
 * a message and closes the screen; a failure shows the server's "msg".
 */
package com.wellebex.lib.activity.gh;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.ScheduleConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.RegisterData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class RegisterDetailActivity2 extends RegisterDetailActivity {
	/**
	 * Set in fillData and read by onRightClicked, so the right button works only after data has
	 * been filled.
	 */
	private RegisterData reg;
	private String hospId;

	@Override
	protected void fillData(JSONObject data) {
		// The hospital id is read from the raw JSON so it can be put back into the cancellation
		// request.
		hospId = JsonUtils.getStr(data, "hid");

		lytDoctor.setVisibility(View.GONE);
		findViewById(R.id.reg_detail_time_layout).setVisibility(View.GONE);

		reg = new RegisterData(data);
		textCredence.setText(reg.getPassword() == null ? "" : reg.getPassword());

		textName2.setText(reg.getHospName());
		textName.setText(reg.getDepName());
		textPhone2.setText("预约专家");
		String drName = reg.getDrName();
		// Unlike the parent, the doctor's title is not appended and a null name shows as empty
		// text.
		textPhone.setText(drName == null ? "" : drName);
		textXdTime.setText(reg.getXdTime() == null ? "" : reg.getXdTime());

		textCard2.setText("患者姓名");
		textCard.setText(reg.getName());
		textTime2.setText("二维码凭证");
		textSex2.setText("就诊时段");

		// Builds the same time text as the parent's setValue.
		String strTime = reg.getTime();
		if (TextUtils.isEmpty(strTime)) {
			strTime = reg.getDate() + " " + reg.getDay() + " ";
			switch (reg.getShift()) {
				case ScheduleConstants.SCHEDULE_SHIFT_UP:
					strTime += "上午";
					break;
				case ScheduleConstants.SCHEDULE_SHIFT_DOWN:
					strTime += "下午";
					break;
			}
		}
		else {
			strTime = reg.getDate() + " " + strTime;
		}

		textSex.setText(strTime);

		textDepartment2.setText("排号");
		textDepartment.setText("" + reg.getIndex());


		String status = "";
		// Status codes 1 to 4 map to reserved, done, returned and defaulted; any other value shows
		// an error word.
		switch (reg.getStatus()) {
			case 1:
				status = "预约";
				break;
			case 2:
				status = "完成";
				break;
			case 3:
				status = "退号";
				break;
			case 4:
				status = "违约";
				break;
			default:
				status = "出错了";
		}
		textStatus.setText(status);

		// The note is added to the doctor layout's parent, so each fillData call adds one more
		// note view.
		ViewGroup p = (ViewGroup) lytDoctor.getParent();
		TextView note = new TextView(mThis);
		note.setLineSpacing(0, 1.2f);
		note.setTextSize(16);
		note.setPadding(0, 10, 0, 0);
		note.setText(
				"* 上午（下午）预约的号码请于就诊当日上午10点前（下午15点前）到挂号收费窗口付费领取。"
						+ "* 如有取消预约，请于就诊当日7点前取消");
		p.addView(note);

		// 请求口令数据
		loadMaskCard(reg);
	}

	@Override
	public void onRightClicked() {
		// Request shape: request_type is the delete type, and request_entity is the record JSON
		// plus "hid".
		JSONObject jq = new JSONObject();
		JsonUtils.put(jq, "request_type", RequestConstants.REQUEST_MY_REG_DEL);
		JSONObject json = reg.toJson();
		JsonUtils.put(json, "hid", hospId);
		JsonUtils.put(jq, "request_entity", json);

		CloudUtils.sendRequests(mThis, true, jq, new JsonResultHandler() {
			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				MessageUtils.showMessage(mThis, "取消预约成功！");
				// Closing returns to the list screen, whose onResume fetches the list again.
				finish();
			}

			@Override
			protected void onFailure(int statusCode, JSONObject json) {
				MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
			}
		});
	}
}
