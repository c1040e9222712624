/*
 * Parses one coin-change record from JSON into an amount and a month-day date string.
 */
package com.nd.android.u.cloud.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinDetailInfo {
	public String date = "";
	public float money = 0;
	// 1:签到 0：花币获得 -3：充值
	public int type = 0;
	
	public void LoadFromJson(JSONObject itemJson) {
		try {
			money = Float.valueOf(itemJson.getString("FreeMoneyChange"));
			// CreateTime is in seconds, so it is scaled by 1000 to milliseconds; if parsing fails,
			// the error is printed and any field already assigned keeps its new value.
			date = new SimpleDateFormat("MM月dd日").format(new Date(itemJson.getLong("CreateTime") * 1000));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
