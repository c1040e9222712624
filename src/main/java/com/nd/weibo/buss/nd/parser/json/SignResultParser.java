/*
 * Reads a sign-in result through SignResultInfo's own LoadFromJson, and writes back its money,
 * total and days fields as same-named keys.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.SignResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SignResultParser extends AbstractObjParser<SignResultInfo>
{

	@Override
	public SignResultInfo parse(JSONObject json) throws JSONException
	{
		SignResultInfo info = new SignResultInfo();
		info.LoadFromJson(json);
		return info;
	}

	@Override
	public JSONObject toJSONObject(SignResultInfo t) throws JSONException
	{
		return new JSONObject().put("money", t.money).put("total", t.total).put("days", t.days);
	}
}
