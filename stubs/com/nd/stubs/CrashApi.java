package com.nd.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the crash-collection service that UploadCrashInfoService reports to (prefix
 * "crash"). POST upload (appcode, name, log) stores a report; GET list?appcode= lists them back.
 * Seeded from stubs/data/crash.json.
 */
public class CrashApi implements StubServer.Api {
    private final JSONArray reports;

    public CrashApi() {
        reports = StubServer.seed("crash.json").optJSONArray("reports");
    }

    @Override
    public synchronized StubServer.Reply handle(StubServer.Request req) throws Exception {
        if (req.path.equals("upload") && req.method.equals("POST")) {
            if (req.param("log", "").isEmpty()) return StubServer.Reply.status(400, "empty log");
            reports.put(new JSONObject().put("appcode", req.longParam("appcode", 0))
                    .put("name", req.param("name", "")).put("log", req.param("log"))
                    .put("time", System.currentTimeMillis()));
            return StubServer.Reply.json(new JSONObject().put("code", 200).put("total", reports.length()));
        }
        if (req.path.equals("list")) {
            long app = req.longParam("appcode", -1);
            JSONArray data = new JSONArray();
            for (int i = 0; i < reports.length(); i++) {
                JSONObject r = reports.getJSONObject(i);
                if (app < 0 || r.getLong("appcode") == app) data.put(r);
            }
            return StubServer.Reply.json(new JSONObject().put("total", data.length()).put("data", data));
        }
        return StubServer.Reply.status(404, "no such call");
    }
}
