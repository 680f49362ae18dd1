/*
 * Resets a forgotten password using an SMS code sent to the user's phone. The get-code button
 * sends the phone number to request a code; on success the timeCount countdown disables that
 * button for 60 seconds. The commit button checks phone, code, new password and confirmation in
 * turn, stopping at the first problem with a message. The new password and confirmation must
 * match. changePassword then sends phone, code and new password in one request, and a successful
 * reply shows a message and closes the screen.
 */
package com.wellebex.lib.activity.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 用户找回密码界面
 */
public class UserFindActivity extends BaseActivity {
    /** 手机 */
    private ClearEditText editPhone;
    /** 验证码 */
    private ClearEditText editCode;
    /** 密码 */
    private ClearEditText editPassword;
    /** 确认密码 */
    private ClearEditText editConfirm;
    /** 获取验证码按钮 */
    private Button btnGet;
    /** 确定修改按钮 */
    private Button btnCommit;
    /** 验证码计时器 */
    private TimeCount timeCount = new TimeCount(60000, 1000);

    /** 修改密码 */
    private void changePassword(String strPhone, String strCode,
            String strPassword) {
        // The code is not checked in a separate call; the server receives it under "vcode"
        // together with the new password in this single request.
        try {
            JSONObject jsonReq = new JSONObject();
            JSONObject jsonEntity = new JSONObject();
            jsonReq.put("request_type",
                    RequestConstants.REQUEST_USER_PATIENT_VERIFY_CHANGE_PASSWORD);
            jsonEntity.put("phone", strPhone);
            jsonEntity.put("vcode", strCode);
            jsonEntity.put("newpassword", strPassword);
            jsonReq.put("request_entity", jsonEntity);
            CloudUtils.sendRequests(this, false, jsonReq,
                    new JsonResultHandler() {
                        protected void onSuccess(int statusCode,
                                JSONObject response) {
                            // Success is taken from onSuccess alone; the response body is not
                            // read.
                            MessageUtils.showMessage(UserFindActivity.this,
                                    "密码修改成功！");
                            finish();
                        }

                        protected void onFailure(int statusCode,
                                JSONObject response) {
                            MessageUtils.showMessage(mThis,
                                    JsonUtils.getStr(response, "msg"));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 获取验证码 */
    private void getVerifyCode(String strPhone) {
        try {
            JSONObject jsonReq = new JSONObject();
            JSONObject jsonEntity = new JSONObject();
            jsonReq.put("request_type",
                    RequestConstants.REQUEST_USER_VERIFY_GET_PASSWORD);
            jsonEntity.put("phone", strPhone);
            jsonReq.put("request_entity", jsonEntity);
            CloudUtils.sendRequests(this, false, jsonReq,
                    new JsonResultHandler() {
                        protected void onSuccess(int statusCode,
                                JSONObject response) {
                            // The countdown starts only after the server accepts the request, so a
                            // failed send leaves the button enabled.
                            timeCount.start();
                        }

                        protected void onFailure(int statusCode,
                                JSONObject response) {
                            MessageUtils.showMessage(mThis,
                                    JsonUtils.getStr(response, "msg"));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject request) {
        addMainView(R.layout.activity_user_find);

        editPhone = (ClearEditText) findViewById(R.id.user_find_phone_edit);
        editCode = (ClearEditText) findViewById(R.id.user_find_code_edit);
        editPassword = (ClearEditText) findViewById(R.id.user_find_password_edit);
        editConfirm = (ClearEditText) findViewById(R.id.user_find_confirm_edit);
        btnGet = (Button) findViewById(R.id.user_find_getcode_button);
        btnCommit = (Button) findViewById(R.id.user_find_commit_button);
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strPhone = editPhone.getText().toString();
                // Only emptiness is checked and the text is not trimmed, so a number's format is
                // left to the server.
                if ((null == strPhone) || (0 == strPhone.length())) {
                    MessageUtils.showMessage(UserFindActivity.this,
                            "请先输入您的手机号码");
                } else {
                    getVerifyCode(strPhone);
                }
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strPhone = editPhone.getText().toString();
                // The commit checks run in order and stop at the first failure, each moving focus
                // to the field to fix.
                if ((null == strPhone) || (0 == strPhone.length())) {
                    MessageUtils.showMessage(UserFindActivity.this,
                            "请先输入您的手机号码");
                    editPhone.requestFocus();
                } else {
                    String strCode = editCode.getText().toString();
                    if ((null == strCode) || (0 == strCode.length())) {
                        MessageUtils.showMessage(UserFindActivity.this,
                                "请先输入验证码");
                        editCode.requestFocus();
                    } else {
                        String strPassword = editPassword.getText().toString();
                        if ((null == strPassword)
                                || (0 == strPassword.length())) {
                            MessageUtils.showMessage(UserFindActivity.this,
                                    "请先输入新密码");
                            editPassword.requestFocus();
                        } else {
                            String strConfirm = editConfirm.getText()
                                    .toString();
                            // The confirmation only has to equal the password, which is already
                            // known non-empty, so an empty confirmation fails here as a mismatch.
                            if ((null == strConfirm)
                                    || (!strConfirm.equals(strPassword))) {
                                MessageUtils.showMessage(UserFindActivity.this,
                                        "两次输入的密码不一致，请重新输入");
                                // After a mismatch focus goes back to the first password field,
                                // not the confirmation.
                                editPassword.requestFocus();
                            } else {
                                // The phone is read again at commit, so it may differ from the one
                                // the code was requested for.
                                changePassword(strPhone, strCode, strPassword);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 计时器
     */
    private class TimeCount extends CountDownTimer {
        /**
         * Built once with 60000 ms total and 1000 ms ticks, and the same instance is reused for
         * each start.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btnGet.setEnabled(true);
            // Re-enables the button and restores its label from the user_verify_getcode string
            // resource.
            btnGet.setText(getResources().getString(R.string.user_verify_getcode));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btnGet.setEnabled(false);
            // Integer division shows whole seconds left, e.g. 59800 ms shows 59.
            btnGet.setText("再次获取(" + millisUntilFinished / 1000 + ")");
        }
    }
}
