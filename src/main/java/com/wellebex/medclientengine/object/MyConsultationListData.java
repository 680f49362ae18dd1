/*
 * Represents one consultation room entry in a list: the room id, the other user's id, name and
 * avatar URL, and the time and text of the latest message. It can be built from a database Cursor
 * row, reading columns by name. It can also be built from a JSON item, where the user details come
 * from the nested "user" object. The static parser maps the "items" array to a list and returns an
 * empty list when that array is absent.
 */
package com.wellebex.medclientengine.object;

import android.database.Cursor;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyConsultationListData implements Serializable
{
	private static final long serialVersionUID = 1186495960549753581L;
	
	private String mRoomID;
	
	private String mSenderUserID;
	private String mSenderUserAvatarUrl;
	private String mSenderUserName;
	private String mLastTime;
	private String mLastContent;
	
	/**
	 * The cursor must already sit on a row that has all six named columns; getColumnIndex returns
	 * -1 for a column that does not exist.
	 */
	public MyConsultationListData(Cursor c)
	{
		mRoomID = c.getString(c.getColumnIndex("room_id"));
		mSenderUserID = c.getString(c.getColumnIndex("user_id"));
		mSenderUserAvatarUrl = c.getString(c.getColumnIndex("user_avatar_url"));
		mSenderUserName = c.getString(c.getColumnIndex("user_name"));
		mLastTime = c.getString(c.getColumnIndex("last_time"));
		mLastContent = c.getString(c.getColumnIndex("last_content"));
	}
	
	public MyConsultationListData(JSONObject json)
	{
		mRoomID = JsonUtils.getStr(json, "id");
		JSONObject jsonPatient = JsonUtils.getJson(json, "user");
		if(jsonPatient != null)
		{
			mSenderUserID = JsonUtils.getStr(jsonPatient, "id");
			mSenderUserName = JsonUtils.getStr(jsonPatient, "name");
			mSenderUserAvatarUrl = JsonUtils.getStr(JsonUtils.getJson(jsonPatient, "image"), "url");
		}
		// In JSON form the last time and content come from the "created" and "content" keys of the
		// item itself.
		mLastTime = JsonUtils.getStr(json, "created");
		mLastContent = JsonUtils.getStr(json, "content");
	}
	
	public String getRoomID()
	{
		return mRoomID;
	}
	
	public String getSenderUserID()
	{
		return mSenderUserID;
	}
	
	public String getSenderUserAvatarUrl()
	{
		return mSenderUserAvatarUrl;
	}
	
	public String getSenderUserName()
	{
		return mSenderUserName;
	}
	
	public String getLastTime()
	{
		return mLastTime;
	}
	
	public String getLastContent()
	{
		return mLastContent;
	}
	
	public static List<MyConsultationListData> parseConsultationListData(JSONObject json){
		List<MyConsultationListData> listConsultation = new ArrayList<MyConsultationListData>();
		JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");
		if(jsonArray != null){
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				MyConsultationListData data = new MyConsultationListData(jsonObject);
				listConsultation.add(data);
			}
			
		}
		return listConsultation;
	}
}
