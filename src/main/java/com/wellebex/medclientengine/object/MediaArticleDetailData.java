/*
 * Reads an article's title, its image url from the nested "image" object, its time from "updated"
 * and its body from "content"; the getters return these unchanged.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 媒体文章详情（3073 的回复），键与 MediaArticleListData 相同，另有正文 "content"；"updated" 作为创建时间。
 */
public class MediaArticleDetailData implements Serializable
{
	private static final long serialVersionUID = -3076930921542398514L;

	private String mTitle;
	private String mImageUrl;
	private String mCreatedTime;
	private String mContent;

	public MediaArticleDetailData(JSONObject json)
	{
		mTitle = JsonUtils.getStr(json, "title");
		// Without an "image" object, mImageUrl stays null.
		JSONObject jsonImage = JsonUtils.getJson(json, "image");
		if(jsonImage != null)
		{
			mImageUrl = JsonUtils.getStr(jsonImage, "url");
		}
		// The time is kept as the string the server sent, without parsing.
		mCreatedTime = JsonUtils.getStr(json, "updated");
		mContent = JsonUtils.getStr(json, "content");
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getImageUrl()
	{
		return mImageUrl;
	}

	public String getCreatedTime()
	{
		return mCreatedTime;
	}

	public String getContent()
	{
		return mContent;
	}
}
