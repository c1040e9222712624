/*
 * Carries a server call's failure: its numeric code and its message, the message also being the
 * exception's own. The empty constructor leaves code 0 and no message.
 */
package com.nd.android.u.cloud;

/**
 * A failed server call: the server's code and its message.
 */
public class ComException extends Exception {
	private static final long serialVersionUID = 1L;
	private int code;
	private String errorMsg;

	public ComException() {
	}

	public ComException(int code, String errorMsg) {
		super(errorMsg);
		this.code = code;
		this.errorMsg = errorMsg;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
