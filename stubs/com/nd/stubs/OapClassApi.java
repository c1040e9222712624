package com.nd.stubs;

import com.nd.stubs.Accounts.Session;
import com.nd.stubs.StubServer.Reply;
import com.nd.stubs.StubServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the OAP class calls (prefix "oap/class"): info, search, list (the user's classes),
 * listupdate, mates, courses, guardians, grades. Classes, their teachers (with courses),
 * students and guardians come from stubs/data/oap.json; the users are Accounts' identities.
 */
public class OapClassApi implements StubServer.Api {
    private final OapData data = OapData.get();

    @Override
    public Reply handle(Request req) throws Exception {
        synchronized (data) {
            Session s = data.session(req);
            if (s == null) return Reply.status(401, "not signed in");
            JSONArray classes = data.classes();
            JSONObject c = null;
            for (int i = 0; i < classes.length(); i++) {
                if (classes.getJSONObject(i).getLong("classid") == req.longParam("classid", -1)) c = classes.getJSONObject(i);
            }
            long unitid = req.longParam("unitid", 0);
            switch (req.path) {
                case "info":
                    return c == null ? Reply.status(404, "no such class") : Reply.json(info(c));
                case "search":
                case "list": {
                    JSONArray list = new JSONArray();
                    for (int i = 0; i < classes.length(); i++) {
                        JSONObject x = classes.getJSONObject(i);
                        if (x.getLong("unitid") != unitid) continue;
                        if (req.path.equals("list") && !in(x, s.oapUid)) continue;
                        if (req.longParam("typeid", -1) != -1 && x.getLong("typeid") != req.longParam("typeid", -1)) continue;
                        list.put(info(x));
                    }
                    return Reply.json(OapData.page(list, req, "classes"));
                }
                case "listupdate": {
                    JSONArray list = new JSONArray();
                    for (int i = 0; i < classes.length(); i++) {
                        JSONObject x = classes.getJSONObject(i);
                        if (x.getLong("unitid") == unitid && in(x, s.oapUid)
                                && x.optLong("updatetime", 1) > req.longParam("updatetime", 0)) {
                            list.put(new JSONObject().put("id", x.getLong("classid")).put("type", 0));
                        }
                    }
                    return Reply.json(OapData.page(list, req, "classes"));
                }
                case "grades":
                    return Reply.json(new JSONObject().put("classgrades", data.seed.getJSONArray("grades")));
                default:
                    break;
            }
            if (c == null) return Reply.status(404, "no such class");
            JSONArray list = new JSONArray();
            switch (req.path) {
                case "mates":
                    users(c.getJSONArray("students"), list);
                    return Reply.json(OapData.page(list, req, "mates"));
                case "guardians":
                    users(c.getJSONArray("guardians"), list);
                    return Reply.json(OapData.page(list, req, "guardians"));
                case "courses": {
                    JSONArray ts = c.getJSONArray("teachers");
                    for (int i = 0; i < ts.length(); i++) {
                        JSONObject t = ts.getJSONObject(i);
                        JSONObject u = data.user(t.getLong("uid"));
                        if (u != null) list.put(new JSONObject().put("course_id", t.getInt("course_id"))
                                .put("course_name", t.getString("course_name")).put("teacher", u));
                    }
                    return Reply.json(new JSONObject().put("total", list.length()).put("courses", list));
                }
                default:
                    return Reply.status(404, "no such call");
            }
        }
    }

    private void users(JSONArray uids, JSONArray list) throws Exception {
        for (int i = 0; i < uids.length(); i++) {
            JSONObject u = data.user(uids.getLong(i));
            if (u != null) list.put(u);
        }
    }

    /** Whether the user teaches in the class, is in it or has a child in it. */
    private static boolean in(JSONObject c, long uid) throws Exception {
        JSONArray ts = c.getJSONArray("teachers");
        for (int i = 0; i < ts.length(); i++) {
            if (ts.getJSONObject(i).getLong("uid") == uid) return true;
        }
        for (String k : new String[] {"students", "guardians"}) {
            JSONArray a = c.getJSONArray(k);
            for (int i = 0; i < a.length(); i++) {
                if (a.getLong(i) == uid) return true;
            }
        }
        return false;
    }

    private static JSONObject info(JSONObject c) throws Exception {
        return new JSONObject().put("classid", c.getLong("classid")).put("classname", c.getString("classname"))
                .put("shortname", c.optString("shortname")).put("gid", c.getLong("gid")).put("gid1", c.getLong("gid1"))
                .put("usercount", c.getJSONArray("students").length()).put("updatetime", c.optString("updatetime", "1"))
                .put("unitid", c.getLong("unitid")).put("typeid", c.getInt("typeid"));
    }
}
