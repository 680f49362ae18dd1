package com.wellebex.medutilities;

import android.util.Log;

/**
 * Info logging is off until enableLog(true) is called; errors are always logged. A null tag or
 * message is logged as "" or "null" instead of making android.util.Log throw.
 */
public class LogUtils {

	/**
	 * volatile, so a change made on one thread is seen by loggers on other threads without
	 * locking.
	 */
	private static volatile boolean sEnabled = false;

	public static void enableLog(boolean enable) {
		sEnabled = enable;
	}

	public static void logInfo(String tag, String msg) {
		if (sEnabled) {
			Log.i(tag == null ? "" : tag, String.valueOf(msg));
		}
	}

	public static void logError(String tag, String msg) {
		Log.e(tag == null ? "" : tag, String.valueOf(msg));
	}
}
