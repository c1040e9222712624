package com.nd.weibo.buss.type;

/**
 * at 对象 类型: 0表示at微博，1表示at评论
 * 
 */
public class At implements BaseType {

	public static final int AT_IN_TWEET = 0;
	public static final int AT_IN_COMMENT = 1;

	private Comment comment;
	private Tweet tweet;

	/**
	 * A new At starts unread.
	 */
	private boolean mIsRead = false;

	/**
	 * 获取 At 的评论
	 * 
	 * @return
	 */
	public Comment getComment() {
		return comment;
	}

	/**
	 * 设置 At 的评论
	 * 
	 * @param comment
	 */
	public void setComment(Comment comment) {
		this.comment = comment;
	}

	/**
	 * 获取At 微博的内容
	 * 
	 * @return
	 */
	public Tweet getTweet() {
		return tweet;
	}

	/**
	 * 设置At 微博的内容
	 * 
	 * @param tweet
	 */
	public void setTweet(Tweet tweet) {
		this.tweet = tweet;
	}

	/**
	 * 获取At的类型
	 * 
	 * @return
	 */
	public int getType() {
		// The type depends only on comment. Any non-null comment gives AT_IN_COMMENT, even when
		// tweet is also set.
		return null == comment ? AT_IN_TWEET : AT_IN_COMMENT;
	}

	public boolean isIsRead() {
		return mIsRead;
	}

	public void setIsRead(boolean isRead) {
		mIsRead = isRead;
	}

}
