/*
 * Wraps a knowledge-base disease record by keeping its raw JSON and reading each field on demand.
 * The outer object supplies the department under "ClassName", and the nested "Disease" object
 * supplies the descriptive texts. Both JSON objects are transient: writeObject writes them as
 * strings and readObject parses them back in the same order.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 摘要：Data类 描述：封装知识库疾病相关字段
 */
public class DiseaseData implements Serializable {

	/**
	 * serialVersionUID : long
	 */
	private static final long serialVersionUID = -4735297223368395712L;

	/**
	 * Transient so default serialization skips them; the custom hooks below carry them as text
	 * instead.
	 */
	transient JSONObject mJsonObject;
	transient JSONObject mJsonObjectDisease;

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// The two strings follow the default fields, and readObject reads them in this same order,
		// so the two methods must change together.
		out.writeObject(mJsonObject == null ? null : mJsonObject.toString());
		out.writeObject(mJsonObjectDisease == null ? null : mJsonObjectDisease.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		mJsonObject = parseJson((String) in.readObject());
		mJsonObjectDisease = parseJson((String) in.readObject());
	}

	/**
	 * A null string restores a null object; malformed text is reported as InvalidObjectException,
	 * which ends deserialization.
	 */
	private static JSONObject parseJson(String json) throws InvalidObjectException {
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			throw new InvalidObjectException(e.getMessage());
		}
	}

	public DiseaseData(JSONObject jsonObject) {
		this.mJsonObject = jsonObject;
		// Null when the record has no "Disease" object; every getter except getDepartment then
		// returns null.
		this.mJsonObjectDisease = JsonUtils.getJson(jsonObject, "Disease");
	}

	// 简述
	public String getIntroduction() {
		if (mJsonObjectDisease == null) {
			return null;
		}
		return JsonUtils.getStr(mJsonObjectDisease, "Introduction");
	}

	// 科室
	public String getDepartment() {
		// Reads from the outer object, so it does not depend on the "Disease" object.
		return JsonUtils.getStr(mJsonObject, "ClassName");
	}

	// 病因
	public String getReasonDescription() {
		if (mJsonObjectDisease == null) {
			return null;
		}
		return JsonUtils.getStr(mJsonObjectDisease, "ReasonDescription");
	}

	// 症状
	public String getSymptomDescription() {
		if (mJsonObjectDisease == null) {
			return null;
		}
		return JsonUtils.getStr(mJsonObjectDisease, "SymptomDescription");
	}

	// 检查
	public String getChecking() {
		if (mJsonObjectDisease == null) {
			return null;
		}
		return JsonUtils.getStr(mJsonObjectDisease, "Checking");
	}

	// 诊断
	public String getDiagnosis() {
		if (mJsonObjectDisease == null) {
			return null;
		}
		return JsonUtils.getStr(mJsonObjectDisease, "Diagnosis");
	}

	// 预防
	public String getPrevention() {
		if (mJsonObjectDisease == null) {
			return null;
		}
		return JsonUtils.getStr(mJsonObjectDisease, "Prevention");
	}

	// 并发疾病
	public String getComplication() {
		if (mJsonObjectDisease == null) {
			return null;
		}
		// The complication text is stored under the key "Concurrent".
		return JsonUtils.getStr(mJsonObjectDisease, "Concurrent");
	}

	// 治疗方案
	public String getTreatment() {
		if (mJsonObjectDisease == null) {
			return null;
		}
		return JsonUtils.getStr(mJsonObjectDisease, "Treatment");

	}

}
