/*
 * Secret-friend calls that all POST to the same HIDDEN_LOVE URL; mod is always secret_love, and
 * the code parameter selects the action. Add and delete return true on HTTP_SUCCESS without
 * reading the body, and otherwise throw, so they never return false. The two queries return the
 * raw result object for the caller to read. Error handling matches the flower calls: HTTP_ERROR
 * throws with a parsed ErrorMsg, and any other code throws with the raw body only.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;

import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.http.HttpToolkit;
import com.nd.weibo.buss.nd.parser.json.ErrorMsgParser;
import com.nd.weibo.buss.type.NdType.ErrorMsg;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NdHiddenLoveSdk{
	
	// 添加指定uid的密友
	public static boolean addHiddenLove(Context context, long uid) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException {
		// Each call builds a new NdHttpToolkit for the shared endpoint; only the code and loveruid
		// parameters differ between add and delete.
		NdHttpToolkit http = new NdHttpToolkit(context,
				RequireUrl.HIDDEN_LOVE);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mod", "secret_love"));
		params.add(new BasicNameValuePair("code", "add_lover"));
		// The target uid goes as its decimal string in loveruid.
		params.add(new BasicNameValuePair("loveruid", String.valueOf(uid)));

		int retCode = http.httpPost(params);
		String response = http.getResponse();

		// The response body is not inspected on success, so any content counts as a successful
		// add.
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			return true;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			// An HTTP_ERROR body must parse as JSON, or JSONException replaces the WeiBoException.
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);

			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			// Other failure codes throw with the raw response text as the message.
			throw new WeiBoException(retCode, response);
		}
	}

	// 删除指定uid的密友
	public static boolean delHiddenLove(Context context, long uid) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException {
		NdHttpToolkit http = new NdHttpToolkit(context,
				RequireUrl.HIDDEN_LOVE);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mod", "secret_love"));
		// The same request as add, except code is del_lover; success is likewise decided by the
		// HTTP code alone.
		params.add(new BasicNameValuePair("code", "del_lover"));
		params.add(new BasicNameValuePair("loveruid", String.valueOf(uid)));

		int retCode = http.httpPost(params);
		String response = http.getResponse();

		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			return true;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);

			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}

	// 查询自己密友的信息
	public static JSONObject getMyHiddenLoveInfos(Context context) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException {
		
		NdHttpToolkit http = new NdHttpToolkit(context,
				RequireUrl.HIDDEN_LOVE);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mod", "secret_love"));
		// No uid is sent; the query covers the caller's own secret friends.
		params.add(new BasicNameValuePair("code", "my_lover_info"));

		int retCode = http.httpPost(params);
		String response = http.getResponse();

		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject json = new JSONObject(response);
			// Only the result object is returned, and getJSONObject throws JSONException if the
			// success body lacks it.
			return json.getJSONObject("result");
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);

			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}

	// 查询喜欢自己的信息
	public static JSONObject getHiddenLoveMeInfos(Context context) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException {
		NdHttpToolkit http = new NdHttpToolkit(context,
				RequireUrl.HIDDEN_LOVE);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mod", "secret_love"));
		// love_me_info asks for the users who picked the caller, the reverse of my_lover_info.
		params.add(new BasicNameValuePair("code", "love_me_info"));

		int retCode = http.httpPost(params);
		String response = http.getResponse();

		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject json = new JSONObject(response);
			// As with the previous query, the raw result object is returned without mapping to a
			// typed class.
			return json.getJSONObject("result");
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);

			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			// Failure handling matches the other three calls in this class.
			throw new WeiBoException(retCode, response);
		}
	}

}
