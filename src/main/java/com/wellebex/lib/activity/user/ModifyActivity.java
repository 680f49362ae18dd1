/*
 * Edits one text field of a personal profile and returns the whole profile to the caller.
 * renderContentView parses the request's "data" string as JSON. It reads result_type to pick the
 * field and result_data to build the PersonalData, then fills the edit box with that field's
 * current value. When save is pressed, clickRightButton writes the trimmed text back into the same
 * field. It then finishes, returning the serialized profile under "result_data" with result_type
 * as the result code.
 */
package com.wellebex.lib.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.object.PersonalData;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 个人资料修改界面
 */
public class ModifyActivity extends BaseActivity {
    /** 编辑框 */
    private ClearEditText editContent;
    /** 修改的字段类型 */
    private int resultType = 0;
    /** 个人资料 */
    private PersonalData plData = null;

    /** 保存按钮按下响应函数 */
    @Override
    public void clickRightButton(View v) {
        // Trimmed, so input made only of spaces counts as empty and is rejected with focus kept on
        // the edit box.
        String strContent = editContent.getText().toString().trim();
        if (CommonUtils.isEmptyString(strContent)) {
            MessageUtils.showMessage(this, "内容不能为空！");
            editContent.requestFocus();
        } else {
            Intent intent = new Intent();

            // 2: 昵称, 5: 地址, 6: 单位
            switch (resultType) {
            case 2:
                plData.setNickname(strContent);
                break;
            case 5:
                plData.setAddress(strContent);
                break;
            case 6:
                plData.setCompany(strContent);
                break;
            // Any other type changes nothing, but the unchanged profile is still returned below.
            default:
                break;
            }
            intent.putExtra("result_data", plData.toJson()
                    .toString());
            // The field type is used as the result code, so the caller can tell which field was
            // edited, e.g. 5 after an address edit.
            setResult(resultType, intent);
            finish();// 结束当前的activity的生命周期
        }
    }

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject request) {
        addMainView(R.layout.activity_modify);

        editContent = (ClearEditText) findViewById(R.id.modify_content_edit);

        try {
            String strData = JsonUtils.getStr(request, "data");
            // The "data" value is itself a JSON string inside the request, so it is parsed a
            // second time here.
            JSONObject jsonData = new JSONObject(strData);
            resultType = JsonUtils.getInt(jsonData,
                    "result_type");
            JSONObject jsonPersonal = JsonUtils.getJson(jsonData,
                    "result_data");
            plData = new PersonalData(jsonPersonal);

            String strContent;
            switch (resultType) {
            case 2:
                strContent = plData.getNickname();
                editContent.setText(strContent);
                break;
            case 5:
                strContent = plData.getAddress();
                editContent.setText(strContent);
                break;
            case 6:
                strContent = plData.getCompany();
                editContent.setText(strContent);
                break;
            // With a type other than 2, 5 or 6 the edit box is left with its layout content.
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
