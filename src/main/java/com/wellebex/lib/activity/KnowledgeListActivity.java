/*
 * Lists knowledge libraries parsed from the "data" JSON string, with an icon chosen by each
 * library's name. When the module's major type is MODULE_TYPE_KB, tapping a library requests its
 * board list. The response then opens KnowledgeSearchActivity titled with the library name.
 */
package com.wellebex.lib.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wellebex.lib.R;
import com.wellebex.lib.constants.ModuleConstants;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.KnowledgeLibData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 健康知识 子模块
 * 
 */
public class KnowledgeListActivity extends BaseActivity {
    private ListView listView = null;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
        // The layout is added before the list view is looked up.
        addMainView(R.layout.activity_knowledge_list);
        listView = (ListView) findViewById(R.id.knowledge_list_view);
        String strData = JsonUtils.getStr(json, "data");
        // One try covers parsing, the adapter and the click listener, so a bad data string leaves
        // the list with no adapter and no listener.
        try {
            JSONObject jsonData = new JSONObject(strData);
            List<KnowledgeLibData> dataList = KnowledgeLibData
                    .parseKnowledgeLibListData(jsonData);
            listView.setAdapter(new KnowledgeListAdapter(this, dataList));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // 点击恢复
                    view.clearAnimation();
                    // No header or footer is added, so the adapter can be cast directly.
                    KnowledgeListAdapter listAdapter = (KnowledgeListAdapter) parent
                            .getAdapter();
                    final KnowledgeLibData libData = (KnowledgeLibData) listAdapter.getItem(position);
                    try {
                        // For any other module type a tap does nothing.
                        if (ModuleConstants.MODULE_TYPE_KB == getModuleMajorType()) {
                            JSONObject jsonReq = new JSONObject();
                            jsonReq.put("request_type", RequestConstants.REQUEST_KB_BOARD_LIST);
                            // The whole tapped KnowledgeLibData is serialized through Gson as the
                            // request entity.
                            jsonReq.put("request_entity", new JSONObject(new Gson()
                                    .toJson(libData)));
                            CloudUtils.sendRequests(KnowledgeListActivity.this, true, jsonReq,
                                    new JsonResultHandler() {
                                        @Override
                                        protected void onFailure(int statusCode,
                                                JSONObject json) {
                                            // On failure only the server's "msg" is shown and the
                                            // screen stays.
                                            MessageUtils.showMessage(mThis,
                                                    JsonUtils.getStr(json, "msg"));
                                        }

                                        @Override
                                        protected void onSuccess(int statusCode,
                                                JSONObject json) {
                                            // The board list response is passed on as a string to
                                            // the search screen.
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
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows show the library name and a drawable chosen by exact name match.
     */
    private class KnowledgeListAdapter extends CustomListAdapter<KnowledgeLibData> {

        public KnowledgeListAdapter(Context context, List<KnowledgeLibData> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; both the text and the icon are set again on each bind.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.item_knowledge_list, null);
            }
            final TextView textName = (TextView) convertView
                    .findViewById(R.id.item_knowledge_list_text);
            final ImageView img = (ImageView) convertView
                    .findViewById(R.id.item_knowledge_image);
            KnowledgeLibData libData = (KnowledgeLibData) getItem(position);
            if (libData != null) {
                textName.setText(libData.getName());
                // Names are matched exactly; two spellings of the health news name share one icon.
                // Unknown names fall back to the sickness icon, so a recycled row never keeps its
                // old icon.
                if (libData.getName().equals("疾病知识")) {
                    img.setImageResource(R.drawable.knowledge_sickness);
                } else if (libData.getName().equals("医学护理")) {
                    img.setImageResource(R.drawable.knowledge_medical_care);
                } else if (libData.getName().equals("中医药")) {
                    img.setImageResource(R.drawable.knowledge_t_c_m);
                } else if (libData.getName().equals("健康资讯") || libData.getName().equals("健康资迅")) {
                    img.setImageResource(R.drawable.knowledge_healthnews);
                } else if (libData.getName().equals("疾病库")) {
                    img.setImageResource(R.drawable.knowledge_disease);
                } else if (libData.getName().equals("药物库")) {
                    img.setImageResource(R.drawable.knowledge_medication);
                } else if (libData.getName().equals("急救库")) {
                    img.setImageResource(R.drawable.knowledge_firstaid);
                } else if (libData.getName().equals("读懂检验单")) {
                    img.setImageResource(R.drawable.knowledge_reportguide);
                } else if (libData.getName().equals("健康海宁专栏")) {
                    img.setImageResource(R.drawable.knowledge_hnfyb);
                } else {
                    img.setImageResource(R.drawable.knowledge_sickness);
                }
            }
            return convertView;
        }
    }
}
