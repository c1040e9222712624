package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of a daily sign-in: the money it earned, the user's balance and the days signed in a row.
 */
public class SignResultInfo {

	public int money;
	public int total;
	public int days;

	public void LoadFromJson(JSONObject obj) {
		try {
			money = obj.getInt("money");
			total = obj.getInt("total");
			days = obj.getInt("days");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
