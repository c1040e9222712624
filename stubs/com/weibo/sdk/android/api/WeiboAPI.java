package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Sina Weibo Android SDK's WeiboAPI: the base of the API classes. Like the SDK it
 * calls the v2 REST API on a worker thread with the access token and answers through a
 * RequestListener; the API it calls is the Sina stand-in at http://&lt;nd.server&gt;/weibo/sina/2/.
 */
public abstract class WeiboAPI {

	public enum FEATURE {
		ALL, ORIGINAL, PICTURE, VIDEO, MUSICE
	}

	public enum COMMENTS_TYPE {
		NONE, CUR_STATUSES, ORIGAL_STATUSES, BOTH
	}

	public enum AUTHOR_FILTER {
		ALL, ATTENTIONS, STRANGER
	}

	protected static final String HTTPMETHOD_GET = "GET";
	protected static final String HTTPMETHOD_POST = "POST";

	private final Oauth2AccessToken mAccessToken;

	public WeiboAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/**
	 * The host is read from the nd.server system property, with a local fallback, and the scheme
	 * is plain http, whereas the SDK builds every URL on Sina's own fixed HTTPS API host.
	 */
	protected static String apiUrl(String path) {
		return "http://" + System.getProperty("nd.server", "127.0.0.1:8090") + "/weibo/sina/2/" + path + ".json";
	}

	/**
	 * Calls path with the parameters (a File value is uploaded as a multipart part) and the token,
	 * on a new thread.
	 */
	protected void request(final String path, final Map<String, Object> params, final String method,
			final RequestListener listener) {
		params.put("access_token", mAccessToken.getToken());
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn;
					if (HTTPMETHOD_GET.equals(method)) {
						conn = (HttpURLConnection) new URL(apiUrl(path) + "?" + form(params)).openConnection();
					} else {
						conn = (HttpURLConnection) new URL(apiUrl(path)).openConnection();
						conn.setDoOutput(true);
						byte[] body = body(params, conn);
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					int code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] b = new byte[4096];
					for (int n; in != null && (n = in.read(b)) > 0;) {
						buf.write(b, 0, n);
					}
					String response = buf.toString("UTF-8");
					if (code == 200) {
						listener.onComplete(response);
					} else {
						listener.onError(new WeiboException(response, code));
					}
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}).start();
	}

	private static String form(Map<String, Object> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] body(Map<String, Object> params, HttpURLConnection conn) throws IOException {
		if (!params.values().stream().anyMatch(v -> v instanceof File)) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			return form(params).getBytes("UTF-8");
		}
		String boundary = "----weibo" + System.nanoTime();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"").getBytes("UTF-8"));
			if (e.getValue() instanceof File) {
				File f = (File) e.getValue();
				out.write(("; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				out.write(Files.readAllBytes(f.toPath()));
			} else {
				out.write(("\r\n\r\n" + e.getValue()).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	protected static Map<String, Object> params() {
		return new LinkedHashMap<String, Object>();
	}
}
