/*
 * Menu of four fee queries. Each row's click puts a freeType from 1 to 4 into a new JSON object
 * and opens FreeValiCardActivity with a matching title. Types 1 and 3 cover outpatient prepayment
 * and outpatient fees, and types 2 and 4 cover inpatient prepayment and inpatient fees.
 */
package com.wellebex.lib.activity.free;

import android.view.View;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class FreeEnterActivity extends BaseActivity2 implements
		View.OnClickListener {
	@Override
	protected void fillData(JSONObject json) {
	}

	@Override
	protected void initView() {
		addMainView(R.layout.activity_freeenter);
	}

	@Override
	public void onClick(View v) {
		// A fresh object is built on every click, so only the tapped row's freeType is sent.
		JSONObject json = new JSONObject();
		if (v.getId() == R.id.free_yj_door_rela) {
			JsonUtils.put(json, "freeType", 1);
			openActivity(makeStyle(FreeValiCardActivity.class, ModuleConstants.MODULE_TYPE_SEARCHFREE, "门诊预交金额查询", "back", "返回",
							null, null), json.toString());
		}
		if (v.getId() == R.id.free_yj_in_hospital_rela) {
			JsonUtils.put(json, "freeType", 2);
			openActivity(makeStyle(FreeValiCardActivity.class, ModuleConstants.MODULE_TYPE_SEARCHFREE, "住院预交金余额", "back",
					"返回", null, null), json.toString());
		}

		if (v.getId() == R.id.free_door_rela) {
			JsonUtils.put(json, "freeType", 3);
			openActivity(makeStyle(FreeValiCardActivity.class, ModuleConstants.MODULE_TYPE_SEARCHFREE, "门诊费用", "back", "返回",
							null, null), json.toString());
		}
		if (v.getId() == R.id.free_in_hospital_rela) {
			JsonUtils.put(json, "freeType",4);
			openActivity(makeStyle(FreeValiCardActivity.class, ModuleConstants.MODULE_TYPE_SEARCHFREE, "住院费用", "back", "返回",
							null, null), json.toString());
		}
	}
}
