/*
 * Collects a nickname, a phone number and a password, and registers through
 * UserManager.userSignup, closing the screen on success. If the launch data holds a JSON string
 * under "data" with a non-empty "phone", as the verification screen passes, the phone field is
 * hidden and that number is used. Otherwise the user must type a phone number.
 */
package com.wellebex.lib.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 用户注册界面
 */
public class UserSignupActivity extends BaseActivity {
    private ClearEditText editNickname = null;
    private ClearEditText editPhone = null;
    private ClearEditText editPassword = null;
    private ClearEditText editConfirm = null;
    private Button btnSignup = null;

    /**
     * Holds either the phone parsed from launch data or, while the phone field is visible, the
     * value typed at the last signup attempt.
     */
    private String strPhone = null;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject data) {
        addMainView(R.layout.activity_user_signup);

        editNickname = (ClearEditText) findViewById(R.id.user_signup_nickname_edit);
        editPhone = (ClearEditText) findViewById(R.id.user_signup_phone_edit);
        editPassword = (ClearEditText) findViewById(R.id.user_signup_password_edit);
        editConfirm = (ClearEditText) findViewById(R.id.user_signup_confirm_edit);
        btnSignup = (Button) findViewById(R.id.user_signup_signup_button);
        btnSignup.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                userSignup();
            }
        });


        // Any exception while reading or parsing "data" is only printed. The phone field then
        // keeps the visibility the layout gives it, and strPhone is not set here.
        try {
            String strData = JsonUtils.getStr(data, "data");
            strPhone = JsonUtils.getStr(new JSONObject(strData), "phone");
            if (strPhone != null && strPhone.length() > 0) {
                editPhone.setVisibility(View.GONE);
            } else {
                editPhone.setVisibility(View.VISIBLE);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void userSignup() {
        // All three values are trimmed before checking, so "abc " and "abc" count as matching
        // passwords. Checks run in order: nickname, password, confirmation, then match. The first
        // failure focuses a field and stops.
        String strNickname = editNickname.getText().toString().trim();
        String strPassword = editPassword.getText().toString().trim();
        String strConfirm = editConfirm.getText().toString().trim();

        if (CommonUtils.isEmptyString(strNickname)) {
            MessageUtils.showMessage(this, "请填写您的昵称！");
            editNickname.requestFocus();
        } else if (CommonUtils.isEmptyString(strPassword)) {
            MessageUtils.showMessage(this, "密码不能为空！");
            editPassword.requestFocus();
        } else if (CommonUtils.isEmptyString(strConfirm)) {
            MessageUtils.showMessage(this, "确认密码不能为空！");
            editConfirm.requestFocus();
        } else if (!strPassword.equals(strConfirm)) {
            MessageUtils.showMessage(this, "两次输入的密码不一致！");
            editPassword.requestFocus();
        } else {
            // The field is read on every attempt while it is shown, i.e. when no verified phone
            // was passed in data.
            if (editPhone.getVisibility() == View.VISIBLE) {
                // A blank phone stops the attempt here, after the password checks have already
                // passed.
                strPhone = editPhone.getText().toString().trim();
                if (CommonUtils.isEmptyString(strPhone)) {
                    MessageUtils.showMessage(this, "请填写您的手机号码！");
                    editPhone.requestFocus();
                    return;
                }
            }

            // strPhone is the verified number from launch data or the trimmed field value, so both
            // signup routes reach the same call.
            UserManager.userSignup(this, strNickname, strPhone, strPassword,
                    new JsonResultHandler() {
                        @Override
                        protected void onSuccess(int statusCode,
                                                 JSONObject content) {
                            // Closing returns to the screen that opened this one. Nothing is set
                            // as the result.
                            finish();
                        }
                    });
        }
    }
}
