/*
 * Holds one hospital read from JSON; the logo url comes from a nested "logo" object and the client
 * download address from the flat "appUrl" key. toJson writes the same keys and nesting back, and
 * parseHospitalsListData turns a response's "items" array into a list of hospitals.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院信息
 */
public class HospitalsData implements Serializable {

	/**
	 * serialVersionUID : long
	 */
	private static final long serialVersionUID = 6077214652917734208L;

	private String id = null;

	private String name = null;

	private String address = null;

	// 医院标志图片地址
	private String logoUrl = null;

	// 医院客户端下载地址
	private String appUrl = null;

	public HospitalsData(JSONObject json) {

		this.id = JsonUtils.getStr(json, "id");
		this.name = JsonUtils.getStr(json, "name");
		this.address = JsonUtils.getStr(json, "address");
		this.appUrl = JsonUtils.getStr(json, "appUrl");

		// Without a "logo" object, logoUrl stays null.
		JSONObject jsonLogo = JsonUtils.getJson(json, "logo");
		if (null != jsonLogo) {
			this.logoUrl = JsonUtils.getStr(jsonLogo, "url");
		}
	}

	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", id);
			object.put("name", name);
			object.put("address", address);
			object.put("appUrl", appUrl);
			// The "logo" object is always written, even with a null url, so the constructor can
			// read the output again.
			JSONObject jsonLogo = new JSONObject();
			jsonLogo.put("url", logoUrl);
			object.put("logo", jsonLogo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	/**
	 * 解析医院列表
	 * @param json
	 * @return List<HospitalsData>
	 */
	public static List<HospitalsData> parseHospitalsListData(JSONObject json) {
		List<HospitalsData> listHospitals = new ArrayList<HospitalsData>();
		JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");
		// Without an "items" array the result is an empty list; entries that are not objects are
		// skipped.
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = JsonUtils.getJson(jsonArray, i);
				if (null != jsonObject) {
					listHospitals.add(new HospitalsData(jsonObject));
				}
			}
		}
		return listHospitals;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getAppUrl() {
		return appUrl;
	}
}
