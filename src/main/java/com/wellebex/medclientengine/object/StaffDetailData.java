/*
 * Holds one staff member's detail record, read once from a JSON object and exposed only through
 * getters. The fields come from the keys id, name, phone, tel, title, address and email, plus
 * "url" inside a nested "image" object.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class StaffDetailData implements Serializable {
	private static final long serialVersionUID = -3699144710568286507L;
	private String mStaffID;
	private String mStaffName;
	private String mStaffPhone;
	private String mStaffTel;
	private String mStaffJobTitle;
	private String mStaffAddress;
	private String mStaffEmail;
	private String mStaffAvatarUrl;

	public StaffDetailData(JSONObject json) {
		this.mStaffID = JsonUtils.getStr(json, "id");
		this.mStaffName = JsonUtils.getStr(json, "name");
		this.mStaffPhone = JsonUtils.getStr(json, "phone");
		this.mStaffTel = JsonUtils.getStr(json, "tel");

		this.mStaffJobTitle = JsonUtils.getStr(json, "title");
		this.mStaffAddress = JsonUtils.getStr(json, "address");
		this.mStaffEmail = JsonUtils.getStr(json, "email");

		// The result of this nested lookup goes straight to getStr without a check, so handling of
		// a missing "image" object is left to JsonUtils.
		JSONObject jsonImage = JsonUtils.getJson(json, "image");

		this.mStaffAvatarUrl = JsonUtils.getStr(jsonImage, "url");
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

	public String getStaffTel() {
		return this.mStaffTel;
	}

	public String getStaffJobTitle() {
		return this.mStaffJobTitle;
	}

	public String getStaffAddress() {
		return this.mStaffAddress;
	}

	public String getStaffEmail() {
		return this.mStaffEmail;
	}

	public String getStaffAvatarUrl() {
		return this.mStaffAvatarUrl;
	}

}
