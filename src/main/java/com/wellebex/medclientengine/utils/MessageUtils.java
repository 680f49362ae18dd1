package com.wellebex.medclientengine.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class MessageUtils {
	/**
	 * One toast is reused, so a message shown while the previous one is still up replaces it
	 * instead of queueing behind it.
	 */
	private static Toast sToast = null;
	private static Context sToastContext = null;

	/**
	 * Shows msg as a short toast. A null or empty msg shows nothing. The toast is tied to the
	 * application context, so it stays up when the calling activity finishes right after.
	 */
	public static void showMessage(Context ctx, String msg) {
		if (ctx == null || msg == null || msg.length() == 0) {
			return;
		}
		Context appContext = ctx.getApplicationContext();
		// A new toast is made only for a new application context; otherwise the toast already made
		// takes the new text.
		if (sToast == null || sToastContext != appContext) {
			sToast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
			sToastContext = appContext;
		} else {
			sToast.setText(msg);
		}
		sToast.show();
	}

	/**
	 * Shows a dialog with title, msg and an OK button that closes it. ctx must be an Activity.
	 */
	public static void showMessage(Context ctx, String title, String msg) {
		// The dialog needs an Activity window. With an application context, show fails.
		new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("确定", null)
				.show();
	}
}
