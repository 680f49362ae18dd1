/*
 * Shows the symptoms for one body part, built from the JSON string that SymptomCheckerActivity
 * passes in. Tapping a symptom sends a question request, and the "kind" field of the reply decides
 * whether SymptomQuestionActivity or SymptomSelectedActivity opens next.
 */
package com.wellebex.lib.activity.registration.symptom;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.SymptomData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.ReauestCommonUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 智能导诊 - 症状列表
 */
public class SymptomListActivity extends BaseActivity {
    /** 症状列表 */
    private ListView listView;

    /**
     * The incoming JSON carries a "data" field whose string value is itself a JSON object, and
     * each element of its "items" array becomes one SymptomData row. For example, data holding
     * {"items":[{…},{…}]} gives two rows. Any exception skips the adapter and listener, which
     * leaves the list empty.
     */
    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
        // add content view
        addMainView(R.layout.activity_symptom_list);

        listView = (ListView) findViewById(R.id.symptom_list_list);

        try {
            String strData = JsonUtils.getStr(json, "data");
            JSONObject jsonData = new JSONObject(strData);
            JSONArray jsonArray = JsonUtils.getJsonArray(jsonData, "items");
            
            ArrayList<SymptomData> listData = new ArrayList<SymptomData>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SymptomData syData = new SymptomData(jsonObject);
                listData.add(syData);
            }
            
            listView.setAdapter(new SymptomListAdapter(mThis, listData));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Fast repeat taps are ignored so that only one question request is sent.
                    if (!ToolUtils.isFastDoubleClick()) {
                        SymptomListAdapter adapter = (SymptomListAdapter) parent.getAdapter();
                        SymptomData syData = (SymptomData) adapter.getItem(position);
                        getSymptomQuestion(syData);
                    }
                }
            });
           
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void clickRightButton(View v) {
        // The right button, which appears only when the previous page gave it a label, hands this
        // activity to ReauestCommonUtils.DeleteRegistrationRecordQuestion.
        ReauestCommonUtils.DeleteRegistrationRecordQuestion(this);
    }

    /**
     * 根据症状名称获取患者症状的提问
     */
    private void getSymptomQuestion(final SymptomData syData) {
        // Sends the chosen symptom's JSON as a question request. The reply is passed as a string
        // to whichever page its kind selects.
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_DIAG_SYMPTOM_QUESTION);
            jsonReq.put("request_entity", syData.toJson());
            
            CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    String kind = JsonUtils.getStr(json, "kind");
                    // A reply with no kind, or an empty one, opens nothing.
                    if (kind == null || kind.length() == 0) {
                        return;
                    }
                    
                    // Only "diag#question" and "diag#selectedSymptomList" lead anywhere; a reply
                    // of any other kind is ignored.
                    if (kind.equals("diag#question")) {
                        Boolean enable = AppConfig.isDeleteRegistrationRecordQuestion(SymptomListActivity.this);
                        if(enable){
                            openActivity(makeStyle(SymptomQuestionActivity.class, mModuleType, syData.name, 
                                    "back", "返回", null, "重新选择"), 
                                    json.toString());
                        }else{
                            // 打开症状提问的页面
                            openActivity(makeStyle(SymptomQuestionActivity.class, mModuleType, syData.name, 
                                    "back", "返回", null, null), 
                                    json.toString());
                        }
                    } else if (kind.equals("diag#selectedSymptomList")) {
                        Boolean enable = AppConfig.isDeleteRegistrationRecordQuestion(SymptomListActivity.this);
                        // The selected-symptoms page always gets an "add" right button; the flag
                        // only changes its label, from "添加" to "重新选择".
                        if(enable){
                            openActivity(makeStyle(SymptomSelectedActivity.class, mModuleType, "已选择的症状", 
                                    "back", "返回", "add", "重新选择"),
                                    json.toString());
                        }else{
                            // 打开已选择症状的页面
                            openActivity(makeStyle(SymptomSelectedActivity.class, mModuleType, "已选择的症状", 
                                    "back", "返回", "add", "添加"), 
                                    json.toString());
                        }
                    }
                }

                // Failed requests show nothing and leave the user on this list.
                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    // Nothing to do
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 自定义Adapter - 症状列表
     */
    private class SymptomListAdapter extends CustomListAdapter<SymptomData> {
        /**
         * 构造函数
         */
        public SymptomListAdapter(Context context, List<SymptomData> data) {
            super(context, data);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 对View进行复用
            if(convertView == null) {
                // Rows are reused through convertView, so a new row is inflated only when there is
                // none to recycle.
                convertView = mInflater.inflate(R.layout.item_symptom_list, null);
            }
            TextView txtName = (TextView)convertView.findViewById(R.id.item_symptom_list_name_text);
            
            SymptomData syData = (SymptomData)getItem(position);
            // A null item keeps the text of the recycled row.
            if(syData != null) {
                txtName.setText(syData.name);
            }
            
            return convertView;
        }
    }
}
