/*
 * Holds one symptom with an id and a name. The public bSelect flag is neither read from JSON nor
 * written by toJson, and the no-argument constructor leaves every field unset.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SymptomData implements Serializable {
	private static final long serialVersionUID = 6564028732772675069L;
	public boolean bSelect;
	public String ID;
	public String name;

	public SymptomData() {

	}

	public SymptomData(JSONObject json) {
		this.ID = JsonUtils.getStr(json, "id");
		this.name = JsonUtils.getStr(json, "name");
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", ID);
			json.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
