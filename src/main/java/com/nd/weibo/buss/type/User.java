/*
 * Holds a user's profile, counters and follow flags, and turns them into JSON text and back, with
 * keys equal to the field names. toJsonString writes all seventeen fields. parseJsonString needs
 * id and name and treats every other key as optional. An absent optional key resets its field to
 * 0, false or "" instead of keeping the old value.
 */
package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A micro-blog user (ND or Sina). Strings default to "" so their JSON keys are always written.
 */
public class User implements BaseType {

	private static final long serialVersionUID = 2265846934315873937L;

	/**
	 * The id reads as 0 until it is set or parsed. It is the first key parseJsonString requires.
	 */
	private long id;
	private String name = "";
	private String avatar = "";
	private String avatarLarge = "";
	private String province = "";
	private String city = "";
	private String description = "";
	private int ndGender;
	private int level;
	private int followerCount;
	private int followingCount;
	private int tweetCount;
	private int favourityCount;
	private boolean followMe;
	private boolean following;
	private boolean verified;
	/**
	 * This Sina uid is a long, while Oauth2AccessTokenEx keeps its Sina uid as a String. An absent
	 * key parses to 0.
	 */
	private long sinaUid;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatarLarge() {
		return avatarLarge;
	}

	public void setAvatarLarge(String avatarLarge) {
		this.avatarLarge = avatarLarge;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getNdGender() {
		return ndGender;
	}

	public void setNdGender(int ndGender) {
		this.ndGender = ndGender;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getFollowerCount() {
		return followerCount;
	}

	public void setFollowerCount(int followerCount) {
		this.followerCount = followerCount;
	}

	public int getFollowingCount() {
		return followingCount;
	}

	public void setFollowingCount(int followingCount) {
		this.followingCount = followingCount;
	}

	public int getTweetCount() {
		return tweetCount;
	}

	public void setTweetCount(int tweetCount) {
		this.tweetCount = tweetCount;
	}

	public int getFavourityCount() {
		return favourityCount;
	}

	public void setFavourityCount(int favourityCount) {
		this.favourityCount = favourityCount;
	}

	public boolean isFollowMe() {
		return followMe;
	}

	public void setFollowMe(boolean followMe) {
		this.followMe = followMe;
	}

	public boolean isFollowing() {
		return following;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public long getSinaUid() {
		return sinaUid;
	}

	public void setSinaUid(long sinaUid) {
		this.sinaUid = sinaUid;
	}

	/**
	 * The user as JSON text, keyed by field name; parseJsonString reads it back.
	 */
	public String toJsonString() {
		JSONObject obj = new JSONObject();
		try {
			// A string field set to null through its setter makes put leave that key out. For
			// name, that means the text no longer parses, since parseJsonString requires it.
			obj.put("id", id).put("name", name).put("avatar", avatar).put("avatarLarge", avatarLarge)
					.put("province", province).put("city", city).put("description", description)
					.put("ndGender", ndGender).put("level", level).put("followerCount", followerCount)
					.put("followingCount", followingCount).put("tweetCount", tweetCount)
					.put("favourityCount", favourityCount).put("followMe", followMe).put("following", following)
					.put("verified", verified).put("sinaUid", sinaUid);
		} catch (JSONException e) {
			// Callers get null, not partial text.
			return null;
		}
		return obj.toString();
	}

	public boolean parseJsonString(String jsonStr) {
		try {
			// Text that is not a JSON object throws here, and the method returns false with every
			// field unchanged.
			JSONObject obj = new JSONObject(jsonStr);
			// getLong throws when id is absent or not numeric. If only name is missing, id has
			// already been overwritten by the time false is returned.
			id = obj.getLong("id");
			name = obj.getString("name");
			// From here on an absent key does not fail the parse. For example, {"id":5,"name":"a"}
			// succeeds with avatar "", level 0 and verified false, whatever they held before.
			avatar = obj.optString("avatar");
			avatarLarge = obj.optString("avatarLarge");
			province = obj.optString("province");
			city = obj.optString("city");
			description = obj.optString("description");
			ndGender = obj.optInt("ndGender");
			level = obj.optInt("level");
			followerCount = obj.optInt("followerCount");
			followingCount = obj.optInt("followingCount");
			tweetCount = obj.optInt("tweetCount");
			favourityCount = obj.optInt("favourityCount");
			// optBoolean gives false for an absent key or a value it cannot read as a boolean.
			followMe = obj.optBoolean("followMe");
			following = obj.optBoolean("following");
			verified = obj.optBoolean("verified");
			sinaUid = obj.optLong("sinaUid");
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
