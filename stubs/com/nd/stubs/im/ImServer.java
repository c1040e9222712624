package com.nd.stubs.im;

import com.nd.stubs.Accounts;
import com.nd.stubs.OapGroupApi;
import com.nd.stubs.StubServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's IM server, which the app's transport (CallPlatformIImpl) talks to over
 * TCP. Wire format: one JSON object per line (UTF-8), its kind in "cmd". It logs clients in,
 * relays one-to-one and group messages and acks them by the sender's "wseq", keeps groups and
 * their members (seeded from stubs/data/im.json; a group it doesn't know is opened by the first
 * member who logs into it), queues what is sent to a client that is offline until it logs in, and
 * sends the group events (info changed, member removed/changed, join request and result,
 * dismissal). State lives in memory; what changes a group is passed on to the OAP stand-in.
 * <p>
 * Client to server: login {uid, sid | user+pwd, status}; logout; ping; status {status}; online_list
 * {uids}; msg {to, type, body, wseq}; audio {to, filename, size, fkey, owner, duration}; image_change;
 * group_login {groups: [{key, type}]}; group_logout, group_receive {count}, group_msg {gmsgtype,
 * level, body, wseq}, group_audio, group_approve {uid, approval_type, result, text}, group_modify
 * {info}, group_remove_member {uid, wseq}, group_add_member {uids}, group_member_status,
 * group_change_role {role, uid}, group_join {auth}, group_quit, group_dismiss (all with key, type).
 * Server to client: login_ack {result, uid, status}, then what was kept (each "offline": 1) and
 * offline_end {count}; ack {wseq, result, msgid}; msg/audio/group_msg/group_audio as sent, with
 * from, msgid, time; group_login_ack, group_receive_ack {result}; group_info_changed {info};
 * group_member_removed {uid}; group_member_changed; group_removed; group_member_status and
 * online_list {list: [{uid, status}]}; user_status {uid, status}; image_change {uid}; pong; kicked.
 */
public class ImServer {
    /** Group message types the client handles. */
    static final int JOIN_REQUEST = 10007, JOIN_RESULT = 10008, DISMISSED = 10001;
    /** The client's type of a discussion, which has no dismissal: its owner may leave it too. */
    static final int DISCUSSION = 2;

    private final ServerSocket server;
    /** Logged-in connections by uid. */
    private final Map<Long, Conn> online = new HashMap<Long, Conn>();
    private final Map<Long, Integer> status = new HashMap<Long, Integer>();
    /** Packets kept for users that are offline. */
    private final Map<Long, List<JSONObject>> queued = new HashMap<Long, List<JSONObject>>();
    private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    private long msgid = 1000;

    static class Group {
        String key;
        int type;
        long owner;
        final Set<Long> members = new LinkedHashSet<Long>();
        /** Members whose client has logged into the group. */
        final Set<Long> in = new LinkedHashSet<Long>();
        final JSONObject info = new JSONObject();
        final List<JSONObject> history = new ArrayList<JSONObject>();
    }

    public ImServer(int port) throws IOException, JSONException {
        JSONArray seed = StubServer.seed("im.json").getJSONArray("groups");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject g = seed.getJSONObject(i);
            Group group = new Group();
            group.key = g.getString("key");
            group.type = g.getInt("type");
            group.owner = g.getLong("owner");
            JSONArray m = g.getJSONArray("members");
            for (int j = 0; j < m.length(); j++) group.members.add(m.getLong(j));
            for (String f : new String[] {"notice", "introduction", "joinperm"}) {
                if (g.has(f)) group.info.put(f, g.get(f));
            }
            groups.put(group.key, group);
        }
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::accept, "im-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Conn c = new Conn(server.accept());
                Thread t = new Thread(c, "im-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One client connection: reads its packets and writes what is sent to it. */
    class Conn implements Runnable {
        final Socket socket;
        long uid;

        Conn(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null;) {
                    if (line.trim().isEmpty()) continue;
                    synchronized (ImServer.this) {
                        handle(this, new JSONObject(line));
                    }
                }
            } catch (IOException | JSONException e) {
                // the client went away or spoke out of turn: drop the connection
            } finally {
                synchronized (ImServer.this) {
                    try {
                        drop(this);
                    } catch (JSONException e) {
                        close();
                    }
                }
            }
        }

