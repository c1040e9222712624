package com.nd.stubs;

import com.nd.stubs.StubServer.Reply;
import com.nd.stubs.StubServer.Request;

import org.json.JSONObject;

/**
 * Stand-in for the OAP short messages' delivery list (prefix "oap/sms/detail", smsid): the
 * receivers of a sent message with their phone and delivery state, as OapUnitApi's send recorded
 * them ({data:[{username, phone, status 1 delivered, time}]}).
 */
public class OapSmsDetailApi implements StubServer.Api {
    private final OapData data = OapData.get();

    @Override
    public Reply handle(Request req) throws Exception {
        synchronized (data) {
            if (data.session(req) == null) return Reply.status(401, "not signed in");
            JSONObject m = data.sms.get(req.param("smsid", ""));
            if (m == null) return Reply.status(404, "no such message");
            return Reply.json(new JSONObject().put("data", m.getJSONArray("details")));
        }
    }
}
