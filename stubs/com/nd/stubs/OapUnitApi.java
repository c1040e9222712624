/*
 * Answers the unit, tag and short-message calls from the shared in-memory OapData, holding its
 * lock for each whole request, and a request without a signed-in session gets 401 before any case
 * runs. Sending a message spends the unit's quota and files a complete delivery report at once,
 * which the query call and the detail area later read back.
 */
package com.nd.stubs;

import com.nd.stubs.Accounts.Member;
import com.nd.stubs.Accounts.Session;
import com.nd.stubs.Accounts.Unit;
import com.nd.stubs.StubServer.Reply;
import com.nd.stubs.StubServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the OAP unit and user calls beside sign-in, each registered as its own prefix:
 * "oap/unit/info", "oap/unit/users", "oap/unit/isadmin", "oap/unit/bindapply",
 * "oap/user/updatetime", "oap/tag" (change, users) and "oap/sms" (send, query). Units and their
 * members are Accounts'; the rest lives in OapData.
 */
public class OapUnitApi implements StubServer.Api {
    private final OapData data = OapData.get();

    /** The bind applications received so far, oldest first (a JSON array's text). */
    public static String applies() {
        synchronized (OapData.get()) {
            return new JSONArray(OapData.get().bindApplies).toString();
        }
    }

    @Override
    public Reply handle(Request req) throws Exception {
        synchronized (data) {
            Session s = data.session(req);
            if (s == null) return Reply.status(401, "not signed in");
            long me = s.oapUid;
            JSONObject body = req.json();
            Unit unit = data.unit((int) req.longParam("unitid", body.optLong("unitid", s.unitid)));
            switch (req.area + "/" + req.path) {
                case "oap/unit/info/":
                    if (unit == null) return Reply.status(404, "no such unit");
                    return Reply.json(new JSONObject().put("data", new JSONArray().put(new JSONObject()
                            .put("unitid", unit.unitid).put("name", unit.unitname).put("shortname", unit.unitname)
                            .put("unittype", unit.unittype).put("unitcode", "U" + unit.unitid).put("level", 0)
                            .put("isleaf", 0).put("parentid", 0).put("usercount", unit.members.size()).put("seq", 1))));
                case "oap/unit/users/": {
                    if (unit == null) return Reply.status(404, "no such unit");
                    JSONArray list = new JSONArray();
                    for (Member m : unit.members) list.put(data.user(m.uid));
                    return Reply.json(OapData.page(list, req, "data"));
                }
                case "oap/unit/isadmin/": {
                    JSONObject u = data.user(me);
                    return Reply.json(new JSONObject().put("isadmin", u == null ? 0 : u.optInt("isadmin")));
                }
                case "oap/unit/bindapply/": {
                    if (unit == null) return Reply.status(404, "no such unit");
                    JSONObject a = new JSONObject(body.toString()).put("applyid", ++data.nextId).put("uid", me);
                    data.bindApplies.add(a);
                    return Reply.json(new JSONObject().put("applyid", a.getLong("applyid")));
                }
                case "oap/user/updatetime/":
                    return Reply.json(new JSONObject().put("updatetime", 1)
                            .put("group_updatetime", OapData.version(data.groupVersion, me))
                            .put("friend_updatetime", OapData.version(data.friendVersion, me)));
                case "oap/tag/change": {
                    JSONArray ids = new JSONArray();
                    for (String id : body.optString("tagids").split(",")) {
                        if (!id.trim().isEmpty()) ids.put(Long.parseLong(id.trim()));
                    }
                    data.tags.put(me, ids);
                    return Reply.json(new JSONObject().put("uid", me).put("tagids", ids));
                }
                case "oap/tag/users": {
                    JSONArray list = new JSONArray();
                    for (Long uid : data.tags.keySet()) {
                        JSONArray ids = data.tags.get(uid);
                        for (int i = 0; i < ids.length(); i++) {
                            if (ids.getLong(i) == req.longParam("tagid", 0)) list.put(uid);
                        }
                    }
                    return Reply.json(OapData.page(list, req, "data"));
                }
                case "oap/sms/send":
                    return send(me, body);
                case "oap/sms/query": {
                    JSONObject m = data.sms.get(req.param("smsid", ""));
                    return m == null ? Reply.status(404, "no such message") : Reply.json(m);
                }
                default:
                    return Reply.status(404, "no such call");
            }
        }
    }

    /**
     * Sends to the members of the departments named (msgtype 1) or to the users named: a
     * receiver with a mobile phone counts as reached. Each receiver takes one of the sender's
     * unit's short messages; a unit without the right, or without enough left, is refused.
     */
    private Reply send(long me, JSONObject body) throws Exception {
        JSONArray receivers = body.getJSONArray("receivers");
        Member sender = data.accounts.member(me);
        int total = 0, ok = 0;
        JSONArray details = new JSONArray();
        String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        for (int i = 0; i < receivers.length(); i++) {
            long id = receivers.getLong(i);
            for (Member m : data.unit(sender.unitid).members) {
                if (body.optInt("msgtype") == 1 ? m.deptid == id : m.uid == id) {
                    total++;
                    String phone = data.user(m.uid).optString("mobilephone");
                    if (!phone.isEmpty()) ok++;
                    details.put(new JSONObject().put("username", m.name).put("phone", phone)
                            .put("status", phone.isEmpty() ? 0 : 1).put("time", time));
                }
            }
        }
        // the statuses DepartmentMessageActivity explains: 403 no right to send, 411 quota used up
        Unit unit = data.unit(sender.unitid);
        if (unit.smsQuota < 0) return Reply.status(403, "该单位没有发送短信的权限");
        if (unit.smsQuota < total) return Reply.status(411, "单位可发送短信条数不足");
        unit.smsQuota -= total;
        String smsid = "sms" + (++data.nextId);
        // every receipt is in at once: replynum 2 is a complete delivery report
        data.sms.put(smsid, new JSONObject().put("smsid", smsid).put("msg", body.optString("msg")).put("totalnum", total)
                .put("sucnum", ok).put("failednum", total - ok).put("replynum", 2).put("isread", 1).put("details", details));
        return Reply.json(new JSONObject().put("smsid", smsid));
    }
}
