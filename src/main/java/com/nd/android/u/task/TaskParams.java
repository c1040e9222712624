/*
 * A string-keyed bag of values whose typed getters convert on read.
 */
package com.nd.android.u.task;

import java.util.HashMap;

/** Named values handed to a GenericTask. */
public class TaskParams {
	private final HashMap<String, Object> params = new HashMap<String, Object>();

	public void put(String key, Object value) {
		params.put(key, value);
	}

	public Object get(String key) {
		return params.get(key);
	}

	public String getString(String key) {
		Object value = params.get(key);
		return value == null ? null : value.toString();
	}

	public long getLong(String key) {
		Object value = params.get(key);
		// Numbers convert directly and anything else is parsed as text, so a missing key becomes
		// "null" and parseLong throws NumberFormatException.
		return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
	}

	public boolean getBoolean(String key) {
		Object value = params.get(key);
		// A missing key parses as "null", which gives false.
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
	}
}
