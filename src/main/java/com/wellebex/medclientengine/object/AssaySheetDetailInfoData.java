/*
 * Holds one test item of an assay sheet (name, unit, reference range, value and status) read from
 * a JSON object; the unit and range getters return display-ready text.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class AssaySheetDetailInfoData implements Serializable {

	/**
	 * serialVersionUID : long
	 */
	private static final long serialVersionUID = 5042655102989686163L;
	
	private String mItemName = null;
	private String mItemUnit = null;
	private String mItemRange = null;
	private String mItemValue = null;
	private String mItemStatus = null;

	public AssaySheetDetailInfoData(JSONObject jsonObject) {
		
		mItemName = JsonUtils.getStr(jsonObject, "name");
		mItemUnit = JsonUtils.getStr(jsonObject, "unit");
		mItemRange = JsonUtils.getStr(jsonObject, "range");
		mItemValue = JsonUtils.getStr(jsonObject, "value");
		mItemStatus = JsonUtils.getStr(jsonObject, "status");
		
	}
	
	public String getItemName() {
		return mItemName;
	} 
	public String getItemUnit() {
		// Returns the unit behind a fixed display prefix, not the raw value; there is no accessor
		// for the bare unit.
		return "单位：" + mItemUnit;
	}
	public String getItemRange() {
		// The range likewise comes back behind a prefix, which ends in a space before the value.
		return "参考范围： " + mItemRange;
	} 
	public String getItemValue() {
		return mItemValue;
	}
	public String getItemStatus() {	
		return mItemStatus;
	} 	
	
}
