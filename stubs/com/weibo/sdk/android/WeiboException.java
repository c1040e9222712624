package com.weibo.sdk.android;

/**
 * Stand-in for the Sina Weibo Android SDK's WeiboException: a call the Sina server refused, with
 * its HTTP status and the body it sent.
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 475022994858770424L;

	private int statusCode = -1;

	public WeiboException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
