/*
 * Holds one microblog post with plain getters and setters, and can write itself to a flat JSON
 * string and rebuild itself from one. toJsonString writes the scalar fields under fixed keys and
 * embeds geo, user and retweet as their own JSON strings, recursing through the retweet chain;
 * parseJsonString reads the same keys back into this instance. The two methods work as a pair:
 * writing turns every http: into http@ and reading turns it back before parsing. Nested objects
 * are optional both ways, while every scalar key is required when parsing.
 */
package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能概述：微博对象实体
 * 
 */
public class Tweet implements BaseType {
    private long id;// 微博ID
    private String text = "";// 微博内容
    /**
     * createAt and strCreateAt are stored and serialized independently; nothing here derives one
     * from the other.
     */
    private long createAt;
    private String strCreateAt = "";
    private String source = "";// 来自，发布的终端
    private boolean isFavorited;/* 表示是否已收藏，true：是，false：否。 */
    private boolean isTruncated;/* 当微博内容长度超过原生最大值时，该值为ture，否则为false。 */
    /**
     * isAttitude is the only boolean field that toJsonString does not write and parseJsonString
     * does not read, so it keeps whatever value it already had.
     */
    private boolean isAttitude;/* 当你表态了则为ture 否则为false。 */

    private long inReplayToTweetId;
    private long inReplayToUserId;
    private String inReplayToScreenName = "";

    private String thumbnail = "";
    private String bmiddlePic = "";
    private String orginalPic = "";
    /**
     * sinaId travels under the JSON key id_sina, the one key that differs from its field name.
     */
    private long sinaId = 0;
    private boolean isOnlySina = false;

    /**
     * geo, user and retweet stay null until set or parsed; both JSON methods treat them as
     * optional.
     */
    private GeoInfo geo;
    private User user;
    /**
     * retweet is itself a Tweet, so serialization and parsing recurse down the retweet chain.
     */
    private Tweet retweet;
    private int retweetCount;
    private int commentCount;
    private int attitudesCount;

    /**
     * 获取微博（评论）ID
     * 
     * @return
     */
    public long getId() {
        // This is the id copied into each entry of TopicTweetList.
        return id;
    }

    /**
     * 设置微博（评论）ID
     * 
     * @param id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * 获取微博信息内容
     * 
     * @return
     */
    public String getText() {
        return text;
    }

    /**
     * 设置 微博信息内容
     * 
     * @param text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * 获取微博创建时间
     * 
     * @return
     */
    public long getCreateAt() {
        return createAt;
    }

    /**
     * 设置 微博创建时间
     * 
     * @param createAt
     */
    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public String getStrCreateAt() {
        return strCreateAt;
    }

    public void setStrCreateAt(String strCreateAt) {
        this.strCreateAt = strCreateAt;
    }

    /**
     * 获取微博的客户端来源
     * 
     * @return
     */
    public String getSource() {
        return source;
    }

    /**
     * 设置 微博的客户端来源
     * 
     * @param source
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * 获取是否已收藏
     * 如果为true 则说明用户已收藏 否则用户未收藏
     * 
     * @return
     */
    public boolean isFavorited() {
        return isFavorited;
    }

    /**
     * 设置 是否已收藏
     * 如果为true 则说明用户已收藏 否则用户未收藏
     * 
     * @param isFavorited
     */
    public void setFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    /**
     * 微博内容是否太长
     * 
     * @return
     */
    public boolean isTruncated() {
        return isTruncated;
    }

    /**
     * 设置微博内容是否太长
     * 
     * @param isTruncated
     */
    public void setTruncated(boolean isTruncated) {
        this.isTruncated = isTruncated;
    }

    /**
     * 当你表态了则为ture 否则为false
     * 
     * @return 当你表态了则为ture 否则为false。
     */
    public boolean isAttitude() {
        return isAttitude;
    }

    /**
     * 当你表态了则为ture 否则为false
     * 
     * @param isAttitude 当你表态了则为ture 否则为false
     */
    public void setAttitude(boolean isAttitude) {
        this.isAttitude = isAttitude;
    }

    /**
     * 回复的微博tweetid
     * 
     * @return
     */
    public long getInReplayToTweetId() {
        return inReplayToTweetId;
    }

    /**
     * 设置回复的微博tweetid
     * 
     * @param inReplayToTweetId
     */
    public void setInReplayToTweetId(long inReplayToTweetId) {
        this.inReplayToTweetId = inReplayToTweetId;
    }

