package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: the listener BMapManager.init reports
 * the network and key-permission state to (0 means no error).
 */
public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
