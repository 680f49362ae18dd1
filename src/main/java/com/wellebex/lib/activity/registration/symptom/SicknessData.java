/*
 * Holds one sickness entry (id, name, status) read from JSON. toJson writes the same three keys
 * back, and SicknessListActivity sends that as the request entity when it asks for the sickness
 * detail.
 */
package com.wellebex.lib.activity.registration.symptom;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SicknessData implements Serializable {

	private static final long serialVersionUID = 5404666476337761608L;

	public String ID;
	public String name;
	/**
	 * A value of 1 shows the notice icon in the sickness list.
	 */
	public int status;

	public SicknessData(JSONObject json) {
		ID = JsonUtils.getStr(json, "id");
		name = JsonUtils.getStr(json, "name");
		status = JsonUtils.getInt(json, "status");
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", ID);
			json.put("name", name);
			json.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
