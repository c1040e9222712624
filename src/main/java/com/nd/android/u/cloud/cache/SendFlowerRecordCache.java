package com.nd.android.u.cloud.cache;

/**
 * The cache of the flowers the signed-in user sent in this session. Sending a flower keeps no
 * record here, so it holds nothing; GlobalVariable clears it at logout.
 */
public class SendFlowerRecordCache {
	private static final SendFlowerRecordCache instance = new SendFlowerRecordCache();

	private SendFlowerRecordCache() {
	}

	public static SendFlowerRecordCache getInstance() {
		return instance;
	}

	public synchronized void clear() {
	}
}
