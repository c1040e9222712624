package com.nd.stubs;

import com.nd.stubs.Accounts.Member;
import com.nd.stubs.Accounts.Session;
import com.nd.stubs.Accounts.Unit;
import com.nd.stubs.Accounts.User;
import com.nd.stubs.StubServer.Reply;
import com.nd.stubs.StubServer.Request;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the OAP sign-in calls (prefix "oap") that the sign-in library makes through OapCom:
 * passport/login, passport/changeuser, user/info, user/list, unit/depts, org/userbind,
 * org/userbindcancel. The session goes as the PHPSESSID cookie (or ?sid=). Other OAP areas
 * register longer prefixes ("oap/app", ...) and read the same Accounts.
 */
public class OapApi implements StubServer.Api {
    private final Accounts accounts = Accounts.get();

    @Override
    public Reply handle(Request req) throws Exception {
        JSONObject body = req.json();
        synchronized (accounts) {
            if (req.path.equals("passport/login")) return login(body);
            Session session = accounts.session(req);
            if (session == null) return Reply.status(401, "not signed in");
            if (req.path.equals("user/info")) {
                Member m = accounts.member(req.longParam("uid", session.oapUid));
                if (m == null) return Reply.status(404, "no such user");
                User u = accounts.users.get(m.uapUid);
                // with his OAP data that a photo wall shows: gender, signature and the name (comment)
                JSONObject more = OapData.get().user(m.uid);
                return Reply.json(m.toJson().put("nickname", u == null ? m.name : u.nickname).put("comment", m.name)
                        .put("gender", more.optInt("gender")).put("signature", more.optString("signature")));
            }
            if (req.path.equals("user/list")) {
                JSONArray list = new JSONArray();
                for (Member m : accounts.members(session.uapUid, (int) req.longParam("unitid", 0))) list.put(m.toJson());
                return Reply.json(new JSONObject().put("users", list));
            }
            if (req.path.equals("unit/depts")) return depts(req);
            Member m = accounts.member(body.optLong("uid"));
            if (req.path.equals("passport/changeuser")) {
                if (m == null || m.uapUid != session.uapUid || m.unitid != body.optInt("unitid")) return Reply.status(403, "not your identity");
                session.oapUid = m.uid;
                session.unitid = m.unitid;
                return Reply.json(m.toJson());
            }
            if (req.path.equals("org/userbind")) return bind(session, body.optString("authcode"));
            if (req.path.equals("org/userbindcancel")) {
                if (m == null || m.uapUid != session.uapUid || m.unitid != body.optInt("unitid")) return Reply.status(403, "not your identity");
                m.uapUid = 0;
                return Reply.json(m.toJson());
            }
            return Reply.status(404, "no such call");
        }
    }

    /** Signs in a UAP account as one of its identities: the one named by unitid+uid, else the first. */
    private Reply login(JSONObject body) throws Exception {
        User user = accounts.userByName(body.optString("account"));
        if (user == null) return Reply.status(404, "帐号不存在");
        if (!Accounts.checkPassword(user, body.optString("password"), "1".equals(body.optString("rsa")))) {
            return Reply.status(403, "密码错误");
        }
        List<Member> members = accounts.members(user.uid, body.optInt("unitid"));
        Member member = members.isEmpty() ? null : members.get(0);
        for (Member m : members) {
            if (m.uid == body.optLong("uid")) member = m;
        }
        if (body.optInt("unitid") > 0 && member == null) return Reply.status(403, "not your identity");
        Session s = accounts.newSession(user, member);
        return Reply.json(new JSONObject().put("sid", s.sid).put("uap_sid", s.sid).put("uap_uid", user.uid)
                .put("uid", s.oapUid).put("unitid", s.unitid).put("isphone", user.isphone));
    }

    /** The departments of a unit (issub=1: all of them, else its top ones) or below a department. */
    private Reply depts(Request req) throws Exception {
        long unitid = req.longParam("unitid", 0), deptid = req.longParam("deptid", 0);
        boolean all = unitid > 0 && req.longParam("issub", 0) == 1;
        JSONArray list = new JSONArray();
        for (Unit u : accounts.units.values()) {
            if (unitid > 0 && u.unitid != unitid || u.depts == null) continue;
            for (int i = 0; i < u.depts.length(); i++) {
                JSONObject d = u.depts.getJSONObject(i);
                if (all || d.optLong("parentid") == deptid) list.put(d.put("unitid", u.unitid));
            }
        }
        return Reply.json(new JSONObject().put("depts", list));
    }

    private Reply bind(Session session, String authcode) throws Exception {
        for (Unit unit : accounts.units.values()) {
            for (Member m : unit.members) {
                if (m.uapUid == 0 && authcode.equals(m.authcode)) {
                    m.uapUid = session.uapUid;
                    return Reply.json(m.toJson());
                }
            }
        }
        return Reply.status(404, "邀请码无效");
    }
}
