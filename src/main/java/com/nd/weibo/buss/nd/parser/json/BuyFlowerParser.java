/*
 * Reads a flower-purchase result through the result's own LoadFromJson, and writes back only its
 * flowers and money fields as same-named keys.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.BuyFlowerResult;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyFlowerParser extends AbstractObjParser<BuyFlowerResult>
{

	@Override
	public BuyFlowerResult parse(JSONObject json) throws JSONException
	{
		BuyFlowerResult result = new BuyFlowerResult();
		result.LoadFromJson(json);
		return result;
	}

	@Override
	public JSONObject toJSONObject(BuyFlowerResult t) throws JSONException
	{
		return new JSONObject().put("flowers", t.flowers).put("money", t.money);
	}
}
