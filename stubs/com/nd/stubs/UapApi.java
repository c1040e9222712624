package com.nd.stubs;

import com.nd.stubs.Accounts.Session;
import com.nd.stubs.Accounts.User;
import com.nd.stubs.StubServer.Reply;
import com.nd.stubs.StubServer.Request;

import java.math.BigInteger;
import java.util.Random;

import org.json.JSONObject;

/**
 * Stand-in for the UAP account service (prefix "uap") that the sign-in library calls through
 * uapCom: login, user (register by name, or by phone with an SMS code, which binds the identities
 * a school entered under that number), user/{uid}, sms/sendregcode, checksession, logout/{uid},
 * user/changepwd/{uid}, login/charge. Bodies are JSON; the session goes as ?sid=. State lives in
 * Accounts.
 */
public class UapApi implements StubServer.Api {
    private final Accounts accounts = Accounts.get();
    private final Random random = new Random();

    @Override
    public Reply handle(Request req) throws Exception {
        JSONObject body = req.json();
        String[] path = req.path.split("/");
        synchronized (accounts) {
            if (req.path.equals("login")) return login(body);
            if (req.path.equals("user") && req.method.equals("POST")) return register(body);
            if (req.path.equals("sms/sendregcode")) return sendCode(body);
            Session session = accounts.session(req);
            if (req.path.equals("login/charge")) return charge(body);
            if (session == null) return Reply.status(req.path.startsWith("user/changepwd/") ? 417 : 401, "not signed in");
            User user = accounts.users.get(session.uapUid);
            if (req.path.equals("checksession")) return Reply.json(user.toJson().put("sid", session.sid));
            if (path[0].equals("logout") && path.length == 2 && Long.parseLong(path[1]) == user.uid) {
                accounts.sessions.remove(session.sid);
                return Reply.json(new JSONObject().put("uid", user.uid));
            }
            if (path[0].equals("user") && path.length == 2) {
                User other = accounts.users.get(Long.parseLong(path[1]));
                return other == null ? Reply.status(404, "no such user") : Reply.json(other.toJson());
            }
            if (req.path.startsWith("user/changepwd/") && Long.parseLong(path[2]) == user.uid) return changePassword(user, body);
            return Reply.status(404, "no such call");
        }
    }

    private Reply login(JSONObject body) throws Exception {
        User user = accounts.userByName(body.optString("username"));
        if (user == null) return Reply.status(404, "帐号不存在");
        if (!Accounts.checkPassword(user, body.optString("password"), "1".equals(body.optString("rsa")))) {
            return Reply.status(403, "密码错误");
        }
        Session s = accounts.newSession(user, null);
        return Reply.json(user.toJson().put("sid", s.sid));
    }

    private Reply register(JSONObject body) throws Exception {
        String name = body.optString("username");
        String password = body.optString("password");
        if (name.isEmpty() || password.isEmpty()) return Reply.status(400, "用户名和密码不能为空");
        boolean byPhone = body.has("verifycode");
        if (byPhone && !body.getString("verifycode").equals(Accounts.smsCode(name))) {
            return new Reply(204, "text/plain", null);
        }
        if (accounts.userByName(name) != null) return Reply.status(byPhone ? 403 : 409, "该帐号已被注册");
        User user = accounts.add(0, name, body.optString("nickname", name),
                "1".equals(body.optString("rsa")) ? new BigInteger(password, 16) : Accounts.encrypt(password),
                byPhone ? 1 : 0);
        if (byPhone) BindApi.registered(user);
        Session s = accounts.newSession(user, null);
        return Reply.json(201, user.toJson().put("sid", s.sid));
    }

    private Reply sendCode(JSONObject body) throws Exception {
        String phone = body.optString("phone");
        if (!phone.matches("1\\d{10}")) return Reply.status(400, "手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        Accounts.sendSms(phone, code);
        return Reply.json(new JSONObject().put("phone", phone).put("msg", "验证码已发送"));
    }

    /** A session for a partner site, for a user who is signed in. */
    private Reply charge(JSONObject body) throws Exception {
        User user = accounts.users.get(body.optLong("uid"));
        boolean signedIn = false;
        for (Session s : accounts.sessions.values()) signedIn |= user != null && s.uapUid == user.uid;
        if (!signedIn) return Reply.status(401, "not signed in");
        Session s = accounts.newSession(user, null);
        return Reply.json(new JSONObject().put("charge", new JSONObject().put("SessionId", s.sid)
                .put("siteid", body.optString("siteid"))));
    }

    /** The statuses uapCom.getChangePwdErrorMsg explains (bodiless): 204 empty, 205 mismatch, 304 wrong old. */
    private Reply changePassword(User user, JSONObject body) throws Exception {
        String old = body.optString("oldpwd"), pwd = body.optString("newpwd"), cfm = body.optString("cfmpwd");
        if (old.isEmpty() || pwd.isEmpty() || cfm.isEmpty()) return new Reply(204, "text/plain", null);
        if (!pwd.equals(cfm)) return new Reply(205, "text/plain", null);
        if (!Accounts.checkPassword(user, old, false)) return new Reply(304, "text/plain", null);
        accounts.setPassword(user, pwd);
        return Reply.json(new JSONObject().put("uid", user.uid).put("msg", "密码修改成功"));
    }
}
