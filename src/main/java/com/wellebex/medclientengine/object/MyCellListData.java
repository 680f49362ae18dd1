/*
 * Describes one queue ticket the user holds: the queue id, department, number now being served,
 * the user's own number and status, and an optional reminder number. The JSON constructor reads
 * each nested object only when it is present, so absent parts leave int fields at 0 and strings at
 * null. The static parser turns the "items" array into a list and returns an empty list when the
 * array is missing or empty. The no-arg constructor and the setters let callers fill an instance
 * by hand.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCellListData implements Serializable {

	/*
	 * number 是你取号的排号 curNnumber是正在排的号码
	 */
	private static final long serialVersionUID = 3007192544487573045L;
	// 排号id
	private int queueId;
	// 排号主人
	private String curName;
	// 哪个部门
	private String dep;
	/**
	 * Queue number at which a reminder is set; it is read from notifyRecord.num and stays 0 when
	 * there is no notifyRecord.
	 */
	private int rmindNumber;
	// 正在排几号
	private int curNnumber;
	// 是否加时钟
	private int isClock;
	private int number;
	/**
	 * Status taken from patientRecord.status; it stays 0 when patientRecord is absent.
	 */
	private int cellState;

	public MyCellListData() {

	}

	public MyCellListData(JSONObject json) {
		queueId = JsonUtils.getInt(json, "id");
		JSONObject notifyJson = JsonUtils.getJson(json, "notifyRecord");
		if (notifyJson != null) {
			this.rmindNumber = JsonUtils.getInt(notifyJson, "num");
			// isClock works as a flag: 1 when a notifyRecord exists, 0 otherwise. It lets callers
			// tell a real reminder number from the default 0.
			this.isClock = 1;
		} else {
			this.isClock = 0;
		}

		JSONObject depJson = JsonUtils.getJson(json, "department");
		if (depJson != null) {
			this.dep = JsonUtils.getStr(depJson, "name");
		}
		JSONObject curNnumberJson = JsonUtils.getJson(json, "currentRecord");
		if (curNnumberJson != null) {
			this.curNnumber = JsonUtils.getInt(curNnumberJson, "num");
		}

		JSONObject patientRecordJson = JsonUtils
				.getJson(json, "patientRecord");
		if (patientRecordJson != null) {
			cellState = JsonUtils.getInt(patientRecordJson, "status");
			number = JsonUtils.getInt(patientRecordJson, "num");
		}

		JSONObject patient = JsonUtils.getJson(patientRecordJson, "patient");
		if (patient != null) {
			curName = JsonUtils.getStr(patient, "name");
		}

	}

	public JSONObject toJson() {
		return new JSONObject();

	}

	public static List<MyCellListData> parseMyCellListData(JSONObject json) {
		JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");
		List<MyCellListData> data = new ArrayList<MyCellListData>();
		if (jsonArray != null) {
			// Returning early here yields the same empty list the loop would have produced.
			if (jsonArray.length() == 0) {
				return data;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				MyCellListData cellData = new MyCellListData(jsonObject);
				data.add(cellData);
			}
		}
		return data;
	}

	public String getDep() {
		return dep;
	}

	public void setDep(String dep) {
		this.dep = dep;
	}

	public String getCurName() {
		return curName;
	}

	public void setCurName(String curName) {
		this.curName = curName;
	}

	public int getCurNnumber() {
		return curNnumber;
	}

	public void setCurNnumber(int curNnumber) {
		this.curNnumber = curNnumber;
	}

	public int getRmindNumber() {
		return rmindNumber;
	}

	public void setRmindNumber(int rmindNumber) {
		this.rmindNumber = rmindNumber;
	}

	public int getIsClock() {
		return isClock;
	}

	public void setIsClock(int isClock) {
		this.isClock = isClock;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getCellState() {
		return cellState;
	}

	public void setCellState(int cellState) {
		this.cellState = cellState;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getQueueId() {
		return queueId;
	}

	public void setQueueId(int queueId) {
		this.queueId = queueId;
	}

}
