/*
 * Turns connectivity broadcasts into a connected or disconnected callback on one optional
 * listener, judged only by whether the active network reports isConnected.
 */
package com.wellebex.medclientuikit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态变化接收器(android.net.conn.CONNECTIVITY_CHANGE)，把连通/断开通知给监听者。
 * 注册时系统补发的粘性广播不是一次变化，被忽略。
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	public interface INetworkStateListener {
		void onNetworkConnected();

		void onNetworkDisconnected();
	}

	private INetworkStateListener mListener = null;

	public NetworkStateReceiver() {
	}

	public void setNetworkStateListener(INetworkStateListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Without a listener there is nothing to notify, so the system service is not even
		// queried.
		if (isInitialStickyBroadcast() || mListener == null) {
			return;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and having no active network are both reported as
		// disconnected.
		NetworkInfo info = (manager != null) ? manager.getActiveNetworkInfo() : null;
		if (info != null && info.isConnected()) {
			mListener.onNetworkConnected();
		} else {
			mListener.onNetworkDisconnected();
		}
	}
}
