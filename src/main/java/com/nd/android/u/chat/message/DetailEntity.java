package com.nd.android.u.chat.message;

/**
 * A row of a conversation's message list.
 */
public class DetailEntity {
	private final ImsMessage msg;

	public DetailEntity(ImsMessage msg) {
		this.msg = msg;
	}

	public ImsMessage getMsg() {
		return msg;
	}

	/** Sent (or received) well: neither the send nor the upload failed. */
	public boolean isMsgState() {
		return msg == null || msg.getExtraflag() == 0;
	}
}
