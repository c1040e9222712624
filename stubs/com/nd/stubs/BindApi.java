package com.nd.stubs;

import com.nd.stubs.Accounts.Member;
import com.nd.stubs.Accounts.Session;
import com.nd.stubs.Accounts.User;
import com.nd.stubs.StubServer.Reply;
import com.nd.stubs.StubServer.Request;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the staff and the student bind services (prefixes "staff" and "stu") that
 * PreRegisterCom calls. login/checksid?sid= checks a UAP session and hands out the uapc cookie
 * the other calls must bring with the session; userbind/reglist_all lists the identities
 * pre-registered for the signed-in account and not bound yet, with its "don't hint" flag, which
 * userbind/setdispbind sets; userbind/join (staff, type 1) and login/preregjoin (parents and
 * students) check the identity's real name (vali_name) and bind it to the account in Accounts.
 * The staff service answers errors in the body's code, the student service in the HTTP status.
 * Pre-registrations (account name, OAP uid) are seeded from stubs/data/bind.json; those under a
 * phone number are bound when that number registers (UapApi).
 */
public class BindApi implements StubServer.Api {
    /** Shared by the two areas: pre-registrations (listed in the order made) and the accounts not to be hinted. */
    private static Map<Long, String> prereg;
    private static Set<Long> nodisp;
    private static final Map<String, Long> uapcs = new HashMap<String, Long>();
    private final Accounts accounts = Accounts.get();

    public BindApi() throws Exception {
        synchronized (BindApi.class) {
            if (prereg == null) {
                JSONObject seed = StubServer.seed("bind.json");
                prereg = new LinkedHashMap<Long, String>();
                JSONArray list = seed.getJSONArray("prereg");
                for (int i = 0; i < list.length(); i++) {
                    prereg.put(list.getJSONObject(i).getLong("uid"), list.getJSONObject(i).getString("username"));
                }
                nodisp = new HashSet<Long>();
                JSONArray flags = seed.getJSONArray("nodisp_bind");
                for (int i = 0; i < flags.length(); i++) nodisp.add(flags.getLong(i));
            }
        }
    }

    /** Pre-registers an identity (OAP uid) for an account name, as a school does before the owner signs in. */
    public static synchronized void preregister(String username, long uid) throws Exception {
        new BindApi();
        prereg.put(uid, username);
    }

    /** A phone registered: the identities a school entered under that number are bound to it. */
    static synchronized void registered(User user) throws Exception {
        new BindApi();
        for (Map.Entry<Long, String> e : prereg.entrySet()) {
            Member m = Accounts.get().member(e.getKey());
            if (e.getValue().equals(user.username) && m != null && m.uapUid == 0) m.uapUid = user.uid;
        }
    }

    @Override
    public Reply handle(Request req) throws Exception {
        synchronized (accounts) {
            if (req.path.equals("login/checksid")) {
                Session s = accounts.sessions.get(req.param("sid", ""));
                if (s == null) return error(req, 401, "sid无效");
                String uapc = UUID.randomUUID().toString().replace("-", "");
                uapcs.put(uapc, s.uapUid);
                return Reply.json(new JSONObject().put("code", 200)).header("Set-Cookie", "uapc=" + uapc + "; path=/");
            }
            Session s = accounts.session(req);
            Long uap = uapcs.get(req.cookie("uapc"));
            if (s == null || uap == null || uap != s.uapUid) return error(req, 401, "未登录");
            User user = accounts.users.get(s.uapUid);
            if (req.path.equals("userbind/reglist_all")) {
                JSONArray users = new JSONArray();
                for (Map.Entry<Long, String> e : prereg.entrySet()) {
                    Member m = accounts.member(e.getKey());
                    if (e.getValue().equals(user.username) && m != null && m.uapUid == 0) {
                        users.put(new JSONObject().put("unit_id", m.unitid).put("unit_name", accounts.units.get(m.unitid).unitname)
                                .put("type", m.type).put("uid", m.uid));
                    }
                }
                return Reply.json(new JSONObject().put("code", 200).put("nodisp_bind", nodisp.contains(user.uid) ? 1 : 0)
                        .put("users", users));
            }
            JSONObject body = req.json();
            if (req.path.equals("userbind/setdispbind")) {
                if (body.optInt("nodisp_bind") == 1) nodisp.add(user.uid); else nodisp.remove(user.uid);
                return Reply.json(new JSONObject().put("code", 200));
            }
            boolean staff = req.path.equals("userbind/join");
            if (staff || req.path.equals("login/preregjoin")) {
                Member m = accounts.member(body.optLong("uid"));
                if (m == null || !user.username.equals(prereg.get(m.uid)) || m.uapUid != 0
                        || m.unitid != body.optInt("unit_id") || (m.type == 1) != staff) {
                    return error(req, 404, "没有待激活的身份");
                }
                if (!m.name.equals(body.optString("vali_name"))) return error(req, 403, "姓名与登记信息不符");
                m.uapUid = user.uid;
                return Reply.json(new JSONObject().put("code", 200));
            }
            return Reply.status(404, "no such call");
        }
    }

    private static Reply error(Request req, int code, String msg) throws Exception {
        if (req.area.equals("stu")) return Reply.status(code, msg);
        return Reply.json(new JSONObject().put("code", code).put("msg", msg));
    }
}
