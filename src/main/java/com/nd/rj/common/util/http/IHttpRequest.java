package com.nd.rj.common.util.http;

import java.io.File;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * An HTTP client for the sign-in services. Every call returns the HTTP status code and appends the
 * answer's body to receive.
 */
public interface IHttpRequest {
	int doGet(String mStrURL, StringBuilder receive);

	int doDelete(String mStrURL, StringBuilder receive);

	int doDownFile(String mStrURL, File saveFile);

	int doPost(String mStrURL, JSONObject json, StringBuilder receive);

	int doPost(String mStrURL, String content, StringBuilder receive);

	int doPost(String mStrURL, byte[] bytes, StringBuilder receive);

	int doPost(String url, HttpEntity entity, StringBuilder receive);

	int doPut(String mStrURL, String content, StringBuilder receive);

	int doPut(String mStrURL, JSONObject json, StringBuilder receive);
}
