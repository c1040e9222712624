/*
 * Converts a User to and from the JSON object the service uses for a user profile: parse fills a
 * new User key by key, and toJSONObject writes the same keys back so its output can be parsed
 * again. Yes/no flags travel as integers: they are written as 1 or 0 and read back as true only
 * when equal to 1.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParser extends AbstractObjParser<User> {
	
	@Override
	public User parse(JSONObject json) throws JSONException {

		User user = new User();

		// for nd
        user.setId(json.getLong("uid"));
        // uid, nickname, face and validate are read with get* calls and throw JSONException when
        // absent; each opt* key falls back to 0 or an empty string instead.
        user.setName(json.getString("nickname"));
        user.setLevel(json.optInt("level"));
        user.setNdGender(json.optInt("gender"));
        user.setAvatar(json.getString("face"));
        user.setProvince(json.optString("province"));
        user.setCity(json.optString("city"));
        user.setTweetCount(json.optInt("topic_count"));		// 微言数--发布的微言数
        user.setFollowerCount(json.optInt("fans_count"));		// 加V用户的粉丝数
        user.setFollowingCount(json.optInt("follow_count"));	// 加V用户的关注数
        user.setFavourityCount(json.optInt("topic_favorite_count")); // 加V用户的微言收藏数
        // Only a validate value of exactly 1 counts as verified; 0, 2 or any other number gives
        // false.
        user.setVerified(json.getInt("validate") == 1);
        // A missing followed_by key reads as 0 and so gives false, the same as the value sent when
        // viewing one's own profile.
        user.setFollowMe(json.optInt("followed_by") == 1); // 和自己相比是否被关注，当访问用户为自己时，该字段为0
        user.setFollowing(json.optInt("following") == 1);	// 和自己相比是否关注对方 
		
		return user;
	}

	@Override
	public JSONObject toJSONObject(User t) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("uid", t.getId());
		// Putting a null value removes the key, so a User with no name or avatar produces JSON
		// that parse rejects for a missing required key.
		json.put("nickname", t.getName() );
		json.put("level", t.getLevel() );
		// female or male
		json.put("gender", t.getNdGender());
		json.put("face", t.getAvatar());
		
		json.put("province", t.getProvince());
		json.put("city", t.getCity());
		
        // 发布微言数以及加V用户信息
		json.put("topic_count", t.getTweetCount());		// 微言数--发布的微言数
		json.put("fans_count",  t.getFollowerCount()); 		// 加V用户的粉丝数
		json.put("follow_count",  t.getFollowingCount());	// 加V用户的关注数
		json.put("topic_favorite_count",  t.getFavourityCount()); // 加V用户的微言收藏数
        // 是否为v用户
		json.put("validate", t.isVerified() ? 1 : 0); // 是否验证过
		// 关注相关
		json.put("followed_by", t.isFollowMe() ? 1 : 0); // 是否被关注，当访问用户为自己时，该字段为0
		// The 1/0 encoding here matches the == 1 tests in parse, so true and false survive a round
		// trip.
		json.put("following", t.isFollowing() ? 1 : 0);  // 是否关注对方 
		
		return json;
	}
	
}
