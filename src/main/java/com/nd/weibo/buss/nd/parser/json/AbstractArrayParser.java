/*
 * Base for parsers that turn a JSON array into a typed list and back; subclasses supply both
 * directions.
 */
package com.nd.weibo.buss.nd.parser.json;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSON 数组解析器基类
 */
public abstract class AbstractArrayParser<T>
{

	public abstract List<T> parse(JSONArray array) throws JSONException;

	public abstract JSONArray toJSONArray(List<T> group) throws JSONException;
}
