/*
 * Verifies a phone number before registration in two steps: request a code for the entered phone,
 * then submit the phone and the code. When the server answers status 1, the signup screen opens
 * with {"phone": ...} as its data and this screen closes. A successful code request starts a
 * 60-second countdown that disables the get-code button and shows the seconds left. When the
 * countdown finishes, the button is enabled again.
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
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 用户验证界面
 */
public class UserVerifyActivity extends BaseActivity {
    private ClearEditText editPhone;
    private ClearEditText editCode;
    private Button btnGet;
    private Button btnNext;

    /**
     * 60000 ms in total, ticking every 1000 ms. It is created with the activity and started only
     * after a code is sent.
     */
    private TimeCount timeCount = new TimeCount(60 * 1000, 1000);

    /**
     * 校验验证码
     */
    private void checkVerifyCode(final String strPhone, String strCode) {
        // The request has the form {request_type, request_entity: {phone, code}}. strPhone is
        // final so the callback can pass on the same number that was checked.
        try {
            JSONObject jsonReq = new JSONObject();
            JSONObject jsonEntity = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_USER_PATIENT_VERIFY_CHECK_CODE);
            jsonEntity.put("phone", strPhone);
            jsonEntity.put("code", strCode);
            jsonReq.put("request_entity", jsonEntity);

            CloudUtils.sendRequests(mThis, false, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject content) {
                    int nStatus = JsonUtils.getInt(content, "status");
                    // Any status other than 1 counts as a wrong code. The user stays on this
                    // screen to fetch a new code.
                    if (1 == nStatus) {
                        // 校验成功，进入注册界面
                        try {
                            JSONObject jsonData = new JSONObject();
                            jsonData.put("phone", strPhone);
                            String signupStyle = makeStyle(
                                    UserSignupActivity.class, mModuleType, "注册", "back", "返回", null, null);
                            // The signup screen hides its own phone field when it finds a
                            // non-empty "phone", so the verified number cannot be changed there.
                            openActivity(signupStyle, jsonData.toString());

                            // 关闭当前界面
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        MessageUtils.showMessage(mThis, "输入的验证码错误，请重新获取！");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送验证码
     */
    private void getVerifyCode(String strPhone) {
        try {
            JSONObject jsonReq = new JSONObject();
            JSONObject jsonEntity = new JSONObject();
            // Uses the same request shape as the check, with only the phone in the entity.
            jsonReq.put("request_type", RequestConstants.REQUEST_USER_PATIENT_VERIFY_GET_CODE);
            jsonEntity.put("phone", strPhone);
            jsonReq.put("request_entity", jsonEntity);

            CloudUtils.sendRequests(mThis, false, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject content) {
                    // The countdown starts only after a successful send, so a failed request
                    // leaves the button enabled for another try.
                    timeCount.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject data) {
        addMainView(R.layout.activity_user_verify);

        editPhone = (ClearEditText) findViewById(R.id.user_verify_phone_edit);
        editCode = (ClearEditText) findViewById(R.id.user_verify_code_edit);
        btnGet = (Button) findViewById(R.id.user_verify_getcode_button);
        btnNext = (Button) findViewById(R.id.user_verify_next_button);

        btnGet.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // Only emptiness is checked. The phone is not trimmed or validated for format
                // before it is sent.
                String strPhone = editPhone.getText().toString();
                if (strPhone == null || strPhone.length() == 0) {
                    MessageUtils.showMessage(mThis, "请先输入您的手机号码");
                    return;
                }

                getVerifyCode(strPhone);
            }
        });

        btnNext.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // The phone is checked before the code, and the first empty field gets focus. The
                // phone is read again here, so it may differ from the number the code was sent to.
                String strPhone = editPhone.getText().toString();
                if (strPhone == null || strPhone.length() == 0) {
                    MessageUtils.showMessage(mThis, "请先输入您的手机号码");
                    editPhone.requestFocus();
                    return;
                }

                String strCode = editCode.getText().toString();
                if (strCode == null || strCode.length() == 0) {
                    MessageUtils.showMessage(mThis, "请先输入验证码");
                    editCode.requestFocus();
                    return;
                }

                checkVerifyCode(strPhone, strCode);
            }
        });
    }

    /* 定义一个倒计时的内部类 */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the button's label from the string resource and makes it usable again.
            btnGet.setEnabled(true);
            btnGet.setText(getResources().getString(R.string.user_verify_getcode));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btnGet.setEnabled(false);
            // Shows whole seconds left using integer division. For example, 45500 ms remaining
            // shows "再次获取(45)". Disabling the button on each tick blocks repeat requests while the
            // countdown runs.
            btnGet.setText("再次获取(" + millisUntilFinished / 1000 + ")");
        }
    }
}
