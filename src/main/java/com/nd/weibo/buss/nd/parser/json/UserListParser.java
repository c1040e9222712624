/*
 * Turns a JSON array of users into a UserList via UserParser, element by element, and serializes a
 * list back the same way, keeping order.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.User;
import com.nd.weibo.buss.type.UserList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserListParser extends AbstractArrayParser<User>
{

	@Override
	public UserList parse(JSONArray array) throws JSONException
	{
		UserList list = new UserList();
		UserParser parser = new UserParser();
		// A non-object element throws JSONException, so one bad entry loses the whole list.
		for (int i = 0; i < array.length(); i++)
		{
			list.add(parser.parse(array.getJSONObject(i)));
		}
		return list;
	}

	@Override
	public JSONArray toJSONArray(List<User> group) throws JSONException
	{
		JSONArray array = new JSONArray();
		UserParser parser = new UserParser();
		for (User user : group)
		{
			array.put(parser.toJSONObject(user));
		}
		return array;
	}
}
