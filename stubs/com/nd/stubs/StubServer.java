/*
 * Builds one instance of each area class at start, one per prefix even where prefixes share a
 * class, then serves every path through a single handler. Each request is parsed from its query
 * and its urlencoded or multipart body, routed to the area with the longest matching prefix and
 * answered with that area's Reply; an exception becomes a 500 whose message is the exception's
 * text. ensureStarted starts the servers once per JVM and publishes the address in nd.server, and
 * reseed swaps in a fresh instance for one area.
 */
package com.nd.stubs;

import com.nd.stubs.im.ImServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's servers (UAP sign-in, OAP, albums, micro-blog, files...), which can't be
 * had here. One HTTP process on one loopback port, routed by the first path segment to the area
 * classes in this package. Each area keeps its state in memory, seeded from stubs/data, and computes
 * every answer from that state and the request.
 */
public class StubServer {
    /** An area of the stand-in: answers the requests under its path prefix. */
    public interface Api {
        Reply handle(Request request) throws Exception;
    }

    /**
     * The areas: a path prefix (one or more segments) and the class that answers below it. The
     * longest prefix that matches a request's path wins.
     */
    private static final String[][] AREAS = {
        {"oap/app/ver", "com.nd.stubs.VersionApi"},
        {"suggest", "com.nd.stubs.SuggestApi"},
        {"stu", "com.nd.stubs.BindApi"},
        {"staff", "com.nd.stubs.BindApi"},
        {"oap/unit/classes", "com.nd.stubs.WeiboApi$Classes"},
        {"weibo/sina/2", "com.nd.stubs.SinaWeiboApi"},
        {"weibo", "com.nd.stubs.WeiboApi"},
        {"uap", "com.nd.stubs.UapApi"},
        {"oap", "com.nd.stubs.OapApi"},
        {"file/ofs", "com.nd.stubs.OfsApi"},
        {"file/team", "com.nd.stubs.TeamFileApi"},
        {"crash", "com.nd.stubs.CrashApi"},
        {"oap/user/face", "com.nd.stubs.ImageApi"},
        {"oap/user/show", "com.nd.stubs.ImageApi"},
        {"oap/app/menuicon", "com.nd.stubs.ImageApi"},
        {"oap/app/appicon", "com.nd.stubs.ImageApi"},
        {"oap/app/typeicon", "com.nd.stubs.ImageApi"},
        {"oap/app", "com.nd.stubs.OapAppApi"},
        {"oap/adv", "com.nd.stubs.OapAppApi"},
        {"oap/friend", "com.nd.stubs.OapFriendApi"},
        {"oap/group", "com.nd.stubs.OapGroupApi"},
        {"oap/discussion", "com.nd.stubs.OapGroupApi"},
        {"oap/class", "com.nd.stubs.OapClassApi"},
        {"oap/unit/info", "com.nd.stubs.OapUnitApi"},
        {"oap/unit/users", "com.nd.stubs.OapUnitApi"},
        {"oap/unit/isadmin", "com.nd.stubs.OapUnitApi"},
        {"oap/unit/bindapply", "com.nd.stubs.OapUnitApi"},
        {"oap/user/updatetime", "com.nd.stubs.OapUnitApi"},
        {"oap/tag", "com.nd.stubs.OapUnitApi"},
        {"oap/sms", "com.nd.stubs.OapUnitApi"},
        {"oap/sms/detail", "com.nd.stubs.OapSmsDetailApi"},
        {"album", "com.nd.stubs.AlbumApi"},
        {"thumb", "com.nd.stubs.AlbumApi"},
    };

    private static StubServer running;
    private final HttpServer server;
    private final Map<String, Api> apis = new HashMap<String, Api>();

