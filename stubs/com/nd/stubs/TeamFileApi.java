package com.nd.stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the team-file service that com.nd.teamfile.manager.TeamFileManager calls (prefix
 * "file/team"): each group's shared files and quota. Every call takes gid and the session id sid
 * of a signed-in identity (see Accounts). capacity, list, upload (multipart "file", refused over
 * the quota or for a name already shared), download?fid=, delete?fid= (by the file's uploader or
 * the group's founder only). Seeded from stubs/data/teamfile.json.
 */
public class TeamFileApi implements StubServer.Api {
    private static class Group {
        long founder;
        long capacity;
        final Map<String, JSONObject> files = new LinkedHashMap<String, JSONObject>();
        final Map<String, byte[]> data = new HashMap<String, byte[]>();
    }

    private final Map<Long, Group> groups = new HashMap<Long, Group>();
    private int nextFid = 1;

    public TeamFileApi() throws Exception {
        JSONArray seed = StubServer.seed("teamfile.json").getJSONArray("groups");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject g = seed.getJSONObject(i);
            Group group = new Group();
            group.founder = g.getLong("founder");
            group.capacity = g.getLong("capacity");
            groups.put(g.getLong("gid"), group);
            JSONArray files = g.getJSONArray("files");
            for (int j = 0; j < files.length(); j++) {
                JSONObject f = files.getJSONObject(j);
                store(group, f.getString("name"), f.getString("content").getBytes(StandardCharsets.UTF_8),
                        f.getLong("uid"), f.getString("uname"), f.getLong("time"));
            }
        }
    }

    @Override
    public synchronized StubServer.Reply handle(StubServer.Request req) throws Exception {
        Group group = groups.get(req.longParam("gid", -1));
        if (group == null) return StubServer.Reply.status(404, "no such group");
        Accounts.Session session = Accounts.get().session(req);
        if (session == null || session.oapUid == 0) return StubServer.Reply.status(401, "not signed in");
        long uid = session.oapUid;
        String fid = req.param("fid", "");
        if (req.path.equals("capacity")) {
            return StubServer.Reply.json(new JSONObject().put("capacity", group.capacity).put("used", used(group)));
        }
        if (req.path.equals("list")) {
            List<JSONObject> files = new ArrayList<JSONObject>(group.files.values());
            JSONArray list = new JSONArray();
            for (int i = files.size() - 1; i >= 0; i--) list.put(files.get(i));
            return StubServer.Reply.json(new JSONObject().put("files", list));
        }
        if (req.path.equals("upload") && req.method.equals("POST")) {
            byte[] data = req.files.get("file");
            if (data == null) return StubServer.Reply.status(400, "no file");
            String name = req.fileNames.get("file");
            for (JSONObject f : group.files.values()) {
                if (f.getString("name").equals(name)) return StubServer.Reply.status(409, "同名文件已存在");
            }
            if (used(group) + data.length > group.capacity) return StubServer.Reply.status(403, "群共享空间不足");
            Accounts.Member member = Accounts.get().member(uid);
            return StubServer.Reply.json(store(group, name, data, uid, member == null ? "" : member.name,
                    System.currentTimeMillis() / 1000));
        }
        if (!group.files.containsKey(fid)) return StubServer.Reply.status(404, "no such file");
        if (req.path.equals("download")) {
            return StubServer.Reply.bytes("application/octet-stream", group.data.get(fid));
        }
        if (req.path.equals("delete") && req.method.equals("POST")) {
            if (group.files.get(fid).getLong("uid") != uid && group.founder != uid) {
                return StubServer.Reply.status(403, "无权删除");
            }
            group.files.remove(fid);
            group.data.remove(fid);
            return StubServer.Reply.status(200, "ok");
        }
        return StubServer.Reply.status(404, "no such call");
    }

    private JSONObject store(Group group, String name, byte[] data, long uid, String uname, long time) throws Exception {
        String fid = String.valueOf(nextFid++);
        JSONObject f = new JSONObject().put("fid", fid).put("name", name).put("size", data.length)
                .put("uid", uid).put("uname", uname).put("time", time);
        group.files.put(fid, f);
        group.data.put(fid, data);
        return f;
    }

    private static long used(Group group) {
        long used = 0;
        for (byte[] d : group.data.values()) used += d.length;
        return used;
    }
}
