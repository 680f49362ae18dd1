/*
 * Shows a knowledge article in fixed views and lets the user bookmark it. renderContentView parses
 * the "data" string, downloads the image when "image.url" ends in one of the listed image
 * extensions, and fills the title, author, time, content and keyword from "article_data". It then
 * asks the server for the bookmark status to set isStores and the right button label.
 * clickRightButton reads isStores to send a delete or an add request, or opens sign-in with the
 * article and this class's name when no user is signed in. The nested KnowledgeLibListAdapter
 * renders one name per row.
 */
package com.wellebex.lib.activity;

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

public class KnowledgeArticleActivity extends BaseActivity {//文章详情页面

    private ImageView articleImg = null;
    private TextView articleTitle = null;
    private TextView hospitalName = null;//用法hospitalName.setHint(); （这是文章的作者）
    private TextView createTime = null;
    private TextView articleContent = null;
    private TextView keyWord = null;
    /**
     * Changed only by the status reply and by the add and delete success callbacks; while false, a
     * tap sends an add request.
     */
    private boolean isStores = false;
    private ArticleData atcData = null;

    @Override
    public void clickRightButton(View view) {
        if (UserManager.isSignin(this)) {
            if (isStores) {
                JSONObject jsonReq = new JSONObject();
                try {
                    jsonReq.put("request_type", RequestConstants.REQUEST_MY_KB_STORES_DEL);
                    // Sends the whole ArticleData as Gson JSON; if atcData is still null, the
                    // parse throws and is caught below, so nothing is sent.
                    jsonReq.put("request_entity", new JSONObject(new Gson().toJson(atcData)));
                    CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                        @Override
                        protected void onSuccess(int statusCode, JSONObject response) {
                            MessageUtils.showMessage(KnowledgeArticleActivity.this,"取消收藏成功！");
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
                    jsonReq.put("request_type", RequestConstants.REQUEST_MY_KB_STORES_ADD);
                    jsonReq.put("request_entity", new JSONObject(new Gson().toJson(atcData)));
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
                jsonData.put("article_data", new JSONObject(new Gson().toJson(atcData)));
                jsonData.put("start_activity", KnowledgeArticleActivity.class.getName());
                // Passes the article under "article_data", the key renderContentView reads, and
                // this class's name under "start_activity".
                openActivity(makeStyle(UserSigninActivity.class, mModuleType, "登录", "back", "返回", null, null), jsonData.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject json) {
        addMainView(R.layout.activity_article_detail);

        // The views are looked up only after addMainView, since findViewById needs the layout in
        // place.
        articleTitle = (TextView) findViewById(R.id.article_title_txt);//文章名
        hospitalName = (TextView) findViewById(R.id.hospital_name_txt);//文章作者
        createTime = (TextView) findViewById(R.id.create_time_txt);//创建时间
        articleImg = (ImageView) findViewById(R.id.article_image);//文章图像
        articleContent = (TextView) findViewById(R.id.article_content_txt);//文章内容
        keyWord = (TextView) findViewById(R.id.key_word_txt);//关键词

        String strData = JsonUtils.getStr(json, "data");
        JSONObject jsonData;
        // One try block covers parsing, the image, the text and the status request. A
        // JSONException at any step skips the rest; for example, a bad "data" string leaves every
        // view empty and the right button unset.
        try {
            jsonData = new JSONObject(strData);
            JSONObject imageObject = JsonUtils.getJson(jsonData, "image");
            if (imageObject != null) {
                String url = JsonUtils.getStr(imageObject, "url");
                // Blank URLs are skipped. The suffix test is exact and case-sensitive, so "a.JPG"
                // or "a.jpg?x=1" is not downloaded.
                if (url != null && url.trim().length() > 0) {
                    if (url.endsWith(".jpg") || url.endsWith(".jpeg")
                            || url.endsWith(".png") || url.endsWith(".gif")
                            || url.endsWith(".bmp")) {//表示这是一张图片
                        CloudUtils.downloadImage(this, url,
                                new TextResultHandler() {
                                    @Override
                                    public void onFailure(int statusCode, String data) {
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, String filePath) {
                                        // If the file cannot be decoded, bm is null and the view
                                        // is left unchanged.
                                        Bitmap bm = ImageUtils.decodeBitmapFromImageFile(filePath);
                                        if (bm != null) {
                                            articleImg.setImageBitmap(bm);
                                        }
                                    }
                                });
                    }
                }
            }
            //下面是设置文章的内容
            atcData = new ArticleData(JsonUtils.getJson(jsonData, "article_data"));
            // atcData is assigned before these calls, so clickRightButton has an article to send
            // once this point is reached.
            articleTitle.setText(atcData.getTitle());
            // The author and time are set as hints, so they appear only while the view holds no
            // text. The hospital name is shown in brackets, so "X" reads "[X]".
            hospitalName.setHint("["+atcData.getHospital().getName()+"]");
            createTime.setHint(atcData.getCreated());
            articleContent.setText(atcData.getContent());
            keyWord.setText(atcData.getKeyword());
            if (UserManager.isSignin(this)) {
                JSONObject jsonReq = new JSONObject();
                jsonReq.put("request_type", RequestConstants.REQUEST_MY_KB_STORES_STATUS);
                jsonReq.put("request_entity", new JSONObject(new Gson().toJson(atcData)));
                CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
                    @Override
                    protected void onSuccess(int statusCode, JSONObject response) {
                        try {
                            // A "status" of 0 means not stored; any other value counts as stored.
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
                // Signed-out users see the add label, and tapping it leads to sign-in through
                // clickRightButton.
                setRightButton(null, "收藏");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Reuses convertView when one is given and looks up the single text view on each call.
     */
    public class KnowledgeLibListAdapter extends CustomListAdapter<KnowledgeLibData> {
        public KnowledgeLibListAdapter(Context context, List<KnowledgeLibData> libData) {
            super(context, libData);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflating with a null parent means layout parameters from the row layout's root
                // are not applied.
                convertView = mInflater.inflate(R.layout.item_knowledge_list, null);
            }

            TextView textName = (TextView) convertView.findViewById(R.id.item_knowledge_list_text);
            KnowledgeLibData libData = getItem(position);
            // A null item leaves the text unchanged, so a recycled row would keep its previous
            // name.
            if (libData != null) {
                textName.setText(libData.getName());
            }

            return convertView;
        }
    }

}
