package com.nd.stubs;

import com.nd.rj.common.login.DataDef.NdLoginConst;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in services' shared state, for every stand-in area: UAP accounts (users), organisations
 * (units) with their members (OAP identities, each bound to a UAP account or waiting for one with an
 * authcode) and the live sessions. Seeded from stubs/data/accounts.json.
 *
 * No private key is held for the RSA the app applies to passwords: a user's password is kept as the
 * app would encrypt it (its public key, no padding, so the result is fixed) and compared in that form.
 */
public class Accounts {
    private static final BigInteger MODULUS = new BigInteger(NdLoginConst.MODULUS, 16);
    private static final BigInteger EXPONENT = new BigInteger(NdLoginConst.PUBEXP, 16);
    private static Accounts instance;

    public final Map<Long, User> users = new HashMap<Long, User>();
    public final Map<Integer, Unit> units = new HashMap<Integer, Unit>();
    public final Map<String, Session> sessions = new HashMap<String, Session>();
    private long nextUid = 1;

    public static class User {
        public long uid;
        public String username;
        public String nickname;
        public int isphone;
        BigInteger password;

        public JSONObject toJson() throws JSONException {
            return new JSONObject().put("uid", uid).put("username", username).put("nickname", nickname)
                    .put("isphone", isphone);
        }
    }

    public static class Unit {
        public int unitid;
        public String unitname;
        public int unittype;
        public JSONArray depts;
        /** Short messages the unit may still send; -1: it has no right to send them. */
        public int smsQuota = -1;
        public final List<Member> members = new ArrayList<Member>();
    }

    /** An identity in a unit: its OAP uid, the UAP account it is bound to (0: none yet). */
    public static class Member {
        public long uid;
        public int unitid;
        public long uapUid;
        public int type;
        public String name;
        public int deptid;
        public String authcode;

        public JSONObject toJson() throws JSONException {
            return new JSONObject().put("uid", uid).put("unitid", unitid).put("uap_uid", uapUid).put("type", type)
                    .put("name", name).put("deptid", deptid).put("unitname", get().units.get(unitid).unitname)
                    .put("username", name).put("deporcassid", deptid);
        }
    }

    /** A signed-in session: the UAP account and the identity it acts as (0: none). */
    public static class Session {
        public String sid;
        public long uapUid;
        public long oapUid;
        public int unitid;
    }

    public static synchronized Accounts get() {
        if (instance == null) instance = new Accounts(StubServer.seed("accounts.json"));
        return instance;
    }

    private Accounts(JSONObject seed) {
        try {
            JSONArray us = seed.getJSONArray("users");
            for (int i = 0; i < us.length(); i++) {
                JSONObject u = us.getJSONObject(i);
                add(u.getLong("uid"), u.getString("username"), u.getString("nickname"), encrypt(u.getString("password")),
                        u.optInt("isphone"));
            }
            JSONArray ns = seed.getJSONArray("units");
            for (int i = 0; i < ns.length(); i++) {
                JSONObject n = ns.getJSONObject(i);
                Unit unit = new Unit();
                unit.unitid = n.getInt("unitid");
                unit.unitname = n.getString("unitname");
                unit.unittype = n.optInt("unittype");
                unit.depts = n.optJSONArray("depts");
                unit.smsQuota = n.optInt("smsquota", -1);
                JSONArray ms = n.getJSONArray("members");
                for (int j = 0; j < ms.length(); j++) {
                    JSONObject m = ms.getJSONObject(j);
                    Member member = new Member();
                    member.uid = m.getLong("uid");
                    member.unitid = unit.unitid;
                    member.uapUid = m.optLong("uap_uid");
                    member.type = m.optInt("type");
                    member.name = m.optString("name");
                    member.deptid = m.optInt("deptid");
                    member.authcode = m.optString("authcode", null);
                    unit.members.add(member);
                }
                units.put(unit.unitid, unit);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("accounts.json", e);
        }
    }

    /** The password as the app sends it with rsa=1: its UTF-8 bytes raised to the public exponent. */
    public static BigInteger encrypt(String plain) {
        return new BigInteger(1, plain.getBytes(StandardCharsets.UTF_8)).modPow(EXPONENT, MODULUS);
    }

    /** Whether the password matches: hex of the app's RSA when rsa is set, else the plain text. */
    public static boolean checkPassword(User user, String password, boolean rsa) {
        try {
            return user.password.equals(rsa ? new BigInteger(password, 16) : encrypt(password));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public synchronized User add(long uid, String username, String nickname, BigInteger password, int isphone) {
        User u = new User();
        u.uid = uid > 0 ? uid : nextUid;
        u.username = username;
        u.nickname = nickname;
        u.password = password;
        u.isphone = isphone;
        users.put(u.uid, u);
        nextUid = Math.max(nextUid, u.uid + 1);
        return u;
    }

    public synchronized void setPassword(User user, String plain) {
        user.password = encrypt(plain);
    }

    public synchronized User userByName(String username) {
        for (User u : users.values()) {
            if (u.username.equals(username)) return u;
        }
        return null;
    }

    public synchronized Member member(long oapUid) {
        for (Unit unit : units.values()) {
            for (Member m : unit.members) {
                if (m.uid == oapUid) return m;
            }
        }
        return null;
    }

    /** The identities bound to a UAP account, in units of unitid (all units when 0). */
    public synchronized List<Member> members(long uapUid, int unitid) {
        List<Member> list = new ArrayList<Member>();
        for (Unit unit : units.values()) {
            for (Member m : unit.members) {
                if (m.uapUid == uapUid && (unitid == 0 || m.unitid == unitid)) list.add(m);
            }
        }
        return list;
    }

    public synchronized Session newSession(User user, Member member) {
        Session s = new Session();
        s.sid = UUID.randomUUID().toString().replace("-", "");
        s.uapUid = user.uid;
        if (member != null) {
            s.oapUid = member.uid;
            s.unitid = member.unitid;
        }
        sessions.put(s.sid, s);
        return s;
    }

    /** The session a request names by its PHPSESSID cookie or its sid parameter, or null. */
    public synchronized Session session(StubServer.Request req) {
        String sid = req.cookie("PHPSESSID");
        if (sid == null || !sessions.containsKey(sid)) sid = req.param("sid");
        return sid == null ? null : sessions.get(sid);
    }

    /**
     * The SMS stand-in: the last code sent to a phone. It is kept as a system property so that a
     * test in any Robolectric sandbox reads what the running stand-in sent.
     */
    public static String smsCode(String phone) {
        return System.getProperty("nd.stubs.sms." + phone);
    }

    static void sendSms(String phone, String code) {
        System.setProperty("nd.stubs.sms." + phone, code);
    }
}
