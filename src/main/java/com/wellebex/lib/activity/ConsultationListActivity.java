/*
 * Lists a doctor's consultation rooms and opens the thread screen for one of them. The doctor's
 * id, name and avatar URL come from the launch JSON, and each onResume requests the room list from
 * the server and installs a new ConsultationListAdapter over the result. Tapping a row opens that
 * row's room, while the commit button first asks the server for the signed-in user's own room with
 * this doctor and then opens it. openConsultationDetail assembles the JSON that
 * ConsultationDetailActivity reads; for the user's own room it also records the room locally and
 * tries to fetch the user's avatar before opening.
 */
package com.wellebex.lib.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.ConsultationDBManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.ConsultationListData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationListActivity extends BaseActivity {
    private static final String LOG_TAG = ConsultationListActivity.class.getSimpleName();

    /**
     * Set in renderContentView from the launch data and used in every request and in the payload
     * handed to the thread screen.
     */
    private String mDoctorID;
    private String mDoctorName;
    private String mDoctorAvatarUrl;

    /**
     * Holds the latest list returned by the server; replaced on each successful refresh.
     */
    private List<ConsultationListData> mConsultationList;
    private ListView mListView;
    private ProgressBar mProgressBar;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject contentData) {
        // The content view is added with the toolkit's standard margins, read as pixel sizes.
        addMainView(R.layout.activity_consultation_list,
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_left),
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_top),
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_right),
                getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_bottom));

        mProgressBar = (ProgressBar) findViewById(R.id.consultation_list_progressbar);
        mListView = (ListView) findViewById(R.id.consultation_list_view);
        // The launch JSON's "data" field is itself a JSON string; if it cannot be parsed the
        // doctor fields stay unset.
        try {
            String strData = JsonUtils.getStr(contentData, "data");
            JSONObject jsonData = new JSONObject(strData);

            mDoctorID = JsonUtils.getStr(jsonData, "doctor_id");
            mDoctorName = JsonUtils.getStr(jsonData, "doctor_name");
            mDoctorAvatarUrl = JsonUtils.getStr(jsonData, "doctor_avatar_url");
        } catch(Exception e) {
            e.printStackTrace();
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The row's data is read back from the adapter currently installed; its patient id
                // later decides in openConsultationDetail whether this is the user's own room.
                ConsultationListAdapter listAdapter = (ConsultationListAdapter)parent.getAdapter();
                ConsultationListData consultationData = (ConsultationListData)listAdapter.getItem(position);

                openConsultationDetail(consultationData.getPatientID(), consultationData.getRoomID());
            }
        });

        Button btnConsultCommit = (Button)findViewById(R.id.consult_commit);
        btnConsultCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMyConsultationDetail();
            }
        });
    } //end of public void renderContentView(Bundle savedInstanceState, JSONObject contentData)

    /**
     * One row layout per consultation, showing the patient's avatar, name, creation time and
     * latest content.
     */
    private class ConsultationListAdapter extends CustomListAdapter<ConsultationListData> {
        public ConsultationListAdapter(Context context, List<ConsultationListData> data) {
            super(context, data);
        }

        /**
         * Replaces the list and refreshes, but only when the adapter already holds a list.
         */
        public void setData(List<ConsultationListData> data) {
            if(null != mData) {
                mData = data;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused as given because every row shares one layout; the child views are
            // looked up again on each call.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.consultation_list_item, null);
            }

            ConsultationListData consultationData = (ConsultationListData)getItem(position);
            if(consultationData != null) {
                ImageView viewAvatar = (ImageView)convertView.findViewById(R.id.consult_list_item_avatar);
                int radius = (int)getResources().getDimension(R.dimen.uikit_corner_radius);
                ImageUtils.loadImage(getApplicationContext(), consultationData.getPatientAvatarUrl(), radius, viewAvatar);

                TextView viewPatientName = (TextView)convertView.findViewById(R.id.consult_list_item_patientname);
                viewPatientName.setText(consultationData.getPatientName());

                TextView viewCreatedTime = (TextView)convertView.findViewById(R.id.consult_list_item_createdtime);
                viewCreatedTime.setText(consultationData.getCreatedTime());

                TextView viewContent = (TextView)convertView.findViewById(R.id.consult_list_item_content);
                viewContent.setText(consultationData.getContent());
            }

            return convertView;
        }
    }

    /**
     * Requesting here refreshes the list each time the screen returns to the foreground, for
     * example after leaving a thread.
     */
    @Override
    protected void onResume() {
        requestConsultationList();

        super.onResume();
    }

    private void requestConsultationList() {
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_CONSULTATION_LIST);

            JSONObject jsonEntity = new JSONObject();
            jsonEntity.put("doctor_id", mDoctorID);
            jsonReq.put("request_entity", jsonEntity);

            // The bar is shown before sending and hidden in both callbacks; each success installs
            // a new adapter rather than updating the old one.
            mProgressBar.setVisibility(View.VISIBLE);
            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    mProgressBar.setVisibility(View.GONE);

                    mConsultationList = ConsultationListData.parseConsultationListData(json);
                    mListView.setAdapter(new ConsultationListAdapter(ConsultationListActivity.this, mConsultationList));
                }

                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    mProgressBar.setVisibility(View.GONE);

                    String msg = JsonUtils.getStr(json, "msg");
                    MessageUtils.showMessage(ConsultationListActivity.this, msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The user id is captured before the request so the callback opens the room as the user's own,
     * which takes the local-save path in openConsultationDetail.
     */
    private void checkMyConsultationDetail() {
        final String patientID = UserManager.getUserId(this);

        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_CONSULTATION_QUERY_MY_ROOM);

            JSONObject jsonEntity = new JSONObject();
            jsonEntity.put("doctor_id", mDoctorID);
            jsonEntity.put("room_type", 1);
            jsonReq.put("request_entity", jsonEntity);

            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    // A true "result" carries the room id in "id"; otherwise a fixed retry-later
                    // message is shown and nothing opens.
                    boolean bRet = JsonUtils.getBoolean(json, "result", false);
                    if (bRet) {
                        String roomID = JsonUtils.getStr(json, "id");

                        openConsultationDetail(patientID, roomID);
                    } else {
                        MessageUtils.showMessage(ConsultationListActivity.this, "暂不可用，请稍后再试！");
                    }
                }

                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    // A request failure shows the server's "msg" text and opens nothing.
                    String msg = JsonUtils.getStr(json, "msg");
                    MessageUtils.showMessage(ConsultationListActivity.this, msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the launch JSON for ConsultationDetailActivity, where patient_id decides whether the
     * room is the user's own and the doctor's avatar travels as user_avatar_url. Each path below
     * ends by opening the thread screen.
     */
    private void openConsultationDetail(String patientID, String roomID) {
        // final so the avatar callback can add my_avatar_url before the payload is serialized.
        final JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("patient_id", patientID);
            jsonData.put("room_id", roomID);
            jsonData.put("doctor_id", mDoctorID);
            jsonData.put("user_id", mDoctorID);
            jsonData.put("user_name", mDoctorName);
            jsonData.put("user_avatar_url", mDoctorAvatarUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //如果是自己，需要判断是否要保存相关信息
        if(patientID.equals(UserManager.getUserId(this))) {
            // The database manager adds this room to the user's own consultation list when it
            // judges that to be needed.
            ConsultationDBManager.getInstance().addRoomToMyConsultationListIfNeeded(this, jsonData);

            //获取我的头像
            try {
                JSONObject jsonEntity = new JSONObject();

                JSONObject jsonReq = new JSONObject();
                jsonReq.put("request_type", RequestConstants.REQUEST_PATIENT_AVATAR_DOWNLOAD);
                jsonReq.put("request_entity", jsonEntity);
                CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                    @Override
                    protected void onSuccess(int statusCode, JSONObject json) {
                        // my_avatar_url is added only when the reply has a true result, an image
                        // object and a non-null url; otherwise the thread opens without it and the
                        // user's own new messages carry no avatar URL.
                        if (json != null) {
                            boolean result = JsonUtils.getBoolean(json, "result", false);
                            if(result) {
                                JSONObject jsonImage = JsonUtils.getJson(json, "image");
                                if(jsonImage != null) {
                                    String url = JsonUtils.getStr(jsonImage, "url");
                                    if(url != null) {
                                        try {
                                            jsonData.put("my_avatar_url", url);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                        // The payload is serialized here, after the avatar was added, so it
                        // includes the URL whenever one was fetched.
                        ConsultationListActivity.this.openActivity(makeStyle(ConsultationDetailActivity.class, mModuleType, "专家咨询", "back", "返回",
                                null, null), jsonData.toString());
                    }

                    @Override
                    protected void onFailure(int statusCode, JSONObject json) {
                        // A failed avatar request still opens the thread, only without
                        // my_avatar_url.
                        ConsultationListActivity.this.openActivity(makeStyle(ConsultationDetailActivity.class, mModuleType, "专家咨询", "back", "返回",
                                null, null), jsonData.toString());
                    }
                });
            } catch (Exception e) {
                // If building the request throws, the thread opens at once with the payload built
                // so far.
                e.printStackTrace();

                this.openActivity(makeStyle(ConsultationDetailActivity.class, mModuleType, "专家咨询", "back", "返回",
                        null, null), jsonData.toString());
            }
        } else {
            this.openActivity(makeStyle(ConsultationDetailActivity.class, mModuleType, "专家咨询", "back", "返回",
                    null, null), jsonData.toString());
        }
    }
}
