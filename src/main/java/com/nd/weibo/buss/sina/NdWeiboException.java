package com.nd.weibo.buss.sina;

/**
 * An asynchronous micro-blog call (ND or Sina side) that failed.
 */
public class NdWeiboException extends Exception {

	private static final long serialVersionUID = -2623309261327598087L;

	public NdWeiboException(String msg) {
		super(msg);
	}

	public NdWeiboException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public NdWeiboException(Throwable cause) {
		super(cause);
	}
}
