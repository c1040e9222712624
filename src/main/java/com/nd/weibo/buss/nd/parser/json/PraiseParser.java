/*
 * Reads one praise record: the praising user from uid, nickname, face and validate, the time from
 * stamp, and the praised tweet from the nested "topic" object via TweetParser.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.NdType.Praise;
import com.nd.weibo.buss.type.User;

import org.json.JSONException;
import org.json.JSONObject;

public class PraiseParser extends AbstractObjParser<Praise>
{

	@Override
	public Praise parse(JSONObject json) throws JSONException
	{
		Praise praise = new Praise();

		User user = new User();
		user.setId(json.getLong("uid"));
		user.setName(json.getString("nickname"));
		user.setAvatar(json.getString("face"));
		// Any positive validate value counts as verified; zero or a negative value does not.
		user.setVerified(json.getInt("validate") > 0);
		praise.setUser(user);

		praise.setCreateAt(json.getLong("stamp"));

		// The topic goes through TweetParser's full dispatch, so a topic without uid or nickname
		// becomes the deleted-author notice.
		NdTweet tweet = new TweetParser().parse(json.getJSONObject("topic"));
		praise.setTweet(tweet);

		return praise;
	}

	@Override
	public JSONObject toJSONObject(Praise t) throws JSONException
	{
		return null;
	}
}
