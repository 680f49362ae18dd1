/*
 * Drops repeat clicks per listener instance: onClick forwards to onClickEffective only when 500 ms
 * of elapsedRealtime have passed since the last forwarded click.
 */
package com.wellebex.medclientuikit.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 有效点击监听：同一监听器在短时间内的重复点击被忽略，只有有效的点击才回调onClickEffective
 */
public abstract class OnClickEffectiveListener implements View.OnClickListener {
	private static final long MIN_CLICK_INTERVAL = 500;

	// 上次有效点击的时间，每个监听器各自记录
	private long mLastClickTime = -MIN_CLICK_INTERVAL;

	public abstract void onClickEffective(View v);

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
			return;
		}
		// Only accepted clicks move this mark, so the window counts from the last click that went
		// through.
		mLastClickTime = now;
		onClickEffective(v);
	}
}
