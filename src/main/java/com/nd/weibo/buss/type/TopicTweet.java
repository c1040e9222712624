package com.nd.weibo.buss.type;

/**
 * A tweet cached under a topic of a circle; the tweet is kept as its JSON text.
 */
public class TopicTweet {
	private long id;
	private long qid;
	private String topic;
	private String tweet;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getQid() {
		return qid;
	}

	public void setQid(long qid) {
		this.qid = qid;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getTweet() {
		return tweet;
	}

	public void setTweet(String tweet) {
		this.tweet = tweet;
	}
}
