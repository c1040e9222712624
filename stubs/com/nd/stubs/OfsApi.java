package com.nd.stubs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the file service's "ofs" paths (prefix "file/ofs") that chat's audio messages go
 * through. POST upload.php (multipart "file", uid) stores the file under a new key and answers
 * {code, fkey, url, filename, filesize}, the url below the file service ("ofs/down.php?uid=&k=");
 * GET down.php?uid=&k= gives the file back. Files live in memory.
 */
public class OfsApi implements StubServer.Api {
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private int next = 1;

    @Override
    public synchronized StubServer.Reply handle(StubServer.Request req) throws Exception {
        if (req.path.equals("upload.php") && req.method.equals("POST")) {
            byte[] data = req.files.get("file");
            String uid = req.param("uid", "");
            if (data == null || uid.isEmpty()) return StubServer.Reply.status(400, "file and uid wanted");
            String fkey = "f" + (next++);
            files.put(uid + "/" + fkey, data);
            String url = "ofs/down.php?uid=" + uid + "&k=" + fkey;
            return StubServer.Reply.json(new JSONObject().put("code", 0).put("fkey", fkey).put("url", url)
                    .put("filename", req.fileNames.get("file")).put("filesize", data.length));
        }
        if (req.path.equals("down.php")) {
            byte[] data = files.get(req.param("uid", "") + "/" + req.param("k", ""));
            return data == null ? StubServer.Reply.status(404, "no such file")
                    : StubServer.Reply.bytes("application/octet-stream", data);
        }
        return StubServer.Reply.status(404, "no such path");
    }
}
