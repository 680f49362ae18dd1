package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK, which no registry serves: one location fix: degrees, accuracy
 * radius in metres and direction in degrees.
 */
public class BDLocation {

	private final double mLatitude;
	private final double mLongitude;
	private final float mRadius;
	private final float mDirection;

	BDLocation(double latitude, double longitude, float radius, float direction) {
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mDirection = direction;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public float getDerect() {
		return mDirection;
	}
}
