/*
 * Base screen where the user enters a patient's name, card number, ID number and phone before a
 * query. initView binds the four fields and the submit button, then calls the subclass hook
 * coustomView. A tap on the name field either sends a signed-out user to sign-in or opens a
 * patient picker. The picked patient comes back through onActivityResult and fills all four
 * fields. Subclasses supply loadData, which the submit button triggers.
 */
package com.wellebex.lib.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.activity.patient.PatientListReturnActivity;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientengine.utils.CloudUtils;

import org.json.JSONObject;

public abstract class ValiCardActivity extends BaseActivity2
		implements View.OnClickListener {
	protected TextView userName;
	protected TextView userCard;
	protected TextView idCard;
	protected TextView phone;
	protected Button submit;

	@Override
	protected void fillData(JSONObject json) {
	}

	@Override
	protected void initView() {
		addMainView(R.layout.activity_valicard);
		userName = (TextView) findViewById(R.id.user_name);
		userCard = (TextView) findViewById(R.id.user_card);
		idCard = (TextView) findViewById(R.id.id_card);
		phone = (TextView) findViewById(R.id.phone);
		submit = (Button) findViewById(R.id.submit_button);
		userName.setOnClickListener(this);
		// Runs last, so subclasses can rely on every field above already being bound.
		coustomView();
	}

	protected abstract void coustomView();

	protected abstract void loadData();
	
	@Override
	public void onClick(View v) {
		// Only userName gets this listener here; the submit branch below fires only if something
		// else registers it, such as a subclass in coustomView.
		if (v.getId() == R.id.user_name) {
			if (!UserManager.isSignin(this)) {
				CloudUtils.gotoSignin(this);
				return;
			} else
				openActivityForResult(
						1000,
						makeStyle(PatientListReturnActivity.class, 2,
								"患者信息列表", "back", "返回", null, "新增"), null);
		}
		if (v.getId() == R.id.submit_button) {
			loadData();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1000 matches the openActivityForResult call in onClick; results from other
		// requests, or cancelled picks, leave the fields untouched.
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// The picker returns a serialized PatientData under the "data" extra.
				PatientData pData = (PatientData) data
						.getSerializableExtra("data");
				System.out.println(pData.getName());
				userName.setText(pData.getName());
				userCard.setText(pData.getCard());
				idCard.setText(pData.getID());
				phone.setText(pData.getPhone());
			}
		}
	}
}
