package com.nd.stubs;

import com.nd.stubs.Accounts.Session;
import com.nd.stubs.StubServer.Reply;
import com.nd.stubs.StubServer.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the OAP group calls: prefix "oap/group" (list, societylist, info, members, search,
 * apply, applyinfo, applydo) and prefix "oap/discussion" (list, info, members, create,
 * addmember). A group is {gid, gname, category, creatorid, notice, introduction, joinperm, club,
 * type 0 group | 3 discussion, members:[{uid, grade}]} in OapData, seeded from oap.json.
 */
public class OapGroupApi implements StubServer.Api {
    private final OapData data = OapData.get();
    private static final Map<Long, JSONObject> applies = new HashMap<Long, JSONObject>();

    @Override
    public Reply handle(Request req) throws Exception {
        synchronized (data) {
            Session s = data.session(req);
            if (s == null) return Reply.status(401, "not signed in");
            long me = s.oapUid;
            boolean discussion = req.area.equals("oap/discussion");
            JSONObject body = req.json();
            JSONObject g = data.groups.get(req.longParam("gid", body.optLong("gid")));
            switch (req.path) {
                case "list": {
                    JSONArray list = new JSONArray();
                    for (JSONObject x : data.groups.values()) {
                        if (x.getInt("type") == (discussion ? 3 : 0) && member(x, me) != null) list.put(info(x));
                    }
                    return Reply.json(discussion ? new JSONObject().put("data", list) : OapData.page(list, req, "data"));
                }
                case "societylist": {
                    JSONArray list = new JSONArray();
                    for (JSONObject x : data.groups.values()) {
                        if (x.optInt("club") == 1) list.put(info(x));
                    }
                    return Reply.json(OapData.page(list, req, "data"));
                }
                case "info":
                    return g == null ? Reply.status(404, "no such group") : Reply.json(info(g));
                case "members": {
                    if (g == null) return Reply.status(404, "no such group");
                    JSONArray list = new JSONArray();
                    JSONArray ms = g.getJSONArray("members");
                    for (int i = 0; i < ms.length(); i++) {
                        JSONObject u = data.user(ms.getJSONObject(i).getLong("uid"));
                        if (u == null) continue;
                        list.put(new JSONObject().put("uid", u.getLong("uid")).put("nickname", u.getString("username"))
                                .put("grade", ms.getJSONObject(i).getInt("grade")).put("sex", u.optInt("gender")));
                    }
                    return Reply.json(discussion ? new JSONObject().put("data", list) : OapData.page(list, req, "data"));
                }
                case "search": {
                    String key = req.param("key", "");
                    JSONArray list = new JSONArray();
                    for (JSONObject x : data.groups.values()) {
                        if (x.getInt("type") == 0 && (String.valueOf(x.getLong("gid")).equals(req.param("gid", ""))
                                || !key.isEmpty() && x.getString("gname").contains(key))) list.put(info(x));
                    }
                    return Reply.json(OapData.page(list, req, "groups"));
                }
                case "apply": {
                    long id = ++data.nextId;
                    applies.put(id, new JSONObject().put("applyid", id).put("uid", me).put("gname", body.optString("gname"))
                            .put("msg", body.optString("comment")).put("state", 0));
                    return Reply.json(new JSONObject().put("applyid", id));
                }
                case "applyinfo": {
                    JSONObject a = applies.get(req.longParam("applyid", 0));
                    return a == null ? Reply.status(404, "no such application") : Reply.json(a);
                }
                case "applydo": {
                    JSONObject a = applies.get(body.optLong("applyid"));
                    if (a == null) return Reply.json(new JSONObject().put("msg", "no such application"));
                    if (a.getInt("state") != 0) return Reply.json(new JSONObject().put("msg", "already decided"));
                    a.put("state", body.optInt("state"));
                    if (a.getInt("state") == 1) {
                        JSONObject club = create(a.getString("gname"), a.getLong("uid"), 0).put("club", 1);
                        a.put("gid", club.getLong("gid"));
                    }
                    return Reply.json(new JSONObject().put("applyid", a.getLong("applyid")).put("state", a.getInt("state")));
                }
                case "create": {
                    JSONObject d = create(body.optString("gname"), me, 3);
                    addMembers(d, body.optJSONArray("uids"));
                    return Reply.json(new JSONObject().put("gid", d.getLong("gid")));
                }
                case "addmember":
                    if (g == null || member(g, me) == null) return Reply.status(404, "no such discussion");
                    addMembers(g, body.optJSONArray("uids"));
                    return Reply.json(new JSONObject().put("gid", g.getLong("gid")));
                default:
                    return Reply.status(404, "no such call");
            }
        }
    }

