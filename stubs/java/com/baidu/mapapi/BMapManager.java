package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: the map engine's entry point. There
 * is no map service to check the key with, so init accepts any key, answers true and reports the
 * key as accepted (permission state 0) on the main looper, where the SDK's callbacks arrive.
 */
public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String strKey, final MKGeneralListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onGetPermissionState(0);
				}
			});
		}
		return true;
	}
}
