/*
 * Changes the phone number bound to the current user through a chain of server requests. The
 * get-code button validates the number and asks the server for an SMS code; on success the shared
 * mTimeCounter starts a 60-second countdown that disables the button. The commit button validates
 * the number and code, then verifyAndModifyPhone asks the server to check the code. Only when that
 * reply has result true and status 1 does requestModifyPhone send the new number. On that last
 * success the number is stored through UserManager and returned to the caller with result code 3.
 */
package com.wellebex.lib.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 修改绑定手机
 */
public class ModifyPhoneActivity extends BaseActivity {
    /** 用户输入手机号码 */
    private ClearEditText mEdtPhone;
    /** 用户输入验证码 */
    private ClearEditText mEdtVerifyCode;
    /** 获取验证码按钮 */
    private Button mBtnGetCode;
    /** 提交修改按钮 */
    private Button mBtnCommit;
    /** 短信验证码计时器 */
    private TimeCount mTimeCounter = new TimeCount(60000, 1000);

    /**
     * 获取用户输入的正确手机号
     * 
     * @return 输入的正确手机号，否则返回null
     */
    private String getPhoneNum() {
        // Not trimmed, so surrounding spaces reach isValidPhoneNumber as typed.
        String strPhoneNum = mEdtPhone.getText().toString();
        // Empty and invalid input both become null, so callers test only for null.
        if (CommonUtils.isEmptyString(strPhoneNum)) {
            strPhoneNum = null;
        } else if (!CommonUtils.isValidPhoneNumber(strPhoneNum)) {
            strPhoneNum = null;
        }
        return strPhoneNum;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject request) {
        // The content view is added with the uikit margin dimensions on all four sides, converted
        // to pixels.
        addMainView(R.layout.activity_modify_phone, getResources()
                .getDimensionPixelSize(R.dimen.uikit_contentview_margin_left),
                getResources().getDimensionPixelSize(
                        R.dimen.uikit_contentview_margin_top),
                getResources().getDimensionPixelSize(
                        R.dimen.uikit_contentview_margin_right),
                getResources().getDimensionPixelSize(
                        R.dimen.uikit_contentview_margin_bottom));

        mEdtPhone = (ClearEditText) findViewById(R.id.modify_phone_phone_edit);
        mBtnGetCode = (Button) findViewById(R.id.modify_phone_getcode_button);
        mBtnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strPhoneNum = getPhoneNum();
                // An invalid number sends no request and starts no countdown.
                if (null != strPhoneNum) {
                    // 请求短信验证码
                    requestVerifyCode(strPhoneNum);
                } else {
                    MessageUtils.showMessage(ModifyPhoneActivity.this,
                            "请输入正确的手机号!");
                }
            }
        });
        mEdtVerifyCode = (ClearEditText) findViewById(R.id.modify_phone_code);
        mBtnCommit = (Button) findViewById(R.id.modify_phone_commit_button);
        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is validated again at commit, since the field may have been edited
                // after the code was requested.
                String strPhoneNum = getPhoneNum();
                if (null == strPhoneNum) {
                    MessageUtils.showMessage(ModifyPhoneActivity.this,
                            "请输入正确的手机号!");
                } else {
                    String strVerifyCode = mEdtVerifyCode.getText().toString();
                    // Only emptiness of the code is checked here; whether it is correct is decided
                    // by the server in verifyAndModifyPhone.
                    if (CommonUtils.isEmptyString(strVerifyCode)) {
                        MessageUtils.showMessage(ModifyPhoneActivity.this,
                                "请输入收到的验证码!");
                    } else {
                        verifyAndModifyPhone(strPhoneNum, strVerifyCode);
                    }
                }
            }
        });
    }

    /**
     * 验证短信后发起绑定手机号请求
     * 
     * @param strPhoneNum    手机号
     */
    private void requestModifyPhone(final String strPhoneNum) {
        // Reached only from verifyAndModifyPhone after the code check passes; the request carries
        // just the new phone, with no code.
        JSONObject jsonReq = new JSONObject();
        try {
            jsonReq.put("request_type",
                    RequestConstants.REQUEST_USER_PATIENT_MODIFY);
            JSONObject jsonEntity = new JSONObject();
            jsonEntity.put("phone", strPhoneNum);
            jsonReq.put("request_entity", jsonEntity);
            CloudUtils.sendRequests(this, false, jsonReq,
                    new JsonResultHandler() {
                        protected void onSuccess(int statusCode,
                                JSONObject response) {
                            // A missing "result" reads as false, so the failure message is shown.
                            boolean result = JsonUtils.getBoolean(response,
                                    "result", false);
                            if (result) {
                                MessageUtils.showMessage(
                                        ModifyPhoneActivity.this, "手机号码修改成功！");

                                // 更新用户信息
                                UserManager.setPhone(mThis, strPhoneNum);

                                // The stored account phone is updated before the result is
                                // returned. The caller receives result code 3 and the bare phone
                                // string under "result_data", not a full profile.
                                Intent intent = new Intent();
                                intent.putExtra("result_data",
                                        strPhoneNum);
                                setResult(3,
                                        intent);
                                finish();
                            } else {
                                MessageUtils.showMessage(
                                        ModifyPhoneActivity.this, "手机号码修改失败！");
                            }
                        }

                        protected void onFailure(int statusCode,
                                JSONObject response) {
                            // The server's "msg" text is shown as the error message.
                            MessageUtils.showMessage(ModifyPhoneActivity.this,
                                    JsonUtils.getStr(response, "msg"));
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * 请求验证码
     * 
     * @param strPhone        手机号
     */
    private void requestVerifyCode(String strPhone) {
        // Sends only the phone under the get-code request type; the countdown is tied to the
        // server's reply, not to the click.
        try {
            JSONObject jsonReq = new JSONObject();
            JSONObject jsonEntity = new JSONObject();
            jsonReq.put("request_type",
                    RequestConstants.REQUEST_USER_PATIENT_VERIFY_GET_CODE);
            jsonEntity.put("phone", strPhone);
            jsonReq.put("request_entity", jsonEntity);
            CloudUtils.sendRequests(this, false, jsonReq,
                    new JsonResultHandler() {
                        protected void onSuccess(int statusCode,
                                JSONObject response) {
                            // The countdown starts only after the server accepts the request, so a
                            // failed send leaves the button enabled for an immediate retry.
                            mTimeCounter.start();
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

    /**
     * 验证手机号，短信验证码是否输入正确
     * 
     * @param strPhoneNum    手机号
     * @param strVerifyCode  验证码
     */
    private void verifyAndModifyPhone(final String strPhoneNum,
            String strVerifyCode) {
        // The phone is sent along with the code so the server checks the code against that number.
        JSONObject jsonReq = new JSONObject();
        try {
            jsonReq.put("request_type",
                    RequestConstants.REQUEST_USER_PATIENT_VERIFY_CHECK_CODE);
            JSONObject jsonEntity = new JSONObject();
            jsonEntity.put("phone", strPhoneNum);
            jsonEntity.put("code", strVerifyCode);
            jsonReq.put("request_entity", jsonEntity);
            CloudUtils.sendRequests(this, false, jsonReq,
                    new JsonResultHandler() {
                        protected void onSuccess(int statusCode,
                                JSONObject response) {
                            boolean result = JsonUtils.getBoolean(response,
                                    "result", false);
                            // Both result true and status 1 are required; a reply that fails
                            // either test shows the same message and sends no modify request.
                            if (result) {
                                int status = JsonUtils.getInt(response,
                                        "status");
                                // Chains the second request; the phone passed on is the one that
                                // was verified, not a fresh read of the edit box.
                                if (1 == status) {
                                    // 更新手机号
                                    requestModifyPhone(strPhoneNum);
                                } else {
                                    MessageUtils.showMessage(
                                            ModifyPhoneActivity.this, "手机验证失败！");
                                }
                            } else {
                                MessageUtils.showMessage(
                                        ModifyPhoneActivity.this, "手机验证失败！");
                            }
                        }

                        protected void onFailure(int statusCode,
                                JSONObject response) {
                            // Transport or server failure shows the server's "msg" text.
                            MessageUtils.showMessage(ModifyPhoneActivity.this,
                                    JsonUtils.getStr(response, "msg"));
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * 短信验证码计时器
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
            // Re-enables the button and restores its label from the user_verify_getcode string
            // resource.
            mBtnGetCode.setEnabled(true);
            mBtnGetCode.setText(getResources().getString(
                    R.string.user_verify_getcode));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            mBtnGetCode.setEnabled(false);
            // Integer division shows whole seconds left, e.g. 59800 ms shows 59. The button stays
            // disabled on every tick until onFinish.
            mBtnGetCode.setText("再次获取(" + millisUntilFinished / 1000 + ")");
        }
    }
}
