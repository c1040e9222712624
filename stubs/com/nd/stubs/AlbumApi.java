package com.nd.stubs;

import com.nd.stubs.Accounts.Session;
import com.nd.stubs.StubServer.Reply;
import com.nd.stubs.StubServer.Request;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Stand-in for the album service (prefix "album", and "thumb" for the thumbnails its photos'
 * hosts serve). Personal albums: photo (list, or one by pid; request an upload, DELETE photo/{pid}), album
 * (the default album), upload/{id} (data, then the end). Group albums: galbum/create, del, info;
 * gphoto/upload1..3, info, get (the picture), del; gpliked/add, del, count, liked. Photos hold
 * the bytes uploaded and count their views (nav_cnt); the session is ?sid=. The checkcode is not
 * verified (its key is a placeholder in the app).
 */
public class AlbumApi implements StubServer.Api {
    private static final Map<Long, JSONObject> photos = new LinkedHashMap<Long, JSONObject>();
    private static final Map<Long, byte[]> bytes = new HashMap<Long, byte[]>();
    private static final Map<Long, Long> defaultAlbums = new HashMap<Long, Long>();
    private static final Map<Long, JSONObject> groupAlbums = new LinkedHashMap<Long, JSONObject>();
    private static final Map<String, JSONObject> uploads = new HashMap<String, JSONObject>();
    private static final Map<String, ByteArrayOutputStream> uploadData = new HashMap<String, ByteArrayOutputStream>();
    private static final Map<Long, Set<Long>> likes = new HashMap<Long, Set<Long>>();
    private static long nextId = 70000;
    /** Photo times (ctime) are seconds, each later than the one before. Personal photos answer
     *  create_time/update_time as yyyyMMddHHmmss and are asked for since a time in ms; group
     *  photos answer and are asked in seconds. */
    private static long lastTime;
    private final Accounts accounts = Accounts.get();

    @Override
    public Reply handle(Request req) throws Exception {
        synchronized (AlbumApi.class) {
            if (req.area.equals("thumb")) {
                // The pid is the digits before the first '_': "70012_480.jpg" gives 70012; only
                // the 480 size counts as a view.
                long pid = Long.parseLong(req.path.substring(0, req.path.indexOf('_')));
                if (req.path.contains("_480") && photos.containsKey(pid)) viewed(pid);
                byte[] b = bytes.get(pid);
                return b == null ? Reply.status(404, "no such photo") : Reply.bytes("image/jpeg", b);
            }
            String[] p = req.path.split("/");
            if (p[0].equals("file") || req.path.equals("gphoto/get")) {
                long pid = p[0].equals("file") ? Long.parseLong(p[1].replace(".jpg", "")) : req.longParam("pic_id", 0);
                if ("3".equals(req.param("type")) && photos.containsKey(pid)) viewed(pid);
                byte[] b = bytes.get(pid);
                return b == null ? Reply.status(404, "no such photo") : Reply.bytes("image/jpeg", b);
            }
            Session s = accounts.session(req);
            if (s == null) return Reply.status(401, "not signed in");
            JSONObject body = req.json();
            String host = "http://" + req.header("Host");
            if (p[0].equals("photo") && p.length == 2 && req.method.equals("DELETE")) {
                JSONObject photo = photos.get(Long.parseLong(p[1]));
                if (photo == null || photo.getLong("user_id") != s.uapUid) return Reply.status(404, "no such photo");
                // Only the record goes; its bytes stay, so the file and thumb links still serve
                // the picture.
                photos.remove(Long.parseLong(p[1]));
                return Reply.json(new JSONObject().put("pic_id", Long.parseLong(p[1])));
            }
            if (p[0].equals("upload") && p.length == 2) {
                JSONObject up = uploads.get(p[1]);
                if (up == null) return Reply.status(404, "no such upload");
                if (req.param("offset") != null) {
                    // The offset is not checked: each chunk is appended in the order it arrives.
                    uploadData.get(p[1]).write(req.body);
                    return Reply.json(new JSONObject().put("upload_id", p[1]).put("received", uploadData.get(p[1]).size()));
                }
                return Reply.json(finish(p[1], host, s));
            }
            switch (req.path) {
                case "photo": {
                    if (req.method.equals("POST")) return Reply.json(newUpload(body, s, 0));
                    long uid = req.longParam("uid", s.uapUid), ctime = req.longParam("ctime", 0), mtime = req.longParam("mtime", 0), pid = req.longParam("pid", 0);
                    List<JSONObject> list = new ArrayList<JSONObject>();
                    for (JSONObject photo : photos.values()) {
                        if (photo.getLong("user_id") == uid && (pid == 0 || photo.getLong("pic_id") == pid)
                                && photo.getLong("ctime") * 1000 > ctime && photo.getLong("ctime") * 1000 > mtime) {
                            // Photos are stored in upload order, so inserting at the front lists
                            // the newest first.
                            list.add(0, photo);
                        }
                    }
                    int start = (int) req.longParam("start", 0), pos = (int) req.longParam("pos", 30);
                    JSONObject data = new JSONObject();
                    // A page holds list items start to start+pos-1, keyed from "0": start 30, pos
                    // 30 gives items 30–59. total is the page size, limit_total the count of all
                    // matches.
                    for (int i = start; i < list.size() && i < start + pos; i++) data.put(String.valueOf(i - start), list.get(i));
                    return Reply.json(new JSONObject().put("total", data.length()).put("limit_total", list.size()).put("data", data));
                }
                case "album": {
                    // Album ids share the counter with photos and uploads, so no two ids collide.
                    if (!defaultAlbums.containsKey(s.uapUid)) defaultAlbums.put(s.uapUid, ++nextId);
                    return Reply.json(new JSONObject().put("album_id", defaultAlbums.get(s.uapUid)));
                }
                default:
                    return group(req, body, s, host);
            }
        }
    }

