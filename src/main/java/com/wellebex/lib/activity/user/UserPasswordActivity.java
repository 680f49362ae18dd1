/*
 * Changes the logged-in user's password. The activity itself is the submit button's click
 * listener. onClick trims the three fields and checks them in order: old password present and
 * equal to the one stored by UserManager, new password present, confirmation present, and new
 * equal to confirmation. Each failed check shows a message and focuses a field. Only after all
 * pass is a request with the account name, old and new password sent. On success the stored
 * password is replaced and the screen closes.
 */
package com.wellebex.lib.activity.user;

import android.os.Bundle;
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
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 用户密码修改界面
 */
public class UserPasswordActivity extends BaseActivity implements
        View.OnClickListener {
    /** 旧密码 */
    private ClearEditText editOld;
    /** 新密码 */
    private ClearEditText editNew;
    /** 确认新密码 */
    private ClearEditText editConfirm;
    /** 提交按钮 */
    private Button btnSubmit;

    @Override
    public void onClick(View v) {
        try {
            // Trimming means leading and trailing spaces are dropped from every password. This
            // covers the one compared with UserManager and the ones sent to the server.
            String strOld = editOld.getText().toString().trim();
            String strNew = editNew.getText().toString().trim();
            String strConfirm = editConfirm.getText().toString().trim();
            // An empty old password is reported before any comparison with the stored password.
            if ((null == strOld) || (0 == strOld.length())) {
                MessageUtils.showMessage(this, "请输入旧密码！");
                editOld.requestFocus();
            } else {
                // The old password is checked locally first, so a mismatch never reaches the
                // server.
                if (!strOld.equals(UserManager.getPassword(this))) {
                    MessageUtils.showMessage(this, "旧密码输入错误！");
                    editOld.requestFocus();
                } else {
                    if ((null == strNew) || (0 == strNew.length())) {
                        MessageUtils.showMessage(this, "请输入新密码！");
                        editNew.requestFocus();
                    } else {
                        if ((null == strConfirm) || (0 == strConfirm.length())) {
                            MessageUtils.showMessage(this, "请确认密码！");
                            editConfirm.requestFocus();
                        } else {
                            // A mismatch returns focus to the new-password field, not the
                            // confirmation.
                            if (!strNew.equals(strConfirm)) {
                                MessageUtils.showMessage(this, "两次输入的密码不一致！");
                                editNew.requestFocus();
                            } else {
                                // 请求服务器修改密码
                                JSONObject jsonReq = new JSONObject();
                                JSONObject jsonEntity = new JSONObject();
                                // The account name comes from UserManager, not from any field on
                                // this screen.
                                jsonEntity.put("username",
                                        UserManager.getUserAccount(this));
                                jsonEntity.put("password", strOld);
                                jsonEntity.put("newpassword", strNew);
                                jsonReq.put("request_type",
                                        RequestConstants.REQUEST_USER_PATIENT_PASSWORD);
                                jsonReq.put("request_entity",
                                        jsonEntity);

                                // Unlike the other requests in these screens, this call passes
                                // true as the second argument.
                                CloudUtils.sendRequests(UserPasswordActivity.this, true,
                                        jsonReq, new JsonResultHandler() {
                                            // The stored password is updated only here, so a
                                            // failed request leaves the old one in place and later
                                            // old-password checks still compare against it.
                                            @Override
                                            protected void onSuccess(
                                                    int statusCode,
                                                    JSONObject resultData) {
                                                // 更新密码
                                                UserManager
                                                        .setPassword(mThis, strNew);

                                                MessageUtils.showMessage(mThis,
                                                        "密码修改成功！");
                                                finish();
                                            }

                                            @Override
                                            protected void onFailure(
                                                    int statusCode,
                                                    JSONObject resultData) {
                                                // The server's "msg" text is shown and the screen
                                                // stays open for another attempt.
                                                String strMsg = JsonUtils
                                                        .getStr(resultData,
                                                                "msg");
                                                MessageUtils
                                                        .showMessage(mThis, strMsg);
                                            }
                                        });
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception while building the request is printed, and the screen stays open with
            // no message to the user.
            e.printStackTrace();
        }
    }

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject request) {
        addMainView(R.layout.activity_user_password);

        editOld = (ClearEditText) findViewById(R.id.user_password_old_edit);
        editNew = (ClearEditText) findViewById(R.id.user_password_new_edit);
        editConfirm = (ClearEditText) findViewById(R.id.user_password_confirm_edit);
        btnSubmit = (Button) findViewById(R.id.user_password_submit_button);
        // Wires the submit button to this activity's onClick, which runs the whole
        // validate-and-send flow.
        btnSubmit.setOnClickListener(this);
    }
}
