/*
 * Maps Sina v2 status JSON onto Tweet and back, with static helpers for the embedded user and the
 * created_at date that the Sina CommentParser also calls. parse fills flat fields with opt
 * getters, so absent keys become 0, false or an empty string, then recurses into retweeted_status.
 * toJSONObject reverses this, formatting createAt as a Sina date string and nesting user and
 * retweet the same way.
 */
package com.nd.weibo.buss.sina.parser.json;

import com.nd.weibo.buss.nd.parser.json.AbstractObjParser;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪 v2 微博解析器（statuses/* 的返回）：标为仅新浪，created_at 换算为秒，
 * 与本站 addtime 同单位，两条时间线才能合并；toJSONObject 写出同样的键
 */
public class StatusParser extends AbstractObjParser<Tweet> {

	/**
	 * Weekday, month, day, time, zone offset and year; always used with Locale.US, so English day
	 * and month names parse and format on any device locale.
	 */
	private static final String DATE_FORMAT = "EEE MMM dd HH:mm:ss Z yyyy";

	@Override
	public Tweet parse(JSONObject json) throws JSONException {
		Tweet tweet = new Tweet();
		tweet.setOnlySina(true);
		// id, text and created_at are required top-level keys; getLong and getString throw
		// JSONException when they are missing.
		tweet.setId(json.getLong("id"));
		tweet.setSinaId(tweet.getId());
		tweet.setText(json.getString("text"));
		tweet.setStrCreateAt(json.getString("created_at"));
		// An unreadable created_at leaves createAt at 0, while the raw string is still kept.
		tweet.setCreateAt(parseTime(tweet.getStrCreateAt()));
		tweet.setSource(json.optString("source"));
		tweet.setFavorited(json.optBoolean("favorited"));
		tweet.setTruncated(json.optBoolean("truncated"));
		tweet.setInReplayToTweetId(json.optLong("in_reply_to_status_id"));
		tweet.setInReplayToUserId(json.optLong("in_reply_to_user_id"));
		tweet.setInReplayToScreenName(json.optString("in_reply_to_screen_name"));
		tweet.setThumbnail(json.optString("thumbnail_pic"));
		tweet.setBmiddlePic(json.optString("bmiddle_pic"));
		tweet.setOrginalPic(json.optString("original_pic"));
		tweet.setRetweetCount(json.optInt("reposts_count"));
		tweet.setCommentCount(json.optInt("comments_count"));
		tweet.setAttitudesCount(json.optInt("attitudes_count"));
		JSONObject user = json.optJSONObject("user");
		if (user != null) {
			tweet.setUser(parseUser(user));
		}
		JSONObject retweet = json.optJSONObject("retweeted_status");
		if (retweet != null) {
			// Retweets recurse, so the nested status is also marked Sina-only and gets its own
			// user.
			tweet.setRetweet(parse(retweet));
		}
		return tweet;
	}

	@Override
	public JSONObject toJSONObject(Tweet t) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", t.getId());
		json.put("text", t.getText());
		// createAt holds seconds, so it is multiplied by 1000 for Date; the text uses the device's
		// default time zone, and its offset is written with Z.
		json.put("created_at", new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(t.getCreateAt() * 1000)));
		json.put("source", t.getSource());
		json.put("favorited", t.isFavorited());
		json.put("truncated", t.isTruncated());
		json.put("in_reply_to_status_id", t.getInReplayToTweetId());
		json.put("in_reply_to_user_id", t.getInReplayToUserId());
		json.put("in_reply_to_screen_name", t.getInReplayToScreenName());
		json.put("thumbnail_pic", t.getThumbnail());
		json.put("bmiddle_pic", t.getBmiddlePic());
		json.put("original_pic", t.getOrginalPic());
		json.put("reposts_count", t.getRetweetCount());
		json.put("comments_count", t.getCommentCount());
		json.put("attitudes_count", t.getAttitudesCount());
		if (t.getUser() != null) {
			json.put("user", userToJSONObject(t.getUser()));
		}
		if (t.getRetweet() != null) {
			// Retweets nest recursively, mirroring parse.
			json.put("retweeted_status", toJSONObject(t.getRetweet()));
		}
		return json;
	}

	/**
	 * Seconds since the epoch of a Sina created_at, 0 if it can't be read.
	 */
	static long parseTime(String createdAt) {
		// Each call builds its own formatter, so no SimpleDateFormat instance is shared between
		// calls.
		try {
			// Dividing by 1000 turns milliseconds into whole seconds, dropping the remainder.
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(createdAt).getTime() / 1000;
		} catch (ParseException e) {
			// 0 stands for a time that could not be read; callers get no exception.
			return 0;
		}
	}

	/**
	 * Reads a Sina user. id and screen_name are required, and the rest default to 0, false or an
	 * empty string; the Sina id is also stored as the user's sinaUid.
	 */
	static User parseUser(JSONObject json) throws JSONException {
		User user = new User();
		user.setId(json.getLong("id"));
		user.setSinaUid(user.getId());
		user.setName(json.getString("screen_name"));
		user.setAvatar(json.optString("profile_image_url"));
		user.setAvatarLarge(json.optString("avatar_large"));
		user.setProvince(json.optString("province"));
		user.setCity(json.optString("city"));
		user.setDescription(json.optString("description"));
		// Sina's "f"/"m" as the ND gender codes: 1 female, 2 male.
		String gender = json.optString("gender");
		user.setNdGender("f".equals(gender) ? 1 : "m".equals(gender) ? 2 : 0);
		user.setFollowerCount(json.optInt("followers_count"));
		user.setFollowingCount(json.optInt("friends_count"));
		user.setTweetCount(json.optInt("statuses_count"));
		user.setFavourityCount(json.optInt("favourites_count"));
		user.setVerified(json.optBoolean("verified"));
		user.setFollowing(json.optBoolean("following"));
		user.setFollowMe(json.optBoolean("follow_me"));
		return user;
	}

	/**
	 * Inverse of parseUser; a gender code other than 1 or 2, such as 0, is written as "n", which
	 * parseUser reads back as 0.
	 */
	static JSONObject userToJSONObject(User user) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", user.getId());
		json.put("screen_name", user.getName());
		json.put("profile_image_url", user.getAvatar());
		json.put("avatar_large", user.getAvatarLarge());
		json.put("province", user.getProvince());
		json.put("city", user.getCity());
		json.put("description", user.getDescription());
		json.put("gender", user.getNdGender() == 1 ? "f" : user.getNdGender() == 2 ? "m" : "n");
		json.put("followers_count", user.getFollowerCount());
		json.put("friends_count", user.getFollowingCount());
		json.put("statuses_count", user.getTweetCount());
		json.put("favourites_count", user.getFavourityCount());
		json.put("verified", user.isVerified());
		json.put("following", user.isFollowing());
		json.put("follow_me", user.isFollowMe());
		return json;
	}
}
