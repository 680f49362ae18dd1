/*
 * Holds one article entry from a JSON list response. The constructor copies the id, title, nested
 * image URL, summary and update time into fields once, so the object can be serialized and read
 * through getters. The static parser walks the "items" array and builds one entry per element. It
 * returns an empty list when that array is absent.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaArticleListData implements Serializable
{
	private static final long serialVersionUID = 9193206124712140311L;
	
	private String mID;
	private String mTitle;
	private String mImageUrl;
	private String mSummary;
	private String mCreatedTime;
	
	public MediaArticleListData(JSONObject json)
	{
		mID = JsonUtils.getStr(json, "id");
		mTitle = JsonUtils.getStr(json, "title");
		// The image URL sits one level down; when no "image" object is found, mImageUrl stays
		// null.
		JSONObject jsonImage = JsonUtils.getJson(json, "image");
		if(jsonImage != null)
		{
			mImageUrl = JsonUtils.getStr(jsonImage, "url");
		}
		mSummary = JsonUtils.getStr(json, "summary");
		mCreatedTime = JsonUtils.getStr(json, "updated");
	}

	public String getID()
	{
		return mID;
	}
	
	public String getTitle()
	{
		return mTitle;
	}
	
	public String getImageUrl()
	{
		return mImageUrl;
	}
	
	public String getSummary()
	{
		return mSummary;
	}
	
	public String getCreatedTime()
	{
		return mCreatedTime;
	}
	
	public static List<MediaArticleListData> parseMediaArticleListData(JSONObject json){
		List<MediaArticleListData> list = new ArrayList<MediaArticleListData>();
		JSONArray jsonArray =JsonUtils.getJsonArray(json, "items");
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				MediaArticleListData data = new MediaArticleListData(jsonObject);
				list.add(data);
			}
		}
		return list;
	}
}
