/*
 * Displays a confirmed booking from the response passed in: the "data" string is parsed for a
 * credence value, the patient's details, the expected date, day and shift, and optional doctor and
 * department objects. The button requests the user's registration list and opens
 * RegisterListActivity with that response, or shows the server message on failure. All views are
 * looked up and filled once in renderContentView.
 */
package com.wellebex.lib.activity.registration;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.gh.RegisterListActivity;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.ScheduleConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.ui.widget.StepView;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener {
    private StepView stepView;
    
    /**
     * Package-private views set only in renderContentView.
     */
    TextView textCredence;
    ImageView imgCredence;
	TextView txtName;
	TextView txtSex;
	TextView txtCard;
	TextView txtPhone;
	TextView txtDate;
	RelativeLayout lytDoctor;
	TextView txtDoctor;
	TextView txtDepartment;
    Button btnList;

	@Override
	public void onClick(View v) {
		// Only the list button is handled; other views registered here do nothing.
		if (v == btnList) {
            try {
                JSONObject jsonReq = new JSONObject();
                jsonReq.put("request_type", RequestConstants.REQUEST_MY_REG_LIST);
                CloudUtils.sendRequests(this, true, jsonReq,    
                		new JsonResultHandler() {
    
							@Override
							protected void onFailure(int statusCode,
									JSONObject json) {
								MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
							}

							@Override
							protected void onSuccess(int statusCode,
									JSONObject json) {
		                        // The registration list is forwarded as a JSON string for
		                        // RegisterListActivity to parse.
		                        openActivity(makeStyle(RegisterListActivity.class, mModuleType, "预约记录","back", "返回", null, null), json.toString());						
							}
						}
                );
            } catch (Exception e) {
                e.printStackTrace();
            }			
		}
	}

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
        addMainView(R.layout.activity_reg_success);
        stepView = (StepView)findViewById(R.id.reg_success_step_view);   
        textCredence = (TextView)findViewById(R.id.reg_success_credence_text);
        imgCredence = (ImageView)findViewById(R.id.reg_success_credence_img);
        txtName = (TextView)findViewById(R.id.reg_success_name_text);
        txtPhone = (TextView)findViewById(R.id.reg_success_phone_text);
        txtCard = (TextView)findViewById(R.id.reg_success_card_text);
        txtSex = (TextView)findViewById(R.id.reg_success_sex_text);
        txtDate = (TextView)findViewById(R.id.reg_success_date_text);
        lytDoctor = (RelativeLayout)findViewById(R.id.reg_success_doctor_layout);
        txtDoctor = (TextView)findViewById(R.id.reg_success_doctor_text);
        txtDepartment = (TextView)findViewById(R.id.reg_success_department_text);
        btnList = (Button)findViewById(R.id.reg_success_list_button);   
        btnList.setOnClickListener(this);
        
        // The step view appears for the same minor types, 1 and 2, that show it on the submit
        // screen.
        if ((1==getModuleMinorType())
        		||(2==getModuleMinorType())) {
        	stepView.setVisibility(View.VISIBLE);
        } else {
           	stepView.setVisibility(View.GONE);
        }

        // Any exception during parsing or filling is printed, and views not yet set keep their
        // layout text.
        String strData  = JsonUtils.getStr(json, "data");
        try {
        	JSONObject jsonData = new JSONObject(strData);
        	String credence = JsonUtils.getStr(jsonData, "password");
        	JSONObject jsonPatient = JsonUtils.getJson(jsonData, "patient");
        	String name = JsonUtils.getStr(jsonPatient, "name");
        	String phone = JsonUtils.getStr(jsonPatient, "phone");
        	String card = JsonUtils.getStr(jsonPatient, "card");
        	// A sex value of 0 shows the second label; any other value keeps the first.
        	String sex = "男";
        	if (0==JsonUtils.getInt(jsonPatient, "sex")) sex = "女";
            JSONObject jsonExpect = JsonUtils.getJson(jsonData, "expect");
            String date = JsonUtils.getStr(jsonExpect, "date");
            String day = JsonUtils.getStr(jsonExpect, "day");
            // The first shift label is shown unless "shift" equals SCHEDULE_SHIFT_DOWN.
            String shift = "上午";
            if (ScheduleConstants.SCHEDULE_SHIFT_DOWN==JsonUtils.getInt(jsonExpect, "shift")) shift = "下午";
            
            textCredence.setText(credence);
            txtName.setText(name);
            txtPhone.setText(phone);
            txtCard.setText(card);
            txtSex.setText(sex);
            // Date, day and shift are joined with single spaces, so a missing part leaves its text
            // or an empty gap in place.
            txtDate.setText(""+date+" "+day+" "+shift);
            
            // doctor info
            JSONObject jsonDoctor = JsonUtils.getJson(jsonData, "doctor");
            // The doctor row is shown only when a "doctor" object is present, and hidden
            // otherwise.
            if (jsonDoctor!=null) {
                lytDoctor.setVisibility(View.VISIBLE);
            	String drName = JsonUtils.getStr(jsonDoctor, "name");
                txtDoctor.setText(drName);  
            } else {
                lytDoctor.setVisibility(View.GONE);            	
            }
            
            // dep info
            JSONObject jsonDepartment = JsonUtils.getJson(jsonData, "department");
            // Without a "department" object the department text keeps its layout value, since its
            // visibility is never changed.
            if (jsonDepartment != null) {
            	String depName = JsonUtils.getStr(jsonDepartment, "name");
            	txtDepartment.setText(depName);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
}
