/*
 * Wraps one report item JSON object and reads its name, description, value and reference text from
 * it on each getter call. JSONObject is not Serializable, so the field is transient. The custom
 * writeObject and readObject carry it as its string form and rebuild the object on read.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportGuideData implements Serializable
{
	private static final long serialVersionUID = -5708241523380030127L;
	
	private transient JSONObject mJsonObject;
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
	
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
		out.writeObject(mJsonObject == null ? null : mJsonObject.toString());
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		String json = (String) in.readObject();
		try
		{
			// A null string restores a null object. Malformed text surfaces as
			// InvalidObjectException, so deserialization fails instead of leaving a half-built
			// instance.
			mJsonObject = json == null ? null : new JSONObject(json);
		}
		catch (JSONException e)
		{
			throw new InvalidObjectException(e.getMessage());
		}
	}
	
}
