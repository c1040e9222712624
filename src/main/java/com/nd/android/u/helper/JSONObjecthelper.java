package com.nd.android.u.helper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads values out of the servers' JSON answers without throwing: a missing or null value, or
 * one of another kind, gives 0, "" or null.
 */
public class JSONObjecthelper {

	public static int getInt(JSONObject json, String key) {
		return json == null ? 0 : json.optInt(key);
	}

	public static long getLong(JSONObject json, String key) {
		return json == null ? 0 : json.optLong(key);
	}

	public static String getString(JSONObject json, String key) {
		return json == null || json.isNull(key) ? "" : json.optString(key);
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	public static JSONObject getJSONObject(JSONArray array, int index) {
		return array == null ? null : array.optJSONObject(index);
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}
}
