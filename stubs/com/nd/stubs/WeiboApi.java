package com.nd.stubs;

import com.nd.stubs.Accounts.Member;
import com.nd.stubs.Accounts.Session;
import com.nd.stubs.StubServer.Reply;
import com.nd.stubs.StubServer.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the micro-blog server (prefix "weibo"): api.php?mod=..&code=.. (form fields, or
 * multipart for uploads with mod/code in the query) and interf.php. Users are the OAP identities of
 * Accounts, signed in by the PHPSESSID cookie or __API__[sid]. State: circles (quns) and their
 * members, topics (tweets, forwards and replies, with images, attachments, places, likes and
 * @-mentions), follows, blacklists, profiles ("third info"), societies (type 1: the user is a
 * member), photo comments, flowers and money, sign-ins, secret loves and the weather per city;
 * seeded from stubs/data/weibo.json. Lists are newest first, 20 a page; id_max is inclusive,
 * id_min exclusive. Errors are HTTP 400 with {"code":400,"result":msg,"msg":msg}. Also serves the
 * uploaded pictures (pic/ID) and attachments (attach/ID). Also photo likes (interf.php
 * facepraiseadd/facepraisedel) and the flower rankings (flowers_info). alumnus_version is "0" until
 * the first-login wizard sets it ("1"); the seed names the users who have been through it.
 */
public class WeiboApi implements StubServer.Api {
    private static final int PAGE = 20;

    static class Topic {
        long tid, uid, qid, unitid, totid, roottid, sinaid, addtime;
        String type, content, from = "手机客户端", curlocation;
        final List<Long> images = new ArrayList<Long>();
        final List<Long> attach = new ArrayList<Long>();
        final Map<Long, Long> praises = new LinkedHashMap<Long, Long>();
        boolean deleted;
    }

    static class Row {
        long id, owner, uid;
        int status = 1;
    }

    private final Accounts accounts = Accounts.get();
    private final JSONArray quns;
    private final Map<Long, Topic> topics = new LinkedHashMap<Long, Topic>();
    private final List<Row> follows = new ArrayList<Row>();
    private final List<Row> blacklist = new ArrayList<Row>();
    private final Map<Long, JSONObject> profiles = new HashMap<Long, JSONObject>();
    private final Map<Long, JSONObject> societies = new LinkedHashMap<Long, JSONObject>();
    private final Map<Long, JSONObject> wallets = new HashMap<Long, JSONObject>();
    private final Map<String, JSONObject> photos = new HashMap<String, JSONObject>();
    private final List<JSONObject> photoComments = new ArrayList<JSONObject>();
    private final Map<Long, Set<Long>> loves = new HashMap<Long, Set<Long>>();
    private final Map<Long, String> versions = new HashMap<Long, String>();
    private final Map<Long, String> signDays = new HashMap<Long, String>();
    private final Map<Long, byte[]> pics = new HashMap<Long, byte[]>();
    private final Map<Long, JSONObject> files = new HashMap<Long, JSONObject>();
    private final Map<Long, byte[]> fileData = new HashMap<Long, byte[]>();
    private final JSONObject weather;
    private final JSONArray discount;
    private long nextId = 1000;

    public WeiboApi() throws Exception {
        JSONObject seed = StubServer.seed("weibo.json");
        quns = seed.getJSONArray("quns");
        weather = seed.getJSONObject("weather");
        discount = seed.getJSONArray("discount");
        JSONArray ts = seed.getJSONArray("topics");
        for (int i = 0; i < ts.length(); i++) {
            JSONObject o = ts.getJSONObject(i);
            Topic t = new Topic();
            t.tid = o.getLong("tid");
            t.uid = o.getLong("uid");
            t.qid = o.getLong("qid");
            t.type = o.optString("type", "first");
            t.totid = o.optLong("totid");
            t.content = o.getString("content");
            t.addtime = o.getLong("addtime");
            JSONArray ps = o.optJSONArray("praises");
            for (int j = 0; ps != null && j < ps.length(); j++) t.praises.put(ps.getLong(j), t.addtime + 60);
            add(t);
        }
        JSONArray fs = seed.getJSONArray("follows");
        for (int i = 0; i < fs.length(); i++) row(follows, fs.getJSONArray(i).getLong(0), fs.getJSONArray(i).getLong(1));
        JSONArray bs = seed.getJSONArray("blacklist");
        for (int i = 0; i < bs.length(); i++) row(blacklist, bs.getJSONArray(i).getLong(0), bs.getJSONArray(i).getLong(1));
        JSONObject pr = seed.getJSONObject("profiles");
        for (String k : names(pr)) profiles.put(Long.parseLong(k), pr.getJSONObject(k));
        JSONArray ss = seed.getJSONArray("societies");
        for (int i = 0; i < ss.length(); i++) societies.put(ss.getJSONObject(i).getLong("suid"), ss.getJSONObject(i));
        JSONObject ws = seed.getJSONObject("wallets");
        for (String k : names(ws)) wallets.put(Long.parseLong(k), ws.getJSONObject(k));
        JSONObject ph = seed.getJSONObject("photos");
        for (String k : names(ph)) photos.put(k, ph.getJSONObject(k));
        JSONObject vs = seed.getJSONObject("versions");
        for (String k : names(vs)) versions.put(Long.parseLong(k), vs.getString(k));
    }

