/*
 * Keeps accounts, statuses, comments, pictures and per-account call counts in memory, built from
 * the seed when constructed. Every call except picture downloads and the rate-limit query counts
 * against the account's overall limit, and posting and commenting also count against their own
 * limits.
 */
package com.nd.stubs;

import com.nd.stubs.StubServer.Reply;
import com.nd.stubs.StubServer.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Sina Weibo v2 REST API that the SDK stand-in (com.weibo.sdk.android) calls
 * (prefix "weibo/sina/2", paths like statuses/friends_timeline.json, ?access_token=): accounts
 * with their tokens, follows, statuses (posted, reposted, deleted) and comments, and each
 * account's rate limits, which every call counts down. Seeded from the "sina" part of
 * stubs/data/weibo.json. Errors are HTTP 400 with {"error":msg,"error_code":n}.
 */
public class SinaWeiboApi implements StubServer.Api {
    private final JSONObject users = new JSONObject();
    private final Map<String, Long> tokens = new TreeMap<String, Long>();
    private final Map<Long, JSONObject> statuses = new TreeMap<Long, JSONObject>();
    private final Map<Long, JSONObject> comments = new TreeMap<Long, JSONObject>();
    /**
     * These counts never go back down while this instance lives, and only a reseed of the area
     * starts them over, unlike Sina's, which reset at the hour that reset_time reports.
     */
    private final Map<Long, int[]> hits = new TreeMap<Long, int[]>();
    private final Map<Long, byte[]> pics = new TreeMap<Long, byte[]>();
    private final JSONObject limits;
    private long nextId = 5000;

