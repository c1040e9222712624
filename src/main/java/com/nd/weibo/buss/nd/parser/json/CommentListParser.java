/*
 * Turns a JSON array of reply topics into a CommentList through this package's CommentParser, one
 * object per element, and writes a list back the same way, keeping order both ways.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CommentListParser extends AbstractArrayParser<Comment>
{

	@Override
	public CommentList parse(JSONArray array) throws JSONException
	{
		CommentList list = new CommentList();
		CommentParser parser = new CommentParser();
		// An empty array gives an empty list; a non-object element throws JSONException and no
		// list is returned.
		for (int i = 0; i < array.length(); i++)
		{
			list.add(parser.parse(array.getJSONObject(i)));
		}
		return list;
	}

	@Override
	public JSONArray toJSONArray(List<Comment> group) throws JSONException
	{
		JSONArray array = new JSONArray();
		CommentParser parser = new CommentParser();
		for (Comment comment : group)
		{
			array.put(parser.toJSONObject(comment));
		}
		return array;
	}
}
