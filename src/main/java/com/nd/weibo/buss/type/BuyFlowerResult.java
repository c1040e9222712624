package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of buying flowers: the flowers now held and the money left.
 */
public class BuyFlowerResult {

	public int flowers;
	public int money;

	public void LoadFromJson(JSONObject obj) {
		try {
			flowers = obj.getInt("flowers");
			money = obj.getInt("money");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