    @Override
    public synchronized Reply handle(Request req) throws Exception {
        String[] p = req.path.split("/");
        if (p.length == 2 && p[0].equals("pic") && pics.containsKey(Long.parseLong(p[1]))) {
            return Reply.bytes("image/jpeg", pics.get(Long.parseLong(p[1])));
        }
        if (p.length == 2 && p[0].equals("attach") && fileData.containsKey(Long.parseLong(p[1]))) {
            files.get(Long.parseLong(p[1])).put("attach_down", files.get(Long.parseLong(p[1])).getInt("attach_down") + 1);
            return Reply.bytes("application/octet-stream", fileData.get(Long.parseLong(p[1])));
        }
        String sid = req.cookie("PHPSESSID");
        if (sid == null || !accounts.sessions.containsKey(sid)) sid = req.param("__API__[sid]", req.param("sid"));
        Session session = sid == null ? null : accounts.sessions.get(sid);
        if (req.path.equals("interf.php")) {
            if (String.valueOf(req.param("code")).startsWith("facepraise")) return facePraise(req, session);
            return "floweradd".equals(req.param("code")) ? sendFlower(req) : weather(req);
        }
        if (!req.path.equals("api.php")) return Reply.status(404, "no such page");
        if (session == null || session.oapUid == 0) return Reply.status(401, "not signed in");
        long me = session.oapUid;
        String call = req.param("mod") + "&" + req.param("code");
        switch (call) {
            case "public&topic": return topics(req, me, t -> !t.type.equals("reply") && inQun(t, req, me));
            case "user&myfriendtopic": return topics(req, me, t -> !t.type.equals("reply") && (t.uid == me || follows(me, t.uid)));
            case "user&topic": return topics(req, me, t -> !t.type.equals("reply") && t.uid == req.longParam("uid", 0) && inQun(t, req, me));
            case "search&tag": return topics(req, me, t -> !t.type.equals("reply") && inQun(t, req, me) && t.content.contains("#" + req.param("keyword") + "#"));
            case "user&atmy": return topics(req, me, t -> t.uid != me && t.content.contains("@" + name(me)));
            case "user&commentmy": return topics(req, me, t -> t.type.equals("reply") && t.uid != me
                    && topics.get(t.totid).uid == me && (req.longParam("item_id", 0) == 0 || t.qid == req.longParam("item_id", 0)));
            case "topic&comment": {
                JSONArray list = page(req, me, t -> t.type.equals("reply") && t.roottid == req.longParam("id", 0));
                return ok(new JSONObject().put("comments", list));
            }
            case "topic&add": return post(req, me);
            case "topic&delete": {
                Topic t = topics.get(req.longParam("id", 0));
                if (t == null || t.deleted) return error("微博不存在");
                if (t.uid != me && founder(t.qid) != me) return error("无权删除");
                t.deleted = true;
                return ok(new JSONObject().put("id", t.tid));
            }
            case "topic&uploadimage": {
                if (!req.files.containsKey("pic")) return error("没有图片");
                pics.put(++nextId, req.files.get("pic"));
                return ok(new JSONObject().put("id", nextId));
            }
            case "topic&uploadattach": {
                if (!req.files.containsKey("topic")) return error("没有附件");
                byte[] data = req.files.get("topic");
                fileData.put(++nextId, data);
                files.put(nextId, new JSONObject().put("id", nextId).put("uid", me).put("attach_img", "")
                        .put("attach_name", req.fileNames.get("topic")).put("attach_score", 0).put("attach_down", 0)
                        .put("attach_size", (data.length + 1023) / 1024 + "KB").put("attach_url", base() + "attach/" + nextId));
                return ok(new JSONObject().put("id", nextId));
            }
            case "topic&deleteattach": {
                JSONObject f = files.get(req.longParam("id", 0));
                if (f == null || f.getLong("uid") != me) return error("附件不存在");
                files.remove(f.getLong("id"));
                fileData.remove(f.getLong("id"));
                return ok(new JSONObject());
            }
            case "praise&add": case "praise&del": {
                Topic t = topics.get(req.longParam("tid", 0));
                if (t == null || t.deleted) return error("微博不存在");
                boolean add = call.equals("praise&add");
                if (add == t.praises.containsKey(me)) return error(add ? "已经赞过了" : "还没有赞过");
                if (add) t.praises.put(me, now()); else t.praises.remove(me);
                return ok(new JSONObject().put("praise_count", t.praises.size()));
            }
            case "praise&userlist": {
                Topic t = topics.get(req.longParam("tid", 0));
                if (t == null) return error("微博不存在");
                List<Long> uids = new ArrayList<Long>(t.praises.keySet());
                Collections.reverse(uids);
                JSONArray list = new JSONArray();
                for (Long uid : slice(uids, req)) list.put(user(uid));
                return ok(new JSONObject().put("praises", list));
            }
            case "praise&msglist": {
                List<JSONObject> all = new ArrayList<JSONObject>();
                for (Topic t : topics.values()) {
                    if (t.deleted || t.uid != me) continue;
                    for (Map.Entry<Long, Long> e : t.praises.entrySet()) {
                        if (e.getKey() != me) all.add(user(e.getKey()).put("stamp", e.getValue()).put("topic", topic(t, me, true)));
                    }
                }
                all.sort((a, b) -> Long.compare(b.optLong("stamp"), a.optLong("stamp")));
                return ok(new JSONObject().put("praise_list", new JSONArray(slice(all, req))));
            }
            case "user&follow": case "user&fans": return relations(req, me, call.equals("user&follow"));
            case "user&follownew": case "user&followdel": return follow(req, me, call.equals("user&follownew"));
            case "user&blacklist": {
                long owner = req.longParam("suid", me);
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (int i = blacklist.size() - 1; i >= 0; i--) {
                    Row r = blacklist.get(i);
                    if (r.owner == owner && r.id < req.longParam("id_max", Long.MAX_VALUE) && r.id > req.longParam("id_min", 0)) {
                        list.add(new JSONObject().put("uid", r.uid).put("id", r.id).put("status", r.status));
                    }
                }
                return ok(new JSONObject().put("users", new JSONArray(slice(list, req))));
            }
            case "user&blacklistnew": case "user&blacklistdel": {
                long owner = req.longParam("suid", me);
                JSONArray ids = new JSONArray();
                for (long uid : uids(req.param("uid", ""))) {
                    Row r = find(blacklist, owner, uid);
                    if (r == null) r = row(blacklist, owner, uid);
                    r.id = ++nextId;
                    r.status = call.equals("user&blacklistnew") ? 1 : 0;
                    if (r.status == 1) follows.removeIf(f -> f.owner == owner && f.uid == uid);
                    ids.put(r.id);
                }
                return ok(new JSONObject().put("id", ids));
            }
            case "qun&myqun": {
                List<JSONObject> mine = new ArrayList<JSONObject>();
                for (int i = 0; i < quns.length(); i++) {
                    if (member(quns.getJSONObject(i), req.longParam("uid", me))) mine.add(qun(quns.getJSONObject(i)));
                }
                return ok(new JSONObject().put("quns", new JSONArray(slice(mine, req))));
            }
            case "qun&show": {
                JSONObject q = qunById(req.longParam("id", 0));
                return q == null ? error("微群不存在") : ok(qun(q));
            }
            case "alumnus_login&loginsid": return ok(new JSONObject().put("alumnus_version", versions.getOrDefault(me, "0")));
            case "alumnus_info&setversion": versions.put(me, req.param("alumnus_version", "")); return ok(new JSONObject());
            case "alumnus_info&thirdinfo": {
                long uid = req.longParam("uid", me);
                Member m = accounts.member(uid);
                if (m == null) return error("用户不存在");
                JSONObject info = m.toJson().put("nickname", m.name).put("username", username(m));
                JSONObject pr = profile(uid);
                for (String k : names(pr)) info.put(k, pr.get(k));
                return ok(info.put("birthday", pr.optString("bday")));
            }
            case "alumnus_info&thirdinfochange": {
                JSONObject pr = profile(me);
                for (String k : new String[] {"contact_open", "home_province", "home_city", "bday", "gender", "mobilephone", "email", "signature"}) {
                    String v = req.param("thirdinfo[" + k + "]");
                    if (v != null) pr.put(k, k.equals("contact_open") || k.equals("gender") ? (Object) Integer.parseInt(v) : v);
                }
                return ok(new JSONObject());
            }
            case "alumnus_info&setsinauid": profile(me).put("sinauid", req.longParam("sinauid", 0)); return ok(new JSONObject());
            case "alumnus_info&secondinfo": {
                long uid = req.longParam("uid", 0);
                return ok(new JSONObject().put("uid", uid).put("following", follows(me, uid) ? 1 : 0)
                        .put("followed_by", follows(uid, me) ? 1 : 0).put("flowers", wallet(uid).getInt("received")));
            }
            case "alumnus_info&flower_statue": {
                JSONArray list = new JSONArray();
                for (long uid : uids(req.param("uid", ""))) {
                    list.put(new JSONObject().put("uid", uid).put("issend", wallet(me).getJSONObject("sent").has(String.valueOf(uid)) ? 1 : 0));
                }
                return ok(list);
            }
            case "alumnus_info&addphotocomment": {
                if (req.param("comment", "").trim().isEmpty()) return error("评论不能为空");
                JSONObject c = new JSONObject().put("cid", String.valueOf(++nextId)).put("pid", req.param("pid")).put("uid", me)
                        .put("nickname", name(me)).put("dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                        .put("content", req.param("comment"));
                photoComments.add(c);
                photo(req.param("pid")).put("comment_count", photo(req.param("pid")).getInt("comment_count") + 1);
                return ok(c);
            }
            case "alumnus_info&getphotocomment": {
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (int i = photoComments.size() - 1; i >= 0; i--) {
                    JSONObject c = photoComments.get(i);
                    long cid = c.getLong("cid");
                    if (c.getString("pid").equals(req.param("pid")) && cid > req.longParam("id_min", 0)
                            && cid <= req.longParam("id_max", Long.MAX_VALUE)) list.add(c);
                }
                return ok(new JSONObject().put("comment", new JSONArray(slice(list, req))));
            }
            case "alumnus_info&getphotoinfo": {
                JSONArray items = new JSONArray();
                for (String pid : req.param("pid", "").split(",")) {
                    JSONObject ph = photo(pid);
                    items.put(new JSONObject().put("pid", pid).put("comment_count", ph.getInt("comment_count"))
                            .put("praise_count", ph.getJSONArray("praisers").length()).put("ispraise", contains(ph.getJSONArray("praisers"), me) ? 1 : 0));
                }
                return ok(new JSONObject().put("items", items));
            }
            case "flowers_info&user_flowers_desc": case "flowers_info&friend_flowers_desc": return flowerRank(req, me, call.endsWith("user_flowers_desc"));
            case "alumnus_info&delphoto": {
                if (photos.remove(req.param("pid")) == null) return error("照片不存在");
                photoComments.removeIf(c -> c.optString("pid").equals(req.param("pid")));
                return ok(new JSONObject());
            }
            case "friend&recommend": {
                JSONArray items = new JSONArray();
                for (Accounts.Unit u : accounts.units.values()) {
                    for (Member m : u.members) {
                        if (m.uid != me && m.uapUid != 0 && !follows(me, m.uid)) items.put(new JSONObject().put("uid", m.uid).put("nickname", m.name));
                    }
                }
                return ok(new JSONObject().put("items", items));
            }
            case "friend&deg2friend": {
                Map<Long, Integer> common = new LinkedHashMap<Long, Integer>();
                for (Row f : follows) {
                    if (f.owner != me) continue;
                    for (Row g : follows) {
                        if (g.owner == f.uid && g.uid != me && !follows(me, g.uid)) common.merge(g.uid, 1, Integer::sum);
                    }
                }
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (Map.Entry<Long, Integer> e : common.entrySet()) {
                    list.add(new JSONObject().put("uid", e.getKey()).put("nickname", name(e.getKey())).put("data", e.getValue()));
                }
                return ok(new JSONObject().put("items", new JSONArray(slice(list, req))));
            }
            case "societies&rank": {
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject s : societies.values()) {
                    if (req.longParam("type", 0) != 1 || contains(s.getJSONArray("members"), me)) list.add(society(s, me));
                }
                list.sort((a, b) -> b.optInt("flowers") - a.optInt("flowers"));
                for (int i = 0; i < list.size(); i++) list.get(i).put("rank", i + 1);
                return ok(new JSONObject().put("items", new JSONArray(slice(list, req))));
            }
            case "societies&quit": {
                JSONObject s = societies.get(req.longParam("suid", 0));
                if (s == null || !contains(s.getJSONArray("members"), me)) return error("不是社团成员");
                if (s.getLong("admin") == me) return error("管理员不能退出社团");
                remove(s.getJSONArray("members"), me);
                return ok(new JSONObject());
            }
            case "societies&members": {
                JSONObject s = societies.get(req.longParam("suid", 0));
                if (s == null) return error("社团不存在");
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (int i = 0; i < s.getJSONArray("members").length(); i++) {
                    long uid = s.getJSONArray("members").getLong(i);
                    list.add(new JSONObject().put("uid", uid).put("nickname", name(uid)).put("grade", s.getLong("admin") == uid ? 1 : 0));
                }
                return ok(new JSONObject().put("items", new JSONArray(slice(list, req))));
            }
            case "societies&memberadd": case "societies&memberdel": case "societies&transfer": {
                JSONObject s = societies.get(req.longParam("suid", 0));
                if (s == null || s.getLong("admin") != me) return error("不是社团管理员");
                for (long uid : uids(req.param("uid", ""))) {
                    if (call.equals("societies&memberdel")) {
                        if (uid != me) remove(s.getJSONArray("members"), uid);
                        continue;
                    }
                    if (!contains(s.getJSONArray("members"), uid)) s.getJSONArray("members").put(uid);
                    if (call.equals("societies&transfer")) s.put("admin", uid);
                }
                return ok(new JSONObject());
            }
            case "societies&new": {
                JSONObject s = new JSONObject().put("suid", ++nextId).put("nickname", req.param("qname", "")).put("sign", "")
                        .put("face", "").put("flowers", 0).put("lift", 0).put("qid", req.longParam("qid", 0))
                        .put("admin", req.longParam("uid", me)).put("members", new JSONArray().put(req.longParam("uid", me)));
                societies.put(nextId, s);
                return ok(society(s, me));
            }
            case "user&uploadface": {
                JSONObject s = societies.get(req.longParam("suid", 0));
                if (s == null || s.getLong("admin") != me) return error("不是社团管理员");
                s.put("face", req.param("pic", ""));
                return ok(new JSONObject().put("face_url", s.getString("face")));
            }
            case "alumnus_money&sign": {
                String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
                if (today.equals(signDays.get(me))) return error("今天已经签到过了");
                String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
                JSONObject w = wallet(me);
                w.put("days", yesterday.equals(signDays.get(me)) ? w.getInt("days") + 1 : 1);
                signDays.put(me, today);
                int money = Math.min(w.getInt("days"), 5) * 2;
                w.put("money", w.getInt("money") + money);
                return ok(new JSONObject().put("money", money).put("total", w.getInt("money")).put("days", w.getInt("days")));
            }
            case "alumnus_money&buyflower": {
                int n = (int) req.longParam("flower_number", 0);
                int price = 0;
                for (int i = 0; i < discount.length(); i++) {
                    if (n >= discount.getJSONObject(i).getInt("number")) price = discount.getJSONObject(i).getInt("price");
                }
                JSONObject w = wallet(me);
                if (n <= 0 || w.getInt("money") < n * price) return error("余额不足");
                w.put("money", w.getInt("money") - n * price).put("flowers", w.getInt("flowers") + n);
                return ok(new JSONObject().put("flowers", w.getInt("flowers")).put("money", w.getInt("money")));
            }
            case "alumnus_money&discount": return ok(discount);
            case "secret_love&add_lover": case "secret_love&del_lover": {
                long uid = req.longParam("loveruid", 0);
                if (accounts.member(uid) == null || uid == me) return error("用户不存在");
                Set<Long> mine = loves.computeIfAbsent(me, k -> new HashSet<Long>());
                if (call.endsWith("add_lover") ? !mine.add(uid) : !mine.remove(uid)) return error("操作无效");
                return ok(new JSONObject());
            }
            case "secret_love&my_lover_info": {
                JSONArray lovers = new JSONArray();
                for (long uid : loves.getOrDefault(me, new HashSet<Long>())) {
                    boolean both = loves.getOrDefault(uid, new HashSet<Long>()).contains(me);
                    lovers.put(new JSONObject().put("uid", uid).put("nickname", name(uid)).put("matched", both ? 1 : 0));
                }
                return ok(new JSONObject().put("total", lovers.length()).put("lovers", lovers));
            }
            case "secret_love&love_me_info": {
                int n = 0;
                for (Set<Long> s : loves.values()) n += s.contains(me) ? 1 : 0;
                return ok(new JSONObject().put("total", n));
            }
            default: return error("no such call: " + call);
        }
    }

