package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for the Sina Weibo Android SDK's StatusesAPI: timelines, posting, reposting and deleting
 * statuses (the called members only).
 */
public class StatusesAPI extends WeiboAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void friendsTimeline(long since_id, long max_id, int count, int page, boolean base_app,
			FEATURE feature, boolean trim_user, RequestListener listener) {
		Map<String, Object> p = timeline(since_id, max_id, count, page, base_app, feature, trim_user);
		request("statuses/friends_timeline", p, HTTPMETHOD_GET, listener);
	}

	public void userTimeline(long uid, long since_id, long max_id, int count, int page, boolean base_app,
			FEATURE feature, boolean trim_user, RequestListener listener) {
		Map<String, Object> p = timeline(since_id, max_id, count, page, base_app, feature, trim_user);
		p.put("uid", uid);
		request("statuses/user_timeline", p, HTTPMETHOD_GET, listener);
	}

	public void publicTimeline(int count, int page, boolean base_app, RequestListener listener) {
		Map<String, Object> p = params();
		p.put("count", count);
		p.put("page", page);
		p.put("base_app", base_app ? 1 : 0);
		request("statuses/public_timeline", p, HTTPMETHOD_GET, listener);
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		Map<String, Object> p = status(content, lat, lon);
		request("statuses/update", p, HTTPMETHOD_POST, listener);
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		Map<String, Object> p = status(content, lat, lon);
		p.put("pic", new File(file));
		request("statuses/upload", p, HTTPMETHOD_POST, listener);
	}

	public void repost(long id, String status, COMMENTS_TYPE is_comment, RequestListener listener) {
		Map<String, Object> p = params();
		p.put("id", id);
		p.put("status", status);
		p.put("is_comment", is_comment.ordinal());
		request("statuses/repost", p, HTTPMETHOD_POST, listener);
	}

	public void destroy(long id, RequestListener listener) {
		Map<String, Object> p = params();
		p.put("id", id);
		request("statuses/destroy", p, HTTPMETHOD_POST, listener);
	}

	private Map<String, Object> timeline(long since_id, long max_id, int count, int page, boolean base_app,
			FEATURE feature, boolean trim_user) {
		Map<String, Object> p = params();
		p.put("since_id", since_id);
		p.put("max_id", max_id);
		p.put("count", count);
		p.put("page", page);
		p.put("base_app", base_app ? 1 : 0);
		p.put("feature", feature.ordinal());
		p.put("trim_user", trim_user ? 1 : 0);
		return p;
	}

	private Map<String, Object> status(String content, String lat, String lon) {
		Map<String, Object> p = params();
		p.put("status", content);
		if (lat != null && lon != null) {
			p.put("lat", lat);
			p.put("long", lon);
		}
		return p;
	}
}
