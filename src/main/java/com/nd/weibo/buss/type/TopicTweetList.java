/*
 * Wraps tweets as topic entries for one qid and topic, storing each tweet's id and its JSON text
 * built by TweetParser.
 */
package com.nd.weibo.buss.type;

import com.nd.weibo.buss.nd.parser.json.TweetParser;
import com.nd.weibo.buss.type.NdType.NdTweet;

import java.util.ArrayList;

import org.json.JSONException;

public class TopicTweetList extends ArrayList<TopicTweet> {

	private static final long serialVersionUID = 5991395210689938349L;
	
	public TopicTweetList(long qid,String topic,TweetList tweetlist) {
		super();
		
		TweetParser tweetparser = new TweetParser();
		for (Tweet tw : tweetlist) {
			TopicTweet topictweet = new TopicTweet();
			topictweet.setId(tw.getId());
			topictweet.setQid(qid);
			topictweet.setTopic(topic);
			try {
				// The cast throws ClassCastException for any Tweet that is not an NdTweet; a
				// JSONException is only logged and the entry is still added without tweet text.
				topictweet.setTweet(tweetparser.toJSONObject((NdTweet)tw).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			add(topictweet);
		}
	}

	/**
	 * Single-tweet form: yields a list of exactly one entry.
	 */
	public TopicTweetList(long qid,String topic,Tweet tweet) {
		super();
		
		TweetParser tweetparser = new TweetParser();

		TopicTweet topictweet = new TopicTweet();
		topictweet.setId(tweet.getId());
		topictweet.setQid(qid);
		topictweet.setTopic(topic);
		try {
			topictweet.setTweet(tweetparser.toJSONObject((NdTweet)tweet).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		add(topictweet);
	}
}
