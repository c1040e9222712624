/*
 * Groups the four ApiRateLimit values of the Sina account behind plain getters and setters.
 */
package com.nd.weibo.buss.type;

/**
 * The Sina account's rate limits: per IP, per user, and for comments and posts.
 */
public class RateLimitStatus {

	/**
	 * Each limit stays null until its setter is called, so readers must check for null before use.
	 */
	private ApiRateLimit ipHit;
	private ApiRateLimit userHit;
	private ApiRateLimit comment;
	private ApiRateLimit update;

	public ApiRateLimit getIpHit() {
		return ipHit;
	}

	public void setIpHit(ApiRateLimit ipHit) {
		this.ipHit = ipHit;
	}

	public ApiRateLimit getUserHit() {
		return userHit;
	}

	public void setUserHit(ApiRateLimit userHit) {
		this.userHit = userHit;
	}

	public ApiRateLimit getComment() {
		return comment;
	}

	public void setComment(ApiRateLimit comment) {
		this.comment = comment;
	}

	public ApiRateLimit getUpdate() {
		return update;
	}

	public void setUpdate(ApiRateLimit update) {
		this.update = update;
	}
}