    /** Test hook: a new normal group of the creator with the given members; its gid. */
    public static long newGroup(String gname, long creator, long... members) throws Exception {
        OapGroupApi api = new OapGroupApi();
        synchronized (api.data) {
            JSONObject g = api.create(gname, creator, 0);
            JSONArray uids = new JSONArray();
            for (long m : members) uids.put(m);
            api.addMembers(g, uids);
            return g.getLong("gid");
        }
    }

    /**
     * A change made at the IM stand-in to the group or discussion of that key (its gid), so both
     * stand-ins keep one set of groups: "in" or "out" the member uid, "owner" uid, "info" the
     * changed fields, "gone" (dismissed). Keys that are no gid here (a unit's group) are left.
     */
    public static void changedOverIm(String key, String what, long uid, JSONObject info) throws Exception {
        OapGroupApi api = new OapGroupApi();
        synchronized (api.data) {
            JSONObject g = key.matches("\\d+") ? api.data.groups.get(Long.parseLong(key)) : null;
            if (g == null) return;
            JSONArray ms = g.getJSONArray("members");
            for (int i = 0; i < ms.length(); i++) api.data.touchGroups(ms.getJSONObject(i).getLong("uid"));
            switch (what) {
                case "in":
                    api.addMembers(g, new JSONArray().put(uid));
                    break;
                case "out":
                    for (int i = ms.length() - 1; i >= 0; i--) {
                        if (ms.getJSONObject(i).getLong("uid") == uid) ms.remove(i);
                    }
                    break;
                case "owner":
                    for (int i = 0; i < ms.length(); i++) {
                        long m = ms.getJSONObject(i).getLong("uid");
                        if (m == uid || m == g.getLong("creatorid")) ms.getJSONObject(i).put("grade", m == uid ? 3 : 1);
                    }
                    g.put("creatorid", uid);
                    break;
                case "info":
                    for (String k : new String[] {"notice", "introduction", "gname", "joinperm"}) {
                        if (info.has(k)) g.put(k, info.get(k));
                    }
                    break;
                default:
                    api.data.groups.remove(g.getLong("gid"));
            }
        }
    }

    private JSONObject create(String gname, long creator, int type) throws Exception {
        JSONObject g = new JSONObject().put("gid", ++data.nextId).put("gname", gname).put("category", 0)
                .put("creatorid", creator).put("notice", "").put("introduction", "").put("joinperm", 1).put("type", type)
                .put("members", new JSONArray().put(new JSONObject().put("uid", creator).put("grade", 3)));
        data.groups.put(g.getLong("gid"), g);
        data.touchGroups(creator);
        return g;
    }

    private void addMembers(JSONObject g, JSONArray uids) throws Exception {
        for (int i = 0; uids != null && i < uids.length(); i++) {
            long uid = uids.getLong(i);
            if (member(g, uid) == null && data.accounts.member(uid) != null) {
                g.getJSONArray("members").put(new JSONObject().put("uid", uid).put("grade", 1));
                data.touchGroups(uid);
            }
        }
    }

    private static JSONObject member(JSONObject g, long uid) throws Exception {
        JSONArray ms = g.getJSONArray("members");
        for (int i = 0; i < ms.length(); i++) {
            if (ms.getJSONObject(i).getLong("uid") == uid) return ms.getJSONObject(i);
        }
        return null;
    }

    /** The group without its members, with its member count. */
    private static JSONObject info(JSONObject g) throws Exception {
        JSONObject o = new JSONObject(g.toString());
        o.remove("members");
        return o.put("membernum", g.getJSONArray("members").length());
    }
}
