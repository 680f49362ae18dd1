package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: the user's position as shown by
 * MyLocationOverlay: degrees, accuracy in metres, direction in degrees.
 */
public class LocationData {

	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
