package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK, which no registry serves: receives the fixes of LocationClient
 * on the main looper.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
