package com.wellebex.medclientengine.handler;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Receives the result of a server request. Producers (CloudUtils, UserManager) call
 * sendSuccessMessage or sendFailureMessage; the matching onSuccess or onFailure then runs on the
 * main thread, always posted (never inside the send call), so a result reported synchronously,
 * e.g. "no network", reaches the caller after its request call has returned.
 */
public abstract class JsonResultHandler {

	public JsonResultHandler() {
	}

	/**
	 * json is the server's response body.
	 */
	protected abstract void onSuccess(int statusCode, JSONObject json);

	/**
	 * statusCode is the HTTP status, or 0 when no request was made or the body carried no true
	 * "result"; json is the error body and may be null. Does nothing unless overridden.
	 */
	protected void onFailure(int statusCode, JSONObject json) {
	}

	public void sendSuccessMessage(final int statusCode, final JSONObject json) {
		// A new Handler on the main looper is made per call, so a send from any thread, the main
		// one included, queues onSuccess instead of running it inside this call.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onSuccess(statusCode, json);
			}
		});
	}

	public void sendFailureMessage(final int statusCode, final JSONObject json) {
		// Failures are posted the same way, so onFailure also runs only after the send call has
		// returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onFailure(statusCode, json);
			}
		});
	}

	/**
	 * A handler returning a non-null path here takes over the request's routing in
	 * CloudUtils.sendRequests (request types 254 and 255 only). null keeps the normal routing.
	 */
	public String serverUrl() {
		return null;
	}
}
