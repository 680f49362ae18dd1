package com.wellebex.medutilities;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Unit conversion to pixels: PixValue.dip.valueOf(8) gives 8 dp in px. The display metrics are
 * the system's, available without any initialisation call.
 */
public enum PixValue {
	dip(TypedValue.COMPLEX_UNIT_DIP);

	/**
	 * System display metrics ignore app-level configuration overrides. m is public and not final,
	 * so assigning it changes every later conversion.
	 */
	public static DisplayMetrics m = Resources.getSystem().getDisplayMetrics();

	private final int mUnit;

	PixValue(int unit) {
		mUnit = unit;
	}

	public float valueOf(float value) {
		return TypedValue.applyDimension(mUnit, value, m);
	}
}
