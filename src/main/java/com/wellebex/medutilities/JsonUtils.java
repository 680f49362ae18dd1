package com.wellebex.medutilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe readers and a writer for org.json objects. Every method accepts a null object and
 * none throws: a missing key, a JSON null or a value of the wrong type gives the default
 * (null, 0 or false).
 */
public class JsonUtils {

	private static boolean has(JSONObject json, String key) {
		// isNull is true for a missing key and for JSONObject.NULL alike, so a JSON null reads as
		// absent.
		return json != null && key != null && json.has(key) && !json.isNull(key);
	}

	/**
	 * Returns null when the key is absent or null; other values come back as text (numbers and
	 * booleans stringified, objects and arrays as their JSON text).
	 */
	public static String getStr(JSONObject json, String key) {
		if (!has(json, key)) {
			return null;
		}
		// opt cannot return null here, since has() passed.
		return json.opt(key).toString();
	}

	/**
	 * Numeric strings are converted; anything else that is not a number gives 0.
	 */
	public static int getInt(JSONObject json, String key) {
		if (!has(json, key)) {
			return 0;
		}
		// Doubles are truncated: 2.9 gives 2, and "12" gives 12.
		return json.optInt(key, 0);
	}

	public static long getLong(JSONObject json, String key) {
		if (!has(json, key)) {
			return 0L;
		}
		return json.optLong(key, 0L);
	}

	public static float getFloat(JSONObject json, String key) {
		if (!has(json, key)) {
			return 0f;
		}
		return (float) json.optDouble(key, 0);
	}

	public static boolean getBoolean(JSONObject json, String key) {
		return getBoolean(json, key, false);
	}

	/**
	 * The strings "true" and "false" (any case) count as booleans; anything else gives defValue.
	 */
	public static boolean getBoolean(JSONObject json, String key, boolean defValue) {
		if (!has(json, key)) {
			return defValue;
		}
		return json.optBoolean(key, defValue);
	}

	public static JSONObject getJson(JSONObject json, String key) {
		if (!has(json, key)) {
			return null;
		}
		// A value that is present but not an object gives null, the same as a missing one.
		return json.optJSONObject(key);
	}

	/**
	 * A non-object entry or an index out of range gives null.
	 */
	public static JSONObject getJson(JSONArray array, int index) {
		if (array == null) {
			return null;
		}
		return array.optJSONObject(index);
	}

	public static JSONArray getJsonArray(JSONObject json, String key) {
		if (!has(json, key)) {
			return null;
		}
		return json.optJSONArray(key);
	}

	/**
	 * Stores the value in json itself and returns that same object, so calls can be chained. A
	 * null value removes the key; a value org.json refuses (e.g. NaN) leaves json unchanged.
	 */
	public static JSONObject put(JSONObject json, String key, Object value) {
		if (json != null && key != null) {
			try {
				json.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Returns json even when it is null, so a chain started on null stays null.
		return json;
	}
}
