/*
 * Base for parsers that read one JSON object into a value of type T and write it back.
 */
package com.nd.weibo.buss.nd.parser.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 对象解析器基类
 */
public abstract class AbstractObjParser<T>
{

	public abstract T parse(JSONObject json) throws JSONException;

	public abstract JSONObject toJSONObject(T t) throws JSONException;
}
