/*
 * Holds one knowledge-library column's id and name read from JSON and writes them back with
 * toJson; parseKnowledgeLibListData builds the column list from a response's "items" array.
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
 * 知识库栏目。调用方用 Gson 把它序列化为请求实体，字段名即 JSON 键，
 * 因此服务器编号的字段必须叫 id，且只保存普通字段。
 */
public class KnowledgeLibData implements Serializable {

	/**
	 * serialVersionUID : long
	 */
	private static final long serialVersionUID = 2790617413565013298L;

	private String id = null;

	private String name = null;

	public KnowledgeLibData(JSONObject json) {
		this.id = JsonUtils.getStr(json, "id");
		this.name = JsonUtils.getStr(json, "name");
	}

	/**
	 * Builds the JSON by hand under the keys the constructor reads, so this form does not depend
	 * on the field names.
	 */
	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", id);
			object.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	/**
	 * 解析知识库栏目列表
	 * @param json
	 * @return List<KnowledgeLibData>
	 */
	public static List<KnowledgeLibData> parseKnowledgeLibListData(JSONObject json) {
		List<KnowledgeLibData> listLib = new ArrayList<KnowledgeLibData>();
		JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");
		// Without an "items" array the result is an empty list. Entries that are not JSON objects
		// are skipped, so indexes in the result can differ from those in the array.
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = JsonUtils.getJson(jsonArray, i);
				if (null != jsonObject) {
					listLib.add(new KnowledgeLibData(jsonObject));
				}
			}
		}
		return listLib;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