    /**
     * 获取回复的userid
     * 
     * @return
     */
    public long getInReplayToUserId() {
        return inReplayToUserId;
    }

    /**
     * 设置回复的userid
     * 
     * @param inReplayToUserId
     */
    public void setInReplayToUserId(long inReplayToUserId) {
        this.inReplayToUserId = inReplayToUserId;
    }

    /**
     * 获取回复的 screenname
     * 
     * @return
     */
    public String getInReplayToScreenName() {
        return inReplayToScreenName;
    }

    /**
     * 设置回复的 screenname
     * 
     * @param inReplayToScreenName
     */
    public void setInReplayToScreenName(String inReplayToScreenName) {
        this.inReplayToScreenName = inReplayToScreenName;
    }

    /**
     * 获取缩略图
     * 
     * @return
     */
    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * 设置缩略图
     * 
     * @param thumbnail
     */
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * 获取中等图
     * 
     * @return
     */
    public String getBmiddlePic() {
        return bmiddlePic;
    }

    /**
     * 设置中等图
     * 
     * @param bmiddlePic
     */
    public void setBmiddlePic(String bmiddlePic) {
        this.bmiddlePic = bmiddlePic;
    }

    /**
     * 获取原图
     * 
     * @return
     */
    public String getOrginalPic() {
        return orginalPic;
    }

    /**
     * 设置原图
     * 
     * @param orginalPic
     */
    public void setOrginalPic(String orginalPic) {
        this.orginalPic = orginalPic;
    }

    /**
     * 获取地理信息
     * 
     * @return
     */
    public GeoInfo getGeo() {
        return geo;
    }

    /**
     * 设置地理信息
     * 
     * @param geo
     */
    public void setGeo(GeoInfo geo) {
        this.geo = geo;
    }

    /**
     * 获取发微博的用户信息
     * 
     * @return
     */
    public User getUser() {
        return user;
    }

    /**
     * 设置发微博的用户信息
     * 
     * @param user
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * 获取<参看 retweeted_status 字段>
     * 
     * @return
     */
    public Tweet getRetweet() {
        // Returns null unless a retweet was set or parsed.
        return retweet;
    }

    /**
     * 设置<参看 retweeted_status 字段>
     * 
     * @param retweet
     */
    public void setRetweet(Tweet retweet) {
        this.retweet = retweet;
    }

    /**
     * 获取被转发数目
     * 
     * @return
     */
    public int getRetweetCount() {
        return retweetCount;
    }

    /**
     * 设置被转发数目
     * 
     * @param retweetCount
     */
    public void setRetweetCount(int retweetCount) {
        this.retweetCount = retweetCount;
    }

    /**
     * 获取微博的的评论数
     * 
     * @return
     */
    public int getCommentCount() {
        return commentCount;
    }

    /**
     * 设置微博的的评论数
     * 
     * @param commentCount
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * 获取微博的表态数
     * 
     * @return
     */
    public int getAttitudesCount() {
        return attitudesCount;
    }

    /**
     * 设置微博的表态数
     * 
     * @param attitudesCount
     */
    public void setAttitudesCount(int attitudesCount) {
        this.attitudesCount = attitudesCount;
    }

    /**
     * 获取微博的SinaID
     * 
     * @return
     */
    public long getSinaId() {
        return sinaId;
    }

    /**
     * 设置微博的 SinaID
     * 
     * @param sinaId
     */
    public void setSinaId(long sinaId) {
        this.sinaId = sinaId;
    }

    /**
     * 获取是否只是新浪微博，不用于接收后区分
     * 
     * @return
     */
    public boolean isOnlySina() {
        // Serialized under isOnlySina and required when parsing.
        return isOnlySina;
    }

    /**
     * 设置是否只是新浪微博，不用于接收后区分
     * 
     * @param isOnlySina
     */
    public void setOnlySina(boolean isOnlySina) {
        this.isOnlySina = isOnlySina;
    }