        synchronized void send(JSONObject packet) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((packet + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void drop(Conn c) throws JSONException {
        if (c.uid != 0 && online.get(c.uid) == c) {
            offline(c.uid);
        }
        c.close();
    }

    /** The user has no connection any more: out of his groups' rooms, and shown offline. */
    private void offline(long uid) throws JSONException {
        online.remove(uid);
        status.put(uid, 0);
        for (Group g : groups.values()) g.in.remove(uid);
        everyone(packet("user_status").put("uid", uid).put("status", 0), uid);
    }

    private static JSONObject packet(String cmd) {
        try {
            return new JSONObject().put("cmd", cmd);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends to the user's connection, or keeps the packet until the user logs in. */
    private void deliver(long uid, JSONObject p) throws JSONException {
        Conn c = online.get(uid);
        if (c != null) {
            c.send(p);
        } else {
            JSONObject copy = new JSONObject(p.toString()).put("offline", 1);
            queued.computeIfAbsent(uid, k -> new ArrayList<JSONObject>()).add(copy);
        }
    }

    /** Sends to every logged-in user but one. */
    private void everyone(JSONObject p, long but) {
        for (Conn c : new ArrayList<Conn>(online.values())) {
            if (c.uid != but) c.send(p);
        }
    }

    /** Sends to every member of the group (queued for those offline), but one. */
    private void members(Group g, JSONObject p, long but) throws JSONException {
        for (long m : new ArrayList<Long>(g.members)) {
            if (m != but) deliver(m, p);
        }
    }

    private JSONObject ack(JSONObject req, int result) throws JSONException {
        return packet("ack").put("wseq", req.optInt("wseq", -1)).put("result", result);
    }

    private JSONObject groupPacket(String cmd, Group g) throws JSONException {
        return packet(cmd).put("key", g.key).put("type", g.type);
    }

    private void handle(Conn c, JSONObject req) throws JSONException {
        String cmd = req.getString("cmd");
        if (cmd.equals("login")) {
            login(c, req);
            return;
        }
        if (cmd.equals("ping")) {
            c.send(packet("pong"));
            return;
        }
        if (c.uid == 0 || online.get(c.uid) != c) {
            c.send(packet("error").put("result", 401).put("msg", "not logged in"));
            return;
        }
        long me = c.uid;
        Group g = groups.get(req.optString("key"));
        switch (cmd) {
        case "logout":
            drop(c);
            return;
        case "status":
            status.put(me, req.getInt("status"));
            everyone(packet("user_status").put("uid", me).put("status", req.getInt("status")), -1);
            return;
        case "online_list": {
            JSONArray list = new JSONArray();
            JSONArray uids = req.getJSONArray("uids");
            for (int i = 0; i < uids.length(); i++) {
                long u = uids.getLong(i);
                list.put(new JSONObject().put("uid", u).put("status", online.containsKey(u) ? status.get(u) : 0));
            }
            c.send(packet("online_list").put("list", list));
            return;
        }
        case "msg":
        case "audio": {
            long to = req.getLong("to");
            if (to <= 0) {
                c.send(ack(req, 1));
                return;
            }
            JSONObject p = new JSONObject(req.toString()).put("from", me).put("msgid", ++msgid).put("time", now());
            p.remove("wseq");
            deliver(to, p);
            c.send(ack(req, 0).put("msgid", msgid));
            return;
        }
        case "image_change":
            everyone(packet("image_change").put("uid", me), me);
            return;
        case "group_login": {
            JSONArray list = req.getJSONArray("groups");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                groupLogin(c, item.getString("key"), item.getInt("type"));
            }
            return;
        }
        case "group_join":
            groupJoin(me, req);
            return;
        default:
            break;
        }
        if (g == null || !g.members.contains(me)) {
            c.send(ack(req, 1).put("key", req.optString("key")).put("reply", cmd));
            return;
        }
        switch (cmd) {
        case "group_logout":
            g.in.remove(me);
            break;
        case "group_receive": {
            c.send(groupPacket("group_receive_ack", g).put("result", 0));
            int from = Math.max(0, g.history.size() - req.optInt("count", 20));
            for (JSONObject m : g.history.subList(from, g.history.size())) {
                if (m.getLong("from") != me) c.send(new JSONObject(m.toString()).put("offline", 1));
            }
            break;
        }
        case "group_msg":
        case "group_audio": {
            JSONObject p = new JSONObject(req.toString()).put("from", me).put("msgid", ++msgid).put("time", now());
            p.remove("wseq");
            p.put("type", g.type);
            g.history.add(p);
            // members that logged out of the group get it when they log in to it again
            for (long m : new ArrayList<Long>(g.members)) {
                if (m == me) continue;
                if (g.in.contains(m)) online.get(m).send(p);
                else queued.computeIfAbsent(m, k -> new ArrayList<JSONObject>()).add(new JSONObject(p.toString()).put("offline", 1));
            }
            c.send(ack(req, 0).put("msgid", msgid));
            break;
        }
        case "group_approve": {
            long other = req.getLong("uid");
            int approvalType = req.optInt("approval_type");
            boolean yes = req.getInt("result") == 1;
            if (approvalType != 1 && me != g.owner) {
                c.send(ack(req, 1));
                return;
            }
            if (yes) {
                g.members.add(approvalType == 1 ? me : other);
                oap(g, "in", approvalType == 1 ? me : other, null);
            }
            deliver(other, groupPacket("group_msg", g).put("gmsgtype", JOIN_RESULT).put("from", me)
                    .put("approval_type", approvalType).put("approval_result", yes ? 1 : 0)
                    .put("body", req.optString("text")).put("msgid", ++msgid).put("time", now()));
            if (yes) members(g, groupPacket("group_member_changed", g), -1);
            break;
        }
        case "group_modify": {
            JSONObject change = new JSONObject(req.getString("info"));
            for (Iterator<String> it = change.keys(); it.hasNext();) {
                String k = it.next();
                if (!k.equals("gid")) g.info.put(k, change.get(k));
            }
            oap(g, "info", 0, change);
            JSONObject p = groupPacket("group_info_changed", g).put("info", change.toString());
            for (long m : g.members) {
                if (online.containsKey(m)) online.get(m).send(p);
            }
            break;
        }
        case "group_remove_member": {
            long out = req.getLong("uid");
            if (me != g.owner || !g.members.contains(out) || out == me) {
                c.send(ack(req, 1));
                return;
            }
            leave(g, out);
            c.send(ack(req, 0));
            break;
        }
        case "group_add_member": {
            JSONArray uids = req.getJSONArray("uids");
            for (int i = 0; i < uids.length(); i++) {
                g.members.add(uids.getLong(i));
                oap(g, "in", uids.getLong(i), null);
            }
            members(g, groupPacket("group_member_changed", g), -1);
            break;
        }
        case "group_member_status": {
            JSONArray list = new JSONArray();
            for (long m : g.members) {
                list.put(new JSONObject().put("uid", m).put("status", online.containsKey(m) ? status.get(m) : 0));
            }
            c.send(groupPacket("group_member_status", g).put("list", list));
            break;
        }
        case "group_change_role":
            if (me != g.owner || !g.members.contains(req.getLong("uid"))) {
                c.send(ack(req, 1));
                return;
            }
            if (req.getInt("role") == 16) {
                g.owner = req.getLong("uid");
                oap(g, "owner", g.owner, null);
            }
            members(g, groupPacket("group_member_changed", g), -1);
            break;
        case "group_quit":
            if (me == g.owner && g.type != DISCUSSION) {
                c.send(ack(req, 1));
                return;
            }
            leave(g, me);
            break;
        case "group_dismiss":
            if (me != g.owner) {
                c.send(ack(req, 1));
                return;
            }
            oap(g, "gone", 0, null);
            members(g, groupPacket("group_msg", g).put("gmsgtype", DISMISSED).put("from", me)
                    .put("body", "").put("msgid", ++msgid).put("time", now()), -1);
            members(g, groupPacket("group_removed", g), -1);
            groups.remove(g.key);
            break;
        default:
            c.send(packet("error").put("result", 400).put("msg", "unknown cmd " + cmd));
        }
    }

    private void leave(Group g, long uid) throws JSONException {
        g.members.remove(uid);
        g.in.remove(uid);
        oap(g, "out", uid, null);
        deliver(uid, groupPacket("group_removed", g));
        members(g, groupPacket("group_member_removed", g).put("uid", uid), -1);
    }

    /** The OAP stand-in, which lists the groups, learns the change too (before anyone is told). */
    private static void oap(Group g, String what, long uid, JSONObject info) {
        try {
            OapGroupApi.changedOverIm(g.key, what, uid, info);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A client names its user (OAP "uid") with the session the sign-in stand-in gave it ("sid"),
     * or with the UAP account's name and password ("user", "pwd"). The user must be that
     * account's identity (Accounts); else the login is refused.
     */
    private void login(Conn c, JSONObject req) throws JSONException {
        long uid = req.optLong("uid");
        if (uid <= 0 || !authentic(uid, req.optString("sid"), req.optString("user"), req.optString("pwd"))) {
            c.send(packet("login_ack").put("result", 1));
            return;
        }
        if (c.uid != 0 && c.uid != uid && online.get(c.uid) == c) {
            offline(c.uid);
        }
        Conn old = online.get(uid);
        if (old != null && old != c) {
            old.send(packet("kicked"));
            online.remove(uid);
            old.close();
        }
        c.uid = uid;
        online.put(uid, c);
        int st = req.optInt("status", 1);
        status.put(uid, st == 0 ? 1 : st);
        c.send(packet("login_ack").put("result", 0).put("uid", uid).put("status", status.get(uid)).put("time", now()));
        List<JSONObject> waiting = queued.remove(uid);
        int sent = 0;
        if (waiting != null) {
            for (JSONObject p : waiting) {
                Group g = groups.get(p.optString("key"));
                // group chat waits for the client's log-in to that group
                if (p.getString("cmd").startsWith("group_") && p.has("msgid") && g != null
                        && p.optInt("gmsgtype") == 0) {
                    queued.computeIfAbsent(uid, k -> new ArrayList<JSONObject>()).add(p);
                } else {
                    c.send(p);
                    sent++;
                }
            }
        }
        c.send(packet("offline_end").put("count", sent));
        everyone(packet("user_status").put("uid", uid).put("status", status.get(uid)), uid);
    }

    private static boolean authentic(long uid, String sid, String user, String pwd) {
        Accounts accounts = Accounts.get();
        synchronized (accounts) {
            Accounts.Member member = accounts.member(uid);
            Accounts.Session session = accounts.sessions.get(sid);
            if (session != null) {
                return session.oapUid == uid || (member != null && member.uapUid == session.uapUid);
            }
            Accounts.User account = user.isEmpty() ? null : accounts.userByName(user);
            return account != null && Accounts.checkPassword(account, pwd, false) && member != null
                    && member.uapUid == account.uid;
        }
    }

    private void groupLogin(Conn c, String key, int type) throws JSONException {
        long me = c.uid;
        Group g = groups.get(key);
        if (g == null) {
            g = new Group();
            g.key = key;
            g.type = type;
            g.owner = me;
            groups.put(key, g);
        }
        // the client logs into the groups its OAP list names: membership is learnt from it
        g.members.add(me);
        g.in.add(me);
        c.send(groupPacket("group_login_ack", g).put("result", 0));
        List<JSONObject> waiting = queued.get(me);
        if (waiting == null) return;
        for (Iterator<JSONObject> it = waiting.iterator(); it.hasNext();) {
            JSONObject p = it.next();
            if (key.equals(p.optString("key"))) {
                c.send(p);
                it.remove();
            }
        }
    }

    /** A join request goes to the group's owner as a 10007 message (approval type 0). */
    private void groupJoin(long me, JSONObject req) throws JSONException {
        Group g = groups.get(req.getString("key"));
        if (g == null || g.members.contains(me)) {
            online.get(me).send(ack(req, 1).put("key", req.getString("key")).put("reply", "group_join"));
            return;
        }
        deliver(g.owner, groupPacket("group_msg", g).put("gmsgtype", JOIN_REQUEST).put("from", me)
                .put("approval_type", 0).put("body", req.optString("auth")).put("msgid", ++msgid).put("time", now()));
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
