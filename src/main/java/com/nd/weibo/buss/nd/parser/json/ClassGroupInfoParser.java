/*
 * Reads one class-group entry from JSON into ClassGroupInfo, requiring every listed key; the
 * reverse conversion returns null.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.ClassGroupInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份班级群组解析器
 * 
 *
 */
public class ClassGroupInfoParser extends AbstractObjParser<ClassGroupInfo>
{

	@Override
	public ClassGroupInfo parse(JSONObject json) throws JSONException
	{
		ClassGroupInfo info = new ClassGroupInfo();
		
		info.setGid(json.getLong("gid"));
		info.setGid1(json.getLong("gid1"));
		info.setClassid(json.getLong("classid"));
		// The group name comes from "classname" and the creator id from "manager1".
		info.setGname(json.getString("classname"));
		info.setCreatorId(json.getLong("manager1"));
		
		return info;
	}

	@Override
	public JSONObject toJSONObject(ClassGroupInfo t) throws JSONException
	{
		return null;
	}

}
