/*
 * Reads a Sina v2 comment, together with its author, parent status and replied-to comment, into
 * Comment, and writes it back. The author and the parent status go through StatusParser, and
 * reply_comment recurses into parse.
 */
package com.nd.weibo.buss.sina.parser.json;

import com.nd.weibo.buss.nd.parser.json.AbstractObjParser;
import com.nd.weibo.buss.type.Comment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪 v2 评论解析器（comments/* 的返回）：标为仅新浪，新浪 id 即其 id
 */
public class CommentParser extends AbstractObjParser<Comment> {

	@Override
	public Comment parse(JSONObject json) throws JSONException {
		Comment comment = new Comment();
		comment.setOnlySina(true);
		comment.setId(json.getLong("id"));
		comment.setId_sina(comment.getId());
		comment.setText(json.getString("text"));
		comment.setStrCreateAt(json.getString("created_at"));
		// created_at is kept both as text and as seconds; an unreadable date gives 0 seconds.
		comment.setCreateAt(StatusParser.parseTime(comment.getStrCreateAt()));
		comment.setSource(json.optString("source"));
		JSONObject user = json.optJSONObject("user");
		if (user != null) {
			comment.setUser(StatusParser.parseUser(user));
		}
		JSONObject status = json.optJSONObject("status");
		if (status != null) {
			comment.setTweet(new StatusParser().parse(status));
			// The tweet id follows the embedded status; without a status, setTweetId is not
			// called.
			comment.setTweetId(comment.getTweet().getId());
		}
		JSONObject reply = json.optJSONObject("reply_comment");
		if (reply != null) {
			comment.setReplyComment(parse(reply));
		}
		return comment;
	}

	@Override
	public JSONObject toJSONObject(Comment t) throws JSONException {
		// Comment is passed where a Tweet is expected, so the comment's own keys are the status
		// keys, such as id, text, created_at and user.
		JSONObject json = new StatusParser().toJSONObject(t);
		if (t.getTweet() != null) {
			json.put("status", new StatusParser().toJSONObject(t.getTweet()));
		}
		if (t.getReplyComment() != null) {
			json.put("reply_comment", toJSONObject(t.getReplyComment()));
		}
		return json;
	}
}
