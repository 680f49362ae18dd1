package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK, which no registry serves: an image to share, given as a drawable
 * resource. The stand-in's share dialog shows no image.
 */
public class UMImage extends UMediaObject {

	public UMImage(Context context, int resId) {
	}
}
