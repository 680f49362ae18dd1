/*
 * Shows a health-encyclopedia article. It parses the "data" string of the incoming JSON into an
 * ArticleData and a "top" descriptor, then uses the descriptor's "format" and "name" to pick a
 * detail fragment. That fragment goes into frame_healthpedia with a Bundle whose "data" entry
 * holds the content to render; for structured JSON content the category name selects one of five
 * fragments and may set the screen title from the content. It then asks the server whether a
 * signed-in user has favorited the article. isStores records the answer, and the right button
 * toggles it with add or delete requests, or opens sign-in when no user is signed in.
 */
package com.wellebex.lib.activity.healthpedia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

/**
 * 健康百科文章详情
 * 这里需要根据知识库和文章的不同，采用不同的Fragment来展示数据<br>
 */
public class HealthpediaActivity extends BaseActivity {
	
	/**
	 * Values of the "format" field under "top"; any other value leads to no fragment being shown.
	 */
	public static final int CONTENT_FORMAT_TEXT = 0;
	public static final int CONTENT_FORMAT_JSON = 1;
	public static final int CONTENT_FORMAT_HTML = 2;
	
	/**
	 * Category codes returned by getJsonType; they only matter when format is CONTENT_FORMAT_JSON,
	 * and UNKNOW means no fragment is shown.
	 */
	private final static int JSON_HEALTHPEDIA_UNKNOW = 255;
	private final static int JSON_HEALTHPEDIA_NEWS = 240;
	private final static int JSON_HEALTHPEDIA_DISEASE = 241;
	private final static int JSON_HEALTHPEDIA_MEDICATION = 242;
	private final static int JSON_HEALTHPEDIA_FIRSTAID = 243;
	private final static int JSON_HEALTHPEDIA_REPORTGUIDE = 244;
	
    
    /**
     * Whether the article is in the user's favorites; set from the status reply and after each
     * successful add or delete, and read by clickRightButton to choose the request. It stays false
     * until the status reply arrives, so a click before then sends an add.
     */
    private boolean isStores = false;
    
    /**
     * Maps the category name from "top" to a JSON_HEALTHPEDIA_* code by exact string match; null
     * or any other name yields JSON_HEALTHPEDIA_UNKNOW. Two spellings both map to NEWS. Example:
     * "药物库" gives 242.
     */
    private int getJsonType(String topName){
    	int type = JSON_HEALTHPEDIA_UNKNOW;
    	if(topName != null){
    		if(topName.equals("健康资迅") || topName.equals("健康资讯")){
    			type = JSON_HEALTHPEDIA_NEWS;
    		}else if(topName.equals("疾病库")){
    			type = JSON_HEALTHPEDIA_DISEASE;    			
    		}else if(topName.equals("药物库")){
    			type = JSON_HEALTHPEDIA_MEDICATION;
    		}else if(topName.equals("急救库")){
    			type = JSON_HEALTHPEDIA_FIRSTAID;
    		}else if(topName.equals("读懂检验单")){
    			type = JSON_HEALTHPEDIA_REPORTGUIDE;
    		}
    	}
    	return type;
    }
	
    /**
     * Article parsed from "article_data"; it stays null when "data" isn't valid JSON. Every
     * favorites request and the sign-in hand-off serialize it with Gson as their entity.
     */
    ArticleData mArticalData = null;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
        this.addMainView(R.layout.activity_healthpedia);
        
