/*
 * Holds a city's id and name read from JSON and writes them back with tojson; parseCityListData
 * turns a response's "items" array into a list of cities.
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
 * 城市
 */
public class City implements Serializable {

	/**
	 * serialVersionUID : long
	 */
	private static final long serialVersionUID = -4468326145893012570L;

	private String id = null;

	private String name = null;

	public City(JSONObject json) {
		this.id = JsonUtils.getStr(json, "id");
		this.name = JsonUtils.getStr(json, "name");
	}

	// 列表中显示城市名称
	public String toString() {
		return name;
	}

	public JSONObject tojson() {
		JSONObject object = new JSONObject();
		try {
			// These keys match the ones the constructor reads, so new City(c.tojson()) yields the
			// same id and name.
			object.put("id", id);
			object.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	/**
	 * 解析城市列表
	 * @param json
	 * @return List<City>
	 */
	public static List<City> parseCityListData(JSONObject json) {
		List<City> listCity = new ArrayList<City>();
		// Without an "items" array the result is an empty list. Entries that are not JSON objects
		// are skipped, so the list can be shorter than the array.
		JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = JsonUtils.getJson(jsonArray, i);
				if (null != jsonObject) {
					listCity.add(new City(jsonObject));
				}
			}
		}
		return listCity;
	}

	public String getName() {
		return name;
	}
}