    public StubServer(int port) throws Exception {
        for (String[] area : AREAS) {
            apis.put(area[0], (Api) Class.forName(area[1]).getConstructor().newInstance());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Starts the stand-ins once for this JVM on a free loopback port and points the app's setting
     * {@code nd.server} at them, unless the setting already names a running one.
     */
    public static synchronized String ensureStarted() throws Exception {
        String server = System.getProperty("nd.server");
        if (server == null) {
            running = new StubServer(0);
            server = "127.0.0.1:" + running.getPort();
            System.setProperty("nd.server", server);
            System.setProperty("nd.im.port", String.valueOf(new ImServer(0).getPort()));
        }
        return server;
    }

    /** Test hook: the state of an area back to its seed, for tests that read seeded pages. */
    public static synchronized void reseed(String area) throws Exception {
        for (String[] a : AREAS) {
            if (a[0].equals(area)) running.apis.put(area, (Api) Class.forName(a[1]).getConstructor().newInstance());
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("nd.stubs.port", 8090);
        StubServer s = new StubServer(port);
        ImServer im = new ImServer(Integer.getInteger("nd.im.port", s.getPort() + 1));
        System.out.println("stand-in servers on 127.0.0.1:" + s.getPort() + ", IM on port " + im.getPort());
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = new Request(ex, apis.keySet());
            Api api = apis.get(req.area);
            reply = api == null ? Reply.status(404, "no such service") : api.handle(req);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        byte[] body = reply.body == null ? new byte[0] : reply.body;
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Reads a seed file from stubs/data (or the folder the property nd.stubs.data names). */
    public static JSONObject seed(String name) {
        try {
            Path p = Paths.get(System.getProperty("nd.stubs.data", "stubs/data"), name);
            return new JSONObject(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("seed " + name, e);
        }
    }

    /** A request: method, path below the area, query and form parameters, uploaded files. */
    public static class Request {
        public final String method;
        public final String area;
        /** The path below the area's prefix, without a leading slash. */
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        public final Map<String, String> fileNames = new LinkedHashMap<String, String>();
        public final byte[] body;
        private final HttpExchange ex;

        Request(HttpExchange ex, Iterable<String> areas) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            String full = ex.getRequestURI().getRawPath().replaceAll("/+", "/").substring(1);
            String best = "";
            for (String a : areas) {
                if ((full.equals(a) || full.startsWith(a + "/")) && a.length() > best.length()) best = a;
            }
            area = best;
            path = URLDecoder.decode(full.length() > best.length() ? full.substring(best.length() + 1) : "", "UTF-8");
            parse(ex.getRequestURI().getRawQuery());
            body = readAll(ex.getRequestBody());
            String type = header("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""));
            } else if (type == null || type.contains("x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The value of a cookie sent in any Cookie header, or null. */
        public String cookie(String name) {
            List<String> all = ex.getRequestHeaders().get("Cookie");
            if (all == null) return null;
            for (String line : all) {
                for (String c : line.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) return kv[1];
                }
            }
            return null;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null ? def : v;
        }

        public long longParam(String name, long def) {
            try {
                return Long.parseLong(params.get(name));
            } catch (RuntimeException e) {
                return def;
            }
        }

        /** The body as a JSON object, or an empty one. */
        public JSONObject json() {
            try {
                return new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        private void parse(String query) throws IOException {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].isEmpty()) continue;
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }

        private void multipart(String boundary) {
            byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, sep, 0);
            while (pos >= 0) {
                int start = pos + sep.length + 2;
                int next = indexOf(body, sep, start);
                if (next < 0 || start >= body.length) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = new byte[next - 2 - (headEnd + 4)];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                String name = attr(head, "name");
                String file = attr(head, "filename");
                if (name != null) {
                    if (file != null) {
                        files.put(name, data);
                        fileNames.put(name, file);
                    } else {
                        params.put(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            int i = head.indexOf("; " + key + "=\"");
            if (i < 0) return null;
            int s = i + key.length() + 4;
            return head.substring(s, head.indexOf('"', s));
        }
    }

    /** An answer: status, content type, body and extra headers. */
    public static class Reply {
        public final int status;
        public final String type;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(int status, Object json) {
            return new Reply(status, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(Object json) {
            return json(200, json);
        }

        public static Reply status(int status, String msg) {
            JSONObject o = new JSONObject();
            try {
                o.put("code", status).put("msg", msg);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return json(status, o);
        }

        public static Reply bytes(String type, byte[] body) {
            return new Reply(200, type, body);
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
