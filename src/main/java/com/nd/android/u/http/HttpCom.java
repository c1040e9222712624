package com.nd.android.u.http;

import android.text.TextUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * A JSON client for the OAP-style services. The session goes as the PHPSESSID cookie. A 401 asks
 * the registered HttpAuthExceptionHandlerInter to sign in again and repeats the call once with the
 * new session. Any status other than 2xx becomes an HttpException (HttpAuthException for 401,
 * HttpServerException for 5xx) carrying the server's "msg".
 */
public class HttpCom {
	private static HttpAuthExceptionHandlerInter sAuthHandler;
	protected String mSid;

	public static void setAuthExceptionHandler(HttpAuthExceptionHandlerInter handler) {
		sAuthHandler = handler;
	}

	public void setSid(String sid) {
		mSid = sid;
	}

	public Response get(String url) throws HttpException {
		return send(new HttpGet(url));
	}

	public Response post(String url, JSONObject json) throws HttpException {
		HttpPost post = new HttpPost(url);
		if (json != null)
			post.setEntity(new StringEntity(json.toString(), "UTF-8"));
		return send(post);
	}

	protected Response send(HttpRequestBase request) throws HttpException {
		Response res = execute(request);
		if (res.getStatusCode() == 401 && sAuthHandler != null) {
			String sid = sAuthHandler.authExceptionHandler();
			if (sid != null) {
				mSid = sid;
				res = execute(request);
			}
		}
		int code = res.getStatusCode();
		if (code >= 200 && code < 300)
			return res;
		String msg = res.asString();
		try {
			msg = new JSONObject(msg).optString("msg", msg);
		} catch (Exception e) {
		}
		if (code == 401)
			throw new HttpAuthException(msg, code);
		if (code >= 500)
			throw new HttpServerException(msg, code);
		throw new HttpException(msg, code);
	}

	private Response execute(HttpRequestBase request) throws HttpException {
		request.removeHeaders("Cookie");
		if (!TextUtils.isEmpty(mSid))
			request.addHeader("Cookie", "PHPSESSID=" + mSid);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(request);
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			return new Response(response.getStatusLine().getStatusCode(), body);
		} catch (IOException e) {
			throw new HttpException(String.valueOf(e.getMessage()), 0);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
