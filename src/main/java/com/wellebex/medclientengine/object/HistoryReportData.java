/*
 * Holds one report entry read from JSON and builds the list of them from a response's "items"
 * array, skipping entries that are not objects. getReportTitle joins the report name with the
 * examined person when there is one.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史报告单列表项。type 为 "assay"（化验单）或 "screenage"（影像检查单）。
 */
public class HistoryReportData implements Serializable {

	/**
	 * serialVersionUID : long
	 */
	private static final long serialVersionUID = -6210480349923162714L;

	private String mID = null;
	private String mPerson = null;
	private String mName = null;
	private String mType = null;

	public HistoryReportData(JSONObject json) {
		mID = JsonUtils.getStr(json, "id");
		mPerson = JsonUtils.getStr(json, "person");
		mName = JsonUtils.getStr(json, "name");
		// mType is kept as read and is not checked against "assay" or "screenage".
		mType = JsonUtils.getStr(json, "type");
	}

	/**
	 * 解析历史报告单列表
	 * @param json
	 * @return List<HistoryReportData>
	 */
	public static List<HistoryReportData> parseHistoryReportListData(JSONObject json) {
		List<HistoryReportData> list = new ArrayList<HistoryReportData>();
		JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = JsonUtils.getJson(jsonArray, i);
				if (null != jsonObject) {
					list.add(new HistoryReportData(jsonObject));
				}
			}
		}
		return list;
	}

	public String getReportID() {
		return mID;
	}

	public String getReportType() {
		return mType;
	}

	/**
	 * 报告名称，有检查人时附上检查人，例如 "血常规 - 李丽华"
	 */
	public String getReportTitle() {
		// A null person and an empty one both leave the name alone: name "Blood routine" with
		// person "" gives "Blood routine".
		if (mPerson == null || mPerson.length() == 0) {
			return mName;
		}
		return mName + " - " + mPerson;
	}
}
