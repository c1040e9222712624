package com.nd.android.u.http;

/** The server refused the session (401). */
public class HttpAuthException extends HttpException {
	private static final long serialVersionUID = 1L;

	public HttpAuthException(String msg, int statusCode) {
		super(msg, statusCode);
	}
}
