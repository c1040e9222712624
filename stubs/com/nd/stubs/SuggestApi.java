package com.nd.stubs;

import com.nd.stubs.StubServer.Reply;
import com.nd.stubs.StubServer.Request;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the feedback service that SuggestPro calls (prefix "suggest"): POST add (JSON
 * prodid, prodname, uid, content) stores a suggestion, GET list?prodid=&uid= lists that user's
 * suggestions about the product back, newest first, each with its answer. Seeded from
 * stubs/data/suggest.json.
 */
public class SuggestApi implements StubServer.Api {
    private final JSONArray suggestions = StubServer.seed("suggest.json").optJSONArray("suggestions");

    @Override
    public synchronized Reply handle(Request req) throws Exception {
        if (req.path.equals("add") && req.method.equals("POST")) {
            JSONObject body = req.json();
            String content = body.optString("content").trim();
            if (content.isEmpty()) return Reply.status(400, "empty suggestion");
            suggestions.put(new JSONObject().put("prodid", body.optString("prodid")).put("uid", body.optLong("uid"))
                    .put("content", content).put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                    .put("reply", ""));
            return Reply.json(201, new JSONObject().put("code", 201).put("total", suggestions.length()));
        }
        if (req.path.equals("list")) {
            JSONArray list = new JSONArray();
            for (int i = suggestions.length() - 1; i >= 0; i--) {
                JSONObject s = suggestions.getJSONObject(i);
                if (s.getString("prodid").equals(req.param("prodid", "")) && s.getLong("uid") == req.longParam("uid", -1)) {
                    list.put(s);
                }
            }
            return Reply.json(new JSONObject().put("list", list));
        }
        return Reply.status(404, "no such call");
    }
}
