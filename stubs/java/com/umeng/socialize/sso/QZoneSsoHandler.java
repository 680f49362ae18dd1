package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for the Umeng share SDK, which no registry serves: signs in to QQ Zone; the stand-in
 * signs in nowhere.
 */
public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity, String appId) {
	}
}
