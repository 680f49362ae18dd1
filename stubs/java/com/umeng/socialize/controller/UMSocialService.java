package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

/**
 * Stand-in for the Umeng share SDK, which no registry serves: the share service. It keeps the text
 * and the link it is given, and openShare shows them in a plain dialog in place of the
 * platform panel.
 */
public class UMSocialService {

	private final SocializeConfig mConfig = new SocializeConfig();
	private String mShareContent;
	private String mTargetUrl;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	/**
	 * Takes the link from share contents that carry one.
	 */
	public void setShareMedia(UMediaObject media) {
		if (media instanceof BaseShareContent) {
			String targetUrl = ((BaseShareContent) media).getTargetUrl();
			if (targetUrl != null) {
				mTargetUrl = targetUrl;
			}
		}
	}

	public void setShareContent(String shareContent) {
		mShareContent = shareContent;
	}

	public void openShare(Activity activity, boolean forceStaticShare) {
		String message = mShareContent == null ? "" : mShareContent;
		if (mTargetUrl != null) {
			message += "\n\n" + mTargetUrl;
		}
		new AlertDialog.Builder(activity)
				.setTitle("分享")
				.setMessage(message)
				.setPositiveButton("关闭", null)
				.show();
	}
}
