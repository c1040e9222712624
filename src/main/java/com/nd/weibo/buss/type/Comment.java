package com.nd.weibo.buss.type;

/**
 * A comment on a tweet. Id, text, time, source, author and Sina flags come from Tweet; its Sina id
 * is the tweet's sinaId.
 */
public class Comment extends Tweet {

	private long tweetId;
	private Tweet tweet;
	private Comment replyComment;
	private boolean isRead;

	/**
	 * The id of the tweet commented on.
	 */
	public long getTweetId() {
		return tweetId;
	}

	public void setTweetId(long tweetId) {
		this.tweetId = tweetId;
	}

	public long getId_sina() {
		return getSinaId();
	}

	public void setId_sina(long id_sina) {
		setSinaId(id_sina);
	}

	/**
	 * The tweet commented on, when the server sent it.
	 */
	public Tweet getTweet() {
		return tweet;
	}

	public void setTweet(Tweet tweet) {
		this.tweet = tweet;
	}

	/**
	 * The comment this one replies to, if any.
	 */
	public Comment getReplyComment() {
		return replyComment;
	}

	public void setReplyComment(Comment replyComment) {
		this.replyComment = replyComment;
	}

	public boolean isIsRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}
}