    private Reply group(Request req, JSONObject body, Session s, String host) throws Exception {
        long gid = req.longParam("gid", 0);
        long pid = req.longParam("pic_id", body.optLong("pic_id"));
        switch (req.path) {
            case "galbum/create": {
                long id = ++nextId;
                groupAlbums.put(id, new JSONObject().put("album_id", id).put("gid", gid)
                        .put("album_name", body.optString("album_name")).put("album_desc", body.optString("album_desc")));
                return Reply.json(new JSONObject().put("album_id", id));
            }
            case "galbum/del":
                groupAlbums.remove(body.optLong("album_id"));
                return Reply.json(new JSONObject().put("album_id", body.optLong("album_id")));
            case "galbum/info": {
                JSONObject data = new JSONObject();
                for (JSONObject a : groupAlbums.values()) {
                    if (a.getLong("gid") == gid) data.put(String.valueOf(data.length()), a);
                }
                return Reply.json(new JSONObject().put("total", data.length()).put("data", data));
            }
            case "gphoto/upload1":
                return Reply.json(newUpload(body, s, gid));
            case "gphoto/upload2": {
                ByteArrayOutputStream out = uploadData.get(req.param("upload_id", ""));
                if (out == null) return Reply.status(404, "no such upload");
                out.write(req.body);
                return Reply.json(new JSONObject().put("upload_id", req.param("upload_id")).put("received", out.size()));
            }
            case "gphoto/upload3":
                if (!uploads.containsKey(req.param("upload_id", ""))) return Reply.status(404, "no such upload");
                return Reply.json(finish(req.param("upload_id"), host, s));
            case "gphoto/info": {
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject photo : photos.values()) {
                    boolean match = req.param("album_id") != null ? photo.optLong("album_id") == req.longParam("album_id", 0)
                            : photo.getLong("pic_id") == pid;
                    // A gid of 0 never matches, so a group call without gid lists nothing.
                    if (photo.optLong("gid") == gid && gid != 0 && match && photo.getLong("ctime") > req.longParam("time", 0)) list.add(0, photo);
                }
                int start = (int) req.longParam("start", 0), pos = (int) req.longParam("pos", 20);
                JSONObject data = new JSONObject();
                for (int i = start; i < list.size() && i < start + pos; i++) {
                    JSONObject photo = list.get(i);
                    String url = host + "/album/gphoto/get?pic_id=" + photo.getLong("pic_id") + "&type=0";
                    data.put(String.valueOf(i - start), new JSONObject().put("pic_id", photo.getLong("pic_id"))
                            .put("create_time", photo.getString("create_time")).put("nav_cnt", photo.getInt("nav_cnt"))
                            .put("creator_uid", photo.getLong("creator_uid")).put("thumb", new JSONObject()
                                    .put("0", new JSONObject().put("url", url).put("type", 0))
                                    .put("3", new JSONObject().put("url", url).put("type", 3))));
                }
                return Reply.json(new JSONObject().put("total", list.size()).put("data", data));
            }
            case "gphoto/del": {
                JSONObject photo = photos.get(pid);
                if (photo == null || photo.optLong("gid") != gid) return Reply.status(404, "no such photo");
                photos.remove(pid);
                return Reply.json(new JSONObject().put("pic_id", pid));
            }
            case "gpliked/add":
            case "gpliked/del":
            case "gpliked/count":
            case "gpliked/liked": {
                if (!photos.containsKey(pid)) return Reply.status(404, "no such photo");
                Set<Long> who = likes.get(pid);
                if (who == null) likes.put(pid, who = new HashSet<Long>());
                // Likes are kept per OAP identity; count and liked are read after any add or del.
                if (req.path.endsWith("add")) who.add(s.oapUid);
                if (req.path.endsWith("del")) who.remove(s.oapUid);
                return Reply.json(new JSONObject().put("pic_id", pid).put("count", who.size())
                        .put("liked", who.contains(s.oapUid) ? 1 : 0));
            }
            default:
                return Reply.status(404, "no such call");
        }
    }

    /** A view of a photo: the browser fetches its large picture (480 thumb, or type 3 of a group photo). */
    private static void viewed(long pid) throws Exception {
        photos.get(pid).put("nav_cnt", photos.get(pid).getInt("nav_cnt") + 1);
    }

    private static JSONObject newUpload(JSONObject body, Session s, long gid) throws Exception {
        String id = "up" + (++nextId);
        uploads.put(id, new JSONObject(body.toString()).put("gid", gid));
        uploadData.put(id, new ByteArrayOutputStream());
        return new JSONObject().put("upload_id", id);
    }

    /** Makes the photo of a finished upload. */
    private static JSONObject finish(String id, String host, Session s) throws Exception {
        JSONObject up = uploads.remove(id);
        byte[] data = uploadData.remove(id).toByteArray();
        long pid = ++nextId;
        // Two photos finished in the same second 1700000000 get 1700000000 and 1700000001, so
        // ctime cutoffs never skip one.
        lastTime = Math.max(System.currentTimeMillis() / 1000, lastTime + 1);
        String now = up.optLong("gid") != 0 ? String.valueOf(lastTime)
                : new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(lastTime * 1000));
        JSONObject photo = new JSONObject().put("user_id", s.uapUid).put("creator_uid", s.oapUid).put("pic_id", pid)
                .put("nav_cnt", 0).put("file_url", host + "/album/file/" + pid + ".jpg").put("file_dna", up.optString("file_dna"))
                .put("album_id", up.optLong("album_id")).put("gid", up.optLong("gid")).put("create_time", now)
                .put("update_time", now).put("ctime", lastTime);
        photos.put(pid, photo);
        bytes.put(pid, data);
        // A copy is returned, so changes to the reply do not reach the stored photo.
        return new JSONObject(photo.toString());
    }
}