    private Reply post(Request req, long me) throws Exception {
        String content = req.param("content", "");
        if (content.trim().isEmpty()) return error("内容不能为空");
        Topic t = new Topic();
        t.uid = me;
        t.qid = req.longParam("item_id", 0);
        t.type = req.param("type", "first");
        t.totid = req.longParam("totid", 0);
        t.sinaid = req.longParam("sinaid", 0);
        t.content = content;
        t.addtime = now();
        t.curlocation = req.param("curlocation");
        if (t.qid != 0 && !member(qunById(t.qid), me)) return error("你不是该微群成员");
        if (!t.type.equals("first")) {
            Topic to = topics.get(t.totid);
            if (to == null || to.deleted) return error("原微博已删除");
            if (t.qid == 0) t.qid = to.qid;
        }
        for (long id : uids(req.param("imageid", ""))) {
            if (!pics.containsKey(id)) return error("图片不存在");
            t.images.add(id);
        }
        for (long id : uids(req.param("attachid", ""))) {
            if (!files.containsKey(id)) return error("附件不存在");
            t.attach.add(id);
        }
        t.tid = ++nextId;
        add(t);
        return ok(topic(t, me, true));
    }

    private void add(Topic t) {
        Topic to = topics.get(t.totid);
        t.roottid = to == null ? 0 : to.type.equals("reply") ? to.roottid : t.type.equals("forward") && to.roottid != 0 ? to.roottid : to.tid;
        Member m = accounts.member(t.uid);
        t.unitid = m == null ? 0 : m.unitid;
        topics.put(t.tid, t);
        nextId = Math.max(nextId, t.tid);
    }

