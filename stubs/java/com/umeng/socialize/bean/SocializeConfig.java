package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

/**
 * Stand-in for the Umeng share SDK, which no registry serves: the share service's platform
 * settings. The stand-in's share dialog lists no platforms and signs in nowhere, so the order,
 * the sign-in handler and the QQ settings are only accepted; the WeChat calls hand back a handler
 * for the caller to title.
 */
public class SocializeConfig {

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
	}

	public void setSsoHandler(UMSsoHandler handler) {
	}

	public void supportQQPlatform(Activity activity, String appId, String targetUrl) {
	}

	public UMWXHandler supportWXPlatform(Context context, String appId, String targetUrl) {
		return new UMWXHandler(context, appId);
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String targetUrl) {
		return new UMWXHandler(context, appId);
	}
}
