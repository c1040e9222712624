package com.nd.stubs;

import com.nd.stubs.Accounts.Session;
import com.nd.stubs.StubServer.Reply;
import com.nd.stubs.StubServer.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the OAP friend calls (prefix "oap/friend"): list, listmember, add, modi, del
 * (friend groups), friendapply, friendagree, friendmodi, frienddel. Each user's groups are
 * [{tagid, tagname, members:[{fid, note}]}] in OapData, seeded from stubs/data/oap.json.
 */
public class OapFriendApi implements StubServer.Api {
    private final OapData data = OapData.get();
    /** Pending applications: applicant by the user applied to. */
    private static final Map<Long, Map<Long, String>> applies = new HashMap<Long, Map<Long, String>>();

    @Override
    public Reply handle(Request req) throws Exception {
        synchronized (data) {
            Session s = data.session(req);
            if (s == null) return Reply.status(401, "not signed in");
            long me = s.oapUid;
            JSONArray mine = groups(me);
            JSONObject body = req.json();
            switch (req.path) {
                case "list": {
                    JSONArray list = new JSONArray();
                    for (int i = 0; i < mine.length(); i++) {
                        JSONObject g = mine.getJSONObject(i);
                        list.put(new JSONObject().put("tagid", g.getInt("tagid")).put("tagname", g.getString("tagname")));
                    }
                    return Reply.json(new JSONObject().put("data", list));
                }
                case "listmember": {
                    long tagid = req.longParam("tagid", -1);
                    JSONArray users = new JSONArray();
                    for (int i = 0; i < mine.length(); i++) {
                        JSONObject g = mine.getJSONObject(i);
                        if (tagid != -1 && g.getInt("tagid") != tagid) continue;
                        JSONArray ms = g.getJSONArray("members");
                        for (int j = 0; j < ms.length(); j++) {
                            JSONObject u = data.user(ms.getJSONObject(j).getLong("fid"));
                            if (u != null) users.put(u.put("note", ms.getJSONObject(j).optString("note")));
                        }
                    }
                    return Reply.json(OapData.page(users, req, "data"));
                }
                case "add": {
                    String title = body.optString("tagtitle");
                    if (title.isEmpty()) return Reply.status(400, "no title");
                    JSONObject g = new JSONObject().put("tagid", ++data.nextId).put("tagname", title).put("members", new JSONArray());
                    mine.put(g);
                    data.touchFriends(me);
                    return Reply.json(new JSONObject().put("tagid", g.getLong("tagid")).put("tagname", title));
                }
                case "modi": {
                    JSONObject g = group(mine, body.optLong("tagid"));
                    if (g == null) return Reply.status(404, "no such group");
                    if (body.has("tagname")) g.put("tagname", body.getString("tagname"));
                    data.touchFriends(me);
                    return Reply.json(g);
                }
                case "del": {
                    for (int i = mine.length() - 1; i >= 0; i--) {
                        if (mine.getJSONObject(i).getLong("tagid") == body.optLong("tagid")) mine.remove(i);
                    }
                    data.touchFriends(me);
                    return Reply.json(new JSONObject().put("tagid", body.optLong("tagid")));
                }
                case "friendapply": {
                    long fid = body.optLong("fid");
                    if (data.accounts.member(fid) == null) return Reply.status(404, "no such user");
                    Map<Long, String> toHim = applies.get(fid);
                    if (toHim == null) applies.put(fid, toHim = new HashMap<Long, String>());
                    toHim.put(me, body.optString("note"));
                    return Reply.json(new JSONObject().put("fid", fid));
                }
                case "friendagree": {
                    long fid = body.optLong("fid");
                    Map<Long, String> toMe = applies.get(me);
                    if (toMe == null || !toMe.containsKey(fid)) return Reply.status(404, "no such application");
                    toMe.remove(fid);
                    JSONObject g = group(mine, body.optLong("tagid"));
                    addFriend(me, g, fid);
                    addFriend(fid, null, me);
                    return Reply.json(new JSONObject().put("fid", fid));
                }
                case "friendmodi": {
                    long fid = body.optLong("fid");
                    JSONObject member = remove(mine, fid, !body.has("tagid"));
                    if (member == null) return Reply.status(404, "no such friend");
                    if (body.has("comment")) member.put("note", body.getString("comment"));
                    if (body.has("tagid")) {
                        JSONObject g = group(mine, body.getLong("tagid"));
                        if (g == null) return Reply.status(404, "no such group");
                        g.getJSONArray("members").put(member);
                    }
                    data.touchFriends(me);
                    return Reply.json(member);
                }
                case "frienddel": {
                    long fid = body.optLong("fid");
                    if (remove(mine, fid, false) == null) return Reply.status(404, "no such friend");
                    data.touchFriends(me);
                    return Reply.json(new JSONObject().put("fid", fid));
                }
                default:
                    return Reply.status(404, "no such call");
            }
        }
    }

    private JSONArray groups(long uid) {
        JSONArray g = data.friends.get(uid);
        if (g == null) data.friends.put(uid, g = new JSONArray());
        return g;
    }

    private static JSONObject group(JSONArray groups, long tagid) throws Exception {
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getLong("tagid") == tagid) return groups.getJSONObject(i);
        }
        return null;
    }

    /** Puts fid in the group (null: the user's first group, made when he has none). */
    private void addFriend(long uid, JSONObject g, long fid) throws Exception {
        JSONArray gs = groups(uid);
        remove(gs, fid, false);
        if (g == null) {
            if (gs.length() == 0) gs.put(new JSONObject().put("tagid", ++data.nextId).put("tagname", "我的好友").put("members", new JSONArray()));
            g = gs.getJSONObject(0);
        }
        g.getJSONArray("members").put(new JSONObject().put("fid", fid).put("note", ""));
        data.touchFriends(uid);
    }

    /** Finds the friend's entry; unless keep, takes it out of its group. */
    private static JSONObject remove(JSONArray groups, long fid, boolean keep) throws Exception {
        for (int i = 0; i < groups.length(); i++) {
            JSONArray ms = groups.getJSONObject(i).getJSONArray("members");
            for (int j = 0; j < ms.length(); j++) {
                if (ms.getJSONObject(j).getLong("fid") == fid) {
                    JSONObject m = ms.getJSONObject(j);
                    if (!keep) ms.remove(j);
                    return m;
                }
            }
        }
        return null;
    }
}
