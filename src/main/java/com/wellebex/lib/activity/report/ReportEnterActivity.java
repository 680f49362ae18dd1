/*
 * Entry screen for choosing a report kind. Tapping report_sh_rela opens ReportValiCardActivity
 * with reportType 1 in its JSON parameter. Tapping report_yx_rela opens UnderConstructionActivity
 * with no parameter. The screen loads no data of its own.
 */
package com.wellebex.lib.activity.report;

import android.view.View;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.activity.UnderConstructionActivity;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class ReportEnterActivity extends BaseActivity2 implements View.OnClickListener{

	
	@Override
	protected void fillData(JSONObject param) {
	}
	
	@Override
	protected void initView() {
		addMainView(R.layout.activity_report_enter);
	}
	
	@Override
	public void onClick(View v) {
		JSONObject json = new JSONObject();
		if (v.getId() == R.id.report_sh_rela) {
			// ReportValiCardActivity reads this reportType and passes it on to the report list and
			// detail screens.
			JsonUtils.put(json, "reportType", 1);
			openActivity(makeStyle(ReportValiCardActivity.class, ModuleConstants.MODULE_TYPE_GETREPORT, "生化化验单", "back", "返回",
					null, null), json.toString());
		}
		if (v.getId() == R.id.report_yx_rela) {

			openActivity(makeStyle(UnderConstructionActivity.class, 0, "影像化验单", "back", "返回",
					null, null), null);
		}
	}
	

}
