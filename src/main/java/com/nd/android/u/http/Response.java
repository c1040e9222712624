/*
 * Holds one HTTP answer's status code and body and parses the body as a JSON object or array on
 * demand. A parse failure becomes a ResponseException that keeps the status code, and whose
 * message is the parser's message followed by the whole body.
 */
package com.nd.android.u.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A server's answer: status code and body text. */
public class Response {
	private final int statusCode;
	private final String body;

	public Response(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String asString() {
		return body;
	}

	public JSONObject asJSONObject() throws ResponseException {
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			throw new ResponseException(e.getMessage() + ": " + body, statusCode);
		}
	}

	public JSONArray asJSONArray() throws ResponseException {
		try {
			return new JSONArray(body);
		} catch (JSONException e) {
			throw new ResponseException(e.getMessage() + ": " + body, statusCode);
		}
	}
}
