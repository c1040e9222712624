package com.nd.weibo.buss.nd.parser.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one object of type T from JSON and writes it back.
 */
public abstract class AbstractObjParser<T> {

	public abstract T parse(JSONObject json) throws JSONException;

	public abstract JSONObject toJSONObject(T t) throws JSONException;
}
