package com.nd.android.u.chat.message;

/**
 * A smiley of the chat: its number, written into the text, and the name of its picture.
 */
public class Smiley {
	private final int id;
	private final String name;

	public Smiley(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	/** The drawable's name. */
	public String getName() {
		return name;
	}
}
