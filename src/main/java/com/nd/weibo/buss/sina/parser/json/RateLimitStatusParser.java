/*
 * Builds a RateLimitStatus from Sina's rate-limit reply. The IP and user quotas come from
 * top-level fields, and from api_rate_limits only the entries for posting and for commenting are
 * kept, each as an ApiRateLimit.
 */
package com.nd.weibo.buss.sina.parser.json;

import com.nd.weibo.buss.nd.parser.json.AbstractObjParser;
import com.nd.weibo.buss.type.ApiRateLimit;
import com.nd.weibo.buss.type.RateLimitStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪 account/rate_limit_status 解析器：本时段的 IP 与用户限额，
 * 以及 statuses/update、comments/create 的限额
 */
public class RateLimitStatusParser extends AbstractObjParser<RateLimitStatus> {

	/**
	 * Names matched against each entry's api field; entries with other names are read but then
	 * dropped.
	 */
	private static final String API_UPDATE = "statuses/update";
	private static final String API_COMMENT = "comments/create";

	@Override
	public RateLimitStatus parse(JSONObject json) throws JSONException {
		RateLimitStatus status = new RateLimitStatus();
		// Both top-level quotas share the reply's limit_time_unit.
		status.setIpHit(limit(json, "ip", json.getInt("ip_limit"), json.getInt("remaining_ip_hits"),
				json.getString("limit_time_unit")));
		status.setUserHit(limit(json, "user", json.getInt("user_limit"), json.getInt("remaining_user_hits"),
				json.getString("limit_time_unit")));
		JSONArray apis = json.getJSONArray("api_rate_limits");
		// If a matched api name appears twice, the later entry replaces the earlier one.
		for (int i = 0; i < apis.length(); i++) {
			JSONObject api = apis.getJSONObject(i);
			ApiRateLimit limit = limit(json, api.getString("api"), api.getInt("limit"),
					api.getInt("remaining_hits"), api.getString("limit_time_unit"));
			if (API_UPDATE.equals(limit.getName())) {
				status.setUpdate(limit);
			} else if (API_COMMENT.equals(limit.getName())) {
				status.setComment(limit);
			}
		}
		return status;
	}

	/**
	 * Every limit, per-API ones included, takes reset_time and reset_time_in_seconds from the
	 * top-level json, not from its own entry.
	 */
	private ApiRateLimit limit(JSONObject json, String name, int limit, int remain, String unit) throws JSONException {
		ApiRateLimit l = new ApiRateLimit();
		l.setName(name);
		l.setLimit(limit);
		l.setRemain(remain);
		l.setLimitTimeUnit(unit);
		l.setExceedTime(json.getString("reset_time"));
		l.setRemainSecond(json.getLong("reset_time_in_seconds"));
		return l;
	}

	@Override
	public JSONObject toJSONObject(RateLimitStatus t) throws JSONException {
		// Writing back is not supported; callers get null.
		return null;
	}
}
