/*
 * Builds an ErrorMsg from server error JSON in two shapes: parse needs both "code" and "result",
 * while parseMsg reads "code" and "msg" only when present.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.NdType.ErrorMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorMsgParser extends AbstractObjParser<ErrorMsg>
{

	@Override
	public ErrorMsg parse(JSONObject json) throws JSONException
	{
		ErrorMsg errorMsg = new ErrorMsg();
		
		errorMsg.setCode(json.getInt("code"));
		
		errorMsg.setResult(json.getString("result"));
		
		return errorMsg;
	}

	@Override
	public JSONObject toJSONObject(ErrorMsg t) throws JSONException
	{
		return null;
	}

	/**
	 * Lenient variant: a missing key leaves its setter uncalled, so for {} the ErrorMsg keeps its
	 * defaults, and the "msg" text goes into the result field.
	 */
	public ErrorMsg parseMsg(JSONObject json) throws JSONException
	{
		ErrorMsg errorMsg = new ErrorMsg();
		
		if(json.has("code"))
		{
			errorMsg.setCode(json.getInt("code"));
		}
		
		if(json.has("msg"))
		{
			errorMsg.setResult(json.getString("msg"));
		}
		
		return errorMsg;
	}
}
