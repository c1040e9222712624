/*
 * Every request goes through execute. It clears receive, lets setHttpHeader add headers, sends the
 * request with a new client using 30-second timeouts, and returns the HTTP status code whatever
 * its value. A download writes the body to the file only on 200; every other body is read as UTF-8
 * text into receive. getInstance hands out one shared instance, created on first use without
 * locking, and mHttpResponse is overwritten by each call.
 */
package com.nd.rj.common.util.http;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * IHttpRequest on Apache HttpClient. JSON and text bodies go as UTF-8 "application/json". receive
 * gets the answer's body in place of what it held. When no answer arrives, the exception's text
 * goes into receive and -1 is returned. Subclasses add their headers in setHttpHeader.
 */
public class HttpRequest implements IHttpRequest {
	private static final int TIMEOUT = 30000;
	/**
	 * The Context passed to getInstance is not kept; the first call creates the instance and later
	 * calls return it.
	 */
	private static IHttpRequest mHttp;
	protected String TAG = "HttpRequest";
	private HttpResponse mHttpResponse;

	protected HttpRequest(Context context) {
	}

	public static IHttpRequest getInstance(Context context) {
		if (mHttp == null)
			mHttp = new HttpRequest(context);
		return mHttp;
	}

	/** The last answer received (its body already read). */
	public HttpResponse getHttpResponse() {
		return mHttpResponse;
	}

	/**
	 * Called before every request; subclasses override it to add headers.
	 */
	public void setHttpHeader(HttpRequestBase httpRequest) {
	}

	@Override
	public int doGet(String mStrURL, StringBuilder receive) {
		return execute(new HttpGet(mStrURL), receive, null);
	}

	@Override
	public int doDelete(String mStrURL, StringBuilder receive) {
		return execute(new HttpDelete(mStrURL), receive, null);
	}

	@Override
	public int doDownFile(String mStrURL, File saveFile) {
		// The status is returned either way; a body that is not saved goes into a builder the
		// caller never sees.
		return execute(new HttpGet(mStrURL), new StringBuilder(), saveFile);
	}

	@Override
	public int doPost(String mStrURL, JSONObject json, StringBuilder receive) {
		// A null JSON object is sent as an empty body.
		return doPost(mStrURL, json == null ? "" : json.toString(), receive);
	}

	@Override
	public int doPost(String mStrURL, String content, StringBuilder receive) {
		return doPost(mStrURL, text(content), receive);
	}

	@Override
	public int doPost(String mStrURL, byte[] bytes, StringBuilder receive) {
		// Unlike the text overloads, no content type is set on this body.
		return doPost(mStrURL, new ByteArrayEntity(bytes), receive);
	}

	@Override
	public int doPost(String url, HttpEntity entity, StringBuilder receive) {
		return send(new HttpPost(url), entity, receive);
	}

	@Override
	public int doPut(String mStrURL, String content, StringBuilder receive) {
		return send(new HttpPut(mStrURL), text(content), receive);
	}

	@Override
	public int doPut(String mStrURL, JSONObject json, StringBuilder receive) {
		return doPut(mStrURL, json == null ? "" : json.toString(), receive);
	}

	private static HttpEntity text(String content) {
		StringEntity entity = new StringEntity(content == null ? "" : content, "UTF-8");
		entity.setContentType("application/json");
		return entity;
	}

	private int send(HttpEntityEnclosingRequestBase request, HttpEntity entity, StringBuilder receive) {
		request.setEntity(entity);
		return execute(request, receive, null);
	}

	private int execute(HttpRequestBase request, StringBuilder receive, File saveFile) {
		// Clearing first means receive holds only this call's body or error text.
		receive.setLength(0);
		setHttpHeader(request);
		// A fresh client per request is shut down in the finally block, so connections do not
		// outlive the call.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		try {
			HttpResponse response = client.execute(request);
			mHttpResponse = response;
			int code = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				if (saveFile != null && code == 200) {
					OutputStream out = new FileOutputStream(saveFile);
					try {
						entity.writeTo(out);
					} finally {
						out.close();
					}
				} else {
					receive.append(EntityUtils.toString(entity, "UTF-8"));
				}
			}
			// Error statuses such as 404 or 500 are returned like success, with their body in
			// receive; callers decide what counts as success.
			return code;
		} catch (IOException e) {
			Log.e(TAG, request.getURI() + ": " + e);
			// Exception text stands in for the body, and -1 tells callers that no answer arrived.
			receive.append(e.toString());
			return -1;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
