/*
 * Converts a JSON array of praise records into a PraiseList, with PraiseParser handling each
 * element in order; serializing back returns null.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.NdType.Praise;
import com.nd.weibo.buss.type.PraiseList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞微博列表解析器
 * 
 *
 */
public class PraiseListParser extends AbstractArrayParser<Praise>
{

	@Override
	public PraiseList parse(JSONArray array) throws JSONException
	{
		PraiseList list = new PraiseList();
		
		PraiseParser praiseParser = new PraiseParser();
		
		// An empty array gives an empty list, while any malformed element throws and discards the
		// whole result.
		for (int i=0; i<array.length(); ++i)
		{
			JSONObject obj = array.getJSONObject(i);
			
			Praise praise = praiseParser.parse(obj);
			
			list.add(praise);
		}
		
		return list;
	}

	@Override
	public JSONArray toJSONArray(List<Praise> group) throws JSONException
	{
		return null;
	}

}
