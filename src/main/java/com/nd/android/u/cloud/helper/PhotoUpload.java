package com.nd.android.u.cloud.helper;

import com.nd.android.u.cloud.com.AlbumCom;
import com.nd.android.u.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/** Uploads a photo to the album service; the answer holds the new photo's pic_id. */
public class PhotoUpload {

	/**
	 * Into the user's album: asks for an upload (by the file's md5), sends the bytes and has the
	 * service take them in. A file the service already holds is answered at once.
	 */
	public static JSONObject upoadPhotoByte(String md5, byte[] bytes, String albumId, String name)
			throws HttpException, JSONException {
		AlbumCom com = AlbumCom.getInstance();
		JSONObject upload = com.requestUpload(md5, albumId, name, bytes.length);
		String uploadId = upload == null ? "" : upload.optString("upload_id");
		if (uploadId.length() == 0) {
			return upload;
		}
		com.uploadImage(uploadId, 0, bytes.length, bytes);
		return com.sendUploadEnd(uploadId, bytes.length, 0);
	}

	/** Into a group's album. */
	public static JSONObject upoadGPhotoByte(String md5, byte[] bytes, String albumId, String name, String gid)
			throws HttpException, JSONException {
		return AlbumCom.getInstance().uploadGImage(md5, albumId, name, "", bytes.length, gid, bytes);
	}
}
