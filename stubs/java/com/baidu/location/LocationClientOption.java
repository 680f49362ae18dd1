package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK, which no registry serves: the settings of a location
 * request. The stand-in's device has one fixed position (location.properties, in bd09ll), and
 * LocationClient reports it once per requestLocation whatever is set here, so the setters only
 * accept their values.
 */
public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void disableCache(boolean disableCache) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void setPoiDistance(float poiDistance) {
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
	}
}
