/*
 * Counts the success and failure callbacks a JsonResultHandler receives and keeps the last JSON
 * body, so a test can check whether and how it was answered.
 */
package com.wellebex.testsupport;

import org.json.JSONObject;

import com.wellebex.medclientengine.handler.JsonResultHandler;

/** A result handler that keeps what the app delivers to it. */
public class RecordingHandler extends JsonResultHandler {

	public int successes;
	public int failures;
	/**
	 * Each callback overwrites this, so after several answers it holds only the latest body.
	 */
	public JSONObject json;

	@Override
	protected void onSuccess(int statusCode, JSONObject json) {
		successes++;
		this.json = json;
	}

	@Override
	protected void onFailure(int statusCode, JSONObject json) {
		failures++;
		this.json = json;
	}

	public boolean answered() {
		return successes + failures > 0;
	}
}
