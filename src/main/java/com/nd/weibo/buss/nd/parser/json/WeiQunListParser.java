/*
 * Converts a JSON array of group records into a WeiQunList and back, delegating each element to a
 * single WeiQunInfoParser. Element order is kept in both directions, and an empty array gives an
 * empty list.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.WeiQunInfo;
import com.nd.weibo.buss.type.WeiQunList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiQunListParser extends AbstractArrayParser<WeiQunInfo>{

	@Override
	public WeiQunList parse(JSONArray jsonArray) throws JSONException {
		WeiQunList list = new WeiQunList();
		WeiQunInfoParser parser = new WeiQunInfoParser();
		WeiQunInfo weiQun = null;
		// Each element must be an object that WeiQunInfoParser accepts; the first failure throws
		// JSONException and no partial list is returned.
		for(int i=0; i<jsonArray.length(); i++){
			JSONObject json = jsonArray.getJSONObject(i);
			weiQun = parser.parse(json);
			list.add(weiQun);
		}
		return list;
	}

	@Override
	public JSONArray toJSONArray(List<WeiQunInfo> group) throws JSONException {
		JSONArray jArray =  new JSONArray();
		WeiQunInfoParser parser = new WeiQunInfoParser();
		JSONObject json = null;
		// A null group list makes this loop throw NullPointerException.
		for( WeiQunInfo weiqun:group){
			json = parser.toJSONObject(weiqun);
			jArray.put(json);
		}
		return jArray;
	}

}