    /** A page of topics the filter keeps, as topics[] (newest first, id_min exclusive, id_max inclusive). */
    private Reply topics(Request req, long me, Predicate<Topic> keep) throws Exception {
        return ok(new JSONObject().put("topics", page(req, me, keep)));
    }

    private JSONArray page(Request req, long me, Predicate<Topic> keep) throws Exception {
        List<Topic> list = new ArrayList<Topic>(topics.values());
        list.sort((a, b) -> Long.compare(b.tid, a.tid));
        JSONArray out = new JSONArray();
        for (Topic t : list) {
            if (out.length() == PAGE) break;
            if (!t.deleted && t.tid > req.longParam("id_min", 0) && t.tid <= req.longParam("id_max", Long.MAX_VALUE) && keep.test(t)) {
                out.put(topic(t, me, true));
            }
        }
        return out;
    }

    private JSONObject topic(Topic t, long me, boolean nest) throws Exception {
        JSONObject o = new JSONObject().put("item", "qun").put("item_id", t.qid).put("addtime", t.addtime);
        if (t.deleted) return o;
        o.put("tid", t.tid).put("raw_content", t.content).put("from_html", t.from).put("unitid", t.unitid)
                .put("type", t.type).put("topic_type", "text").put("praise_count", t.praises.size())
                .put("praised", t.praises.containsKey(me) ? 1 : 0).put("sinaid", t.sinaid).put("roottid", t.roottid);
        JSONObject u = user(t.uid);
        for (String k : new String[] {"uid", "nickname", "face", "face_original", "validate"}) o.put(k, u.get(k));
        int replys = 0, forwards = 0;
        for (Topic c : topics.values()) {
            if (c.deleted) continue;
            if (c.type.equals("reply") && c.roottid == t.tid) replys++;
            if (c.type.equals("forward") && c.totid == t.tid) forwards++;
        }
        o.put("replys", replys).put("forwards", forwards);
        if (t.curlocation != null) o.put("curlocation", t.curlocation);
        if (!t.images.isEmpty()) {
            JSONArray images = new JSONArray();
            for (long id : t.images) {
                String url = base() + "pic/" + id;
                images.put(new JSONObject().put("id", id).put("image_middle", url + "?size=middle")
                        .put("image_large", url + "?size=large").put("image_original", url));
            }
            o.put("image_list", images);
        }
        if (!t.attach.isEmpty()) {
            JSONArray list = new JSONArray();
            for (long id : t.attach) if (files.containsKey(id)) list.put(files.get(id));
            o.put("attach_list", list);
        }
        JSONArray praises = new JSONArray();
        for (long uid : t.praises.keySet()) if (praises.length() < 3) praises.put(user(uid));
        if (praises.length() > 0) o.put("praises", praises);
        if (nest && t.roottid != 0) {
            o.put("root_topics", topic(topics.get(t.roottid), me, false));
            Topic to = topics.get(t.totid);
            if (t.type.equals("reply") && to.type.equals("reply")) o.put("reply_comment", topic(to, me, false));
        }
        return o;
    }

