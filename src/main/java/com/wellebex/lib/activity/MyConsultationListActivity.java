/*
 * Shows the signed-in user's consultation list. On each resume it reads the list from the local
 * database through ConsultationDBManager. Only when that list is empty does it ask the server,
 * show the reply and write each returned room back to the database. Tapping a row builds a JSON
 * payload of room and sender details and asks the server for an avatar image. It then opens
 * ConsultationDetailActivity with that payload whether the request succeeds, fails or throws.
 * onResume and both callbacks use mListView, so renderContentView must have run before onResume.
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

import com.wellebex.lib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.ConsultationDBManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.MyConsultationListData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyConsultationListActivity extends BaseActivity {

    /**
     * Assigned in renderContentView. Its adapter is replaced each time data arrives, either from
     * the database in onResume or from the server callback.
     */
    private ListView mListView;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject jsonParam) {
        // 添加contentview
        addMainView(R.layout.activity_my_consultationlist,
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_left),
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_top),
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_right),
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_bottom));

        mListView = (ListView)findViewById(R.id.my_consultation_list_view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because both places that set an adapter on mListView use
                // MyConsultationListAdapter.
                MyConsultationListAdapter listAdapter = (MyConsultationListAdapter)parent.getAdapter();
                MyConsultationListData myconsultationData = (MyConsultationListData)listAdapter.getItem(position);

                openMyConsultationDetail(myconsultationData);
            }
        });
    }

    /**
     * When the user is not signed in, nothing is loaded and the list keeps whatever adapter it
     * already had.
     */
    @Override
    protected void onResume() {
        // 如果登录了，从本地数据库读取我的会话，如果没有，从服务器请求
        if (UserManager.isSignin(this)) {
            ArrayList<MyConsultationListData> listData = ConsultationDBManager.getInstance().queryMyConsultationList(this);
            // A non-empty local result is shown as it is and the server is not contacted. The
            // server is asked only when the local query returns no rows.
            if (! listData.isEmpty()) {
                mListView.setAdapter(new MyConsultationListAdapter(this, listData));
            }
            else {
                requestMyConsultationList();
            }
        }

        super.onResume();
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------
    // 通信相关方法
    // ------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * 获取会话列表
     */
    private void requestMyConsultationList() {
        try {
            // 构造requestjson
            JSONObject jsonReq = new JSONObject();
            // The request carries only request_type and no request_entity. The whole list comes
            // back in one response.
            jsonReq.put("request_type", RequestConstants.REQUEST_CONSULTATION_MYLIST);

            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject responseJson) {
                    // 返回消息解析
                    List<MyConsultationListData> mConsultationList = MyConsultationListData.parseConsultationListData(responseJson);
                    // The server list replaces the adapter before the database writes below. The
                    // screen updates even if some of those writes fail.
                    mListView.setAdapter(new MyConsultationListAdapter(MyConsultationListActivity.this, mConsultationList));

                    // 更新到本地数据库
                    for (MyConsultationListData m : mConsultationList) {
                        // One payload per item. Each is written separately, so a JSONException on
                        // one item is printed and the loop goes on to the next.
                        JSONObject jsonData = new JSONObject();
                        try {
                            // patient_id takes the signed-in user's id and user_id the sender's id here.
                            jsonData.put("patient_id", UserManager.getUserId(MyConsultationListActivity.this));
                            jsonData.put("room_id", m.getRoomID());
                            jsonData.put("user_id", m.getSenderUserID());
                            jsonData.put("user_name", m.getSenderUserName());
                            jsonData.put("user_avatar_url", m.getSenderUserAvatarUrl());
                            jsonData.put("last_time", m.getLastTime());
                            jsonData.put("last_content", m.getLastContent());

                            // 更新到本地
                            ConsultationDBManager.getInstance().addRoomToMyConsultationListIfNeeded(MyConsultationListActivity.this, jsonData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected void onFailure(int statusCode, JSONObject errorResponse) {
                    // On failure the server's "msg" field is shown. The list and the database are
                    // left unchanged.
                    MessageUtils.showMessage(MyConsultationListActivity.this, JsonUtils.getStr(errorResponse, "msg"));
                }
            });

        } catch (Exception e) {
            // Any exception while building or sending the request is only printed and no message
            // is shown to the user.
            e.printStackTrace();
        }
    }

    /**
     * 进入专家咨询界面
     */
    private void openMyConsultationDetail(final MyConsultationListData data) {
        // Final because the request callbacks below capture it and may add my_avatar_url. The
        // sender's fields are stored under doctor_* keys, which the detail screen receives.
        final JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("patient_id", UserManager.getUserId(this));
            jsonData.put("room_id", data.getRoomID());
            jsonData.put("doctor_id", data.getSenderUserID());
            jsonData.put("doctor_name", data.getSenderUserName());
            jsonData.put("doctor_avatar_url", data.getSenderUserAvatarUrl());
        } catch (JSONException e) {
            // If a put throws, the payload keeps the keys set before the failure and the detail
            // screen still opens with it.
            e.printStackTrace();
        }

        try {
            // An empty entity: the request sends no parameters beyond request_type.
            JSONObject jsonEntity = new JSONObject(); // 请求的entity的json对象

            // 构造requestjson
            final JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_PATIENT_AVATAR_DOWNLOAD);
            jsonReq.put("request_entity", jsonEntity);

            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject responseJson) {
                    // 解析json
                    if (null != responseJson) {
                        // my_avatar_url is added only when result is true, "image" is an object
                        // and its "url" is non-null. For example,
                        // {"result":true,"image":{"url":"x"}} adds it, while {"result":false}
                        // opens the screen without it.
                        boolean result = JsonUtils.getBoolean(responseJson, "result", false);
                        if (result) {
                            JSONObject jsonImage = JsonUtils.getJson(responseJson, "image");
                            if (null != jsonImage) {
                                String url = JsonUtils.getStr(jsonImage, "url");
                                if (null != url) {
                                    try {
                                        jsonData.put("my_avatar_url", url);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    // 进入界面
                    openActivity(makeStyle(ConsultationDetailActivity.class, mModuleType, "专家咨询", "back", "返回", null, null), jsonData.toString());
                }

                // A failed avatar request still opens the detail screen, just without
                // my_avatar_url.
                @Override
                protected void onFailure(int statusCode, JSONObject errorResponse) {
                    // 进入界面
                    openActivity(makeStyle(ConsultationDetailActivity.class, mModuleType, "专家咨询", "back", "返回", null, null), jsonData.toString());
                }
            });
        } catch (Exception e) {
            // If building or sending the request throws, the detail screen opens at once. A tap
            // therefore reaches the detail screen on all three paths.
            e.printStackTrace();

            // 进入界面
            openActivity(makeStyle(ConsultationDetailActivity.class, mModuleType, "专家咨询", "back", "返回", null, null), jsonData.toString());
        }
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------
    // 列表适配器
    // ------------------------------------------------------------------------------------------------------------------------------------------

    private class MyConsultationListAdapter extends CustomListAdapter<MyConsultationListData> {

        public MyConsultationListAdapter(Context context, List<MyConsultationListData> data) {
            super(context, data);
        }

        /**
         * Recycled rows reuse convertView. Every field is set again on each call, so a recycled
         * row does not keep the previous item's avatar or text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.consultation_list_item, null);
            }

            MyConsultationListData consultationData = (MyConsultationListData)getItem(position);
            if (null != consultationData) {
                // 头像
                ImageView viewAvatar = (ImageView)convertView.findViewById(R.id.consult_list_item_avatar);
                // The corner radius is read from resources in pixels and truncated to int. It is
                // looked up again for each row.
                int radius = (int)getResources().getDimension(R.dimen.uikit_corner_radius);
                ImageUtils.loadImage(getApplicationContext(), consultationData.getSenderUserAvatarUrl(), radius, viewAvatar);

                // 姓名
                TextView viewPatientName = (TextView)convertView.findViewById(R.id.consult_list_item_patientname);
                viewPatientName.setText(consultationData.getSenderUserName());

                // 时间
                TextView viewCreatedTime = (TextView)convertView.findViewById(R.id.consult_list_item_createdtime);
                viewCreatedTime.setText(consultationData.getLastTime());

                // 消息
                TextView viewContent = (TextView)convertView.findViewById(R.id.consult_list_item_content);
                viewContent.setText(consultationData.getLastContent());
            }

            return convertView;
        }
    }
}
