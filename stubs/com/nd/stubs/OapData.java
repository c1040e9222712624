package com.nd.stubs;

import com.nd.stubs.Accounts.Member;
import com.nd.stubs.Accounts.Session;
import com.nd.stubs.Accounts.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state the OAP stand-in areas (app, friend, group, class, unit...) share, seeded from
 * stubs/data/oap.json: apps, friend groups, groups and discussions, classes, tags, short
 * messages, and per user a version of his data for user/updatetime. Users and units are the
 * identities of Accounts. Callers lock on the instance.
 */
public class OapData {
    private static OapData instance;
    final Accounts accounts = Accounts.get();
    final JSONObject seed = StubServer.seed("oap.json");
    /** Per user: saved desk apps (the androidcfg string). */
    final Map<Long, String> userconf = new HashMap<Long, String>();
    /** Per user: friend groups [{tagid, tagname, members:[{fid, note}]}]. */
    final Map<Long, JSONArray> friends = new HashMap<Long, JSONArray>();
    /** Groups and discussions by gid: {gid, gname, ..., type 0|3, members:[{uid, grade}]}. */
    final Map<Long, JSONObject> groups = new HashMap<Long, JSONObject>();
    /** Per user: his tag ids, those of the app's catalogue (Taghelper). */
    final Map<Long, JSONArray> tags = new HashMap<Long, JSONArray>();
    final Map<String, JSONObject> sms = new HashMap<String, JSONObject>();
    final List<JSONObject> bindApplies = new ArrayList<JSONObject>();
    /** Per user: versions of his groups and friends. */
    final Map<Long, Integer> groupVersion = new HashMap<Long, Integer>();
    final Map<Long, Integer> friendVersion = new HashMap<Long, Integer>();
    long nextId = 40000;

    public static synchronized OapData get() {
        if (instance == null) instance = new OapData();
        return instance;
    }

    private OapData() {
        try {
            JSONObject fs = seed.getJSONObject("friends");
            for (Iterator<String> it = fs.keys(); it.hasNext();) {
                String k = it.next();
                friends.put(Long.parseLong(k), fs.getJSONArray(k));
            }
            JSONArray gs = seed.getJSONArray("groups");
            for (int i = 0; i < gs.length(); i++) {
                JSONObject g = gs.getJSONObject(i).put("type", 0);
                groups.put(g.getLong("gid"), g);
            }
            JSONObject ts = seed.getJSONObject("tags").getJSONObject("users");
            for (Iterator<String> it = ts.keys(); it.hasNext();) {
                String k = it.next();
                tags.put(Long.parseLong(k), ts.getJSONArray(k));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("oap.json", e);
        }
    }

    /** The signed-in identity of the request, or null. */
    Session session(StubServer.Request req) {
        Session s = accounts.session(req);
        return s == null || s.oapUid == 0 ? null : s;
    }

    /** The OAP user object of an identity (null when unknown). */
    JSONObject user(long uid) throws JSONException {
        Member m = accounts.member(uid);
        if (m == null) return null;
        JSONObject more = seed.getJSONObject("users").optJSONObject(String.valueOf(uid));
        Accounts.User account = accounts.users.get(m.uapUid);
        JSONObject u = new JSONObject().put("uid", m.uid).put("uap_uid", m.uapUid).put("unitid", m.unitid)
                .put("username", m.name).put("nickname", account == null ? m.name : account.nickname)
                .put("type", m.type).put("depts", new JSONArray().put(m.deptid)).put("sysavatar", 0)
                .put("isactive", m.uapUid != 0 ? 1 : 0)
                .put("unitname", accounts.units.get(m.unitid).unitname).put("updatetime", 1);
        if (more != null) {
            for (Iterator<String> it = more.keys(); it.hasNext();) {
                String k = it.next();
                u.put(k, more.get(k));
            }
        }
        return u;
    }

    Unit unit(int unitid) {
        return accounts.units.get(unitid);
    }

    /** The class objects of the seed. */
    JSONArray classes() throws JSONException {
        return seed.getJSONArray("classes");
    }

    void touchGroups(long uid) {
        groupVersion.put(uid, version(groupVersion, uid) + 1);
    }

    void touchFriends(long uid) {
        friendVersion.put(uid, version(friendVersion, uid) + 1);
    }

    static int version(Map<Long, Integer> versions, long uid) {
        Integer v = versions.get(uid);
        return v == null ? 1 : v;
    }

    static JSONObject page(JSONArray all, StubServer.Request req, String key) throws JSONException {
        int start = (int) req.longParam("start", req.longParam("pos", 0));
        int size = (int) req.longParam("size", 50);
        JSONArray page = new JSONArray();
        for (int i = start; i < all.length() && page.length() < size; i++) page.put(all.get(i));
        return new JSONObject().put("total", all.length()).put(key, page);
    }
}
