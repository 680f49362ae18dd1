/*
 * Shows the hospital registration intro page and leads into department selection. fillData reveals
 * the registration area and wires the button only when the loaded data carries flag 1, so it must
 * run before any click can reach onClick. A click with the checkbox ticked requests the department
 * list and forwards the response to DepartmentListActivity2; a failed request shows the server's
 * message instead.
 */
package com.wellebex.lib.activity.registration;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.activity.gh.DepartmentListActivity2;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class HospitalRegisterIntroActivity extends BaseActivity2 implements View.OnClickListener{
	
	private Button registerButton;
	private CheckBox radioCheckBox;
	
	@Override
	protected void fillData(JSONObject data) {
		// Any data without flag 1 leaves the area and button as the layout defines them, and no
		// listener is attached.
		if(data!=null&&JsonUtils.getInt(data, "flag")==1){
			
			LinearLayout layout = (LinearLayout) findViewById(R.id.hospitalregister_layout);
			layout.setVisibility(View.VISIBLE);
			radioCheckBox = (CheckBox) findViewById(R.id.hospitalregister_checkbox);
			
			registerButton = (Button) findViewById(R.id.hospitalregister_button);
			registerButton.setVisibility(View.VISIBLE);
			registerButton.setOnClickListener(this);
		}
	}

	@Override
	protected void initView() {
		// The main layout is inset on all four sides by the shared uikit content margins.
		addMainView(R.layout.activity_hospitalregisterintro, getResources()
				.getDimensionPixelSize(R.dimen.uikit_contentview_margin_left),
				getResources()
						.getDimensionPixelSize(R.dimen.uikit_contentview_margin_top),
				getResources().getDimensionPixelSize(
						R.dimen.uikit_contentview_margin_right),
				getResources().getDimensionPixelSize(
						R.dimen.uikit_contentview_margin_bottom));
	}

	@Override
	public void onClick(View v) {
		// With the box unticked the click is dropped without any message.
		if (radioCheckBox.isChecked()) 
			requestRegister(2);
	}
	
	/**
	 * module becomes the next screen's module type and picks its title: 2 gives the first title
	 * string, any other value the second; onClick always passes 2.
	 */
	private void requestRegister(int module) {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_DEP_LIST);
			CloudUtils.sendRequests(this, true, jsonReq,
					new JsonResultHandler() {

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							// The department list is passed on as a JSON string for the next
							// screen to parse, not read here.
							openActivity(makeStyle(DepartmentListActivity2.class, module,
									2==module?"预约挂号":"科室医生" , "back", "返回", null, null),
									json.toString());
						}

						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							// The user sees the response's "msg" field as the failure text.
							MessageUtils.showMessage(HospitalRegisterIntroActivity.this,
									JsonUtils.getStr(json, "msg"));
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}
