/*
 * Calls two session endpoints through NdHttpToolkit and turns each outcome into a return value or
 * a WeiBoException. loginSid posts only the fields NdHttpToolkit adds and hands
 * result.alumnus_version back through the caller's StringBuilder, while setVersion posts a version
 * string. Both return true on HTTP_SUCCESS, throw with a parsed ErrorMsg on HTTP_ERROR, and throw
 * with just the raw response on any other code, so neither ever returns false.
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

public class NdLoginSdk {

	// 获取SID
	public static boolean loginSid(Context context, StringBuilder return_version) throws IllegalStateException, UnsupportedEncodingException,
			IOException, JSONException, WeiBoException {

		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.login_sid);

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// The list starts empty, so only the session, app and output fields (and the URL's mod and
		// code) are sent.
		int retCode = httpToolkit.httpPost(params);
		String response = httpToolkit.getResponse();

		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject obj = new JSONObject(response);
			// The version is appended, not assigned, so pass an empty builder to get only the
			// version; a missing result or key throws JSONException.
			return_version.append(obj.getJSONObject("result").getString("alumnus_version"));
			return true;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}

	// 更新版本号
	public static boolean setVersion(Context context, String alumnusVersion) throws IllegalStateException, UnsupportedEncodingException,
			IOException, JSONException, WeiBoException {

		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.set_version);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("alumnus_version", alumnusVersion));

		int retCode = httpToolkit.httpPost(params);
		String response = httpToolkit.getResponse();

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
}
