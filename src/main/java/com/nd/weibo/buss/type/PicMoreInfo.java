package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo's counts: its comments, its likes and whether the current user likes it (ispraise 1).
 */
public class PicMoreInfo implements BaseType {

	private static final long serialVersionUID = 6094421311868719893L;

	private String pid = "";
	private int commentCount;
	private int praiseCount;
	private int ispraise;

	public void LoadFromJson(JSONObject obj) {
		try {
			pid = obj.getString("pid");
			commentCount = obj.getInt("comment_count");
			praiseCount = obj.getInt("praise_count");
			ispraise = obj.getInt("ispraise");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes over the counts of another copy of the same photo's info.
	 */
	public void setValue(PicMoreInfo info) {
		pid = info.pid;
		commentCount = info.commentCount;
		praiseCount = info.praiseCount;
		ispraise = info.ispraise;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getIspraise() {
		return ispraise;
	}

	public void setIspraise(int ispraise) {
		this.ispraise = ispraise;
	}
}
