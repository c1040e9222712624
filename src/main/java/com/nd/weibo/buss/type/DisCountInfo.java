package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A flower price step: buying at least number flowers costs price each.
 */
public class DisCountInfo {

	public int number;
	public int price;

	public void LoadFromJson(JSONObject obj) {
		try {
			number = obj.getInt("number");
			price = obj.getInt("price");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
