package com.nd.android.u.http;

/** The answer could not be read as the JSON the caller asked for. */
public class ResponseException extends HttpException {
	private static final long serialVersionUID = 1L;

	public ResponseException(String msg, int statusCode) {
		super(msg, statusCode);
	}
}
