/*
 * Fetches the current user's list of "quns" and the details of one qun by id from the server. Each
 * method fills a list of form pairs and posts it through a fresh NdHttpToolkit to an endpoint from
 * RequireUrl. It then reads the response body. A non-success code is logged and the body is parsed
 * as a JSON error, then thrown inside a WeiBoException along with the code. On success the
 * "result" object is handed to the matching parser.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;

import com.nd.weibo.GlobalSetting;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.Log;
import com.nd.weibo.buss.http.HttpToolkit;
import com.nd.weibo.buss.nd.parser.json.ErrorMsgParser;
import com.nd.weibo.buss.nd.parser.json.WeiQunInfoParser;
import com.nd.weibo.buss.nd.parser.json.WeiQunListParser;
import com.nd.weibo.buss.type.NdType.ErrorMsg;
import com.nd.weibo.buss.type.WeiQunInfo;
import com.nd.weibo.buss.type.WeiQunList;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so separate calls share no state apart from what the
 * toolkit and GlobalSetting hold.
 */
public class NdWeiQunSdk {

	/**
	 * page and count go to the server as strings, unchecked, so zero or negative values are passed
	 * straight through.
	 */
	public static WeiQunList getMyWeiQunList(Context context,int page,int count) throws IllegalStateException, UnsupportedEncodingException,
		IOException, JSONException, WeiBoException {

		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.get_my_qun);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The uid comes from GlobalSetting for this context, not from the caller, so the list is
		// always for the logged-in user.
		pairs.add(new BasicNameValuePair("uid", String.valueOf(GlobalSetting
				.getUid(context))));
		pairs.add(new BasicNameValuePair("count", String.valueOf(count)));
        pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode != HttpToolkit.HTTP_SUCCESS) {
			Log.e("getWeiQunList", "code:" + retCode + "  --response:"
					+ response);
			// The error body must itself be valid JSON; otherwise a JSONException escapes here
			// instead of the WeiBoException.
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parseMsg(obj);
			throw new WeiBoException(retCode, "服务错误", errorMsg);
		}
		
		JSONObject jSONObject = new JSONObject(response);
		// getJSONObject throws JSONException when "result" is absent or not an object, even with a
		// success code.
		JSONObject subjson=jSONObject.getJSONObject("result");
		if (subjson.has("quns"))
		{
			return new WeiQunListParser().parse(subjson.getJSONArray("quns"));
		}
		// Callers must handle null: it comes back when "result" holds no "quns" key.
		return null;
	}
	
	
	public static WeiQunInfo getWeiQunInfo(Context context,long qid) throws IllegalStateException, UnsupportedEncodingException,
			IOException, JSONException, WeiBoException {
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.get_qun_show);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The qid is sent under the key "id"; this method does no range check on it.
		pairs.add(new BasicNameValuePair("id", String.valueOf(qid)));
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode != HttpToolkit.HTTP_SUCCESS) {
			Log.e("getWeiQunInfo", "code:" + retCode + "  --response:"
					+ response);
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parseMsg(obj);
			throw new WeiBoException(retCode, "服务错误", errorMsg);
		}
		
		JSONObject jSONObject = new JSONObject(response);
		JSONObject subjson=jSONObject.getJSONObject("result");
		// The whole "result" object goes to the parser, so this path has no null return of its
		// own.
		return new WeiQunInfoParser().parse(subjson);
	}

}
