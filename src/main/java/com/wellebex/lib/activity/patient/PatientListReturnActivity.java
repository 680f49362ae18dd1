/*
 * Patient picker that turns long press off, so rows cannot be deleted, and returns a tapped
 * patient to the caller as the "data" extra with RESULT_OK.
 */
package com.wellebex.lib.activity.patient;

import com.wellebex.medclientengine.object.PatientData;

/**
 * 选择患者并将其返回给调用方
 */
public class PatientListReturnActivity extends PatientListActivity {

    @Override
    public void setListViewLongClick() {
        listView.setLongClickable(false);
    }

    @Override
    public void toTargetActivity(PatientData data) {
        setResult(RESULT_OK, getIntent().putExtra("data", data));
        finish();
    }
}
