package com.nd.teamfile.sdk.type;

/**
 * A group's share quota and the part of it in use, in bytes.
 */
public class ServerCapacity {
	private long capacity;
	private long usedSize;

	public ServerCapacity(long capacity, long usedSize) {
		this.capacity = capacity;
		this.usedSize = usedSize;
	}

	public long getCapacity() {
		return capacity;
	}

	public long getUsedSize() {
		return usedSize;
	}
}