    public SinaWeiboApi() throws Exception {
        JSONObject seed = StubServer.seed("weibo.json").getJSONObject("sina");
        limits = seed.getJSONObject("limits");
        JSONArray us = seed.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject u = us.getJSONObject(i);
            tokens.put(u.getString("token"), u.getLong("id"));
            u.remove("token");
            users.put(u.getString("id"), u);
        }
        JSONArray ss = seed.getJSONArray("statuses");
        for (int i = 0; i < ss.length(); i++) {
            JSONObject s = ss.getJSONObject(i);
            JSONObject status = status(s.getLong("uid"), s.getString("text"), s.getLong("time"), null);
            statuses.put(status.getLong("id"), status);
        }
    }

    @Override
    public synchronized Reply handle(Request req) throws Exception {
        if (req.path.startsWith("pic/") && pics.containsKey(Long.parseLong(req.path.substring(4)))) {
            return Reply.bytes("image/jpeg", pics.get(Long.parseLong(req.path.substring(4))));
        }
        Long me = tokens.get(req.param("access_token", ""));
        if (me == null) return error(401, 21332, "invalid_access_token");
        String path = req.path.replace(".json", "");
        if (path.equals("account/rate_limit_status")) return Reply.json(rateLimit(me));
        int[] used = hits.computeIfAbsent(me, k -> new int[3]);
        if (used[0] >= limits.getInt("user_limit")) return error(403, 10023, "User requests out of rate limit!");
        used[0]++;
        long since = req.longParam("since_id", 0), max = req.longParam("max_id", 0);
        int count = (int) req.longParam("count", 20);
        switch (path) {
            case "statuses/friends_timeline": return Reply.json(new JSONObject().put("statuses",
                    timeline(s -> s.getJSONObject("user").getLong("id") == me || follows(me, s.getJSONObject("user").getLong("id")), since, max, count)));
            case "statuses/user_timeline": return Reply.json(new JSONObject().put("statuses",
                    timeline(s -> s.getJSONObject("user").getLong("id") == req.longParam("uid", me), since, max, count)));
            case "statuses/public_timeline": return Reply.json(new JSONObject().put("statuses", timeline(s -> true, 0, 0, count)));
            case "statuses/update": case "statuses/upload": case "statuses/repost": {
                if (used[1] >= limit("statuses/update")) return error(403, 10024, "User requests for statuses/update out of rate limit!");
                used[1]++;
                String text = req.param("status", "");
                JSONObject retweet = null;
                if (path.equals("statuses/repost")) {
                    retweet = statuses.get(req.longParam("id", 0));
                    if (retweet == null) return error(400, 20101, "target weibo does not exist!");
                    if (text.isEmpty()) text = "转发微博";
                }
                if (text.isEmpty()) return error(400, 10008, "content is null!");
                JSONObject s = status(me, text, System.currentTimeMillis() / 1000, retweet);
                if (req.files.containsKey("pic")) {
                    pics.put(s.getLong("id"), req.files.get("pic"));
                    // Only original_pic is set, and it points back at this server, where Sina also
                    // fills thumbnail_pic and bmiddle_pic from its own image host.
                    s.put("original_pic", "http://" + req.header("Host") + "/weibo/sina/2/pic/" + s.getLong("id"));
                }
                statuses.put(s.getLong("id"), s);
                return Reply.json(s);
            }
            case "statuses/destroy": {
                JSONObject s = statuses.get(req.longParam("id", 0));
                if (s == null) return error(400, 20101, "target weibo does not exist!");
                if (s.getJSONObject("user").getLong("id") != me) return error(400, 20112, "not your weibo");
                return Reply.json(statuses.remove(s.getLong("id")));
            }
            case "comments/show": {
                JSONArray list = new JSONArray();
                for (JSONObject c : descending(comments)) {
                    long id = c.getLong("id");
                    if (c.getJSONObject("status").getLong("id") == req.longParam("id", 0) && id > since && (max == 0 || id <= max) && list.length() < count) list.put(c);
                }
                return Reply.json(new JSONObject().put("comments", list));
            }
            case "comments/create": case "comments/reply": {
                if (used[2] >= limit("comments/create")) return error(403, 10024, "User requests for comments/create out of rate limit!");
                used[2]++;
                JSONObject s = statuses.get(req.longParam("id", 0));
                if (s == null) return error(400, 20101, "target weibo does not exist!");
                String text = req.param("comment", "");
                if (text.isEmpty()) return error(400, 10008, "content is null!");
                JSONObject c = new JSONObject().put("id", ++nextId).put("text", text).put("created_at", date(System.currentTimeMillis() / 1000))
                        .put("source", "手机客户端").put("user", users.getJSONObject(String.valueOf(me))).put("status", s);
                if (path.equals("comments/reply")) {
                    JSONObject to = comments.get(req.longParam("cid", 0));
                    if (to == null) return error(400, 20201, "target comment does not exist!");
                    c.put("reply_comment", to);
                }
                comments.put(nextId, c);
                s.put("comments_count", s.getInt("comments_count") + 1);
                return Reply.json(c);
            }
            case "comments/destroy": {
                JSONObject c = comments.get(req.longParam("cid", 0));
                if (c == null) return error(400, 20201, "target comment does not exist!");
                if (c.getJSONObject("user").getLong("id") != me) return error(400, 20203, "not your comment");
                return Reply.json(comments.remove(c.getLong("id")));
            }
            default: return error(404, 10014, "no such api: " + path);
        }
    }

    interface Keep {
        boolean test(JSONObject s) throws Exception;
    }

    private JSONArray timeline(Keep keep, long since, long max, int count) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject s : descending(statuses)) {
            long id = s.getLong("id");
            if (id > since && (max == 0 || id <= max) && keep.test(s) && list.length() < count) list.put(s);
        }
        return list;
    }

    private static List<JSONObject> descending(Map<Long, JSONObject> map) {
        List<JSONObject> list = new ArrayList<JSONObject>(map.values());
        java.util.Collections.reverse(list);
        return list;
    }

    private boolean follows(long from, long to) throws Exception {
        JSONArray f = users.getJSONObject(String.valueOf(from)).optJSONArray("follows");
        for (int i = 0; f != null && i < f.length(); i++) if (f.getLong(i) == to) return true;
        return false;
    }

    private JSONObject status(long uid, String text, long time, JSONObject retweet) throws Exception {
        JSONObject s = new JSONObject().put("id", ++nextId).put("text", text).put("created_at", date(time))
                .put("source", "新浪微博").put("reposts_count", 0).put("comments_count", 0).put("attitudes_count", 0)
                .put("user", users.getJSONObject(String.valueOf(uid)));
        if (retweet != null) {
            s.put("retweeted_status", retweet);
            retweet.put("reposts_count", retweet.getInt("reposts_count") + 1);
        }
        return s;
    }

    private int limit(String api) throws Exception {
        return limits.getJSONObject("apis").getInt(api);
    }

    private JSONObject rateLimit(long me) throws Exception {
        int[] used = hits.computeIfAbsent(me, k -> new int[3]);
        long reset = 3600 - System.currentTimeMillis() / 1000 % 3600;
        JSONArray apis = new JSONArray()
                .put(new JSONObject().put("api", "statuses/update").put("limit", limit("statuses/update"))
                        .put("limit_time_unit", "HOURS").put("remaining_hits", limit("statuses/update") - used[1]))
                .put(new JSONObject().put("api", "comments/create").put("limit", limit("comments/create"))
                        .put("limit_time_unit", "HOURS").put("remaining_hits", limit("comments/create") - used[2]));
        return new JSONObject().put("ip_limit", limits.getInt("ip_limit")).put("remaining_ip_hits", limits.getInt("ip_limit") - used[0])
                .put("user_limit", limits.getInt("user_limit")).put("remaining_user_hits", limits.getInt("user_limit") - used[0])
                .put("limit_time_unit", "HOURS").put("reset_time_in_seconds", reset)
                .put("reset_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + reset * 1000)))
                .put("api_rate_limits", apis);
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date(seconds * 1000));
    }

    private static Reply error(int status, int code, String msg) throws Exception {
        // Error bodies here carry only error and error_code, without the request field that Sina's
        // error JSON also holds.
        return Reply.json(status, new JSONObject().put("error", msg).put("error_code", code));
    }
}
