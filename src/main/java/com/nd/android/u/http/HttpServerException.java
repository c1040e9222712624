package com.nd.android.u.http;

/** The server failed (status 500 or above). */
public class HttpServerException extends HttpException {
	private static final long serialVersionUID = 1L;

	public HttpServerException(String msg, int statusCode) {
		super(msg, statusCode);
	}
}
