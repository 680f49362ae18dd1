/*
 * Holds the summary of one staff member used in lists. It carries the same identity fields as the
 * detail record, without tel, address and email, plus the department's id and name taken from a
 * nested object. parseStaffListData turns the response's "items" array into these objects, one per
 * element and in the same order.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaffListData implements Serializable {
	private static final long serialVersionUID = -7953178779428498907L;
	private String mStaffID;
	private String mStaffName;
	private String mStaffPhone;
	private String mStaffJobTitle;
	private String mStaffAvatarUrl;

	private String mDivisionID;
	private String mDivisionName;

	public StaffListData(JSONObject json) {
		this.mStaffID = JsonUtils.getStr(json, "id");
		this.mStaffName = JsonUtils.getStr(json, "name");
		this.mStaffPhone = JsonUtils.getStr(json, "phone");
		this.mStaffJobTitle = JsonUtils.getStr(json, "title");

		JSONObject jsonImage = JsonUtils.getJson(json, "image");

		this.mStaffAvatarUrl = JsonUtils.getStr(jsonImage, "url");

		// The department is read from the key spelled "departmenta", with its id and name taken
		// from inside it.
		JSONObject jsonDivision = JsonUtils.getJson(json, "departmenta");

		this.mDivisionID = JsonUtils.getStr(jsonDivision, "id");
		this.mDivisionName = JsonUtils.getStr(jsonDivision, "name");

	}

	public String getStaffID() {
		return this.mStaffID;
	}

	public String getStaffName() {
		return this.mStaffName;
	}

	public String getStaffPhone() {
		return this.mStaffPhone;
	}

	public String getStaffJobTitle() {
		return this.mStaffJobTitle;
	}

	public String getStaffAvatarUrl() {
		return this.mStaffAvatarUrl;
	}

	public String getDivisionID() {
		return this.mDivisionID;
	}

	public String getDivisionName() {
		return this.mDivisionName;
	}

	/**
	 * Never returns null: a response without "items" gives an empty list.
	 */
	public static List<StaffListData> parseStaffListData(JSONObject json) {
		List<StaffListData> listStaff = new ArrayList<StaffListData>();
		JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");

		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element must be a JSON object or be missing; any other value makes this
				// cast throw.
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				StaffListData data = new StaffListData(jsonObject);
				listStaff.add(data);
			}
		} else {
			return listStaff;
		}

		return listStaff;
	}
}
