package com.wellebex.medclientengine.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the result of a download (CloudUtils.downloadImage, downloadBannerImage): the local
 * file path on success, an error text on failure. As with JsonResultHandler, the send methods
 * post the matching callback to the main thread, also when the file was already cached.
 */
public abstract class TextResultHandler {

	public TextResultHandler() {
	}

	protected abstract void onSuccess(int statusCode, String text);

	protected abstract void onFailure(int statusCode, String text);

	public void sendSuccessMessage(final int statusCode, final String text) {
		// Posted even when called on the main thread, so onSuccess arrives after downloadImage has
		// returned, also for a cached file.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onSuccess(statusCode, text);
			}
		});
	}

	public void sendFailureMessage(final int statusCode, final String text) {
		// Failures take the same path; text is the error message.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onFailure(statusCode, text);
			}
		});
	}
}