    /**
     * json string format
     * 
     * @return
     */
    public String toJsonString() {
        // Stays null and is returned as is if any put throws.
        String ret = null;
        JSONObject obj = new JSONObject();
        try {
            // Key names mirror the field names so parseJsonString can read them back by the same
            // strings.
            obj.put("id", this.id);
            obj.put("text", this.text);
            obj.put("createAt", this.createAt);
            obj.put("strCreateAt", this.strCreateAt);
            obj.put("source", this.source);
            obj.put("isFavorited", this.isFavorited);
            obj.put("isTruncated", this.isTruncated);
            obj.put("inReplayToTweetId", this.inReplayToTweetId);
            obj.put("inReplayToUserId", this.inReplayToUserId);
            obj.put("inReplayToScreenName", this.inReplayToScreenName);

            obj.put("thumbnail", this.thumbnail);
            obj.put("bmiddlePic", this.bmiddlePic);
            obj.put("orginalPic", this.orginalPic);
            // Nested objects are embedded as their own JSON text, so the output holds an escaped
            // string under geo rather than a nested object; parseJsonString reads it back with
            // getString.
            if (null != geo) {
                obj.put("geo", this.geo.toJsonString());
            }
            if (null != user) {
                obj.put("user", this.user.toJsonString());
            }
            if (null != retweet) {
                // Recursion ends at the first retweet that is null.
                obj.put("retweet", this.retweet.toJsonString());
            }
            obj.put("retweetCount", this.retweetCount);
            obj.put("commentCount", this.commentCount);

            obj.put("attitudesCount", this.attitudesCount);
            obj.put("id_sina", this.sinaId);
            obj.put("isOnlySina", this.isOnlySina);
        }
        catch (JSONException e) {
            // Callers get null, not a partial string, when any value is rejected.
            return ret;
        }
        ret = obj.toString();
        if (null != ret) {
            ret = ret.replace("http:", "http@");
        }
        return ret;
    }

    /**
     * json string parse
     * 
     * @param jsonStr
     * @return
     */
    public boolean parseJsonString(String jsonStr) {
        // Becomes true only after every required key has been read.
        boolean ret = false;
        JSONObject obj = null;
        try {
            // Restores the http: marks written by toJsonString; a null jsonStr throws
            // NullPointerException here, which the JSONException handler does not catch.
            String str = jsonStr.replace("http@", "http:");
            // Text that is not a JSON object throws JSONException and the method returns false
            // with no field changed.
            obj = new JSONObject(str);

            // Fields are overwritten one at a time on this instance, so a key missing partway
            // leaves earlier fields updated, later ones unchanged, and returns false.
            this.id = obj.getLong("id");
            this.text = obj.getString("text");
            this.createAt = obj.getLong("createAt");
            this.strCreateAt = obj.getString("strCreateAt");
            this.source = obj.getString("source");
            this.isFavorited = obj.getBoolean("isFavorited");
            this.isTruncated = obj.getBoolean("isTruncated");
            this.inReplayToTweetId = obj.getLong("inReplayToTweetId");

            this.inReplayToUserId = obj.getLong("inReplayToUserId");
            this.inReplayToScreenName = obj.getString("inReplayToScreenName");
            this.thumbnail = obj.getString("thumbnail");
            this.bmiddlePic = obj.getString("bmiddlePic");
            this.orginalPic = obj.getString("orginalPic");

            // Optional nested object: an absent key or a failed nested parse leaves the current
            // geo as it was rather than clearing it.
            if (obj.has("geo")) {
                // getString returns the embedded JSON text written by toJsonString for geo.
                String ss = obj.getString("geo");
                GeoInfo geo = new GeoInfo();
                if (geo.parseJsonString(ss)) {
                    this.geo = geo;
                }

            }

            // Same rule as geo: user is replaced only when its own parse succeeds.
            if (obj.has("user")) {
                String ss = obj.getString("user");
                User user = new User();
                if (user.parseJsonString(ss)) {
                    this.user = user;
                }
            }

            if (obj.has("retweet")) {
                String ss = obj.getString("retweet");
                // Parses into a fresh Tweet, so a failed nested parse cannot leave this one's
                // retweet half-filled.
                Tweet tweet = new Tweet();
                if (tweet.parseJsonString(ss)) {
                    this.retweet = tweet;
                }
            }
            // These keys are required even though they follow the optional ones, so a missing
            // count fails the whole parse after nested objects may already be assigned.
            this.retweetCount = obj.getInt("retweetCount");
            this.commentCount = obj.getInt("commentCount");
            this.attitudesCount = obj.getInt("attitudesCount");
            this.sinaId = obj.getLong("id_sina");
            // getBoolean also accepts the strings true and false here.
            this.isOnlySina = obj.getBoolean("isOnlySina");

            ret = true;
        }
        catch (JSONException e) {
        }
        return ret;
    }

}
