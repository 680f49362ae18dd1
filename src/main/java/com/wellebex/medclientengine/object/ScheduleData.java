/*
 * Holds one schedule slot read from a JSON object, along with its list of timed entries, and can
 * write the slot back to JSON. parseScheduleData reads "items" as an array of day arrays and makes
 * two slots from each day. parseScheduleData2 instead fills one slot from the outer object's own
 * fields and attaches one Index per object in its "items" array. The Index list is kept only in
 * memory: the constructor does not read it and toJson does not write it.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleData implements Serializable {
	/**
	 * One timed entry within a slot. When the JSON is null, every field keeps its default of 0,
	 * null or false.
	 */
	public static class Index {
		private int index;
		public String time;
		public boolean hasTaken;

		Index(JSONObject json) {
			if (json != null) {
				this.index = JsonUtils.getInt(json, "index");
				this.time = JsonUtils.getStr(json, "time");
				// Only a "taken" value of exactly 1 counts as taken, so 0 or 2 both give false.
				this.hasTaken = (1 == JsonUtils.getInt(json, "taken"));
			}
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public int getIndex() {
			return index;
		}
	}

	private static final long serialVersionUID = -9021197825911646206L;

	/**
	 * Returns null when "items" is absent. Elements that JsonUtils cannot turn into an object are
	 * skipped, so the list can be shorter than the array.
	 */
	public static ScheduleData parseScheduleData2(JSONObject json) {
		ScheduleData sd = new ScheduleData(json);
		JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");

		if (jsonArray == null) {
			return null;
		}

		List<Index> list = new ArrayList<Index>();
		if (jsonArray != null) {
			int length = jsonArray.length();

			for (int i = 0; i < length; i++) {
				JSONObject json1 = JsonUtils.getJson(jsonArray, i);
				if (json1 != null) {
					list.add(new Index(json1));
				}
			}
		}

		sd.setIndies(list);

		return sd;
	}

	/**
	 * Returns null when "items" is absent; otherwise each element that is an array adds exactly
	 * two slots. For example, [[a,b],[c]] gives [A,B,C,null], because a missing second object
	 * becomes a null slot.
	 */
	public static List<ScheduleData> parseScheduleData(JSONObject json) {
		List<ScheduleData> list = null;
		JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");
		if (jsonArray != null) {
			list = new ArrayList<ScheduleData>();
			if (jsonArray != null) {
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONArray day = jsonArray.optJSONArray(i);
					if (day != null) {
						JSONObject object = day.optJSONObject(0);
						list.add(object == null ? null : new ScheduleData(
								object));
						object = day.optJSONObject(1);
						list.add(object == null ? null : new ScheduleData(
								object));
					}
				}
			}
		}
		return list;
	}

	private String ID = null;
	private String date = null;
	private String day = null;

	private int shift = 0;
	private float cost = 0;
	private int remain = 0;
	private int total = 0;
	private int status = 0;
	private List<Index> indies;

	public ScheduleData(JSONObject json) {
		this.ID = JsonUtils.getStr(json, "id");
		this.date = JsonUtils.getStr(json, "date");
		this.day = JsonUtils.getStr(json, "day");
		this.shift = JsonUtils.getInt(json, "shift");
		this.cost = JsonUtils.getFloat(json, "cost");
		this.remain = JsonUtils.getInt(json, "remain");
		this.status = JsonUtils.getInt(json, "status");
		// The "res_no" key fills total, and toJson writes it back under the same key.
		this.total = JsonUtils.getInt(json, "res_no");
	}

	public float getCost() {
		return cost;
	}

	public String getDate() {
		return date;
	}

	public String getDay() {
		return day;
	}

	/**
	 * Returns null when remain is 0. Otherwise it joins total and remain with their labels, so a
	 * total of 20 with 5 remaining gives "总20余5".
	 */
	public String getDesc() {
		if (remain == 0) {
			return null;
		}
		return "总" + getTotal() + "余" + getRemain();
	}

	public String getID() {
		return ID;
	}

	public List<Index> getIndies() {
		return indies;
	}

	public int getRemain() {
		return remain;
	}

	public int getShift() {
		return shift;
	}

	public int getState() {
		return status;
	}

	public int getTotal() {
		return total;
	}

	public void setIndies(List<Index> indies) {
		this.indies = indies;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Uses the same keys the constructor reads. If a put fails, the error is printed and the
	 * partly filled object is still returned.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", ID);
			json.put("date", date);
			json.put("day", day);
			json.put("shift", shift);
			json.put("cost", cost);
			json.put("remain", remain);
			json.put("status", status);
			json.put("res_no", total);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
