/*
 * Collects feedback text, an optional email and two recipient checkboxes, and on submit sends them
 * as one cloud request. renderContentView caches the inputs and makes the activity the submit
 * button's click listener. onClick validates the input and builds the request, and the result
 * handler either closes the screen or reports the failure.
 */
package com.wellebex.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText editContent;
    private EditText editEmail;
    private CheckBox cbHospital;
    private CheckBox cbWellebex;
    private Button btnSubmit;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject jsonParam) {
        addMainView(R.layout.activity_feedback);

        editContent = (EditText) findViewById(R.id.feedback_content_edit);
        editEmail = (EditText) findViewById(R.id.feedback_email_edit);
        cbHospital = (CheckBox) findViewById(R.id.feedback_to_hospital_check);
        cbWellebex = (CheckBox) findViewById(R.id.feedback_to_wellebex_check);
        btnSubmit = (Button) findViewById(R.id.feedback_submit_button);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is handled; any other view passed here is ignored.
        if (v == btnSubmit) {
            try {
                JSONObject jsonReq = new JSONObject();
                JSONObject jsonEntity = new JSONObject();

                // Both values are trimmed, so content made only of whitespace counts as empty and
                // is rejected below; the email is sent as trimmed, even when empty.
                String strContent = editContent.getText().toString().trim();
                String strEmail = editEmail.getText().toString().trim();
                if (strContent != null && strContent.length() > 0) {
                    jsonEntity.put("content", strContent);
                    jsonEntity.put("email", strEmail);
                    // Each checkbox becomes an integer flag, 1 when checked and 0 when not.
                    jsonEntity.put("tohospital", cbHospital.isChecked() ? 1 : 0);
                    jsonEntity.put("tocloud", cbWellebex.isChecked() ? 1 : 0);

                    // The body nests the fields under request_entity, next to the request_type
                    // constant.
                    jsonReq.put("request_type", RequestConstants.REQUEST_FEEDBACK);
                    jsonReq.put("request_entity", jsonEntity);

                    CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                        @Override
                        protected void onSuccess(int statusCode, JSONObject jsonResult) {
                            // Success shows a confirmation and finishes the activity. Failure only
                            // shows a message and leaves the inputs filled, so the user can
                            // resubmit.
                            MessageUtils.showMessage(mThis, "发送成功");

                            // 关闭页面
                            finish();
                        }

                        @Override
                        protected void onFailure(int statusCode, JSONObject jsonResult) {
                            MessageUtils.showMessage(mThis, "发送失败");
                        }
                    });
                } else {
                    // Prompts for content and moves focus to the content field without sending
                    // anything.
                    MessageUtils.showMessage(this, "请填写您的意见！");
                    editContent.requestFocus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
