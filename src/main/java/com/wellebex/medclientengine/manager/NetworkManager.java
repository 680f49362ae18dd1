package com.wellebex.medclientengine.manager;

import android.content.Context;

import com.wellebex.medclientengine.utils.CloudUtils;

public class NetworkManager {
	/**
	 * True when the active network is connected (CloudUtils.isConnect). A missing connectivity
	 * service or any error counts as not connected.
	 */
	public static boolean checkConnected(Context context) {
		// Same result as CloudUtils.isConnect; nothing is kept here between calls.
		return CloudUtils.isConnect(context);
	}
}
