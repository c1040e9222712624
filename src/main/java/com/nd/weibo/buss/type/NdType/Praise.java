package com.nd.weibo.buss.type.NdType;

import com.nd.weibo.buss.type.BaseType;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.User;

public class Praise implements BaseType {

	private long createAt;
	/**
	 * The user and tweet stay null until set, so callers must check for null before use.
	 */
	private User mUser = null;
	private Tweet mTweet;
	/**
	 * This read flag starts false and is separate from NdTweet's own read flag.
	 */
	private boolean mIsRead = false;
	/**
	 * @return the mUser
	 */
	public User getUser() {
		return mUser;
	}

	/**
	 * @param mUser
	 *            the mUser to set
	 */
	public void setUser(User mUser) {
		this.mUser = mUser;
	}

	/**
	 * @return the mTweet
	 */
	public Tweet getTweet() {
		return mTweet;
	}

	/**
	 * @param mTweet
	 *            the mTweet to set
	 */
	public void setTweet(Tweet mTweet) {
		this.mTweet = mTweet;
	}

	public boolean isIsRead() {
		return mIsRead;
	}

	public void setIsRead(boolean mIsRead) {
		this.mIsRead = mIsRead;
	}

	/**
	 * @param createAt
	 *            the createAt to set
	 */
	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}

	/**
	 * @return the createAt
	 */
	public long getCreateAt() {
		return createAt;
	}

}
