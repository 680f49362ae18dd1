/*
 * Models one appointment registration as returned by the server: a top-level id, password, status
 * and creation time, plus nested expect, patient, doctor, department and hospital objects. The
 * JSON constructor flattens each nested object into fields and skips any group whose object is
 * absent. toJson rebuilds the same nesting with the same keys and writes all five groups. A few
 * setters let callers adjust the time, index, doctor title, hospital and creation time after
 * parsing.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterData implements Serializable {
	private static final long serialVersionUID = 286483215292451498L;

	private String ID;
	private String password;
	private String date;
	private String day;
	private int shift;
	/**
	 * Defaults to -1, so an instance parsed without an "expect" object keeps -1. When "expect" is
	 * present, the JSON value replaces it.
	 */
	private int index = -1;
	private String time;
	private String name;
	private String phone;
	private String card;
	private int sex;

	private String drID;
	private String drName;
	private String drTitle;

	private String depID;
	private String depName;

	private String hospId;
	private String hospName;

	private int status = 0;
	/**
	 * Creation time from the top-level "created" key; toJson writes it back under the same key.
	 */
	private String xdTime;

	public RegisterData(JSONObject json) {
		ID = JsonUtils.getStr(json, "id");
		password = JsonUtils.getStr(json, "password");
		status = JsonUtils.getInt(json, "status");
		xdTime = JsonUtils.getStr(json, "created");

		// The same tmp variable is reused for each nested group. Each group's fields keep their
		// defaults (null, 0, or -1 for index) when its object is missing.
		JSONObject tmp = JsonUtils.getJson(json, "expect");
		if (tmp != null) {
			date = JsonUtils.getStr(tmp, "date");
			 day = JsonUtils.getStr(tmp, "day");
			shift = JsonUtils.getInt(tmp, "shift");
			index = JsonUtils.getInt(tmp, "index");
			time = JsonUtils.getStr(tmp, "time");
		}

		tmp = JsonUtils.getJson(json, "patient");
		if (tmp != null) {
			name = JsonUtils.getStr(tmp, "name");
			phone = JsonUtils.getStr(tmp, "phone");
			card = JsonUtils.getStr(tmp, "card");
			sex = JsonUtils.getInt(tmp, "sex");
		}

		tmp = JsonUtils.getJson(json, "doctor");
		if (tmp != null) {
			drID = JsonUtils.getStr(tmp, "id");
			drName = JsonUtils.getStr(tmp, "name");
			drTitle = JsonUtils.getStr(tmp, "title");
		}

		tmp = JsonUtils.getJson(json, "department");
		if (tmp != null) {
			depID = JsonUtils.getStr(tmp, "id");
			depName = JsonUtils.getStr(tmp, "name");
		}

		tmp = JsonUtils.getJson(json, "hospital");
		if (tmp != null) {
			hospId = JsonUtils.getStr(tmp, "id");
			hospName = JsonUtils.getStr(tmp, "name");
		}
	}

	public String getCard() {
		return card;
	}

	public String getDate() {
		return date;
	}

	public String getDay() {
		return day;
	}

	public String getDepID() {
		return depID;
	}

	public String getDepName() {
		return depName;
	}

	public String getDrID() {
		return drID;
	}

	public String getDrName() {
		return drName;
	}

	public String getDrTitle() {
		return drTitle;
	}

	public String getHospName() {
		return hospName;
	}

	public String getID() {
		return ID;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * Returns a label, not the stored int: 0 gives 女 and any other value gives 男. toJson still
	 * writes the raw int.
	 */
	public String getSex() {
		return (sex == 0) ? "女" : "男";
	}

	public int getShift() {
		return shift;
	}

	public int getStatus() {
		return status;
	}

	public String getTime() {
		return time;
	}

	public void setDrTitle(String drTitle) {
		this.drTitle = drTitle;
	}

	public void setHospName(String hospName) {
		this.hospName = hospName;
	}

	// 设置索引
	public void setIndex(int index) {
		this.index = index;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		try {
			json.put("id", ID);
			json.put("password", password);
			json.put("status", status);
			json.put("created", xdTime);

			// Nested objects are rebuilt unconditionally. A record parsed without, say, a "doctor"
			// object comes back with an empty doctor object, because putting a null value leaves
			// the key out.
			JSONObject jsonExpect = new JSONObject();
			jsonExpect.put("date", date);
			jsonExpect.put("day", day);
			jsonExpect.put("time", time);
			jsonExpect.put("shift", shift);
			jsonExpect.put("index", index);
			json.put("expect", jsonExpect);

			JSONObject jsonPatient = new JSONObject();
			jsonPatient.put("name", name);
			jsonPatient.put("phone", phone);
			jsonPatient.put("card", card);
			jsonPatient.put("sex", sex);
			json.put("patient", jsonPatient);

			JSONObject jsonDoctor = new JSONObject();
			jsonDoctor.put("id", drID);
			jsonDoctor.put("name", drName);
			jsonDoctor.put("title", drTitle);
			json.put("doctor", jsonDoctor);

			JSONObject jsonDepartment = new JSONObject();
			jsonDepartment.put("id", depID);
			jsonDepartment.put("name", depName);
			json.put("department", jsonDepartment);

			JSONObject jsonHospital = new JSONObject();
			jsonHospital.put("id", hospId);
			jsonHospital.put("name", hospName);
			json.put("hospital", jsonHospital);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	public String getXdTime() {
		return xdTime;
	}

	public void setXdTime(String xdTime) {
		this.xdTime = xdTime;
	}

	public String getHospId() {
		return hospId;
	}

	public void setHospId(String hospId) {
		this.hospId = hospId;
	}
}
