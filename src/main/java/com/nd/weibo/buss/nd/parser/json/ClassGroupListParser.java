/*
 * Turns a JSON array of class-group objects into a ClassGroupList by running ClassGroupInfoParser
 * over each element in order; serializing back returns null.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.ClassGroupInfo;
import com.nd.weibo.buss.type.ClassGroupList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份班级群组列表解析器
 * 
 *
 */
public class ClassGroupListParser extends AbstractArrayParser<ClassGroupInfo>
{

	@Override
	public ClassGroupList parse(JSONArray array) throws JSONException
	{
		ClassGroupList list = new ClassGroupList();
		
		// A single parser instance serves every element, since its parse keeps no state between
		// calls.
		ClassGroupInfoParser cgParser = new ClassGroupInfoParser();
		
		// A malformed element throws JSONException, so no partial list is ever returned.
		for (int i=0; i<array.length(); ++i)
		{
			JSONObject json = array.getJSONObject(i);
			
			ClassGroupInfo info = cgParser.parse(json);
			
			list.add(info);
		}
		
		return list;
	}

	@Override
	public JSONArray toJSONArray(List<ClassGroupInfo> group) throws JSONException
	{
		return null;
	}

}
