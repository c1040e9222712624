/*
 * Holds one picture of an image tweet: an id and a URL for each of its middle, large and original
 * sizes. NdImageList keeps these in posting order.
 */
package com.nd.weibo.buss.type.NdType;

import com.nd.weibo.buss.type.BaseType;

/**
 * One picture of an image tweet, in its three sizes.
 */
public class NdImage implements BaseType {

	private static final long serialVersionUID = 2418339045510366785L;

	/**
	 * The id reads as 0 until it is set.
	 */
	private long id;
	/**
	 * The URLs start as "", so a size that was never set gives an empty string, not null.
	 */
	private String middleImageUrl = "";
	private String largeImageUrl = "";
	private String originalImageUrl = "";

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMiddleImageUrl() {
		return middleImageUrl;
	}

	public void setMiddleImageUrl(String middleImageUrl) {
		this.middleImageUrl = middleImageUrl;
	}

	public String getLargeImageUrl() {
		return largeImageUrl;
	}

	public void setLargeImageUrl(String largeImageUrl) {
		this.largeImageUrl = largeImageUrl;
	}

	public String getOriginalImageUrl() {
		return originalImageUrl;
	}

	public void setOriginalImageUrl(String originalImageUrl) {
		this.originalImageUrl = originalImageUrl;
	}
}
