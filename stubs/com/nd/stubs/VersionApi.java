package com.nd.stubs;

import com.nd.stubs.StubServer.Reply;
import com.nd.stubs.StubServer.Request;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the version check (prefix "oap/app/ver"): GET ?appid=&product= answers the newest
 * published version of the product (ver, vername, url, notes), and GET pkg/&lt;appid&gt;-&lt;ver&gt;.apk
 * downloads that version's package. Published versions are seeded from stubs/data/versions.json;
 * publish adds one (as a release would).
 */
public class VersionApi implements StubServer.Api {
    private static JSONArray versions;

    public VersionApi() {
        synchronized (VersionApi.class) {
            if (versions == null) versions = StubServer.seed("versions.json").optJSONArray("versions");
        }
    }

    /** Publishes a new version of a product. */
    public static synchronized void publish(int appid, String product, int ver, String vername, String notes) throws Exception {
        new VersionApi();
        versions.put(new JSONObject().put("appid", appid).put("product", product).put("ver", ver)
                .put("vername", vername).put("notes", notes));
    }

    @Override
    public Reply handle(Request req) throws Exception {
        synchronized (VersionApi.class) {
            if (req.path.startsWith("pkg/")) {
                String[] name = req.path.substring(4).replace(".apk", "").split("-");
                JSONObject v = find(Integer.parseInt(name[0]), null, Integer.parseInt(name[1]));
                if (v == null) return Reply.status(404, "no such package");
                return Reply.bytes("application/vnd.android.package-archive",
                        (v.getString("product") + " " + v.getString("vername")).getBytes(StandardCharsets.UTF_8));
            }
            JSONObject v = find((int) req.longParam("appid", -1), req.param("product", ""), -1);
            if (v == null) return Reply.status(404, "no such product");
            String url = "http://" + req.header("Host") + "/oap/app/ver/pkg/" + v.getInt("appid") + "-" + v.getInt("ver") + ".apk";
            return Reply.json(new JSONObject().put("ver", v.getInt("ver")).put("vername", v.getString("vername"))
                    .put("url", url).put("notes", v.optString("notes")));
        }
    }

    /** The version ver of the app (any product when null), or its newest when ver is -1. */
    private static JSONObject find(int appid, String product, int ver) throws Exception {
        JSONObject best = null;
        for (int i = 0; i < versions.length(); i++) {
            JSONObject v = versions.getJSONObject(i);
            if (v.getInt("appid") != appid || (product != null && !v.getString("product").equals(product))) continue;
            if (ver >= 0 ? v.getInt("ver") == ver : best == null || v.getInt("ver") > best.getInt("ver")) best = v;
        }
        return best;
    }
}
