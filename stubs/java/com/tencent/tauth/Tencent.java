package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Tencent QQ SDK, which no registry serves: the QQ sign-in service. It holds its
 * app id and nothing else: no QQ sign-in is ever started, so there is no session to end and no
 * sign-in answer to take.
 */
public class Tencent {

	private final String mAppId;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void logout(Context context) {
	}

	/**
	 * Answers whether the result belonged to a QQ sign-in: never, here.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
