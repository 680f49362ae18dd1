package com.wellebex.medclientengine.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {
	/**
	 * True when the active network is connected. A missing connectivity service or any error
	 * counts as not connected.
	 */
	public static boolean checkConnected(Context context) {
		boolean bOk = false;
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
				if (activeNetwork != null && activeNetwork.isConnected()
						&& activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
					bOk = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bOk;
	}
}
