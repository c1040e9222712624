package com.nd.weibo.buss.type.NdType;

/**
 * An error body of the micro-blog server: its code and message.
 */
public class ErrorMsg {
	private int code;
	private String result = "";

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
