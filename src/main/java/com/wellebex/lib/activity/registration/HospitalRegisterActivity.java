/*
 * Entry screen for hospital registration. Its buttons branch to ordinary registration, the
 * registration notice, or the symptom checker, and the symptom checker is hidden when the config
 * turns it off. Ordinary registration first fetches the department list, then passes the reply
 * through onRegResponse to DepartmentRegisterActivity2 under module minor type 1. The expert
 * button has a listener, but its click branch does nothing.
 */
package com.wellebex.lib.activity.registration;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.gh.DepartmentRegisterActivity2;
import com.wellebex.lib.activity.registration.symptom.SymptomCheckerActivity;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.ui.widget.AdaptiveImageView;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class HospitalRegisterActivity extends BaseActivity implements View.OnClickListener {
    private Button regOrdinary;
    private Button regProficient;
    private Button regSymptom;
    private AdaptiveImageView regViewIntro;

    /**
     * Buttons are matched by identity with the fields, so renderContentView must have assigned
     * them before any click arrives.
     */
    @Override
    public void onClick(View v) {
        if (v == regOrdinary) {
            requestOrdinary();
        }
        else if(v == regProficient){
            //专家挂号按钮点击时不做处理
        }
        else if(v == regViewIntro){
            openActivity(makeStyle(HospitalRegisterIntroActivity.class,ModuleConstants.MODULE_TYPE_REG,"预约须知","back","返回",null,null),null);
        }
        else if(v == regSymptom){
            openActivity(makeStyle(SymptomCheckerActivity.class,ModuleConstants.MODULE_TYPE_SYMPTOM,"智能问诊","back","返回","config","设置"),null);
        }
    }

    /**
     * A minor type of 1 opens the ordinary department screen. Any other value opens the expert
     * variant, which has a search label on the right. The department reply becomes the next
     * screen's params as a string.
     */
    protected void onRegResponse(int moduleMinorType, JSONObject response)
    {
        if(1 == moduleMinorType){
            openActivity(makeStyle(DepartmentRegisterActivity2.class,moduleMinorType,"普通挂号","back","返回",null,null),response.toString());
        }
        else{
            openActivity(makeStyle(DepartmentRegisterActivity2.class, moduleMinorType, "专家挂号", "back", "返回", null, "搜索"), response.toString());
        }
    }

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject params) {
        addMainView(R.layout.activity_hos_reg);

        regOrdinary=(Button)findViewById(R.id.register_ordinary_button);
        regProficient=(Button)findViewById(R.id.register_proficient_button);
        regSymptom=(Button)findViewById(R.id.register_symptom_button);
        regViewIntro=(AdaptiveImageView) findViewById(R.id.hos_reg_view_intro);

        regViewIntro.setImageResource(R.drawable.reg_intro);
        regViewIntro.setOnClickListener(this);
        regOrdinary.setOnClickListener(this);
        regProficient.setOnClickListener(this);
        regSymptom.setOnClickListener(this);

        // The symptom button is hidden when the config turns the body guide off.
        if (false == AppConfig.isBodyGuideEnabled(this)){
            regSymptom.setVisibility(View.GONE);
        }
    }
    /**
     * Sends the same department-list request as requestOrdinary, but hands the reply on as minor
     * type 2, which opens the expert variant.
     */
    void requestExpert(ListView listView){
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_DEP_LIST);
            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onFailure(int statusCode, JSONObject errorResponse) {
                    MessageUtils.showMessage(mThis, JsonUtils.getStr(errorResponse, "msg"));
                }

                @Override
                protected void onSuccess(int statusCode, JSONObject response) {
                    onRegResponse(2,response);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A successful reply opens the ordinary department screen through onRegResponse with minor
     * type 1. A failure only shows the server's "msg".
     */
    void requestOrdinary(){
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_DEP_LIST);
            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onFailure(int statusCode, JSONObject errorResponse) {
                    MessageUtils.showMessage(mThis, JsonUtils.getStr(errorResponse, "msg"));
                }

                @Override
                protected void onSuccess(int statusCode, JSONObject response) {
                    onRegResponse(1, response);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
