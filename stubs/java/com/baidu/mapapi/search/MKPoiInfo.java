package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: one point of interest. Plain public
 * fields only: HospitalAroundListActivity hands it on through Gson.
 */
public class MKPoiInfo {

	public String name;
	public String uid;
	public String address;
	public String city;
	public String phoneNum;
	public int ePoiType;
	public boolean hasCaterDetails;
	public GeoPoint pt;
}
