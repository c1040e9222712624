/*
 * Turns a Sina statuses array into a TweetList through StatusParser, and writes a list of tweets
 * back as an array in the same order.
 */
package com.nd.weibo.buss.sina.parser.json;

import com.nd.weibo.buss.nd.parser.json.AbstractArrayParser;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StatusListParser extends AbstractArrayParser<Tweet> {

	@Override
	public TweetList parse(JSONArray array) throws JSONException {
		TweetList list = new TweetList();
		StatusParser parser = new StatusParser();
		// A non-object element throws JSONException, dropping the whole list.
		for (int i = 0; i < array.length(); i++) {
			list.add(parser.parse(array.getJSONObject(i)));
		}
		return list;
	}

	@Override
	public JSONArray toJSONArray(List<Tweet> group) throws JSONException {
		JSONArray array = new JSONArray();
		StatusParser parser = new StatusParser();
		for (Tweet tweet : group) {
			array.put(parser.toJSONObject(tweet));
		}
		return array;
	}
}
