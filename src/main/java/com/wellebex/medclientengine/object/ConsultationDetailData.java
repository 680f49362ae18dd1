/*
 * Holds one message of a text-and-image consultation, built from a database cursor row, a REST
 * message item or a push payload. The REST and push JSON shapes use different keys, and the
 * constructor picks its branch from the isPushJson flag. The static parser stamps the room id onto
 * each REST item before building it. toJson writes back the REST shape, so the JSON constructor
 * can rebuild the message. Read status and row id come only from the cursor; JSON-built messages
 * are unread with id 0.
 */
package com.wellebex.medclientengine.object;

import android.database.Cursor;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摘要：数据类
 * 描述：封装单条图文详情信息
 */
public class ConsultationDetailData implements Serializable{

	/**
	 * serialVersionUID : long
	 */
	private static final long serialVersionUID = 7252178095476234642L;
	
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	
	private String mUserID;
	private String mUserName;
	private String mUserAvatarUrl;
	private String mCreatedTime;
	private String mContent;
	private boolean mIsDoctor;
	private boolean mIsRead;	
	private String mRoomID;
	private int mID;
	
	/**
	 * Columns are looked up by name on the cursor's current row; is_doctor and read_status count
	 * as true only when exactly 1.
	 */
	public ConsultationDetailData(Cursor cursor){
		
		mUserID = cursor.getString(cursor.getColumnIndex("user_id"));
		mUserName = cursor.getString(cursor.getColumnIndex("user_name"));
		mUserAvatarUrl = cursor.getString(cursor.getColumnIndex("user_avatar_url"));	
		mCreatedTime = cursor.getString(cursor.getColumnIndex("sent_time"));
		mContent = cursor.getString(cursor.getColumnIndex("content"));
		
		mIsDoctor = cursor.getInt(cursor.getColumnIndex("is_doctor")) == 1;
		mRoomID = cursor.getString(cursor.getColumnIndex("room_id"));
		mIsRead = cursor.getInt(cursor.getColumnIndex("read_status")) == 1;
		mID = cursor.getInt(cursor.getColumnIndex("id"));
	}
	
	/**
	 * pushUserType is used only for push payloads; REST items take the doctor flag from user.type
	 * instead.
	 */
	public ConsultationDetailData(JSONObject jsonObject,boolean isPushJson,int pushUserType){
		if(!isPushJson){
			mRoomID = JsonUtils.getStr(jsonObject, "id");
			JSONObject jsonUser = JsonUtils.getJson(jsonObject, "user");
			// Without a "user" object the sender id, name and avatar stay null and the sender
			// counts as not a doctor.
			if (null != jsonUser) {
				int iUserType = JsonUtils.getInt(jsonUser, "type");
				// Any type other than 1 marks the sender as not a doctor.
				mIsDoctor = (iUserType == 1);
				mUserID = JsonUtils.getStr(jsonUser, "id");
				mUserName = JsonUtils.getStr(jsonUser, "name");
				JSONObject jsonUserImg = JsonUtils.getJson(jsonUser, "image");
				mUserAvatarUrl = JsonUtils.getStr(jsonUserImg, "url");
			}
			mCreatedTime = JsonUtils.getStr(jsonObject, "created");
			mContent = JsonUtils.getStr(jsonObject, "content");
			
			mIsRead = false;
			mID = 0;
		}else{
			mUserID = JsonUtils.getStr(jsonObject, "usId");
			// Push payloads carry no name or avatar, so both are set to null explicitly.
			mUserName = null;
			mUserAvatarUrl = null;
			
			mCreatedTime = JsonUtils.getStr(jsonObject, "showTime");
			mContent = JsonUtils.getStr(jsonObject, "msgContent");
			mIsDoctor = (pushUserType == 1);
			mRoomID = JsonUtils.getStr(jsonObject, "roomId");
			mIsRead = false;
			mID = 0;
		}
		
	}
	
	public String getUserID(){
		return mUserID;
	}
	
	public String getUserName(){
		return mUserName;
	}
	
	public String getUserAvatarUrl(){
		return mUserAvatarUrl;
	}	
	
	public String getCreatedTime(){
		return mCreatedTime;
	}
	
	public String getContent(){
		return mContent;
	}

	/**
	 * 静态方法
	 * 摘要：数据类
	 * 描述：解析单个图文会话中所有信息放入List中
	 * @param jsonREST 原始json
	 * @return List<ConsultationDetailData>
	 */
	public static List<ConsultationDetailData> parseConsultationDetailData(JSONObject jsonREST){
		List<ConsultationDetailData> listConsultation = new ArrayList<ConsultationDetailData>();
		
		// The room id sits on the wrapper, not on each item.
		String roomID = JsonUtils.getStr(jsonREST, "id");
		JSONArray jsonArray = JsonUtils.getJsonArray(jsonREST,"items");
		
		if(null == jsonArray){
			return listConsultation;
		}else{
			for(int i = 0; i < jsonArray.length(); ++i){
				JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
				
				try {
					// Writes the room id into each item under "id", which the REST branch reads as
					// mRoomID; this changes the caller's item objects.
					jsonObject.put("id", roomID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// -1 is passed as pushUserType because the REST branch ignores it.
				ConsultationDetailData data = new ConsultationDetailData(jsonObject,false,-1);
				listConsultation.add(data);
			}
			return listConsultation;
		}	
	}

	public boolean isDoctor() {
		return mIsDoctor;
	}
	
	public String getRoomID(){	
		return mRoomID;
	}
	
	public boolean isRead(){	
		return mIsRead;
	}
	
	public int getID(){
		return mID;
	}
	/**
	 * Produces the REST item shape that the JSON constructor reads with isPushJson false, but
	 * without read status or row id. Null fields, such as a push message's name, are left out,
	 * since org.json removes a key put with a null value; any exception leaves a partly filled
	 * object.
	 */
	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", mRoomID);
			JSONObject userObj = new JSONObject();
			userObj.put("type",(mIsDoctor ? 1 : 0));
			userObj.put("id", mUserID);
			userObj.put("name", mUserName);
			JSONObject imageObj = new JSONObject();
			imageObj.put("url", mUserAvatarUrl);
			userObj.put("image", imageObj);
			object.put("user", userObj);
			object.put("created", mCreatedTime);
			object.put("content", mContent);
		} catch (Exception e) {
		}
		return object;
	}
}
