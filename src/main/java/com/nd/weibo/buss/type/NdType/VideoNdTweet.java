package com.nd.weibo.buss.type.NdType;

/**
 * A tweet with a video (its id is the media id). Host, page URL and cover image are kept in
 * data1..data3, the fields the cache stores.
 */
public class VideoNdTweet extends NdTweet {

	public String getVideoHost() {
		return getData1();
	}

	public void setVideoHost(String host) {
		setData1(host);
	}

	public String getVideoUrl() {
		return getData2();
	}

	public void setVideoUrl(String url) {
		setData2(url);
	}

	public String getVideoImg() {
		return getData3();
	}

	public void setVideoImg(String img) {
		setData3(img);
	}
}
