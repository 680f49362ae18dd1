/*
 * Shows one health encyclopedia article in a fragment and lets the user bookmark it.
 * renderContentView parses the "data" string of the incoming JSON, reads a content format and a
 * category name from its "top" object, builds a Bundle, picks a fragment by format and category,
 * and adds it to frame_healthpedia. It then asks the server whether the article is already stored
 * and sets isStores and the right button label to match. clickRightButton reads isStores to send a
 * delete or an add request, or opens sign-in when no user is signed in. Both methods serialize
 * mArticalData, which only renderContentView assigns, so clicks depend on it having run.
 */
package com.wellebex.lib.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.google.gson.Gson;
import com.wellebex.lib.R;
import com.wellebex.lib.activity.user.UserSigninActivity;
import com.wellebex.lib.fragment.healthpedia.CustomWebviewFragment;
import com.wellebex.lib.fragment.healthpedia.DiseaseDetailFragment;
import com.wellebex.lib.fragment.healthpedia.FirstAidDetailFragment;
import com.wellebex.lib.fragment.healthpedia.HealthNewsFragment;
import com.wellebex.lib.fragment.healthpedia.KnowledgeArticalFragment;
import com.wellebex.lib.fragment.healthpedia.MedicationDetailFragment;
import com.wellebex.lib.fragment.healthpedia.ReportGuideFragment;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.ArticleData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthpediaActivity extends BaseActivity { //健康百科文章详情的框

    /**
     * These private category codes are only compared with each other in this class; getJsonType
     * turns the "top" object's "name" string into one of them, and 255 is the fallback for a null
     * or unmatched name.
     */
    private static final int JSON_HEALTHPEDIA_NEWS = 240;//健康百科-百科-健康资讯
    private static final int JSON_HEALTHPEDIA_DISEASE = 241;//健康百科-百科-疾病库
    private static final int JSON_HEALTHPEDIA_MEDICATION = 242;//健康百科-百科-药物库
    private static final int JSON_HEALTHPEDIA_FIRSTAID = 243;//健康百科-百科-急救库
    private static final int JSON_HEALTHPEDIA_REPORTGUIDE = 244;//健康百科-百科-读懂检验单（验单报告解读库）
    private static final int JSON_HEALTHPEDIA_UNKNOW = 255;//健康百科-百科-未知（不是以上5种类型）

    /**
     * Compared with the integer in the "top" object's "format" field; a value other than these
     * three leaves isDataOK false, so no fragment is added.
     */
    public static final int CONTENT_FORMAT_TEXT = 0;
    public static final int CONTENT_FORMAT_JSON = 1;
    public static final int CONTENT_FORMAT_HTML = 2;

    /**
     * Set only by the status reply in renderContentView and by the add and delete success
     * callbacks. It stays false until the status reply arrives, so a tap before then sends an add
     * request.
     */
    private boolean isStores = false;
    ArticleData mArticalData = null;

    @Override
    public void clickRightButton(View view) {//用于主框中最右边按键响应
        // A signed-in user toggles the bookmark; otherwise the article is handed to the sign-in
        // screen.
        if (UserManager.isSignin(this)) {//为true表示当前已经登陆
            if (isStores) {//为真表示已经收藏了
                JSONObject jsonReq = new JSONObject();
                try {
                    jsonReq.put("request_type", RequestConstants.REQUEST_MY_KB_STORES_DEL);//取消收藏
                    // The entity is the whole ArticleData turned into JSON by Gson and parsed back
                    // into a JSONObject. If mArticalData is still null, Gson yields "null", which
                    // does not parse as an object, so the exception is caught below and no request
                    // goes out.
                    jsonReq.put("request_entity", new JSONObject(new Gson().toJson(mArticalData)));
                    CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                        @Override
                        protected void onSuccess(int statusCode, JSONObject response) {
                            MessageUtils.showMessage(HealthpediaActivity.this,"取消收藏成功！");
                            // The flag and label change only in the success callback, so a failed
                            // request leaves both as they were and only shows the server's "msg".
                            isStores = false;
                            setRightButton(null, "收藏");
                        }

                        @Override
                        protected void onFailure(int statusCode, JSONObject errorResponse) {
                            MessageUtils.showMessage(mThis, JsonUtils.getStr(errorResponse, "msg"));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                JSONObject jsonReq = new JSONObject();
                try {
                    jsonReq.put("request_type", RequestConstants.REQUEST_MY_KB_STORES_ADD);//添加收藏
                    jsonReq.put("request_entity", new JSONObject(new Gson().toJson(mArticalData)));
                    CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                        @Override
                        protected void onSuccess(int statusCode, JSONObject response) {
                            MessageUtils.showMessage(mThis,"添加收藏成功！");
                            isStores = true;
                            setRightButton(null, "取消收藏");
                        }

                        @Override
                        protected void onFailure(int statusCode, JSONObject errorResponse) {
                            MessageUtils.showMessage(mThis, JsonUtils.getStr(errorResponse, "msg"));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            try {
                JSONObject jsonData = new JSONObject();
                // The article goes under "article_data", the same key renderContentView reads, and
                // this class's name goes under "start_activity".
                jsonData.put("article_data", new JSONObject(new Gson().toJson(mArticalData)));
                jsonData.put("start_activity", HealthpediaActivity.class.getName());
                openActivity(makeStyle(UserSigninActivity.class, mModuleType, "登录", "back", "返回", null, null), jsonData.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches exactly, without trimming. For example "疾病库" gives 241, both spellings of the news
     * name give 240, and null or any other string gives 255.
     */
    private int getJsonType(String typeName) {
        int type = JSON_HEALTHPEDIA_UNKNOW;
        if (typeName == null) {
            return type;
        } else if (typeName.equals("健康资迅") || typeName.equals("健康资讯")) {//两种写法都当作健康资讯
            type = JSON_HEALTHPEDIA_NEWS;
        } else if (typeName.equals("疾病库")) {
            type = JSON_HEALTHPEDIA_DISEASE;
        } else if (typeName.equals("药物库")) {
            type = JSON_HEALTHPEDIA_MEDICATION;
        } else if (typeName.equals("急救库")) {
            type = JSON_HEALTHPEDIA_FIRSTAID;
        } else if (typeName.equals("读懂检验单")) {
            type = JSON_HEALTHPEDIA_REPORTGUIDE;
        }
        return type;
    }

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
        // The layout must be added before the fragment transaction below, because that transaction
        // targets frame_healthpedia inside it.
        addMainView(R.layout.activity_healthpedia);//添加主要的界面
        // "data" holds a JSON string. If it does not parse as an object, jsonData stays null, the
        // whole block below is skipped, and neither a fragment nor a right button label is set.
        String strData = JsonUtils.getStr(json, "data");
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(strData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonData != null) {
            mArticalData = new ArticleData(JsonUtils.getJson(jsonData, "article_data"));
            Bundle bundleData = new Bundle();
            boolean isDataOK = false;
            String content = mArticalData.getContent();
            // These defaults apply when "top" is absent: the text format with an unknown category,
            // which selects KnowledgeArticalFragment.
            int contentFormat = CONTENT_FORMAT_TEXT;//内容的格式
            int json_type = JSON_HEALTHPEDIA_UNKNOW;//内容的类型（5种类型中某种）
            // 标签
            JSONObject jsonObjectTop = JsonUtils.getJson(jsonData, "top");
            if (jsonObjectTop != null) {
                contentFormat = JsonUtils.getInt(jsonObjectTop, "format");
                json_type = getJsonType(JsonUtils.getStr(jsonObjectTop, "name"));
            }

            JSONObject jsonContent = null;
            // The JSON format needs both a known category and content that parses as an object.
            // The author and creation time are then merged into that object, so the fragment
            // receives everything in one string.
            if (contentFormat == CONTENT_FORMAT_JSON) {//json数据类型(要对这5种类型作进一步的处理)
                if (json_type != JSON_HEALTHPEDIA_UNKNOW) {
                    try {
                        jsonContent = new JSONObject(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonContent!=null){
                        try {
                            // The hospital name is wrapped in brackets, so "X" becomes "[X]",
                            // matching the author format used by KnowledgeArticleActivity.
                            jsonContent.put("healthpedia_author", "[" + mArticalData.getHospital().getName() + "]");
                            jsonContent.put("healthpedia_create_time", mArticalData.getCreated());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        bundleData.putString("data", jsonContent.toString());
                        isDataOK = true;
                    }

                } else {
                    isDataOK = false;
                }
            } else if (contentFormat == CONTENT_FORMAT_TEXT) {//文本类型
                // The text format passes the whole incoming JSON, "data" string included, not just
                // the article content.
                bundleData.putString("data", json.toString());
                isDataOK = true;
            } else if (contentFormat == CONTENT_FORMAT_HTML) {//html类型
                // The HTML format passes the raw content string unchanged.
                bundleData.putString("data", content);
                isDataOK = true;
            } else {//其他类型不处理
                isDataOK = false;
            }
            // When the data is unusable, the frame stays empty, but the bookmark status request
            // below still runs.
            if (isDataOK) {//说明数据可用
                Fragment fg = null;
                //生成Fragment：每次new一个新的
                if (contentFormat == CONTENT_FORMAT_TEXT) {//文本类型
                    fg = new KnowledgeArticalFragment();//知识类型文章
                } else if (contentFormat == CONTENT_FORMAT_JSON) {//json类型
                    // There is no default case. json_type cannot be unknown here, because isDataOK
                    // requires a known category for the JSON format.
                    switch (json_type) {
                        case JSON_HEALTHPEDIA_NEWS:
                            fg = new HealthNewsFragment();
                            break;
                        case JSON_HEALTHPEDIA_DISEASE:
                            String diseaseName = JsonUtils.getStr(jsonContent, "Name");
                            if (diseaseName != null) {
                                // Names longer than 9 characters keep their first 8 and gain
                                // "...". A 12-character name becomes 8 characters plus "...",
                                // while a name of exactly 9 characters is kept whole.
                                if (diseaseName.length() > 9) {//太长就截取前面8个字符
                                    diseaseName = diseaseName.substring(0, 8) + "...";
                                }
                                setTitle(diseaseName);
                            }
                            fg = new DiseaseDetailFragment();
                            break;
                        case JSON_HEALTHPEDIA_MEDICATION:
                            // The medication title comes from the nested "Drug" object's
                            // "ShowName", truncated by the same 9/8 rule.
                            JSONObject drugObject = JsonUtils.getJson(jsonContent, "Drug");
                            if (drugObject != null) {
                                String ShowName = JsonUtils.getStr(drugObject, "ShowName");
                                if (ShowName != null) {
                                    if (ShowName.length() > 9) {
                                        ShowName = ShowName.substring(0, 8) + "...";
                                    }
                                    setTitle(ShowName);
                                }
                            }
                            fg = new MedicationDetailFragment();
                            break;
                        case JSON_HEALTHPEDIA_FIRSTAID:
                            fg = new FirstAidDetailFragment();
                            break;
                        case JSON_HEALTHPEDIA_REPORTGUIDE:
                            // The report guide title comes from "ItemName", truncated by the same
                            // 9/8 rule.
                            String reportGuideName = JsonUtils.getStr(jsonContent, "ItemName");
                            if (reportGuideName != null) {
                                if (reportGuideName.length() > 9) {
                                    reportGuideName = reportGuideName.substring(0, 8) + "...";
                                }
                                setTitle(reportGuideName);
                            }
                            fg = new ReportGuideFragment();// 验单报告解读库
                            break;
                    }
                } else if (contentFormat == CONTENT_FORMAT_HTML) {//html类型
                    fg = new CustomWebviewFragment();
                }

                if (fg != null) {
                    // Every fragment reads its input from the key "data"; the shape of that string
                    // depends on the format chosen above.
                    fg.setArguments(bundleData);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // A new fragment is added only when frame_healthpedia holds none yet, so a
                    // fragment restored by the fragment manager is kept as the only one.
                    if (fragmentManager.findFragmentById(R.id.frame_healthpedia) == null) {
                        fragmentTransaction.add(R.id.frame_healthpedia, fg).commit();
                    }
                }

            }
            //----------这段代码主要功能是网络请求，判断这段文字是否被收藏了------------------------
            if (UserManager.isSignin(this)) {
                JSONObject jsonReq = new JSONObject();
                try {
                    jsonReq.put("request_type", RequestConstants.REQUEST_MY_KB_STORES_STATUS);
                    jsonReq.put("request_entity", new JSONObject(new Gson().toJson(mArticalData)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
                    @Override
                    protected void onSuccess(int statusCode, JSONObject response) {
                        try {
                            // A "status" of 0 means the article is not stored; any other value
                            // counts as stored.
                            if (JsonUtils.getInt(response, "status") == 0) {
                                isStores = false;
                                setRightButton(null, "收藏");
                            } else {
                                isStores = true;
                                setRightButton(null, "取消收藏");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onFailure(int statusCode, JSONObject errorResponse) {
                        MessageUtils.showMessage(mThis, JsonUtils.getStr(errorResponse, "msg"));
                    }
                });
            } else {
                // Signed-out users see the add label, and tapping it leads to the sign-in screen
                // through clickRightButton.
                setRightButton(null, "收藏");
            }
        }

    }
}
