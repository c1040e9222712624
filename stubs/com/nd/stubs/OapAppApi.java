package com.nd.stubs;

import com.nd.stubs.Accounts.Session;
import com.nd.stubs.StubServer.Reply;
import com.nd.stubs.StubServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the OAP app center (prefixes "oap/app" and "oap/adv"): app/unitmenu, app/typemenu,
 * app/userconf and app/saveconf (the user's desk, stored as sent), app/msgcounturl and
 * app/msgcount (an app's new messages), app/isperm, adv/list and the ads' pictures (adv/<name>, at
 * this server's own address). All the unit's apps are on its menu; display 1 puts one on every
 * user's desk. Apps and types come from
 * stubs/data/oap.json; app/ver (versions) is VersionApi's.
 */
public class OapAppApi implements StubServer.Api {
    private final OapData data = OapData.get();

    @Override
    public Reply handle(Request req) throws Exception {
        synchronized (data) {
            JSONArray apps = data.seed.getJSONArray("apps");
            if (req.area.equals("oap/adv")) {
                JSONArray list = new JSONArray();
                JSONArray adv = data.seed.getJSONArray("adv");
                for (int i = 0; i < adv.length(); i++) {
                    if (req.path.equals(adv.getString(i))) return Reply.bytes("image/png", ImageApi.square(java.awt.Color.ORANGE, 64));
                    list.put(new JSONObject().put("url", base(req) + "adv/" + adv.getString(i)));
                }
                return Reply.json(new JSONObject().put("data", list));
            }
            if (req.path.equals("typemenu")) return Reply.json(data.seed.getJSONArray("apptypes"));
            Session s = data.session(req);
            if (s == null) return Reply.status(401, "not signed in");
            switch (req.path) {
                case "unitmenu": {
                    JSONArray list = new JSONArray();
                    for (int i = 0; i < apps.length(); i++) {
                        list.put(menu(apps.getJSONObject(i)));
                    }
                    return Reply.json(list);
                }
                case "userconf": {
                    String conf = data.userconf.get(s.oapUid);
                    if (conf == null) {
                        JSONArray list = new JSONArray();
                        for (int i = 0; i < apps.length(); i++) {
                            if (apps.getJSONObject(i).getInt("seq") <= 2) list.put(menu(apps.getJSONObject(i)).put("uid", s.oapUid));
                        }
                        conf = list.toString();
                    }
                    return Reply.json(new JSONObject().put("androidcfg", conf));
                }
                case "saveconf":
                    new JSONArray(req.json().getString("androidcfg"));
                    data.userconf.put(s.oapUid, req.json().getString("androidcfg"));
                    return Reply.json(new JSONObject().put("androidcfg", data.userconf.get(s.oapUid)));
                case "msgcounturl":
                    return Reply.json(new JSONObject().put("url",
                            base(req) + "app/msgcount?appid=" + req.param("appid", "0") + "&sid={SID}&uid={UID}"));
                case "msgcount": {
                    JSONObject app = find(apps, req.longParam("appid", 0));
                    return Reply.json(new JSONObject().put("count", app == null ? 0 : app.getInt("msgcount")));
                }
                case "isperm": {
                    JSONObject app = find(apps, req.longParam("appid", 0));
                    boolean perm = false;
                    for (int i = 0; app != null && i < app.getJSONArray("perms").length(); i++) {
                        perm |= app.getJSONArray("perms").getString(i).equals(req.param("code", ""));
                    }
                    return Reply.json(new JSONObject().put("isperm", perm ? 1 : 0));
                }
                default:
                    return Reply.status(404, "no such call");
            }
        }
    }

    private static String base(Request req) {
        return "http://" + req.header("Host") + "/oap/";
    }

    private static JSONObject find(JSONArray apps, long appid) throws Exception {
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).getLong("appid") == appid) return apps.getJSONObject(i);
        }
        return null;
    }

    /** The menu entry of an app: its fields without the stand-in's own (perms, counts, versions). */
    private static JSONObject menu(JSONObject app) throws Exception {
        JSONObject m = new JSONObject();
        for (String k : new String[] {"appid", "code", "name", "menutype", "url", "bussurl", "cfg", "packet_name",
                "product_code", "target", "display", "seq"}) {
            m.put(k, app.opt(k) == null ? "" : app.get(k));
        }
        return m;
    }
}
