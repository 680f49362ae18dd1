/*
 * Wraps a drug record JSON object and exposes its text fields through getters that read on each
 * call from the nested "Drug" object. The constructor keeps the whole object but caches only the
 * "Drug" child. Every getter returns null when that child is null; otherwise it returns the string
 * under its own key.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class MedicationData implements Serializable
{
	private static final long serialVersionUID = -1382221838198867524L;
	
	private JSONObject mJsonObject;
	private JSONObject mJsonObjectDrug;
	
	public MedicationData(JSONObject json)
	{
		mJsonObject = json;
		// A null input skips the lookup, so mJsonObjectDrug stays null and all getters return
		// null.
		if(json != null)
		{
			mJsonObjectDrug = JsonUtils.getJson(json, "Drug");
		}
	}

	public String getName(){
		return (mJsonObjectDrug == null) ? null : JsonUtils.getStr(mJsonObjectDrug, "CommonName");
	}
	public String getType(){
		return (mJsonObjectDrug == null) ? null : JsonUtils.getStr(mJsonObjectDrug, "ForensicClassification");
	}
	public String getComponent(){
		return (mJsonObjectDrug == null) ? null : JsonUtils.getStr(mJsonObjectDrug, "Component");
	}
	public String getDosage(){
		return (mJsonObjectDrug == null) ? null : JsonUtils.getStr(mJsonObjectDrug, "Dosage");
	}
	public String getIndication(){
		return (mJsonObjectDrug == null) ? null : JsonUtils.getStr(mJsonObjectDrug, "Indication");
	}
	public String getContraints(){
		return (mJsonObjectDrug == null) ? null : JsonUtils.getStr(mJsonObjectDrug, "Contraindications");
	}
	public String getPrecautions(){
		return (mJsonObjectDrug == null) ? null : JsonUtils.getStr(mJsonObjectDrug, "Precautions");
	}
	public String getReaction(){
		return (mJsonObjectDrug == null) ? null : JsonUtils.getStr(mJsonObjectDrug, "AdverseReactions");
	}
}