        //请求文章详情信息成功
        String strData = JsonUtils.getStr(json, "data");
        JSONObject jsonData = null;
		try{
			// A parse failure is only logged; jsonData stays null and the whole body below is
			// skipped, so no fragment is shown and the right button is never set.
			jsonData = new JSONObject(strData);
		} catch (JSONException e1){
			e1.printStackTrace();
		}
        if(jsonData != null){
            mArticalData = new ArticleData(JsonUtils.getJson(jsonData, "article_data"));
            String content = mArticalData.getContent();
            
            Bundle bundleData = new Bundle();
            boolean isDataOK = false;
            
            int contentFormat = HealthpediaActivity.CONTENT_FORMAT_TEXT;
            int json_type = JSON_HEALTHPEDIA_UNKNOW;
            
            // Without a "top" object the format defaults to TEXT and the type to UNKNOW, so the
            // plain-text fragment is used.
            JSONObject jsonObjectTop = JsonUtils.getJson(jsonData, "top");
            if(jsonObjectTop != null){
            	contentFormat = JsonUtils.getInt(jsonObjectTop, "format");
                json_type = getJsonType(JsonUtils.getStr(jsonObjectTop, "name"));
            }
            JSONObject jsonContent = null;
            // Example: top {"format":1,"name":"疾病库"} gives format JSON and type 241, so the
            // content is parsed, enriched and passed to DiseaseDetailFragment, with the title
            // taken from its "Name". With format 1 and an unrecognized name, or content that fails
            // to parse, isDataOK stays false and nothing is shown.
            if(contentFormat == HealthpediaActivity.CONTENT_FORMAT_JSON){
            	if(json_type != JSON_HEALTHPEDIA_UNKNOW){
            		try{
						jsonContent = new JSONObject(content);
					} catch (JSONException e1){
						e1.printStackTrace();
					}
					if(jsonContent != null){
					    try {
							// Adds the bracketed hospital name and the creation time to the parsed
							// content so the JSON fragments receive them with the article fields;
							// a failure here is logged and the content is still passed on.
							jsonContent.put("healthpedia_author", "[" + mArticalData.getHospital().getName() + "]");
							jsonContent.put("healthpedia_create_time", mArticalData.getCreated());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						bundleData.putString("data", jsonContent.toString());
						isDataOK = true;
					}
            	}else{
            		isDataOK = false;
            	}
            }else if(contentFormat == HealthpediaActivity.CONTENT_FORMAT_HTML){
            	bundleData.putString("data", content);
            	isDataOK = true;
            }else if(contentFormat == HealthpediaActivity.CONTENT_FORMAT_TEXT){
            	// The TEXT path hands over the whole incoming JSON, not just the article content,
            	// so KnowledgeArticalFragment receives the original "data" wrapper.
            	bundleData.putString("data", json.toString());
            	isDataOK = true;
            }else{
            	isDataOK = false;
            }
            
            // HTML format passes the content string to CustomWebviewFragment below.
            if(isDataOK){
            	Fragment fragment = null;
            	if(contentFormat == HealthpediaActivity.CONTENT_FORMAT_TEXT){
            		fragment = new KnowledgeArticalFragment();
            	}else if(contentFormat == HealthpediaActivity.CONTENT_FORMAT_JSON){
            		// jsonContent is non-null here, since isDataOK is only true for JSON after a
            		// successful parse, and UNKNOW can't reach this switch. Titles come from a
            		// different key per category: "Name" for diseases, "Drug"."ShowName" for
            		// medications, "ItemName" for report guides. News and first aid keep the
            		// existing title.
            		switch(json_type){
            		case JSON_HEALTHPEDIA_NEWS:
                		fragment = new HealthNewsFragment();
                		break;
                	case JSON_HEALTHPEDIA_DISEASE:
                		String title_disease = JsonUtils.getStr(jsonContent, "Name");
                        if(title_disease!=null){
                    		setTitle(title_disease);
                    	}
                		fragment = new DiseaseDetailFragment();
                		break;
                	case JSON_HEALTHPEDIA_MEDICATION:
                		JSONObject jsonObjectDrug = JsonUtils.getJson(jsonContent, "Drug");
                		if(jsonObjectDrug != null){
	                		String title_drug = JsonUtils.getStr(jsonObjectDrug, "ShowName");
	                        if(title_drug!=null){
	                    		setTitle(title_drug);
	                    	}
                		}
                		fragment = new MedicationDetailFragment();
                		break;
                	case JSON_HEALTHPEDIA_FIRSTAID:
                		fragment = new FirstAidDetailFragment();
                		break;
                	case JSON_HEALTHPEDIA_REPORTGUIDE:
                		String title_report = JsonUtils.getStr(jsonContent, "ItemName");
                        if(title_report!=null){
                    		setTitle(title_report);
                    	}
                		fragment = new ReportGuideFragment();
                		break;
            		}
            	}else if(contentFormat == HealthpediaActivity.CONTENT_FORMAT_HTML){
            		//HTML形式的自定义内容
            		fragment = new CustomWebviewFragment();
            	}

            	if(fragment != null){
            		fragment.setArguments(bundleData);
                	FragmentManager fragmentManager = getSupportFragmentManager();
    				// Uses replace, so a fragment restored from saved state is swapped out rather
    				// than stacked in frame_healthpedia.
    				fragmentManager.beginTransaction().replace(R.id.frame_healthpedia, fragment).commit();
            	}
			}
            
            // The favorites status is requested whether or not a fragment was shown. A status of 0
            // means not favorited; any other value means favorited.
            if (UserManager.isSignin(this)) {
                JSONObject jsonReq = new JSONObject();
                try {
                    jsonReq.put("request_type", RequestConstants.REQUEST_MY_KB_STORES_STATUS);
                    jsonReq.put("request_entity", new JSONObject(new Gson().toJson(mArticalData)));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {

                    @Override
                    protected void onSuccess(int statusCode, JSONObject json) {
                        try {
                            int status = JsonUtils.getInt(json, "status");
                            if (status == 0) {
                                isStores = false;
                                setRightButton("unfavorite", "未收藏");
                            } else {
                                isStores = true;
                                setRightButton("favorite", "收藏");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onFailure(int statusCode, JSONObject json) {
                        String message = JsonUtils.getStr(json, "msg");
                        // On failure isStores and the button stay as they were and the server's
                        // "msg" is shown.
                        MessageUtils.showMessage(mThis, message);
                    }
                });
            } else {
                // Signed-out users see the not-favorited button; clicking it leads to sign-in
                // rather than a request.
                setRightButton("unfavorite", "未收藏");
            }
        }

    }

    @Override
    public void clickRightButton(View v) {
        // Each branch builds a DEL or ADD request with the article as entity. isStores and the
        // button change only in onSuccess, so a failed request keeps the previous state; a
        // JSONException while building is logged and no request is sent.
        if (UserManager.isSignin(this)) {
            if (isStores) {
                // 到取消收藏
                JSONObject jsonReq = new JSONObject();
                try {
                    jsonReq.put("request_type", RequestConstants.REQUEST_MY_KB_STORES_DEL);
                    jsonReq.put("request_entity", new JSONObject(new Gson().toJson(mArticalData)));
                    CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {

                        @Override
                        protected void onSuccess(int statusCode, JSONObject json) {
                            MessageUtils.showMessage(HealthpediaActivity.this, "取消收藏成功！");
                            isStores = false;
                            setRightButton("unfavorite", "未收藏");
                        }

                        @Override
                        protected void onFailure(int statusCode, JSONObject json) {
                            String message = JsonUtils.getStr(json, "msg");
                            MessageUtils.showMessage(mThis, message);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 到添加收藏
                JSONObject jsonReq = new JSONObject();
                try {
                    jsonReq.put("request_type", RequestConstants.REQUEST_MY_KB_STORES_ADD);
                    jsonReq.put("request_entity", new JSONObject(new Gson().toJson(mArticalData)));
                    CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {

                        @Override
                        protected void onSuccess(int statusCode, JSONObject json) {
                            MessageUtils.showMessage(mThis, "添加收藏成功！");
                            isStores = true;
                            setRightButton("favorite", "收藏");
                        }

                        @Override
                        protected void onFailure(int statusCode, JSONObject json) {
                            String message = JsonUtils.getStr(json, "msg");
                            MessageUtils.showMessage(mThis, message);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } else {
            try {
                JSONObject jsonData = new JSONObject();
                // The sign-in screen receives, as JSON text, the serialized article and this
                // class's name under "start_activity".
                jsonData.put("article_data", new JSONObject(new Gson().toJson(mArticalData)));
                jsonData.put("start_activity", HealthpediaActivity.class.getName());
                openActivity(makeStyle(UserSigninActivity.class, mModuleType, "登录", "back", "返回", null, null), jsonData.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
