package com.nd.rj.common.suggest.entity;

import org.json.JSONObject;

/** One suggestion sent as feedback: its text, when it was sent, and the answer (empty until one is given). */
public class SuggestInfo {
	private final String content;
	private final String time;
	private final String reply;

	public SuggestInfo(JSONObject json) {
		content = json.optString("content");
		time = json.optString("time");
		reply = json.optString("reply");
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getReply() {
		return reply;
	}
}
