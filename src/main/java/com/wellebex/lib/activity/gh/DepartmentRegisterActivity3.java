/*
 * Shows the department's doctors in a single list and lets the user book one. fillData stores the
 * hospital id and department and sends the doctor list request right away. The reply fills mLeft,
 * which initView creates as the main view. Tapping a doctor requests that doctor's schedule and
 * opens RegistrationActivity with the reply, hid and the doctor's JSON under doc.
 */
package com.wellebex.lib.activity.gh;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.adapter.DoctorListAdapter;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家预约中的数据
 *
 */
@SuppressLint("ValidFragment")
public class DepartmentRegisterActivity3 extends BaseActivity2 {
    private JSONObject json;
    private String hospId;
    private DepartmentData departmentData;
    // 要显示的医生列表数据
    private List<DoctorData> dataList;

    /**
     * Created in initView and filled only when the doctor list reply arrives.
     */
    ListView mLeft;

    @Override
    protected void fillData(JSONObject data) {
        json = data;
        hospId = JsonUtils.getStr(data, "hid");
        departmentData = new DepartmentData(data);
        // The request goes out as soon as the launch data is parsed; the list is filled later, in
        // the asynchronous reply.
        regExpert(departmentData);
    }

    @Override
    protected void initView() {
        // 主页面
        mLeft = new ListView(this);
        setMainView(mLeft);
    }

    /**
     * 加载可以预约的医生列表
     *
     * @param depData
     */
    void regExpert(DepartmentData depData) {
        JSONObject jsonReq = new JSONObject();
        try {
            if (AppConfig.isVersionParam(this,
                    "enable_delete_specific_doctor")) {
                jsonReq.put("request_type",
                        RequestConstants.REQUEST_DEP_DR_ZJ_LIST);
            } else {
                jsonReq.put("request_type",
                        RequestConstants.REQUEST_DEP_DR_ZJ_LIST);
            }
            // The entity is the department JSON with hid added.
            JSONObject json = depData.toJson();
            JsonUtils.put(json, "hid", hospId);
            jsonReq.put("request_entity", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
            @Override
            protected void onFailure(int statusCode, JSONObject json) {
                MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
            }

            @Override
            protected void onSuccess(int statusCode, JSONObject json) {
                dataList = DoctorData.parseDoctorListData(json);

                // Only an empty non-null list is stopped with a message; the list then keeps no
                // adapter.
                if (dataList != null && dataList.size() == 0) {
                    MessageUtils.showMessage(mThis, "该科室没有医生数据！");
                    return;
                }
                mLeft.setAdapter(new DoctorListAdapter(dataList));

                mLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Builds the doctor schedule request from the tapped doctor's JSON plus
                        // hid.
                        JSONObject jsonReq = new JSONObject();
                        JsonUtils.put(jsonReq, "request_type", RequestConstants.REQUEST_DR_SHCEDULE);
                        // Declared final so the reply handler can reuse it; it already carries hid
                        // when it is attached under doc.
                        final JSONObject tempjson = ((DoctorData) parent.getItemAtPosition(position)).toJson();
                        JsonUtils.put(tempjson, "hid", hospId);
                        JsonUtils.put(jsonReq, "request_entity", tempjson);

                        CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {

                            @Override
                            protected void onFailure(int statusCode, JSONObject json) {
                                MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                            }

                            @Override
                            protected void onSuccess(int statusCode, JSONObject json) {
                                // The reply becomes the payload for RegistrationActivity, extended
                                // with hid and the doctor.
                                JsonUtils.put(json, "hid", hospId);
                                JsonUtils.put(json, "doc", tempjson);
                                openActivity(makeStyle(RegistrationActivity.class,
                                        mModuleType, "预约挂号", "back", "返回", null, null),
                                        json.toString());
                            }
                        });
                    }
                });
            }
        });
    }
}
