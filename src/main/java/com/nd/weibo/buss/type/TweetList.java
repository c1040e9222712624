package com.nd.weibo.buss.type;

/**
 * A timeline: tweets newest first (by createAt), as the lists the managers merge and page.
 */
public class TweetList extends NewestFirstList<Tweet, TweetList> {

	private static final long serialVersionUID = 5337457618346417282L;

	@Override
	protected TweetList newList() {
		return new TweetList();
	}
}
