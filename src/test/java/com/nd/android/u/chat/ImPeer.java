package com.nd.android.u.chat;

import static org.junit.Assert.assertNotNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.json.JSONObject;

/** A second IM client: a plain socket speaking the IM stand-in's protocol (one JSON object a line). */
public class ImPeer implements AutoCloseable {
	private final Socket socket = new Socket("127.0.0.1", Integer.getInteger("nd.im.port"));
	private final BlockingQueue<JSONObject> in = new LinkedBlockingQueue<JSONObject>();

	/** Logs the OAP user uid in with its UAP account's name and password. */
	public ImPeer(long uid, String user, String pwd) throws Exception {
		Thread reader = new Thread(() -> {
			try {
				BufferedReader r = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				for (String line; (line = r.readLine()) != null;) {
					in.add(new JSONObject(line));
				}
			} catch (Exception e) {
				// closed
			}
		});
		reader.setDaemon(true);
		reader.start();
		send(new JSONObject().put("cmd", "login").put("uid", uid).put("user", user).put("pwd", pwd).put("status", 1));
		expect("login_ack", p -> p.optInt("result", -1) == 0);
	}

	public void send(JSONObject p) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write((p + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** The next packet of that kind which fits (others are passed over), within 10 s. */
	public JSONObject expect(String cmd, Predicate<JSONObject> fits) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		for (long left; (left = end - System.currentTimeMillis()) > 0;) {
			JSONObject p = in.poll(left, TimeUnit.MILLISECONDS);
			if (p != null && p.optString("cmd").equals(cmd) && fits.test(p)) {
				return p;
			}
		}
		assertNotNull("no " + cmd, null);
		return null;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
