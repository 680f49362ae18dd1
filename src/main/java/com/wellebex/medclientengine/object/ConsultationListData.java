/*
 * Summarises one consultation room for a list: room id, created time, content, and the patient's
 * id, name and avatar taken from the nested "user" object. The static parser builds one entry per
 * element of the "items" array, in order.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 摘要：数据类、
 * 描述：用于封装图文会话列表信息
 */
public class ConsultationListData implements Serializable {

	/**
	 * serialVersionUID : long
	 */
	private static final long serialVersionUID = -5426155189719793204L;
			
	private String mRoomID;
	private String mPatientName;
	private String mPatientAvatarUrl;
	private String mCreatedTime;
	private String mContent;
	private String mPatientID;
	
	
	public ConsultationListData(JSONObject jsonObject){
		
		mRoomID = JsonUtils.getStr(jsonObject, "id");
		JSONObject jsonPatient = JsonUtils.getJson(jsonObject, "user");
		// Without a "user" object the patient id, name and avatar all stay null, while the room
		// fields are still read.
		if (null != jsonPatient) {
			mPatientID = JsonUtils.getStr(jsonPatient, "id");
			mPatientName = JsonUtils.getStr(jsonPatient, "name");
			JSONObject jsonPatientImg = JsonUtils.getJson(jsonPatient, "image");
			// The avatar url is read from user.image.url.
			mPatientAvatarUrl = JsonUtils.getStr(jsonPatientImg, "url");
		}
		
		mCreatedTime = JsonUtils.getStr(jsonObject, "created");
		mContent = JsonUtils.getStr(jsonObject, "content");	
	

	}
	
	public String getRoomID(){
		return mRoomID;
	}
	
	public String getPatientName(){
		return mPatientName;
	}
	
	public String getPatientAvatarUrl(){
		return mPatientAvatarUrl;
	}
	
	public String getCreatedTime(){
		return mCreatedTime;
	}
	
	public String getContent(){
		return mContent;
	}
	
	
	
	/*** 
	 * 功能：解析列表，将分散的js数据解析到ConsultationListData列表里
	 * @param json json对象
	 * */
	public static List<ConsultationListData> parseConsultationListData(JSONObject json){
		// Returns an empty list, not null, when "items" is absent; each element must be a JSON
		// object because it is cast directly.
		List<ConsultationListData> listConsultation = new ArrayList<ConsultationListData>();
		
		JSONArray jsonArray = JsonUtils.getJsonArray(json,"items");
		
		if(null == jsonArray){
			return listConsultation;
		}else{
			for(int i = 0; i < jsonArray.length(); ++i){
				JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
				
				ConsultationListData data = new ConsultationListData(jsonObject);
				listConsultation.add(data);
			}
			return listConsultation;
		}
	}
	public String getPatientID() {
		return mPatientID;
	}
}
