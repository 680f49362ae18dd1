package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK, which no registry serves: a platform's share content. The
 * stand-in's share dialog shows the service's text and this content's link, so the text and
 * image given here are only accepted.
 */
public class BaseShareContent extends UMediaObject {

	private String mTargetUrl;

	public void setShareContent(String shareContent) {
	}

	public void setTargetUrl(String targetUrl) {
		mTargetUrl = targetUrl;
	}

	public void setShareImage(UMImage shareImage) {
	}

	/** The link, read by the stand-in's UMSocialService. */
	public String getTargetUrl() {
		return mTargetUrl;
	}
}
