/*
 * Represents one entry in a report list: title, check time, id, department name, URL and type. The
 * JSON constructor reads a server item and takes the department name from the nested "department"
 * object. The static parser builds one entry per element of the "items" array and returns an empty
 * list when the array is missing or empty. toJson writes a flat object with dep as a plain string,
 * so its shape differs from the input it was parsed from.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportListData implements Serializable
{
	/*checkTitle,checkTime,dep,url,id*/
	private static final long serialVersionUID = -8083425328622893573L;

	private String checkTitle;
	private String checkTime;
	private String id;
	private String dep;
	private String url;
	private String type;
	
	public ReportListData()
	{
		
	}
	
	public ReportListData(JSONObject json){
		// checkTitle and type are both read from the "type" key, so they start out equal; the
		// setters can change them separately.
		checkTitle = JsonUtils.getStr(json, "type");
		checkTime = JsonUtils.getStr(json, "checkTime");
		id = JsonUtils.getStr(json, "id");
		JSONObject depJson = JsonUtils.getJson(json, "department");
		if (depJson != null) {
			this.dep = JsonUtils.getStr(depJson, "name");
		}
		url = JsonUtils.getStr(json, "url");
		type = JsonUtils.getStr(json, "type");
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		// JsonUtils.put declares no checked exception, so no try block is needed here, unlike the
		// other toJson methods.
		JsonUtils.put(json, "id", id);
		JsonUtils.put(json, "checkTitle", checkTitle);
		JsonUtils.put(json, "checkTime", checkTime);
		JsonUtils.put(json, "dep", dep);
		JsonUtils.put(json, "url", url);
		JsonUtils.put(json, "type", type);
		return json;
	}

	public static List<ReportListData> parseReportListData(JSONObject json) {
		JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");
		List<ReportListData> data = new ArrayList<ReportListData>();
		if (jsonArray != null) {
			if (jsonArray.length() == 0) {
				return data;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				ReportListData rlData = new ReportListData(jsonObject);
				data.add(rlData);
			}
		}
		return data;
	}
	
	public String getCheckTitle()
	{
		return checkTitle;
	}
	public void setCheckTitle(String checkTitle)
	{
		this.checkTitle = checkTitle;
	}
	public String getCheckTime()
	{
		return checkTime;
	}
	public void setCheckTime(String checkTime)
	{
		this.checkTime = checkTime;
	}
	public String getDep()
	{
		return dep;
	}
	public void setDep(String dep)
	{
		this.dep = dep;
	}
	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public String getUrl()
	{
		return url;
	}
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public static long getSerialversionuid()
	{
		return serialVersionUID;
	}
	public String getType()
	{
		return type;
	}
	public void setType(String type)
	{
		this.type = type;
	}
}
