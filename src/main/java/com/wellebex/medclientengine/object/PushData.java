/*
 * Carries one push notification and moves it between a database Cursor row, incoming JSON, and
 * JSON produced by toJson. The JSON constructor and toJson use the same keys, so a JSON round trip
 * keeps every field. The Cursor constructor reads its own column names, such as push_id instead of
 * psTempId and time instead of sendTime. Read state lives in the int status, where 1 means read.
 */
package com.wellebex.medclientengine.object;

import android.database.Cursor;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushData implements Serializable
{
	private static final long serialVersionUID = -7701201688616337950L;

	private long time;
	private String title;
	private String ID;
	private String content;
	private String image;
	/**
	 * Starts at 0 (unread), but both constructors overwrite it.
	 */
	private int status = 0;
	private String mUrl;
	private String mShowTime;
	private int mMsgType;
	
	/**
	 * The cursor must sit on a row that contains all nine named columns.
	 */
	public PushData(Cursor cursor)
	{
		this.ID = cursor.getString(cursor.getColumnIndex("push_id"));
		this.title = cursor.getString(cursor.getColumnIndex("title"));
		this.time = cursor.getLong(cursor.getColumnIndex("time"));
		this.content = cursor.getString(cursor.getColumnIndex("content"));
		this.image = cursor.getString(cursor.getColumnIndex("image"));
		this.status = cursor.getInt(cursor.getColumnIndex("status"));
		this.mUrl = cursor.getString(cursor.getColumnIndex("httpsUrl"));
		this.mMsgType = cursor.getInt(cursor.getColumnIndex("taskType"));
		this.mShowTime = cursor.getString(cursor.getColumnIndex("showTime"));
	}
	
	public PushData(JSONObject json)
	{
		this.ID = JsonUtils.getStr(json, "psTempId");
		this.title = JsonUtils.getStr(json, "title");
		this.time = JsonUtils.getLong(json, "sendTime");
		this.content = JsonUtils.getStr(json, "msgContent");
		this.image = JsonUtils.getStr(json, "imgUrl");
		this.status = JsonUtils.getInt(json, "status");
		this.mUrl = JsonUtils.getStr(json, "httpsUrl");
		this.mMsgType = JsonUtils.getInt(json, "taskType");
		this.mShowTime = JsonUtils.getStr(json, "showTime");
	}
	
	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		
		try
		{
			json.put("psTempId", this.ID);
			json.put("title", this.title);
			json.put("sendTime", this.time);
			json.put("msgContent", this.content);
			json.put("imgUrl", this.image);
			json.put("status", this.status);
			json.put("httpsUrl", this.mUrl);
			json.put("taskType", this.mMsgType);
			json.put("showTime", this.mShowTime);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		return json;
	}
	
	public String getId()
	{
		return ID;
	}

	public String getTitle()
	{
		return this.title;
	}

	public  long getTime()
	{
		return this.time;
	}
	
	public String getContent()
	{
		return this.content;
	}

	public String getImage()
	{
		return this.image;
	}
	
	public void setRead(boolean value)
	{
		// Writes 1 for read and 0 for unread. isRead tests only for 1, so any other stored status,
		// such as 2, reads as unread.
		this.status = (value) ? 1 : 0;
	}

	public boolean isRead()
	{
		if(1 == this.status)
			return true;
		return false;
	}

	public String getUrl()
	{
		return mUrl;
	}
	
	public int getMsgType()
	{
		return mMsgType;
	}
	
	public String getShowTime()
	{
		return mShowTime;
	}
}
