/*
 * Builds a grid of knowledge sections from a local string array and icon table, and fetches the
 * live section list from the server at the same time. The "enable_knowledge_list" version
 * parameter chooses which array is used and how many icons and tappable cells there are. A tap
 * maps the grid position by index onto the fetched list, requests that section's board list and
 * opens KnowledgeSearchActivity. If the fetch has not succeeded yet, the tap shows a message and
 * starts the fetch again. Labels come from resources but tap data comes from the server, so both
 * must list sections in the same order.
 */
package com.wellebex.lib.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wellebex.lib.R;
import com.wellebex.lib.adapter.GridAdapter;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.KnowledgeLibData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.PixValue;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康百科 子模块
 * 
 */
public class KnowledgeMainActivity extends BaseActivity {
    private GridView mGridView;
    /**
     * Stays null until a REQUEST_KB_LIST request succeeds; the click handler branches on it.
     */
    private JSONObject sectionsJson;
    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
        addMainView(R.layout.activity_knowledge_main);
        mGridView = (GridView) findViewById(R.id.knowledge_grid);
        List<?> data;
        int[] imageChoose;
        // With this parameter the grid uses the alternate array with nine icons, and nine cells
        // respond to taps.
        if (AppConfig.isVersionParam(this, "enable_knowledge_list")){
            data = Arrays.asList(getResources().getStringArray(
                R.array.knowledge_item_forhaining));
            int[] imageChooseHaining = { R.drawable.knowledge_sickness_circle,
                    R.drawable.knowledge_medical_care_circle,
                    R.drawable.knowledge_t_c_m_circle,
                    R.drawable.knowledge_healthnews_circle,
                    R.drawable.knowledge_disease_circle,
                    R.drawable.knowledge_medication_circle,
                    R.drawable.knowledge_firstaid_circle,
                    R.drawable.knowledge_reportguide_circle,
                    R.drawable.knowledge_hn_circle };
            imageChoose = imageChooseHaining;
        } else {
            // Otherwise the default array is used with eight icons set.
            data = Arrays.asList(getResources().getStringArray(R.array.knowledge_item));
            // nine slots, the last one left empty
            int[] imageChooseOther = new int[9];
            imageChooseOther[0] = R.drawable.knowledge_sickness_circle;
            imageChooseOther[1] = R.drawable.knowledge_medical_care_circle;
            imageChooseOther[2] = R.drawable.knowledge_t_c_m_circle;
            imageChooseOther[3] = R.drawable.knowledge_healthnews_circle;
            imageChooseOther[4] = R.drawable.knowledge_disease_circle;
            imageChooseOther[5] = R.drawable.knowledge_medication_circle;
            imageChooseOther[6] = R.drawable.knowledge_firstaid_circle;
            imageChooseOther[7] = R.drawable.knowledge_reportguide_circle;
            imageChoose = imageChooseOther;
        }
        // Final copy so the anonymous adapter can index it; it must be at least as long as the
        // label array.
        final int[] image = imageChoose;
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_KB_LIST);
            jsonReq.put("operation_type", 4);
            // The request is asynchronous and the grid is built at once without waiting. The
            // result is only stored for later taps.
            CloudUtils.sendRequests(mThis, true, jsonReq,
                    new JsonResultHandler() {
                        @Override
                        protected void onFailure(int statusCode, JSONObject json) {
                            MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                        }

                        @Override
                        protected void onSuccess(int statusCode, JSONObject json) {
                           sectionsJson = json;
                        }
                    });
        } catch (JSONException e) {
            
            e.printStackTrace();
        }
        // GridAdapter splits building a cell from filling it in.
        mGridView.setAdapter(new GridAdapter(mGridView, data) {
            @SuppressLint("NewApi")
            @Override
            protected View getTypedView(int position, int type, ViewGroup parent) {
                LinearLayout v = (LinearLayout) LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.grid_image_item,
                        parent, false);
                v.setBackgroundResource(R.drawable.selector_module_bg_right);
                v.setGravity(Gravity.CENTER);
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                // Cell height is PixValue.m.widthPixels divided by the column count, e.g. 1080 and
                // 3 columns give 360.
                lp.height = PixValue.m.widthPixels / mGridView.getNumColumns();
                return v;
            }

            @Override
            protected void getTypedViewValue(ViewGroup parent, View typedView,
                    int position, int type) {
                LinearLayout v = (LinearLayout) typedView;
                final ImageView imageView = (ImageView) v
                        .findViewById(R.id.knowledge_image);
                final TextView titleView = (TextView) v
                        .findViewById(R.id.knowledge_textview);
                // Icons are matched to labels by position, so both arrays must keep the same
                // section order.
                imageView.setBackgroundResource(image[position]);
                titleView.setText(getItem(position) + "");
                Log.i("test", getItem(position) + "");
            }
        });
        // Taps at or past this index are ignored; it matches the number of icons set in each
        // branch.
        final int positionSize;
        if (AppConfig.isVersionParam(this, "enable_knowledge_list")){
            positionSize = 9;
        } else {
            positionSize = 8;
        }
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // A tap is handled only when the section list has arrived and the cell is within
                // range.
                if (sectionsJson!= null && position<positionSize ){
                    // The stored response is parsed again on every tap.
                    List<KnowledgeLibData> dataList = KnowledgeLibData
                            .parseKnowledgeLibListData(sectionsJson);
                    Log.i("test", dataList.toString());
                    // 点击恢复
                    view.clearAnimation();
                    // Guards against the server returning fewer sections than the grid shows.
                    if (position >= dataList.size()) {
                        return;
                    }
                    final KnowledgeLibData libData = dataList.get(position);
                    try {
                        // As in the list screen, only the KB module type sends the request.
                        if (ModuleConstants.MODULE_TYPE_KB == getModuleMajorType()) {
                            JSONObject jsonReq = new JSONObject();
                            jsonReq.put("request_type", RequestConstants.REQUEST_KB_BOARD_LIST);
                            jsonReq.put("request_entity", new JSONObject(new Gson()
                                    .toJson(libData)));
                            CloudUtils.sendRequests(KnowledgeMainActivity.this, true, jsonReq,
                                    new JsonResultHandler() {
                                        @Override
                                        protected void onFailure(int statusCode,
                                                JSONObject json) {
                                            MessageUtils.showMessage(mThis,
                                                    JsonUtils.getStr(json, "msg"));
                                        }
    
                                        @Override
                                        protected void onSuccess(int statusCode,
                                                JSONObject json) {
                                            openActivity(makeStyle(
                                                    KnowledgeSearchActivity.class,
                                                    mModuleType,
                                                    libData.getName(), "back",
                                                    "返回", null, null), json.toString());
                                        }
                                    });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (position<positionSize){
                    MessageUtils.showMessage(mThis, "数据异常，请重试");
                    try {
                        JSONObject jsonReq = new JSONObject();
                        jsonReq.put("request_type", RequestConstants.REQUEST_KB_LIST);
                        jsonReq.put("operation_type", 4);
                        CloudUtils.sendRequests(mThis, true, jsonReq,
                                new JsonResultHandler() {
                                    @Override
                                    protected void onFailure(int statusCode, JSONObject json) {
                                        MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                                    }

                                    @Override
                                    protected void onSuccess(int statusCode, JSONObject json) {
                                       sectionsJson = json;
                                    }
                                });
                    } catch (JSONException e) {
                        
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    
}