    /** A user as the topics and lists carry it (an OAP identity of Accounts and its profile). */
    private JSONObject user(long uid) throws Exception {
        Member m = accounts.member(uid);
        JSONObject pr = profile(uid);
        int fans = 0, following = 0, count = 0;
        for (Row r : follows) {
            if (r.uid == uid) fans++;
            if (r.owner == uid) following++;
        }
        for (Topic t : topics.values()) if (!t.deleted && t.uid == uid && !t.type.equals("reply")) count++;
        return new JSONObject().put("uid", uid).put("nickname", m == null ? "" : m.name).put("username", username(m))
                .put("face", pr.optString("face")).put("face_original", pr.optString("face"))
                .put("validate", m != null && m.type == 1 ? 1 : 0).put("gender", pr.optInt("gender"))
                .put("province", pr.optString("home_province")).put("city", pr.optString("home_city"))
                .put("topic_count", count).put("fans_count", fans).put("follow_count", following)
                .put("sinauid", pr.optLong("sinauid")).put("issociety", 0).put("status", 1);
    }

    private Reply relations(Request req, long me, boolean following) throws Exception {
        long uid = req.longParam("uid", me);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = follows.size() - 1; i >= 0; i--) {
            Row r = follows.get(i);
            if ((following ? r.owner : r.uid) != uid || r.id >= req.longParam("id_max", Long.MAX_VALUE) || r.id <= req.longParam("id_min", 0)) continue;
            long other = following ? r.uid : r.owner;
            list.add(user(other).put("id", r.id).put("following", follows(me, other) ? 1 : 0).put("followed_by", follows(other, me) ? 1 : 0));
        }
        return ok(new JSONObject().put("users", new JSONArray(slice(list, req))));
    }

    private Reply follow(Request req, long me, boolean add) throws Exception {
        JSONArray users = new JSONArray();
        for (long uid : uids(req.param("uid", ""))) {
            if (accounts.member(uid) == null || uid == me) return error("用户不存在");
            Row r = find(follows, me, uid);
            if (add && r == null) {
                if (find(blacklist, uid, me) != null && find(blacklist, uid, me).status == 1) return error("对方已将你加入黑名单");
                r = row(follows, me, uid);
            } else if (!add && r != null) {
                follows.remove(r);
            } else {
                continue;
            }
            users.put(user(uid).put("id", r.id).put("status", add ? 1 : 0).put("following", add ? 1 : 0).put("followed_by", follows(uid, me) ? 1 : 0));
        }
        return ok(new JSONObject().put("users", users));
    }

    private Reply sendFlower(Request req) throws Exception {
        Session s = accounts.sessions.get(req.param("sid", ""));
        if (s == null || s.oapUid != req.longParam("fuid", 0)) return Reply.json(new JSONObject().put("code", 401).put("msg", "not signed in"));
        long to = req.longParam("tuid", 0);
        int n = (int) req.longParam("number", 0);
        JSONObject w = wallet(s.oapUid);
        if (accounts.member(to) == null || n <= 0) return Reply.json(new JSONObject().put("code", 400).put("msg", "参数错误"));
        if (w.getInt("flowers") < n) return Reply.json(new JSONObject().put("code", 400).put("msg", "鲜花不足"));
        w.put("flowers", w.getInt("flowers") - n);
        w.getJSONObject("sent").put(String.valueOf(to), w.getJSONObject("sent").optInt(String.valueOf(to)) + n);
        wallet(to).put("received", wallet(to).getInt("received") + n);
        return Reply.json(new JSONObject().put("code", 200).put("data", new JSONObject().put("f_flower_count", w.getInt("flowers"))));
    }

    /** interf.php facepraiseadd|facepraisedel: the signed-in user likes (or no longer) photo pid. */
    private Reply facePraise(Request req, Session s) throws Exception {
        if (s == null || s.oapUid == 0) return Reply.json(new JSONObject().put("code", 401).put("msg", "not signed in"));
        JSONArray praisers = photo(req.param("pid", "")).getJSONArray("praisers");
        boolean add = req.param("code").equals("facepraiseadd");
        if (add == contains(praisers, s.oapUid)) return Reply.json(new JSONObject().put("code", 400).put("msg", add ? "已经赞过了" : "还没有赞过"));
        if (add) praisers.put(s.oapUid); else remove(praisers, s.oapUid);
        return Reply.json(new JSONObject().put("code", 200).put("data", new JSONObject().put("praise_count", praisers.length())));
    }

    /**
     * flowers_info: users ranked by flowers received (most first), from rank_min (1-based), count
     * of them: the unit's members (of department deptid unless 0) or the user's friends; gender
     * (1 male, 2 female) narrows them when given.
     */
    private Reply flowerRank(Request req, long me, boolean unit) throws Exception {
        OapData oap = OapData.get();
        List<Long> uids = new ArrayList<Long>();
        synchronized (oap) {
            if (unit) {
                long deptid = req.longParam("deptid", 0);
                for (Member m : accounts.units.get(accounts.member(me).unitid).members) {
                    if (deptid == 0 || m.deptid == deptid) uids.add(m.uid);
                }
            } else {
                JSONArray tags = oap.friends.get(me);
                for (int i = 0; tags != null && i < tags.length(); i++) {
                    JSONArray ms = tags.getJSONObject(i).getJSONArray("members");
                    for (int j = 0; j < ms.length(); j++) if (!uids.contains(ms.getJSONObject(j).getLong("fid"))) uids.add(ms.getJSONObject(j).getLong("fid"));
                }
            }
            long gender = req.longParam("gender", 0);
            if (gender > 0) uids.removeIf(u -> oap.seed.optJSONObject("users").optJSONObject(String.valueOf(u)) == null
                    || oap.seed.optJSONObject("users").optJSONObject(String.valueOf(u)).optInt("gender") != gender);
        }
        List<Long> ranked = uids;
        Map<Long, Integer> received = new HashMap<Long, Integer>();
        for (long u : ranked) received.put(u, wallet(u).getInt("received"));
        ranked.sort((a, b) -> received.get(a).equals(received.get(b)) ? Long.compare(a, b) : received.get(b) - received.get(a));
        JSONArray result = new JSONArray();
        int from = (int) req.longParam("rank_min", 1) - 1, count = (int) req.longParam("count", 20);
        for (int i = Math.max(from, 0); i < ranked.size() && result.length() < count; i++) {
            result.put(new JSONObject().put("uid", ranked.get(i)).put("flowers", received.get(ranked.get(i))));
        }
        return Reply.json(new JSONObject().put("code", 200).put("result", result));
    }

    private Reply weather(Request req) throws Exception {
        String city = profile(req.longParam("uid", 0)).optString("home_city");
        JSONObject w = weather.optJSONObject(city);
        if (w == null) return Reply.status(404, "no weather for " + city);
        return Reply.json(new JSONObject().put("code", 200).put("data", new JSONObject(w.toString()).put("city", city)));
    }

    private boolean inQun(Topic t, Request req, long me) {
        long qid = req.longParam("item_id", 0);
        if (qid != 0) return t.qid == qid;
        JSONObject q = qunById(t.qid);
        return t.qid == 0 || member(q, me);
    }

    private boolean member(JSONObject qun, long uid) {
        return qun != null && contains(qun.optJSONArray("members"), uid);
    }

    private long founder(long qid) throws Exception {
        JSONObject q = qunById(qid);
        return q == null ? 0 : q.getLong("founderuid");
    }

    JSONObject qunById(long qid) {
        for (int i = 0; i < quns.length(); i++) if (quns.optJSONObject(i).optLong("qid") == qid) return quns.optJSONObject(i);
        return null;
    }

    private JSONObject qun(JSONObject q) throws Exception {
        JSONObject o = new JSONObject(q.toString());
        o.remove("members");
        o.remove("gid");
        int n = 0;
        for (Topic t : topics.values()) if (!t.deleted && t.qid == q.getLong("qid") && !t.type.equals("reply")) n++;
        Member f = accounts.member(q.getLong("founderuid"));
        return o.put("foundername", f == null ? "" : f.name).put("member_num", q.getJSONArray("members").length()).put("topic_num", n);
    }

    private JSONObject society(JSONObject s, long me) throws Exception {
        int type = contains(s.getJSONArray("members"), me) ? 1 : 0;
        return new JSONObject().put("suid", s.getLong("suid")).put("nickname", s.getString("nickname")).put("sign", s.getString("sign"))
                .put("face", s.getString("face")).put("flowers", s.getInt("flowers")).put("lift", s.getInt("lift"))
                .put("rank", 0).put("following", follows(me, s.getLong("suid")) ? 1 : 0).put("type", type);
    }

    private JSONObject profile(long uid) {
        return profiles.computeIfAbsent(uid, k -> new JSONObject());
    }

    private JSONObject wallet(long uid) throws Exception {
        JSONObject w = wallets.computeIfAbsent(uid, k -> new JSONObject());
        for (String k : new String[] {"money", "flowers", "received", "days"}) if (!w.has(k)) w.put(k, 0);
        if (!w.has("sent")) w.put("sent", new JSONObject());
        return w;
    }

    private JSONObject photo(String pid) throws Exception {
        JSONObject ph = photos.computeIfAbsent(pid, k -> new JSONObject());
        if (!ph.has("comment_count")) ph.put("comment_count", 0);
        if (!ph.has("praisers")) ph.put("praisers", new JSONArray());
        return ph;
    }

    private String name(long uid) {
        Member m = accounts.member(uid);
        return m == null ? "" : m.name;
    }

    private String username(Member m) {
        Accounts.User u = m == null ? null : accounts.users.get(m.uapUid);
        return u == null ? "" : u.username;
    }

    private boolean follows(long from, long to) {
        return find(follows, from, to) != null;
    }

    private Row find(List<Row> rows, long owner, long uid) {
        for (Row r : rows) if (r.owner == owner && r.uid == uid) return r;
        return null;
    }

    private Row row(List<Row> rows, long owner, long uid) {
        Row r = new Row();
        r.id = ++nextId;
        r.owner = owner;
        r.uid = uid;
        rows.add(r);
        return r;
    }

    private static <T> List<T> slice(List<T> list, Request req) {
        int count = (int) req.longParam("count", PAGE);
        int from = (int) Math.max(0, (req.longParam("page", 1) - 1) * count);
        return list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()));
    }

    private static List<Long> uids(String list) {
        List<Long> out = new ArrayList<Long>();
        for (String s : list.split(",")) if (!s.trim().isEmpty()) out.add(Long.parseLong(s.trim()));
        return out;
    }

    private static List<String> names(JSONObject o) {
        List<String> names = new ArrayList<String>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext();) names.add(it.next());
        return names;
    }

    private static boolean contains(JSONArray a, long v) {
        for (int i = 0; i < a.length(); i++) if (a.optLong(i) == v) return true;
        return false;
    }

    private static void remove(JSONArray a, long v) throws Exception {
        for (int i = a.length() - 1; i >= 0; i--) if (a.getLong(i) == v) a.remove(i);
    }

    private static String base() {
        return "http://" + System.getProperty("nd.server", "127.0.0.1:8090") + "/weibo/";
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Reply ok(Object result) throws Exception {
        return Reply.json(new JSONObject().put("result", result));
    }

    static Reply error(String msg) throws Exception {
        return Reply.json(400, new JSONObject().put("code", 400).put("result", msg).put("msg", msg));
    }

    /**
     * The class list of a unit that the micro-blog reads from OAP (prefix "oap/unit/classes",
     * ?unitid=): per class its group (gid, the class circle's), parents' group (gid1, the parents'
     * circle's), id, name and manager, taken from the class circles of weibo.json.
     */
    public static class Classes implements StubServer.Api {
        private final JSONArray quns;

        public Classes() throws Exception {
            quns = StubServer.seed("weibo.json").getJSONArray("quns");
        }

        @Override
        public Reply handle(Request req) throws Exception {
            if (Accounts.get().session(req) == null) return Reply.status(401, "not signed in");
            Map<Long, JSONObject> classes = new LinkedHashMap<Long, JSONObject>();
            for (int i = 0; i < quns.length(); i++) {
                JSONObject q = quns.getJSONObject(i);
                if (q.getInt("unitid") != req.longParam("unitid", 0) || q.getLong("class_id") == 0) continue;
                JSONObject c = classes.computeIfAbsent(q.getLong("class_id"), k -> new JSONObject());
                c.put("classid", q.getLong("class_id")).put(q.getInt("cat_id") == 6 ? "gid1" : "gid", q.getLong("gid"));
                if (q.getInt("cat_id") == 5) c.put("classname", q.getString("name")).put("manager1", q.getLong("founderuid"));
            }
            return Reply.json(new JSONObject().put("classes", new JSONArray(classes.values())));
        }
    }
}
