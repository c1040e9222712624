package com.nd.stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Stand-in for the OAP image paths (registered as sub-prefixes of "oap"): users' faces
 * (user/face?uid=, the address OapImageSupportCom.getFaceurl builds), show photos (user/show?uid=),
 * app icons (app/menuicon?appid=&code=, app/appicon?appid=) and app-type icons (app/typeicon?code=).
 * A face or show photo is what its user last uploaded (POST to the same path: a multipart file
 * "image" or a base64 "image" parameter/JSON field, for the session's uid), else the seeded one,
 * else 404; its update time (seconds) goes as Last-Modified. Icons are solid squares, coloured as
 * seeded or from the appid/code. State is shared by all the registered prefixes; seeded from
 * stubs/data/images.json.
 */
public class ImageApi implements StubServer.Api {
    /** A stored picture and when it was last set (seconds). */
    static class Pic {
        byte[] png;
        long time;
    }

    private static final Map<Long, Pic> faces = new HashMap<Long, Pic>();
    private static final Map<Long, Pic> shows = new HashMap<Long, Pic>();
    private static final Map<String, String> iconColors = new HashMap<String, String>();
    private static long lastTime;
    private static boolean seeded;

    public ImageApi() throws IOException {
        synchronized (ImageApi.class) {
            if (seeded) return;
            seeded = true;
            JSONObject seed = StubServer.seed("images.json");
            seedPics(seed.optJSONObject("faces"), faces);
            seedPics(seed.optJSONObject("shows"), shows);
            for (String kind : new String[] {"menuicons", "typeicons"}) {
                JSONObject o = seed.optJSONObject(kind);
                for (Iterator<String> it = o.keys(); it.hasNext();) {
                    String k = it.next();
                    iconColors.put(kind.substring(0, 4) + ":" + k, o.optString(k));
                }
            }
        }
    }

    /** Sets a user's face, as the app's avatar upload does (for other areas' upload calls too). */
    public static void putFace(long uid, byte[] png) {
        put(faces, uid, png);
    }

    @Override
    public StubServer.Reply handle(StubServer.Request req) throws Exception {
        String area = req.area;
        if (area.endsWith("user/face") || area.endsWith("user/show")) {
            Map<Long, Pic> pics = area.endsWith("face") ? faces : shows;
            if (req.method.equals("POST")) {
                Accounts.Session s = Accounts.get().session(req);
                if (s == null || s.oapUid == 0) return StubServer.Reply.status(401, "not signed in");
                byte[] img = req.files.get("image");
                if (img == null) {
                    String b64 = req.param("image", req.json().optString("image", ""));
                    img = b64.isEmpty() ? null : Base64.getMimeDecoder().decode(b64);
                }
                if (img == null || img.length == 0) return StubServer.Reply.status(400, "no image");
                put(pics, s.oapUid, img);
                return StubServer.Reply.json(new JSONObject().put("uid", s.oapUid).put("updatetime", pics.get(s.oapUid).time));
            }
            Pic pic;
            synchronized (ImageApi.class) {
                pic = pics.get(req.longParam("uid", 0));
            }
            if (pic == null) return StubServer.Reply.status(404, "no picture");
            return StubServer.Reply.bytes("image/png", pic.png).header("Last-Modified",
                    DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochSecond(pic.time).atZone(ZoneOffset.UTC)));
        }
        String key = area.endsWith("typeicon") ? "type:" + req.param("code", "") : "menu:" + req.param("appid", "");
        String color;
        synchronized (ImageApi.class) {
            color = iconColors.get(key);
        }
        Color c = color != null ? Color.decode(color) : new Color(key.hashCode() & 0xffffff);
        return StubServer.Reply.bytes("image/png", square(c, 64));
    }

    private static void seedPics(JSONObject o, Map<Long, Pic> pics) throws IOException {
        for (Iterator<String> it = o.keys(); it.hasNext();) {
            String uid = it.next();
            put(pics, Long.parseLong(uid), square(Color.decode(o.optString(uid)), 100));
        }
    }

    /** Stores a picture with a fresh update time, later than any given before. */
    private static synchronized void put(Map<Long, Pic> pics, long uid, byte[] png) {
        Pic p = new Pic();
        p.png = png;
        p.time = lastTime = Math.max(System.currentTimeMillis() / 1000, lastTime + 1);
        pics.put(uid, p);
    }

    static byte[] square(Color color, int size) throws IOException {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) img.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
