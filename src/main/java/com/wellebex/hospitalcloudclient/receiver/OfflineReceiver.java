/*
 * On the app's offline broadcast, sends a message broadcast with a count of 0 and stops the push
 * service in this package.
 */
package com.wellebex.hospitalcloudclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellebex.lib.R;
import com.wellebex.medclientuikit.utils.ToolUtils;

public class OfflineReceiver extends BroadcastReceiver {
	private static void stopPushService(final Context context) {
		// The 0 here mirrors the unread count that OnlineReceiver sends when it starts the
		// service.
		ToolUtils.sendMessageBroadcast(context, 0, null);
		Intent intent = new Intent("com.wellebex.lib.llyc.PushService");
		intent.setPackage(context.getPackageName());
		context.stopService(intent);
	}
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = context.getString(R.string.offline_broadcast);
        if (intent.getAction().equals(action)) {
        	stopPushService(context);
        }
	}
}
