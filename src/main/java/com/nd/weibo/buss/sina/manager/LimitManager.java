/*
 * Keeps one shared set of four rate limits (IP, user, comment, update) and answers whether a call
 * of a given type may go ahead. Until setRateLimitStatus receives a non-null status, or after it
 * receives null, isLimitExceeded returns false and add does nothing.
 */
package com.nd.weibo.buss.sina.manager;

import com.nd.weibo.buss.type.RateLimitStatus;

public class LimitManager {
	public static final int TYPE_HIT = 0;
	public static final int TYPE_TWEET = 1;
	public static final int TYPE_COMMENT = 2;
	private static LimitManager instance = null;
	
	private Limit mLimitIp;
	private Limit mLimitUser;
	private Limit mLimitComment;
	private Limit mLimitUpdate;

	private boolean mbIsInitialized = false;

	public static LimitManager getInstance() {
		if (null == instance) {
			instance = new LimitManager();
		}
		return instance;
	}

	public void setRateLimitStatus(RateLimitStatus rateLimitStatus) {
		if (null == rateLimitStatus) {
			mbIsInitialized = false;
		} else {
			mbIsInitialized = true;
			mLimitIp = new Limit(rateLimitStatus.getIpHit());
			mLimitUser = new Limit(rateLimitStatus.getUserHit());
			mLimitComment = new Limit(rateLimitStatus.getComment());
			mLimitUpdate = new Limit(rateLimitStatus.getUpdate());
		}
	}

	public boolean isInitialized() {
		return mbIsInitialized;
	}

	public boolean isLimitExceeded(int nType) {
		boolean b = false;
		if (mbIsInitialized) {
			// IP and user limits gate every type; an unknown type is treated as exceeded.
			b = mLimitIp.isLimitExceeded() || mLimitUser.isLimitExceeded();
			if (!b) {
				switch (nType) {
				case TYPE_HIT:
					break;
				case TYPE_COMMENT:
					b = mLimitComment.isLimitExceeded();
					break;
				case TYPE_TWEET:
					b = mLimitUpdate.isLimitExceeded();
					break;
				default:
					// 限制类型不明
					b = true;
					break;
				}
			}
		}
		return b;
	}

	public void add(int nType) {
		if (mbIsInitialized) {
			// Every call counts against IP and user; comments and tweets also count against their
			// own limit.
			mLimitIp.add();
			mLimitUser.add();
			switch (nType) {
			case TYPE_COMMENT:
				mLimitComment.add();
				break;
			case TYPE_TWEET:
				mLimitUpdate.add();
				break;
			case TYPE_HIT:
			default:
				break;
			}
		}
	}
}
