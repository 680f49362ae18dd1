/*
 * Shows a plain article by parsing the "data" string of the incoming JSON and filling title,
 * hospital, creation time, content and keyword views from its "article_data". It also downloads an
 * illustration when "image"."url" ends in an image extension. For a signed-in user it fetches the
 * favorites status, which sets isStores and the right button. clickRightButton then sends an add
 * or delete request according to isStores, or opens sign-in with the article when nobody is signed
 * in. The nested KnowledgeLibListAdapter binds knowledge library names to list rows.
 */
package com.wellebex.lib.activity.healthpedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wellebex.lib.R;
import com.wellebex.lib.activity.user.UserSigninActivity;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.ArticleData;
import com.wellebex.medclientengine.object.KnowledgeLibData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeArticleActivity extends BaseActivity {
    /** 文章标题 */
    private TextView articleTitle = null;

    /** 医院名称 */
    private TextView hospitalName = null;

    /** 创建时间 */
    private TextView createTime = null;

    /** 插图 */
    private ImageView articleImg = null;

    /** 文章内容 */
    private TextView articleContent = null;

    /** 关键字 */
    private TextView keyWord = null;

    /**
     * Favorite flag shared between the status reply and clickRightButton; it is false until the
     * reply arrives, so an early click sends an add.
     */
    private boolean isStores = false;

    /**
     * Set only when "data" parses; favorites requests and the sign-in hand-off serialize it with
     * Gson.
     */
    private ArticleData atcData = null;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
        this.addMainView(R.layout.activity_article_detail);

        articleTitle = (TextView) this.findViewById(R.id.article_title_txt);
        hospitalName = (TextView) this.findViewById(R.id.hospital_name_txt);
        createTime = (TextView) this.findViewById(R.id.create_time_txt);
        articleImg = (ImageView) this.findViewById(R.id.article_image);
        articleContent = (TextView) this.findViewById(R.id.article_content_txt);
        keyWord = (TextView) this.findViewById(R.id.key_word_txt);
        // 请求文章详情信息成功
        String strData = JsonUtils.getStr(json, "data");
        // Everything below runs inside one try. If "data" isn't valid JSON the exception is
        // logged, the views stay empty, atcData stays null and the right button is not set.
        try {
            JSONObject jsonData = new JSONObject(strData);
            JSONObject jsonImage = JsonUtils.getJson(jsonData, "image");
            if(jsonImage!=null)

            {
                String strImageUrl = JsonUtils.getStr(jsonImage, "url");
                // Only URLs ending in one of five extensions are downloaded, and the match is
                // case-sensitive. So "pic.JPG", or a URL with a query string after ".png", is
                // skipped and the image view keeps its layout default.
                if(strImageUrl != null && strImageUrl.trim().length() > 0 && (
                        strImageUrl.endsWith(".jpg") ||
                        strImageUrl.endsWith(".jpeg") ||
                        strImageUrl.endsWith(".png") ||
                        strImageUrl.endsWith(".gif") ||
                        strImageUrl.endsWith(".bmp"))){
                    CloudUtils.downloadImage(KnowledgeArticleActivity.this, strImageUrl, new TextResultHandler(){

                        @Override
                        public void onSuccess(int statusCode, String data) {
                            // The handler's data string goes to
                            // ImageUtils.decodeBitmapFromImageFile; a null bitmap or a failed
                            // download leaves the view unchanged.
                            Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(data);
                            if(bitmap != null){
                                articleImg.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String data) {
                        }
                    });
                }
            }
            atcData = new ArticleData(JsonUtils.getJson(jsonData, "article_data"));
            articleTitle.setText(atcData.getTitle());
            // Hospital name and creation time are set as hints, not text, and the hospital name is
            // wrapped in square brackets.
            hospitalName.setHint("[" + atcData.getHospital().getName() + "]");
            createTime.setHint(atcData.getCreated());
            articleContent.setText(atcData.getContent());
            keyWord.setText(atcData.getKeyword());

            // Status 0 in the reply means not favorited; any other value means favorited. A failed
            // status request keeps isStores false, leaves the button unset and shows the server's
            // "msg".
            if (UserManager.isSignin(this)) {
                JSONObject jsonReq = new JSONObject();
                jsonReq.put("request_type", RequestConstants.REQUEST_MY_KB_STORES_STATUS);
                jsonReq.put("request_entity", new JSONObject(new Gson().toJson(atcData)));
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
                        MessageUtils.showMessage(mThis, message);
                    }
                });
            } else {
                setRightButton("unfavorite", "未收藏");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clickRightButton(View v) {
        // Add and delete both serialize atcData as the request entity. isStores and the button
        // flip only in onSuccess, so a failed request leaves them as they were; a build error is
        // logged and nothing is sent.
        if (UserManager.isSignin(this)) {
            if (isStores) {
                // 到取消收藏
                JSONObject jsonReq = new JSONObject();
                try {
                    jsonReq.put("request_type", RequestConstants.REQUEST_MY_KB_STORES_DEL);
                    jsonReq.put("request_entity", new JSONObject(new Gson().toJson(atcData)));
                    CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {

                        @Override
                        protected void onSuccess(int statusCode, JSONObject json) {
                            MessageUtils.showMessage(KnowledgeArticleActivity.this, "取消收藏成功！");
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
                    jsonReq.put("request_entity", new JSONObject(new Gson().toJson(atcData)));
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
                // The sign-in screen receives JSON text holding the serialized article and this
                // class's name under "start_activity".
                jsonData.put("article_data", new JSONObject(new Gson().toJson(atcData)));
                jsonData.put("start_activity", KnowledgeArticleActivity.class.getName());
                openActivity(makeStyle(UserSigninActivity.class, mModuleType, "登录", "back", "返回", null, null), jsonData.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * List adapter that shows each KnowledgeLibData's name in an item_knowledge_list row; as an
     * inner class, each instance needs an enclosing activity.
     */
    public class KnowledgeLibListAdapter extends CustomListAdapter<KnowledgeLibData> {

        public KnowledgeLibListAdapter(Context context, List<KnowledgeLibData> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only inflated when convertView is null; a null item
            // leaves the row's previous text in place.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_knowledge_list, null);
            }
            TextView textName = (TextView) convertView.findViewById(R.id.item_knowledge_list_text);
            KnowledgeLibData libData = (KnowledgeLibData) getItem(position);
            if (libData != null) {
                textName.setText(libData.getName());
            }
            return convertView;
        }

    }
}
