/*
 * Holds one patient's record number, name, phone, ID-card number, visit card number and sex, read
 * from and written to JSON under the same keys. parsePatientData builds the patient list from a
 * response's "items" array. With the no-argument constructor and the setters, a caller can fill in
 * a patient by hand and then call toJson.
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
 * 就诊人（患者）信息。"id" 是服务器记录号，"ID" 是身份证号，"card" 是就诊卡号。
 */
public class PatientData implements Serializable {

	/**
	 * serialVersionUID : long
	 */
	private static final long serialVersionUID = 3518624409713377528L;

	// 服务器记录号
	private String id = null;

	private String name = null;

	private String phone = null;

	// 身份证号
	private String ID = null;

	// 就诊卡号
	private String card = null;

	// 性别：0 女，1 男
	public int sex = 0;

	/**
	 * Leaves every string null and sex at 0, which getSex shows as 女.
	 */
	public PatientData() {
	}

	public PatientData(JSONObject json) {
		this.id = JsonUtils.getStr(json, "id");
		this.name = JsonUtils.getStr(json, "name");
		this.phone = JsonUtils.getStr(json, "phone");
		// JSON keys are case-sensitive, so "id" and "ID" are read as separate values.
		this.ID = JsonUtils.getStr(json, "ID");
		this.card = JsonUtils.getStr(json, "card");
		this.sex = JsonUtils.getInt(json, "sex");
	}

	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", id);
			object.put("name", name);
			object.put("phone", phone);
			object.put("ID", ID);
			object.put("card", card);
			// sex is written as the number, not as the text getSex returns.
			object.put("sex", sex);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	/**
	 * 解析患者列表
	 * @param json
	 * @return List<PatientData>
	 */
	public static List<PatientData> parsePatientData(JSONObject json) {
		List<PatientData> listPatient = new ArrayList<PatientData>();
		JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = JsonUtils.getJson(jsonArray, i);
				if (null != jsonObject) {
					listPatient.add(new PatientData(jsonObject));
				}
			}
		}
		return listPatient;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getSex() {
		// Only 0 gives 女; any other value, such as 2, gives 男. The number itself is in the public
		// sex field.
		return (sex == 0) ? "女" : "男";
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
