/*
 * Reads one mention entry as either a comment or a tweet, and writes it back with the parser that
 * matches whichever of the two the At holds.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.At;
import com.nd.weibo.buss.type.NdType.NdTweet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提到我的解析器：type 为 reply 的话题是评论（CommentParser），其余是微博（TweetParser）
 */
public class AtParser extends AbstractObjParser<At>
{

	@Override
	public At parse(JSONObject json) throws JSONException
	{
		At at = new At();
		// optString yields an empty string when type is absent, so an entry with no type is read
		// as a tweet.
		if ("reply".equals(json.optString("type")))
		{
			at.setComment(new CommentParser().parse(json));
		}
		else
		{
			at.setTweet(new TweetParser().parse(json));
		}
		return at;
	}

	@Override
	public JSONObject toJSONObject(At t) throws JSONException
	{
		// A set comment wins; otherwise the held tweet must be an NdTweet for the cast to succeed.
		if (t.getComment() != null)
		{
			return new CommentParser().toJSONObject(t.getComment());
		}
		return new TweetParser().toJSONObject((NdTweet) t.getTweet());
	}
}
