package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: marks the user's position, read from
 * its LocationData each time the map is drawn, so later fixes written into that object show.
 */
public class MyLocationOverlay extends Overlay {

	private LocationData mData;
	private boolean mCompass = false;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		mData = data;
	}

	public boolean enableCompass() {
		mCompass = true;
		return true;
	}

	@Override
	String describe() {
		if (mData == null) {
			return "我的位置";
		}
		String text = "我的位置：" + mData.latitude + "," + mData.longitude + " 精度" + mData.accuracy + "米";
		if (mCompass) {
			text += " 方向" + mData.direction + "°";
		}
		return text;
	}
}
