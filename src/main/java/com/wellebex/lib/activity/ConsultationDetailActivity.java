/*
 * Shows the message thread of one consultation room and, when the room belongs to the signed-in
 * user, lets them post new messages. renderContentView reads the launch JSON and compares
 * patient_id with the current user id to decide whether the room is the user's own. It then either
 * loads the thread from the local consultation database or fetches it from the server; both paths
 * end by installing a ConsultationDetailAdapter and scrolling to the bottom. A posted message goes
 * to the server first, and only after the server reports success is it appended to the list and
 * saved locally. updateConsultationInfo appends pushed messages to the same adapter.
 */
package com.wellebex.lib.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.ConsultationDBManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.ConsultationDetailData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medclientuikit.listener.IConsultationListener;
import com.wellebex.medclientuikit.receiver.ToolbarReceiver;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultationDetailActivity extends BaseActivity implements IConsultationListener {
    /**
     * Room identity and avatar URLs are read from the launch JSON in renderContentView;
     * postMessage and genConsultationDetailDataFromMsg use mDoctorID, mRoomID and mMyAvatarUrl
     * later, so they stay unset if that JSON cannot be parsed.
     */
    private String mDoctorID;
    private String mRoomID;
    private String mDoctorAvatarUrl;
    private String mMyAvatarUrl;

    /**
     * Formats the creation time of locally built messages as year-month-day followed by 24-hour
     * time to the second; this text is what the row shows in its send-time view.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private ListView mMsgListView;
    private ProgressBar mProgressBar;
    private EditText mMsgEditText;
    private Button mSendBtn;

    /**
     * The user's own room is read from the local database by room id, synchronously and without
     * the progress bar.
     */
    private void requestMyConsultationRecords(String doctorId, String roomId) {
        List<ConsultationDetailData> listConsultation = ConsultationDBManager.getInstance().queryData(this, roomId);
        mMsgListView.setAdapter(new ConsultationDetailAdapter(this, listConsultation));
        scrollToLastMessage();
    }

    /**
     * isOthers true means the room belongs to another patient and its thread is fetched from the
     * server; false means the signed-in user's room, which this class keeps in the local database.
     */
    private void requestConsultationRecords(boolean isOthers, String doctorId, String roomId) {
        if (isOthers) {
            requestOthersConsultationRecords(doctorId, roomId);
        } else  {
            requestMyConsultationRecords(doctorId, roomId);
        }
    }

    /**
     * notifyDataSetChanged runs first so getCount reflects any message just added. setSelection
     * with the count, one past the last index, moves the list to its end so the newest message is
     * visible. Nothing happens while no adapter is set.
     */
    private void scrollToLastMessage() {
        ConsultationDetailAdapter adapter = (ConsultationDetailAdapter)mMsgListView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            mMsgListView.setSelection(mMsgListView.getCount());
        }
    }

    /**
     * Fetches another patient's thread. The progress bar is shown before sending and hidden in
     * both callbacks; if building the request throws, the error is printed and nothing is sent.
     */
    private void requestOthersConsultationRecords(String doctorID, String roomID) {
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_CONSULTATION_DETAIL);

            JSONObject jsonEntity = new JSONObject();
            jsonEntity.put("doctor_id", doctorID);
            jsonEntity.put("room_id", roomID);
            jsonReq.put("request_entity", jsonEntity);

            mProgressBar.setVisibility(View.VISIBLE);
            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    // Each success installs a new adapter over the parsed list instead of merging
                    // with what was shown.
                    List<ConsultationDetailData> listConsultation = ConsultationDetailData.parseConsultationDetailData(json);

                    mMsgListView.setAdapter(new ConsultationDetailAdapter(ConsultationDetailActivity.this, listConsultation));
                    scrollToLastMessage();

                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    String msg = JsonUtils.getStr(json, "msg");
                    MessageUtils.showMessage(mThis, msg);
                    mProgressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a record for a message the user just sent, in the JSON shape ConsultationDetailData
     * reads from server records: the room id, a nested user with the current user id, a fixed
     * display name, type 0 and an image object holding mMyAvatarUrl, then the current time and the
     * text. A failing put is swallowed, so the record is still built from whatever fields were
     * set.
     */
    private ConsultationDetailData genConsultationDetailDataFromMsg(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", mRoomID);

            JSONObject jsonUser = new JSONObject();
            json.put("user", jsonUser);

            jsonUser.put("id", UserManager.getUserId(this));
            jsonUser.put("name", "我");
            jsonUser.put("type", 0);

            JSONObject jsonImage = new JSONObject();
            jsonImage.put("url", mMyAvatarUrl);
            jsonUser.put("image", jsonImage);

            json.put("created", mDateFormat.format(new Date(System.currentTimeMillis())));
            json.put("content", msg);
        } catch (Exception e) {
        }
        return new ConsultationDetailData(json, false, -1);
    }

    /**
     * Called only after the server confirmed the post. One single-element list serves both as the
     * initial data when no adapter exists yet and as the batch written to the database, so the
     * shown message and the saved message are the same object.
     */
    private void succeededToPostMessage(String message) {
        ConsultationDetailData data = genConsultationDetailDataFromMsg(message);

        ConsultationDetailAdapter adapter = (ConsultationDetailAdapter)mMsgListView.getAdapter();

        ArrayList<ConsultationDetailData> dataList = new ArrayList<ConsultationDetailData>();
        dataList.add(data);

        if (adapter == null) {
            adapter = new ConsultationDetailAdapter(this, dataList);
            mMsgListView.setAdapter(adapter);
        } else {
            adapter.insertData(data);
        }

        scrollToLastMessage();

        //保存该信息到数据库
        ConsultationDBManager.getInstance().addData(this, dataList);
    }

    /**
     * message is final so the success callback can hand the exact sent text to
     * succeededToPostMessage.
     */
    private void postMessage(final String message) {
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", RequestConstants.REQUEST_CONSULTATION_POST);

            JSONObject jsonEntity = new JSONObject();
            jsonEntity.put("doctor_id", mDoctorID);
            jsonEntity.put("room_id", mRoomID);
            jsonEntity.put("content", message);
            jsonReq.put("request_entity", jsonEntity);

            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    boolean bRet = JsonUtils.getBoolean(json, "result", false);
                    if (bRet) {
                        // The input is cleared only on a confirmed post; after a false result or a
                        // request failure the text stays in the box so it can be resent.
                        mMsgEditText.setText("");

                        succeededToPostMessage(message);
                    } else {
                        MessageUtils.showMessage(mThis, "发送失败");
                    }
                }

                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    MessageUtils.showMessage(mThis, "发送失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The launch JSON's "data" field is itself a JSON string holding patient_id, doctor_id,
     * room_id and the two avatar URLs.
     */
    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject contentData) {
        addMainView(R.layout.activity_consultation_detail);

        mProgressBar = (ProgressBar) findViewById(R.id.consultation_detail_progressbar);
        mMsgListView = (ListView) findViewById(R.id.consultation_detail_msglist);

        // Starts as true so that, if reading the launch data throws, the screen falls back to
        // read-only mode with the input footer hidden.
        boolean isOthers = true;
        try {
            String strData = JsonUtils.getStr(contentData, "data");
            JSONObject jsonData = new JSONObject(strData);
            String patientID = JsonUtils.getStr(jsonData, "patient_id");
            // Example: a patient_id equal to the current user id selects the local-database path
            // and keeps the footer; any other value, or a missing one, selects the server path.
            if(patientID != null && patientID.equals(UserManager.getUserId(this))) {
                isOthers = false;
            } else {
                isOthers = true;
            }

            mDoctorID = JsonUtils.getStr(jsonData, "doctor_id");
            mRoomID = JsonUtils.getStr(jsonData, "room_id");
            mDoctorAvatarUrl = JsonUtils.getStr(jsonData, "user_avatar_url");
            mMyAvatarUrl = JsonUtils.getStr(jsonData, "my_avatar_url");

            requestConsultationRecords(isOthers, mDoctorID, mRoomID);
        } catch(Exception e) {
            e.printStackTrace();
        }

        // The footer holding the input box and send button stays visible only for the user's own
        // room.
        View viewFooter = findViewById(R.id.consultation_detail_footer);
        if (isOthers) {
            viewFooter.setVisibility(View.GONE);
        }

        mMsgEditText = (EditText) findViewById(R.id.consultation_detail_msg);
        mSendBtn = (Button) findViewById(R.id.consultation_detail_send);
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are dropped so one message is not posted twice; an empty
                // input refocuses the box and shows a prompt instead of sending.
                if (!ToolUtils.isFastDoubleClick()) {
                    String msg = mMsgEditText.getText().toString();
                    if (CommonUtils.isEmptyString(msg)) {
                        mMsgEditText.requestFocus();
                        MessageUtils.showMessage(ConsultationDetailActivity.this, "请输入信息！");
                    } else {
                        ConsultationDetailActivity.this.postMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Renders each message with one of two row layouts, left for doctor messages and right for all
     * others, and supports appending single messages.
     */
    private class ConsultationDetailAdapter extends CustomListAdapter<ConsultationDetailData> {

        public ConsultationDetailAdapter(Context context, List<ConsultationDetailData> data) {
            super(context, data);
        } //end of public ConsultationDetailAdapter()

        /**
         * Appends to the adapter's backing list and refreshes the view; does nothing when the
         * adapter holds no list.
         */
        public void insertData(ConsultationDetailData data) {
            if (null != mData) {
                mData.add(data);
                notifyDataSetChanged();
            }
        } //end of public void insertData(ConsultationDetailData data)

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ConsultationDetailData consultationData = (ConsultationDetailData)getItem(position);

            if(consultationData != null)
            {
                // A recycled row is reused only if it was inflated for the same side; otherwise a
                // fresh row of the matching layout is inflated, because the left and right layouts
                // differ.
                boolean isLeftStyle = consultationData.isDoctor();
                MsgListItemHolder holder = null;
                boolean isNeedRecreateView = false;
                if(convertView != null) {
                    holder = (MsgListItemHolder)convertView.getTag();
                    if(holder.mIsLeftStyle != isLeftStyle) {
                        isNeedRecreateView = true;
                    }
                } else {
                    isNeedRecreateView = true;
                }

                if(isNeedRecreateView) {
                    //响应的医生回复样式(内右外左)
                    if(isLeftStyle) {
                        convertView = mInflater.inflate(R.layout.consultation_detail_left_list_item, null);
                    } else { //我的回复样式(内左外右)
                        convertView = mInflater.inflate(R.layout.consultation_detail_right_list_item, null);
                    }

                    // The holder caches the four child views and records the side, which the reuse
                    // check above reads on the next call.
                    holder = new MsgListItemHolder();
                    holder.mIsLeftStyle = isLeftStyle;
                    holder.mTextViewSendTime = ((TextView) convertView.findViewById(R.id.consult_detail_sendtime));
                    holder.mImageViewAvatar = ((ImageView) convertView.findViewById(R.id.consult_detail_avatar));
                    holder.mTextViewUserName = ((TextView) convertView.findViewById(R.id.consult_detail_username));
                    holder.mTextViewMsgContent = ((TextView) convertView.findViewById(R.id.consult_detail_msgcontent));

                    convertView.setTag(holder);
                } else {
                    holder = (MsgListItemHolder)convertView.getTag();
                }

                //设置数据
                holder.mTextViewSendTime.setText(consultationData.getCreatedTime());

                // The avatar loads with the shared corner radius from resources, truncated to
                // whole pixels.
                int radius = (int)getResources().getDimension(R.dimen.uikit_corner_radius);
                ImageUtils.loadImage(getApplicationContext(), consultationData.getUserAvatarUrl(), radius, holder.mImageViewAvatar);

                holder.mTextViewUserName.setText(consultationData.getUserName());
                holder.mTextViewMsgContent.setText(consultationData.getContent());
            }
            // When the item is null, the row passed in, possibly null, is returned unchanged.
            return convertView;
        } //end of public View getView(int position, View convertView, ViewGroup parent)
    } //end of private class ConsultationDetailAdapter extends CustomListAdapter

    /**
     * Per-row cache of child views plus the layout side they were inflated for.
     */
    private static class MsgListItemHolder {
        public boolean mIsLeftStyle;
        public TextView mTextViewSendTime;
        public ImageView mImageViewAvatar;
        public TextView mTextViewUserName;
        public TextView mTextViewMsgContent;
    } //end of private static class MsgListItemHolder

    /**
     * The JSON string must hold a "consultationdata" array; if parsing fails the array stays null
     * and nothing is appended, though an empty adapter may still be installed.
     */
    @Override
    public void updateConsultationInfo(String jsonString) {

        JSONArray jsonconsultationArray=null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            if (null != jsonObject) {
                jsonconsultationArray = JsonUtils.getJsonArray(jsonObject, "consultationdata");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the initial load never set an adapter, an empty one is created first.
        ConsultationDetailAdapter adapter = (ConsultationDetailAdapter)mMsgListView.getAdapter();
        if (adapter == null) {
            adapter = new ConsultationDetailAdapter(this, new ArrayList<ConsultationDetailData>());
            mMsgListView.setAdapter(adapter);
        }

        if (jsonconsultationArray != null && jsonconsultationArray.length() > 0) {
            // The array is walked from its last element to its first, so entries [A, B, C] are
            // appended as C, then B, then A; each insertData call also refreshes the list.
            for (int i = jsonconsultationArray.length()-1 ; i >=0; i--) {
                JSONObject jsonObject = (JSONObject)jsonconsultationArray.opt(i);

                ConsultationDetailData data = new ConsultationDetailData(jsonObject, false, -1);


                adapter.insertData(data);

            }
            // Scrolls only when at least one message was appended.
            scrollToLastMessage();

        }
    }
    /**
     * Registered in onResume and unregistered in onPause, so toolbar action broadcasts are
     * received only while the screen is in the foreground; the two calls must stay paired, since
     * unregistering a receiver that is not registered throws.
     */
    private ToolbarReceiver mReceiver = new ToolbarReceiver();
    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        //启用接收Toolbar上Action点击的广播
        filter.addAction(ToolbarReceiver.getAction(this));
        registerReceiver(mReceiver, filter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mReceiver);
        super.onPause();
    }
}
