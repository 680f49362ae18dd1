/*
 * Holds a user's profile fields and converts them to and from a flat JSON object. Both directions
 * use the same eight keys, so toJson output can be fed back to the JSON constructor. A copy
 * constructor duplicates another instance field by field through its getters. A caller can then
 * edit the copy through the setters and leave the original unchanged.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalData implements Serializable
{
	private static final long serialVersionUID = -3898493671992123524L;

	private String ID;
	private String nickname;
	private int sex;
	private String phone;
	private String email;
	private String address;
	private String company;
	private int married;
	
	/**
	 * Passing null throws NullPointerException at the first getter call.
	 */
	public PersonalData(PersonalData plData)
	{
		this.ID = plData.getID();
		this.nickname = plData.getNickname();
		this.sex = plData.getSex();
		this.phone = plData.getPhone();
		this.email = plData.getEmail();
		this.address = plData.getAddress();
		this.company = plData.getCompany();
		this.married = plData.getMarried();
	}
	
	public PersonalData(JSONObject json){
		ID = JsonUtils.getStr(json, "id");
		nickname = JsonUtils.getStr(json, "nickname");
		sex = JsonUtils.getInt(json, "sex");
		phone = JsonUtils.getStr(json, "phone");
		email = JsonUtils.getStr(json, "email");
		address = JsonUtils.getStr(json, "address");
		company = JsonUtils.getStr(json, "company");
		married = JsonUtils.getInt(json, "married");
	}
	
	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		
		// A failed put is only printed, so the method still returns the object with whatever keys
		// were added before the failure.
		try
		{
			json.put("id", ID);
			json.put("nickname", nickname);
			json.put("sex", sex);
			json.put("phone", phone);
			json.put("email", email);
			json.put("address", address);
			json.put("company", company);
			json.put("married", married);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		return json;
	}

	public String getID()
	{
		return ID;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String name)
	{
		nickname = name;
	}
	
	public String getSexString()
	{
		// Any value other than 0 maps to 男; for example, 1 or 2 both give 男, and only 0 gives 女.
		return (sex == 0) ? "女" : "男";
	}
	
	public int getSex(){
		return sex;
	}

	public void setSex(int sex)
	{
		this.sex = sex;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}
	
	public String getCompany()
	{
		return company;
	}

	public void setCompany(String company)
	{
		this.company = company;
	}

	public int getMarried()
	{
		return married;
	}

	public void setMarried(int married)
	{
		this.married = married;
	}
}
