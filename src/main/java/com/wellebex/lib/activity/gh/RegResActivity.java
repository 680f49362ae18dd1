/*
 * Confirmation screen after a registration: it keeps the launch JSON, passes it to the
 * registration detail screen and closes itself, or returns to the main page.
 */
package com.wellebex.lib.activity.gh;

import android.view.View;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;

import org.json.JSONObject;

public class RegResActivity extends BaseActivity2 {

	private JSONObject data;

	@Override
	protected void initView() {
		addMainView(R.layout.reg_suc);
	}

	@Override
	protected void fillData(JSONObject data) {
		this.data = data;
	}

	@Override
	public void onClick(View v) {
		int id1 = v.getId();
		if (id1 == R.id.btn_reg_detail) {
			openActivity(
					makeStyle(RegisterDetailActivity2.class, 0, "预约详情", "back",
							"返回", null, "取消预约"), data.toString());
			// Finishing removes this screen, so going back from the detail screen does not return
			// here.
			finish();
		} else if (id1 == R.id.btn_go_main) {
			gotoMainPage();
		}
	}

}
