/*
 * parse fills the comment's own fields and its author, then attaches the parent tweet through
 * TweetParser and recurses into any reply_comment. toJSONObject adds type reply, so AtParser reads
 * the written object back as a comment.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论解析器：reply 类型的话题，roottid 为所属微博，root_topics 为该微博，
 * reply_comment 为所回复的评论；toJSONObject 写出同样的键
 */
public class CommentParser extends AbstractObjParser<Comment>
{

	@Override
	public Comment parse(JSONObject json) throws JSONException
	{
		Comment comment = new Comment();
		comment.setId(json.getLong("tid"));
		comment.setText(json.getString("raw_content"));
		comment.setSource(json.optString("from_html"));
		comment.setCreateAt(json.getLong("addtime"));
		// optLong yields 0 when sinaid is absent, as it does for roottid below.
		comment.setId_sina(json.optLong("sinaid"));

		User user = new User();
		user.setId(json.getLong("uid"));
		user.setName(json.getString("nickname"));
		user.setAvatar(json.optString("face"));
		user.setAvatarLarge(json.optString("face_original"));
		// Any positive validate marks the author verified; toJSONObject writes it back as 1 or 0.
		user.setVerified(json.optInt("validate") > 0);
		comment.setUser(user);

		comment.setTweetId(json.optLong("roottid"));
		JSONObject root = json.optJSONObject("root_topics");
		if (root != null)
		{
			Tweet tweet = new TweetParser().parse(root);
			comment.setTweet(tweet);
			// An explicit roottid wins over the root tweet's id; with roottid absent (0) and a
			// root_topics whose parsed id is 42, the tweet id becomes 42.
			if (comment.getTweetId() == 0)
			{
				comment.setTweetId(tweet.getId());
			}
		}
		JSONObject reply = json.optJSONObject("reply_comment");
		if (reply != null)
		{
			// Recursion: a chain of replies nests one Comment per level.
			comment.setReplyComment(parse(reply));
		}
		return comment;
	}

	@Override
	public JSONObject toJSONObject(Comment t) throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("tid", t.getId());
		json.put("raw_content", t.getText());
		json.put("from_html", t.getSource());
		json.put("addtime", t.getCreateAt());
		json.put("sinaid", t.getId_sina());
		json.put("type", "reply");
		User user = t.getUser();
		// The user must be non-null here; parse always sets one.
		json.put("uid", user.getId());
		json.put("nickname", user.getName());
		json.put("face", user.getAvatar());
		json.put("face_original", user.getAvatarLarge());
		json.put("validate", user.isVerified() ? 1 : 0);
		json.put("roottid", t.getTweetId());
		// Only NdTweet roots are written out; for any other Tweet, root_topics is left out, while
		// roottid still carries the id.
		if (t.getTweet() instanceof NdTweet)
		{
			json.put("root_topics", new TweetParser().toJSONObject((NdTweet) t.getTweet()));
		}
		if (t.getReplyComment() != null)
		{
			json.put("reply_comment", toJSONObject(t.getReplyComment()));
		}
		return json;
	}
}
