package com.nd.android.u.http;

/** A failed HTTP call: the server's message and the status code (0 when no answer came). */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int statusCode;

	public HttpException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
