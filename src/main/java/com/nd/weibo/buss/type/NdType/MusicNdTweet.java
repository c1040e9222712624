package com.nd.weibo.buss.type.NdType;

/**
 * A tweet with a song (its id is the media id); the Xiami id is kept in data1, which the cache
 * stores.
 */
public class MusicNdTweet extends NdTweet {

	public long getXiamiId() {
		try {
			return Long.parseLong(getData1());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setXiamiId(long xiamiId) {
		setData1(String.valueOf(xiamiId));
	}
}
