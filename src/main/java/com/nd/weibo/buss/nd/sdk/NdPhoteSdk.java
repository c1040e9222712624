/*
 * Wraps photo and photo-comment calls, each posting form fields through NdHttpToolkit to one fixed
 * endpoint and mapping the returned status. On HTTP_SUCCESS the body's "result" object is loaded
 * into PicCommentInfo or PicMoreInfo objects. HTTP_ERROR parses an ErrorMsg from the body and
 * throws WeiBoException with the fixed text "服务错误", and any other code throws with "系统错误". Unlike
 * NdLoginSdk, the raw response text is not put into the exception.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;

import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.http.HttpToolkit;
import com.nd.weibo.buss.nd.parser.json.ErrorMsgParser;
import com.nd.weibo.buss.type.NdType.ErrorMsg;
import com.nd.weibo.buss.type.PicCommentInfo;
import com.nd.weibo.buss.type.PicMoreInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdPhoteSdk {

	// 添加评论
	public static PicCommentInfo addPhotoComment(Context context, String pid, String comment) throws IllegalStateException,
			UnsupportedEncodingException, IOException, JSONException, WeiBoException {

		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.add_photo_comment);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pid", pid));
		params.add(new BasicNameValuePair("comment", comment));

		int retCode = httpToolkit.httpPost(params);
		String response = httpToolkit.getResponse();

		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject obj = new JSONObject(response);

			PicCommentInfo info = new PicCommentInfo();
			// The whole result object describes the one new comment.
			info.LoadFromJson(obj.getJSONObject("result"));

			return info;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			// The body must be JSON even on error, or JSONException is thrown in place of
			// WeiBoException.
			throw new WeiBoException(retCode, "服务错误", errorMsg);
		} else {
			throw new WeiBoException(retCode, "系统错误");
		}
	}

	// 获取相册评论
	public static ArrayList<PicCommentInfo> getPhotoComment(Context context, String pid, int count, int page, String id_min, String id_max)
			throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException {

		ArrayList<PicCommentInfo> list = new ArrayList<PicCommentInfo>();

		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.get_photo_comment);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pid", pid));
		params.add(new BasicNameValuePair("count", String.valueOf(count)));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		// id_min and id_max must be non-null; pass an empty string to leave either filter out of
		// the request.
		if (id_min.equals("") == false) {
			params.add(new BasicNameValuePair("id_min", id_min));
		}
		if (id_max.equals("") == false) {
			params.add(new BasicNameValuePair("id_max", id_max));
		}

		int retCode = httpToolkit.httpPost(params);
		String response = httpToolkit.getResponse();

		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject obj = new JSONObject(response);
			JSONObject subjson = obj.getJSONObject("result");

			// A result without a comment array gives an empty list, not an error.
			if (subjson.has("comment")) {
				JSONArray array = subjson.getJSONArray("comment");
				for (int index = 0; index < array.length(); ++index) {
					PicCommentInfo info = new PicCommentInfo();
					info.LoadFromJson(array.getJSONObject(index));
					list.add(info);
				}
			}
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, "服务错误", errorMsg);
		} else {
			throw new WeiBoException(retCode, "系统错误");
		}

		return list;
	}

	// 删除相片
	public static boolean delPhoto(Context context, String pid) throws IllegalStateException,
			UnsupportedEncodingException, IOException, JSONException, WeiBoException {

		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.del_photo);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pid", pid));

		int retCode = httpToolkit.httpPost(params);
		String response = httpToolkit.getResponse();

		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			// Success carries no data to read, so the response body is ignored.
			return true;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, "服务错误", errorMsg);
		} else {
			throw new WeiBoException(retCode, "系统错误");
		}
	}

	// 获取相片信息（批量）
	public static ArrayList<PicMoreInfo> getPhotoInfo(Context context, ArrayList<String> pidlist) throws IllegalStateException,
			UnsupportedEncodingException, IOException, JSONException, WeiBoException {

		ArrayList<PicMoreInfo> list = new ArrayList<PicMoreInfo>();

		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.get_photo_info);

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		String pids = "";
		// Builds a comma-joined list, e.g. ["a","b"] gives ",a,b" and then "a,b" after the leading
		// comma is cut; pidlist must be non-empty, since substring(1) on an empty string throws.
		for (int i = 0; i < pidlist.size(); ++i) {
			pids += "," + pidlist.get(i);
		}
		pids = pids.substring(1);

		params.add(new BasicNameValuePair("pid", pids));

		int retCode = httpToolkit.httpPost(params);
		String response = httpToolkit.getResponse();

		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject obj = new JSONObject(response);
			JSONObject result = obj.getJSONObject("result");

			// Items are returned in the server's order; a result without items gives an empty
			// list.
			if (result.has("items")) {
				JSONArray array = result.getJSONArray("items");

				for (int i = 0; i < array.length(); ++i) {
					PicMoreInfo info = new PicMoreInfo();
					info.LoadFromJson(array.getJSONObject(i));
					list.add(info);
				}
			}
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, "服务错误", errorMsg);
		} else {
			throw new WeiBoException(retCode, "系统错误");
		}

		return list;
	}

}
