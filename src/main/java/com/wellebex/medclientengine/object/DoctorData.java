/*
 * Reads one doctor from a JSON object, taking the image url, the department and the hospital from
 * nested objects, and toJson writes it back in the same shape. parseDoctorListData builds one
 * object per entry of a response's "items" array. The followed flag can be changed locally with
 * setStored, and the hospital with setHosId and setHosName; toJson then carries the changed
 * values.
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
 * 医生信息
 */
public class DoctorData implements Serializable {

	/**
	 * serialVersionUID : long
	 */
	private static final long serialVersionUID = -1913371532240682916L;

	private String ID = null;

	private String name = null;

	private String title = null;

	// 0 普通医生，1 专家
	private int expert = 0;

	// 擅长
	private String goodAt = null;

	// 医生简介
	private String detail = null;

	private String cost = null;

	// 头像地址
	private String image = null;

	private String depId = null;

	private String depName = null;

	private String hosId = null;

	private String hosName = null;

	// 是否已关注
	private boolean stored = false;

	public DoctorData(JSONObject json) {

		this.ID = JsonUtils.getStr(json, "id");
		this.name = JsonUtils.getStr(json, "name");
		this.title = JsonUtils.getStr(json, "title");
		this.expert = JsonUtils.getInt(json, "expert");
		this.goodAt = JsonUtils.getStr(json, "goodAt");
		this.detail = JsonUtils.getStr(json, "detail");
		this.cost = JsonUtils.getStr(json, "cost");
		// Any non-zero "stored" counts as followed, so 2 gives true; toJson writes it back as 1 or
		// 0.
		this.stored = (0 != JsonUtils.getInt(json, "stored"));

		// Without an "image", "department" or "hospital" object, the matching fields stay null.
		JSONObject jsonImage = JsonUtils.getJson(json, "image");
		if (null != jsonImage) {
			this.image = JsonUtils.getStr(jsonImage, "url");
		}

		JSONObject jsonDep = JsonUtils.getJson(json, "department");
		if (null != jsonDep) {
			this.depId = JsonUtils.getStr(jsonDep, "id");
			this.depName = JsonUtils.getStr(jsonDep, "name");
		}

		JSONObject jsonHos = JsonUtils.getJson(json, "hospital");
		if (null != jsonHos) {
			this.hosId = JsonUtils.getStr(jsonHos, "id");
			this.hosName = JsonUtils.getStr(jsonHos, "name");
		}
	}

	/**
	 * 写出与构造函数读取相同的字段，服务器编号在 "id" 中
	 */
	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", ID);
			object.put("name", name);
			object.put("title", title);
			object.put("expert", expert);
			object.put("goodAt", goodAt);
			object.put("detail", detail);
			object.put("cost", cost);
			object.put("stored", stored ? 1 : 0);

			// The nested objects are always written, even when their fields are null, so the
			// output has the same shape the constructor reads.
			JSONObject jsonImage = new JSONObject();
			jsonImage.put("url", image);
			object.put("image", jsonImage);

			JSONObject jsonDep = new JSONObject();
			jsonDep.put("id", depId);
			jsonDep.put("name", depName);
			object.put("department", jsonDep);

			JSONObject jsonHos = new JSONObject();
			jsonHos.put("id", hosId);
			jsonHos.put("name", hosName);
			object.put("hospital", jsonHos);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	/**
	 * 解析医生列表
	 * @param json
	 * @return List<DoctorData>
	 */
	public static List<DoctorData> parseDoctorListData(JSONObject json) {
		List<DoctorData> listDoctor = new ArrayList<DoctorData>();
		JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");
		if (null != jsonArray) {
			// Entries that are not JSON objects are skipped, and a missing "items" array yields an
			// empty list.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = JsonUtils.getJson(jsonArray, i);
				if (null != jsonObject) {
					listDoctor.add(new DoctorData(jsonObject));
				}
			}
		}
		return listDoctor;
	}

	public String getID() {
		return ID;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public int getExpert() {
		return expert;
	}

	/**
	 * Returns goodAt, the value read from the "goodAt" key.
	 */
	public String getGoogAt() {
		return goodAt;
	}

	public String getDetail() {
		return detail;
	}

	public String getCost() {
		return cost;
	}

	public String getImage() {
		return image;
	}

	public String getDepName() {
		return depName;
	}

	public String getHosName() {
		return hosName;
	}

	/**
	 * hosId has no getter, but toJson writes it into the nested "hospital" object.
	 */
	public void setHosId(String hosId) {
		this.hosId = hosId;
	}

	public void setHosName(String hosName) {
		this.hosName = hosName;
	}

	public boolean isStored() {
		return stored;
	}

	public void setStored(boolean stored) {
		this.stored = stored;
	}
}
