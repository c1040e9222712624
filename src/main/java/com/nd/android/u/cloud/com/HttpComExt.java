package com.nd.android.u.cloud.com;

import com.nd.android.u.http.HttpCom;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.Response;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

/**
 * HttpCom with the two requests the album and OAP calls add: a POST of raw bytes and a DELETE.
 */
public class HttpComExt extends HttpCom {

	/** POSTs the bytes as the request body (application/octet-stream). */
	public Response dopost(String url, byte[] data) throws HttpException {
		HttpPost post = new HttpPost(url);
		ByteArrayEntity entity = new ByteArrayEntity(data == null ? new byte[0] : data);
		entity.setContentType("application/octet-stream");
		post.setEntity(entity);
		return send(post);
	}

	public Response delete(String url) throws HttpException {
		return send(new HttpDelete(url));
	}
}
