/*
 * Builds a TweetList from a JSON array of tweet objects using TweetParser; serializing back
 * returns null.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TweetListParser extends AbstractArrayParser<Tweet>
{

	@Override
	public TweetList parse(JSONArray array) throws JSONException
	{
		TweetList tweetList = new TweetList();
		// A null array yields an empty list instead of an exception.
		if (array != null)
		{
			TweetParser tweetParser = new TweetParser();

			Tweet tweet = null;
			// The length is read once; elements are parsed in array order and any malformed one
			// throws.
			for (int i = 0, len = array.length(); i < len; i++)
			{
				JSONObject tweetObj = array.getJSONObject(i);
				tweet = tweetParser.parse(tweetObj);
				if (null != tweet)
				{
					tweetList.add(tweet);
				}
			}
		}

		return tweetList;
	}

	@Override
	public JSONArray toJSONArray(List<Tweet> group) throws JSONException
	{
		return null;
	}

}
