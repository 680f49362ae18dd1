/*
 * Shows an existing patient in the same add_patient form and lets the user save changes, with the
 * name and ID-number fields disabled. fillData builds pd from the JSON it receives and fills the
 * fields. The right-hand title action validates the three fields, writes them back into that same
 * pd and sends an update request. On success pd goes back to the caller as the "data" extra with
 * RESULT_OK, and on failure the response's "msg" is shown. fillData must run before a save,
 * because pd is only created there.
 */
package com.wellebex.lib.activity.patient;

import android.text.TextUtils;
import android.widget.EditText;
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

/**
 * 查看或者修改病人详情
 */
public class PatientDetailActivity extends BaseActivity2 {
    private EditText pName;
    private TextView pPhone;
    private EditText pId;
    private TextView pCard;
    /**
     * Created in fillData and reused on save, so any values it holds that the form does not show,
     * such as its id, travel unchanged into the update request.
     */
    private PatientData pd;

    @Override
    protected void initView() {
        addMainView(R.layout.add_patient);
        pName = (EditText)findViewById(R.id.p_name);
        pPhone = (TextView)findViewById(R.id.p_phone);
        pId = (EditText)findViewById(R.id.p_id);

        // The name and ID number are read-only here, so the phone is the field the user can change
        // on this screen.
        pName.setEnabled(false);
        pId.setEnabled(false);
    }

    @Override
    protected void onRightClicked() {
        // These locals shadow the fields but look up the same views, so the disabled name and ID
        // still pass the checks as long as fillData filled them.
        TextView pName = (TextView)findViewById(R.id.p_name);
        CharSequence name = pName.getText();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "名字不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        TextView pPhone = (TextView)findViewById(R.id.p_phone);
        CharSequence phone = pPhone.getText();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        TextView pId = (TextView)findViewById(R.id.p_id);
        CharSequence idCard = pId.getText();
        if (TextUtils.isEmpty(idCard)) {
            Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // pd must already exist from fillData, since this method only overwrites its values.
        pd.setName(name.toString());
        pd.setPhone(phone.toString());
        pd.setID(idCard.toString());
        updatePatient(pd);
    }

    /**
     * 提交修改后的患者信息，成功后将患者数据返回给调用方
     * @param pd
     */
    protected void updatePatient(final PatientData pd){
        try{
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_MY_PATIENT_UPDATE);
            jsonReq.put("request_entity", pd.toJson());
            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    // No id is read from the response, and pd is returned as edited. The list
                    // matches it to its row by id under request code 2.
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

    @Override
    protected void fillData(JSONObject data) {
        // The incoming JSON is turned into the patient object that the save path later edits and
        // sends.
        pd = new PatientData(data);

        pName.setText(pd.getName());
        pPhone.setText(pd.getPhone());
        pId.setText(pd.getID());
    }
}
