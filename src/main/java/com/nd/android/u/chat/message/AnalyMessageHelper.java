package com.nd.android.u.chat.message;

/**
 * Reads a message for the user's actions on it.
 */
public class AnalyMessageHelper {
	private static AnalyMessageHelper instance = new AnalyMessageHelper();

	private AnalyMessageHelper() {
	}

	public static AnalyMessageHelper getInstance() {
		return instance;
	}

	/** The text to copy: the message's text; nothing for an audio message. */
	public String getCopyTextContent(ImsMessage msg) {
		if (msg == null || msg.getType() == 20480) {
			return "";
		}
		String text = msg.getText();
		return text == null ? "" : text;
	}
}
