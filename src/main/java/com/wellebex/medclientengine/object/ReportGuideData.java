package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ReportGuideData implements Serializable
{
	private static final long serialVersionUID = -5708241523380030127L;
	
	private JSONObject mJsonObject;
	/**
	 * Stores the object as is; every getter reads it anew on each call.
	 */
	public ReportGuideData(JSONObject json)
	{
		mJsonObject = json;
	}
	
	public String getName()
	{
		return JsonUtils.getStr(mJsonObject, "ItemName");
	}
	
	public String getDescription()
	{
		return JsonUtils.getStr(mJsonObject, "ItemDescription");
	}
	
	public String getValue()
	{
		return JsonUtils.getStr(mJsonObject, "ItemValue");
	}
	
	public String getReference()
	{
		return JsonUtils.getStr(mJsonObject, "ItemReference");
	}
	
}
