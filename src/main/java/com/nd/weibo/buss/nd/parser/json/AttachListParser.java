/*
 * Converts between a JSON array of attachment objects and an NdAttachList, handing each element to
 * AttachParser in both directions and keeping array order.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.NdType.NdAttach;
import com.nd.weibo.buss.type.NdType.NdAttachList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附件列表解析器
 * 
 *
 */
public class AttachListParser extends AbstractArrayParser<NdAttach>
{

	@Override
	public NdAttachList parse(JSONArray array) throws JSONException
	{
		NdAttachList attachList = new NdAttachList();
		
		AttachParser parser = new AttachParser();
		
		// An element that is not an object, or that lacks a field AttachParser requires, throws
		// JSONException and aborts the whole list.
		for (int i=0; i<array.length(); ++i)
		{
			JSONObject obj = array.getJSONObject(i);
			
			NdAttach att = parser.parse(obj);
			
			attachList.add(att);
		}
		
		return attachList;
	}

	@Override
	public JSONArray toJSONArray(List<NdAttach> group) throws JSONException
	{
		JSONArray array = new JSONArray();
		
		AttachParser attachParser = new AttachParser();
		
		// Elements are written in list order into a fresh array; an empty list gives an empty
		// array.
		for (NdAttach att : group)
		{
			JSONObject obj = attachParser.toJSONObject(att);
			
			array.put(obj);
		}
		
		return array;
	}

}
