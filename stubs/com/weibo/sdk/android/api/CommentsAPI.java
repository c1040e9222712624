package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.util.Map;

/**
 * Stand-in for the Sina Weibo Android SDK's CommentsAPI: listing, writing, replying to and deleting
 * comments (the called members only).
 */
public class CommentsAPI extends WeiboAPI {

	public CommentsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void show(long id, long since_id, long max_id, int count, int page, AUTHOR_FILTER filter_by_author,
			RequestListener listener) {
		Map<String, Object> p = params();
		p.put("id", id);
		p.put("since_id", since_id);
		p.put("max_id", max_id);
		p.put("count", count);
		p.put("page", page);
		p.put("filter_by_author", filter_by_author.ordinal());
		request("comments/show", p, HTTPMETHOD_GET, listener);
	}

	public void create(String comment, long id, boolean comment_ori, RequestListener listener) {
		Map<String, Object> p = params();
		p.put("comment", comment);
		p.put("id", id);
		p.put("comment_ori", comment_ori ? 1 : 0);
		request("comments/create", p, HTTPMETHOD_POST, listener);
	}

	public void destroy(long cid, RequestListener listener) {
		Map<String, Object> p = params();
		p.put("cid", cid);
		request("comments/destroy", p, HTTPMETHOD_POST, listener);
	}

	public void reply(long cid, long id, String comment, boolean without_mention, boolean comment_ori,
			RequestListener listener) {
		Map<String, Object> p = params();
		p.put("cid", cid);
		p.put("id", id);
		p.put("comment", comment);
		p.put("without_mention", without_mention ? 1 : 0);
		p.put("comment_ori", comment_ori ? 1 : 0);
		request("comments/reply", p, HTTPMETHOD_POST, listener);
	}
}
