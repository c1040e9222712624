/*
 * Uploads photo bytes to a personal or a group album through AlbumCom and returns the service's
 * JSON reply. A personal upload makes three calls in order: requestUpload, uploadImage and
 * sendUploadEnd. All three are keyed by the upload_id from the first reply. A group upload makes
 * one call.
 */
package com.nd.android.u.cloud.helper;

import com.nd.android.u.cloud.com.AlbumCom;
import com.nd.android.u.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/** 上传照片到相册服务，返回结果中含新照片的pic_id */
public class PhotoUpload {

	/**
	 * 上传到个人相册：按文件md5申请上传、发送数据，再由服务收入相册；服务已有的文件直接返回
	 */
	public static JSONObject upoadPhotoByte(String md5, byte[] bytes, String albumId, String name)
			throws HttpException, JSONException {
		AlbumCom com = AlbumCom.getInstance();
		JSONObject upload = com.requestUpload(md5, albumId, name, bytes.length);
		// A null reply, or a reply without upload_id, skips the transfer, and that first reply is
		// returned as it is, null included.
		String uploadId = upload == null ? "" : upload.optString("upload_id");
		if (uploadId.length() == 0) {
			return upload;
		}
		com.uploadImage(uploadId, 0, bytes.length, bytes);
		return com.sendUploadEnd(uploadId, bytes.length, 0);
	}

	/** 上传到群相册 */
	public static JSONObject upoadGPhotoByte(String md5, byte[] bytes, String albumId, String name, String gid)
			throws HttpException, JSONException {
		return AlbumCom.getInstance().uploadGImage(md5, albumId, name, "", bytes.length, gid, bytes);
	}
}
