/*
 * On the app's online broadcast, broadcasts the stored unread push count and starts the push
 * service in this package with the configured push host. It then tells an optional listener.
 */
package com.wellebex.hospitalcloudclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.app.UrlConfig;
import com.wellebex.medclientengine.manager.DBManager;
import com.wellebex.medclientuikit.utils.ToolUtils;

public class OnlineReceiver extends BroadcastReceiver {
	/**
	 * Null until setOnlineListener is called; onReceive then skips the callback.
	 */
	private OnlineListener mOnlineListener;
	
	public interface OnlineListener {
		public void onLine();
	}

	private static void startPushService(final Context context) {
		ToolUtils.sendMessageBroadcast(context, DBManager.getInstance().getMsgPushNoReadCount(context), null);
		Intent intent = new Intent("com.wellebex.lib.llyc.PushService");
		intent.setPackage(context.getPackageName());
		// The host travels as an extra, so the service gets the currently configured value on each
		// start.
		intent.putExtra("push_host", UrlConfig.getPushHost(context));
		context.startService(intent);
	}

	public OnlineListener getOnlineListener() {
		return mOnlineListener;
	}
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = context.getString(R.string.online_broadcast);
        if (intent.getAction().equals(action)) {
        	startPushService(context);
			if (mOnlineListener != null) {
				mOnlineListener.onLine();
			}
        }
	}

	public void setOnlineListener(OnlineListener onlineListener) {
		this.mOnlineListener = onlineListener;
	}
}
