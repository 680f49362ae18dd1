package com.umeng.socialize.sso;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK, which no registry serves: the WeChat (and WeChat Moments)
 * platform. The stand-in sends nothing to WeChat, so the titles are only accepted.
 */
public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId) {
	}

	public void setWXTitle(String title) {
	}

	public void setCircleTitle(String title) {
	}
}
