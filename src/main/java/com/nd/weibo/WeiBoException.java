package com.nd.weibo;

import com.nd.weibo.buss.type.NdType.ErrorMsg;

/**
 * A micro-blog server call that did not succeed: the HTTP code, a message and, when the server
 * sent one, its parsed error body.
 */
public class WeiBoException extends Exception {

	private static final long serialVersionUID = 4011259382837123941L;

	private int mCode;
	private ErrorMsg mErrorMsg;

	public WeiBoException(int code, String msg) {
		this(code, msg, null);
	}

	public WeiBoException(int code, String msg, ErrorMsg errorMsg) {
		super(msg);
		mCode = code;
		mErrorMsg = errorMsg;
	}

	public int getCode() {
		return mCode;
	}

	public ErrorMsg getErrorMsg() {
		return mErrorMsg;
	}
}
