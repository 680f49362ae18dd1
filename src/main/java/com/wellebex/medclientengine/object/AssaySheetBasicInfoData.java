/*
 * Holds one label/value pair from an assay sheet's basic information, read from a JSON object,
 * with the label formatted for display.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class AssaySheetBasicInfoData implements Serializable {

	/**
	 * serialVersionUID : long
	 */
	private static final long serialVersionUID = 4558059303315208606L;
	
	private String mLabel = null;
	private String mValue = null;
	
	
	public AssaySheetBasicInfoData(JSONObject jsonObject) {
		
		mLabel = JsonUtils.getStr(jsonObject, "label");
		mValue = JsonUtils.getStr(jsonObject, "value");
	}
	
	public String getLabel() {
		// The colon is appended on every call; a null label comes out as "null:" through string
		// concatenation.
		return mLabel + ":";
	}
	public String getValue() {
		return mValue;
	}
}
