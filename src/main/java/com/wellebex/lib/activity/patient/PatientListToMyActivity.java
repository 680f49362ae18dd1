/*
 * Patient list that keeps long-press deletion and opens PatientDetailActivity for a tapped row
 * under request code 2, passing the patient as JSON text.
 */
package com.wellebex.lib.activity.patient;

import com.wellebex.medclientengine.object.PatientData;

/**
 * 患者列表，点击查看患者信息
 */
public class PatientListToMyActivity extends PatientListActivity {

    @Override
    public void setListViewLongClick() {
        listView.setLongClickable(true);
    }

    @Override
    public void toTargetActivity(PatientData data) {
        openActivityForResult(2, makeStyle(PatientDetailActivity.class, mModuleType, "患者信息", "back","返回", null, "保存"),
                data.toJson().toString());
    }
}
