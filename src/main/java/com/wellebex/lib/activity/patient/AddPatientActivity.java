/*
 * Collects a new patient's name, phone and ID-card number from the add_patient form, and on the
 * right-hand title action checks that none is empty before sending an add request. On success the
 * id from the response is set on the same PatientData, which then goes back to the caller as the
 * "data" extra with RESULT_OK before the screen closes. On failure the response's "msg" is shown
 * and the form stays open for another try.
 */
package com.wellebex.lib.activity.patient;

import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class AddPatientActivity extends BaseActivity2 {

    @Override
    protected void initView() {
        addMainView(R.layout.add_patient);
    }

    @Override
    protected void onRightClicked() {
        setTitleColor(0);
        CharSequence name = ((TextView) findViewById(R.id.p_name)).getText();

        // The checks run in the order name, phone, ID number, and the first empty one shows its
        // toast and returns, so no request is sent until all three fields hold text.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "名字不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        CharSequence phone = ((TextView) findViewById(R.id.p_phone)).getText();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        CharSequence idCard = ((TextView) findViewById(R.id.p_id)).getText();
        if (TextUtils.isEmpty(idCard)) {
            Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        PatientData pd = new PatientData();
        pd.setName(name.toString());
        pd.setPhone(phone.toString());
        pd.setID(idCard.toString());
        addPatient(pd);
    }

    /**
     * 提交新增患者请求，成功后将带有id的患者数据返回给调用方
     * @param pd
     */
    protected void addPatient(final PatientData pd){
        try{
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_MY_PATIENT_ADD);
            jsonReq.put("request_entity", pd.toJson());
            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    // The id comes only from the response, so the returned patient carries the id
                    // that PatientListActivity later uses to match edited rows.
                    pd.setId(JsonUtils.getStr(json, "id"));
                    // The launching Intent is reused with "data" added, and PatientListActivity
                    // reads it back with getSerializableExtra under request code 1.
                    setResult(RESULT_OK, getIntent().putExtra("data", pd));
                    finish();
                }

                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is nothing to load, so the form starts blank.
     */
    @Override
    protected void fillData(JSONObject data) {

    }
}
