package com.baidu.platform.comapi.basestruct;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: a point in integer micro-degrees,
 * latitude first. The two fields are named a (latitude) and b (longitude) so that Gson writes
 * {"a": latE6, "b": lonE6}, the shape MapActivity reads back.
 */
public class GeoPoint {

	private int a;
	private int b;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		a = latitudeE6;
		b = longitudeE6;
	}

	public int getLatitudeE6() {
		return a;
	}

	public int getLongitudeE6() {
		return b;
	}
}
