/*
 * Turns a JSON array of mention entries into an AtList, handing each element to AtParser, and
 * writes a list back into an array in the same order.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.At;
import com.nd.weibo.buss.type.AtList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AtListParser extends AbstractArrayParser<At>
{

	@Override
	public AtList parse(JSONArray array) throws JSONException
	{
		AtList list = new AtList();
		AtParser parser = new AtParser();
		// Each element must be a JSON object; getJSONObject throws JSONException otherwise, and
		// the whole list is lost.
		for (int i = 0; i < array.length(); i++)
		{
			list.add(parser.parse(array.getJSONObject(i)));
		}
		return list;
	}

	@Override
	public JSONArray toJSONArray(List<At> group) throws JSONException
	{
		JSONArray array = new JSONArray();
		AtParser parser = new AtParser();
		for (At at : group)
		{
			array.put(parser.toJSONObject(at));
		}
		return array;
	}
}
