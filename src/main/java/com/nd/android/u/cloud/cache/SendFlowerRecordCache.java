package com.nd.android.u.cloud.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The users the signed-in user sent a flower to in this session, with the time sent.
 */
public class SendFlowerRecordCache {
	private static final SendFlowerRecordCache instance = new SendFlowerRecordCache();
	private final Map<Long, Long> records = new HashMap<Long, Long>();

	private SendFlowerRecordCache() {
	}

	public static SendFlowerRecordCache getInstance() {
		return instance;
	}

	public synchronized void putRecord(long tuid) {
		records.put(tuid, System.currentTimeMillis());
	}

	/** When a flower was sent to tuid (ms), 0 when none was. */
	public synchronized long getRecord(long tuid) {
		Long time = records.get(tuid);
		return time == null ? 0 : time;
	}

	public synchronized void clear() {
		records.clear();
	}
}
