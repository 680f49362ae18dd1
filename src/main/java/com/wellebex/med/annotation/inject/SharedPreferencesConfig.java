/*
 * Stores one flag per pair of activity class name and image id in a private preferences file,
 * recording whether that guide mask was shown.
 */
package com.wellebex.med.annotation.inject;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which guide masks were already shown, one flag per activity class and image id.
 */
public class SharedPreferencesConfig {

	private static final String PREFS_NAME = "mask_config";

	private static String getMaskKey(String activityClassName, int resId) {
		// For example, class name "a.Main" with id 7 gives the key "a.Main_7".
		return activityClassName + "_" + resId;
	}

	public static boolean getShowMaskYetOrNot(Context context, String activityClassName, int resId) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A pair never recorded reads as false, meaning not shown yet.
		return sp.getBoolean(getMaskKey(activityClassName, resId), false);
	}

	public static void setShowMaskYetOrNot(Context context, String activityClassName, int resId) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is saved before the method returns.
		sp.edit().putBoolean(getMaskKey(activityClassName, resId), true).commit();
	}
}
