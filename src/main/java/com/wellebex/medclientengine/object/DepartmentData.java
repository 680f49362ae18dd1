/*
 * Holds one hospital department read from JSON, with its outpatient schedule pre-formatted into a
 * single display string at construction. The list parser builds one department per element of
 * "items". toJson writes back id, name, address, description, cost and image url, but not the
 * schedule.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentData implements Serializable {
	
	/**
	 * serialVersionUID : long
	 */
	private static final long serialVersionUID = -7484284654543249387L;
	
	private String ID = null;
	
	private String name = null;
	
	private String address = null;
	
	private String detail = null;
	
	private String image = null;
	
	private String time = null;

	private String cost = null;
	
	public DepartmentData(JSONObject json) {
		
		this.ID = JsonUtils.getStr(json, "id");
		this.name = JsonUtils.getStr(json, "name");
		this.address = JsonUtils.getStr(json, "address");
		// The detail field is read from the "description" key, and toJson writes it back under the
		// same key.
		this.detail = JsonUtils.getStr(json, "description");
		this.cost = JsonUtils.getStr(json, "cost");
		
		JSONObject jsonImage = JsonUtils.getJson(json, "image");
		// With no "image" object the image url stays null.
		if (null != jsonImage) {
			this.image = JsonUtils.getStr(jsonImage, "url");
		}
		
		// 门诊时间解析
		time = "[门诊时间]";
		// The schedule text starts with a fixed header; each half-day range is appended on its own
		// line, separated by CRLF.
		JSONObject jsonTime = JsonUtils.getJson(json, "time");
		if(null != jsonTime)
		{			
			// 上午时间
			JSONArray jsonTimeAM = JsonUtils.getJsonArray(jsonTime, "am");
			// A range is added only when the array holds at least two entries, the first two being
			// start and end, which must be strings. Example: am ["08:00","12:00"] with no pm gives
			// the header, a line break, the morning label and "08:00-12:00".
			if(null != jsonTimeAM && jsonTimeAM.length() > 1)
			{
				time += "\r\n上午 ";
				time += (String)jsonTimeAM.opt(0);
				time += "-";
				time += (String)jsonTimeAM.opt(1);				
			}
			
			// 下午时间
			JSONArray jsonTimePM = JsonUtils.getJsonArray(jsonTime, "pm");
			if(null != jsonTimePM && jsonTimePM.length() > 1)
			{
				time += "\r\n下午 ";
				time += (String)jsonTimePM.opt(0);
				time += "-";
				time += (String)jsonTimePM.opt(1);				
			}
		}
		else{
			// When "time" is absent, a fixed all-week phrase follows the header on the same line;
			// when "time" exists but neither array has two entries, only the header remains.
			time += "周一至周日";
		}
	}	
	
	// 返回科室名称
	public String toString()
	{
		// toString returns the department name, so default text display of this object shows the
		// name.
		return name;
	}
	
	// 获取科室的门诊时间
	public String getScheduleTime()
	{
		return time;
	}
	
	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", ID);
			object.put("name", name);
			object.put("address", address);
			object.put("description", detail);
			object.put("cost", cost);
			JSONObject jsonImage = new JSONObject();
			jsonImage.put("url", image);
			object.put("image", jsonImage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return object;
	}
	
	public String getID()
	{
		return ID;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getAddress()
	{
		return address;
	}
	
	public String getDetail()
	{
		return detail;
	}
	
	public String getImage()
	{
		return image;
	}
	
	/**
	 * 解析科室列表
	 * @param json
	 * @return List<DepartmentData>
	 */
	public static List<DepartmentData> parseDepartmentListData(JSONObject json)
	{
		List<DepartmentData> listDepartment = new ArrayList<DepartmentData>();
		JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");
		
		// Returns an empty list, not null, when "items" is absent; each element must be a JSON
		// object because it is cast directly.
		if(null == jsonArray)
			return listDepartment;
		else
		{
			for(int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
				DepartmentData data = new DepartmentData(jsonObject);
				listDepartment.add(data);
			}
			
			return listDepartment;
		}
			
	}

	
	public String getCost() {
		return cost;
	}

	/**
	 * @param cost the cost to set
	 */
	public void setCost(String cost) {
		this.cost = cost;
	}
}
