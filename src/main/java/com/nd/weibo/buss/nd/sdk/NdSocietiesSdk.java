/*
 * Wraps the server's society endpoints as static calls. Each call builds its own NdHttpToolkit for
 * one RequireUrl entry, posts form parameters and then reads the response body. All methods share
 * one outcome rule. HttpToolkit.HTTP_SUCCESS either returns true or parses the JSON "result"
 * object. HTTP_ERROR parses the body through ErrorMsgParser and throws a WeiBoException carrying
 * the code, the raw body and the message. Any other code throws a WeiBoException with only the
 * code and body. List calls fill one SocietiesInfo or MemberInfo per element of result.items, and
 * no state is kept between calls.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;

import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.http.HttpToolkit;
import com.nd.weibo.buss.nd.parser.json.ErrorMsgParser;
import com.nd.weibo.buss.type.MemberInfo;
import com.nd.weibo.buss.type.NdType.ErrorMsg;
import com.nd.weibo.buss.type.SocietiesInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdSocietiesSdk {
	/**
	 * 获得所有圈子
	 * 
	 * @param context
	 *            上下文
	 * @param count 每页显示多少条数据
	 * @param page 第几页
	 * @param type 类型
	 * @return ArrayList<SocietiesInfo>
	 */
	public static ArrayList<SocietiesInfo> getAllSocieties(Context context,
			int count, int page, int type) throws IllegalStateException,
			UnsupportedEncodingException, IOException, JSONException,
			WeiBoException {
		// The list is created before the request, so the branch with no items returns it empty
		// rather than null.
		ArrayList<SocietiesInfo> list = new ArrayList<SocietiesInfo>();
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.get_all_societies);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("count", String.valueOf(count)));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		params.add(new BasicNameValuePair("type", String.valueOf(type)));

		// getResponse is read only after httpPost returns, and that one body feeds both the
		// success parsing and the error parsing below.
		int retCode = httpToolkit.httpPost(params);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject jObj = new JSONObject(response);
			// getJSONObject throws JSONException when "result" is absent, so a success body
			// without it fails instead of yielding an empty list.
			JSONObject subjson = jObj.getJSONObject("result");
			// A result with no "items" key gives an empty list, and both branches return the same
			// list object.
			if (subjson.has("items")) {
				JSONArray array = subjson.getJSONArray("items");
				int len = array.length();
				for (int i = 0; i < len; i++) {
					SocietiesInfo info = new SocietiesInfo();
					// Each element becomes a fresh SocietiesInfo in server order: an items array
					// of three entries gives a list of three.
					info.LoadFromJson(array.getJSONObject(i));
					list.add(info);
				}
				return list;
			} else {
				return list;

			}

		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			// On HTTP_ERROR the body is expected to be JSON; a body that is not JSON surfaces as
			// JSONException instead of WeiBoException.
			JSONObject json = new JSONObject(response);
			ErrorMsg msg = new ErrorMsgParser().parse(json);
			throw new WeiBoException(retCode, response, msg);
		} else {
			// Any other return code throws without a parsed message, keeping only the code and the
			// raw body.
			throw new WeiBoException(retCode, response);
		}
	}

	/**
	 * 退出一个圈子
	 * 
	 * @param context
	 *            上下文
	 * @param suid 圈子ID
	 * @return boolean 成功
	 */
	public static boolean quitSocieties(Context context, long suid)
			throws IllegalStateException, UnsupportedEncodingException,
			IOException, JSONException, WeiBoException {
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.quit_societies);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("suid", String.valueOf(suid)));

		int retCode = httpToolkit.httpPost(params);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {

			// Success is judged by the return code alone; the body is not inspected.
			return true;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject json = new JSONObject(response);
			ErrorMsg msg = new ErrorMsgParser().parse(json);
			throw new WeiBoException(retCode, response, msg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}

	/**
	 * 圈主添加成员至圈子
	 * 
	 * @param context
	 *            上下文
	 * @param suid 圈子ID
	 * @param uidlist
	 *            一次添加多个成员
	 * @return boolean 成功
	 */
	public static boolean addMemberToSocieties(Context context, long suid,
			ArrayList<Long> uidlist) throws IllegalStateException,
			UnsupportedEncodingException, IOException, JSONException,
			WeiBoException {
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.add_member_to_societies);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("suid", String.valueOf(suid)));
		// Builds a comma-separated id list by putting a comma before each id and then dropping the
		// first character: [12, 34] becomes ",12,34" and then "12,34". uidlist must hold at least
		// one id, because substring(1) on the empty string throws StringIndexOutOfBoundsException.
		String uids = "";
		for (int i = 0; i < uidlist.size(); i++) {
			uids = uids + "," + uidlist.get(i);
		}
		uids = uids.substring(1);
		// All ids travel in a single "uid" parameter, so the whole batch goes in one request.
		params.add(new BasicNameValuePair("uid", uids));
		int retCode = httpToolkit.httpPost(params);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {

			return true;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject json = new JSONObject(response);
			ErrorMsg msg = new ErrorMsgParser().parse(json);
			throw new WeiBoException(retCode, response, msg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}

	/**
	 * 获得圈子成员信息
	 * 
	 * @param context
	 *            上下文
	 * @param count 每页显示多少条数据
	 * @param page 第几页
	 * @param suid 圈子ID
	 * @return ArrayList<MemberInfo>
	 */
	public static ArrayList<MemberInfo> getSocietyMembers(Context context,
			int count, int page, long suid) throws IllegalStateException,
			UnsupportedEncodingException, IOException, JSONException,
			WeiBoException {
		ArrayList<MemberInfo> list = new ArrayList<MemberInfo>();
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.get_members);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("count", String.valueOf(count)));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		params.add(new BasicNameValuePair("suid", String.valueOf(suid)));

		int retCode = httpToolkit.httpPost(params);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject jObj = new JSONObject(response);
			// As in getAllSocieties, a missing "result" throws JSONException, while a missing
			// "items" returns an empty list.
			JSONObject subjson = jObj.getJSONObject("result");
			if (subjson.has("items")) {
				JSONArray array = subjson.getJSONArray("items");
				int len = array.length();
				for (int i = 0; i < len; i++) {
					// Each member entry is loaded into its own MemberInfo, so the list length
					// equals the items array length.
					MemberInfo info = new MemberInfo();
					info.LoadFromJson(array.getJSONObject(i));
					list.add(info);
				}
				return list;
			} else {
				return list;

			}
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject json = new JSONObject(response);
			ErrorMsg msg = new ErrorMsgParser().parse(json);
			throw new WeiBoException(retCode, response, msg);
		} else {
			throw new WeiBoException(retCode, response);
		}

	}

	/**
	 * 圈子过户接口
	 * 
	 * @param context
	 *            上下文
	 * @param suid 圈子ID
	 * @param uid 新的圈主uid
	 * @return boolean
	 */
	public static boolean transferSociety(Context context, long suid, long uid)
			throws IllegalStateException, UnsupportedEncodingException,
			IOException, JSONException, WeiBoException {
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.transfer_society);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("suid", String.valueOf(suid)));
		// uid names the new owner, and suid names the society being handed over.
		params.add(new BasicNameValuePair("uid", String.valueOf(uid)));

		int retCode = httpToolkit.httpPost(params);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {

			return true;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject json = new JSONObject(response);
			ErrorMsg msg = new ErrorMsgParser().parse(json);
			throw new WeiBoException(retCode, response, msg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}

	/**
	 * 圈主删除圈子成员
	 * 
	 * @param context
	 *            上下文
	 * @param suid 圈子ID
	 * @param uidlist
	 *            要删除的成员uid
	 * @return boolean
	 */
	public static boolean delMembersFromSocieties(Context context, long suid,
			ArrayList<Long> uidlist) throws IllegalStateException,
			UnsupportedEncodingException, IOException, JSONException,
			WeiBoException {
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.del_members);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("suid", String.valueOf(suid)));
		// Uses the same joining as addMemberToSocieties: [5] gives "5", and an empty uidlist
		// throws at substring(1).
		String uids = "";
		for (int i = 0; i < uidlist.size(); i++) {
			uids = uids + "," + uidlist.get(i);
		}
		uids = uids.substring(1);
		params.add(new BasicNameValuePair("uid", uids));
		int retCode = httpToolkit.httpPost(params);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {

			return true;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject json = new JSONObject(response);
			ErrorMsg msg = new ErrorMsgParser().parse(json);
			throw new WeiBoException(retCode, response, msg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}

	/**
	 * 上传圈子头像
	 * 
	 * @param context
	 *            上下文
	 * @param suid 圈子id
	 * @param pic
	 *            头像
	 * @return String 头像地址
	 */
	public static String uploadSocieFace(Context context, long suid, String pic)
			throws IllegalStateException, UnsupportedEncodingException,
			IOException, JSONException, WeiBoException {
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.upload_face);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("suid", String.valueOf(suid)));
		// pic is sent as a plain form value next to suid.
		params.add(new BasicNameValuePair("pic", pic));

		int retCode = httpToolkit.httpPost(params);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject jObj = new JSONObject(response);
			JSONObject result = jObj.getJSONObject("result");
			// getJSONObject throws JSONException if "result" is missing, and getString throws it
			// if "face_url" is missing.
			return result.getString("face_url");
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject json = new JSONObject(response);
			ErrorMsg msg = new ErrorMsgParser().parse(json);
			throw new WeiBoException(retCode, response, msg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}

	/**
	 * 创建并获得一个圈子
	 * 
	 * @param context
	 *            上下文
	 * @param qid 组ID
	 * @param uid 成员uid
	 * @param qname
	 *            圈子名称
	 * @return SocietiesInfo
	 */
	public static SocietiesInfo createSociety(Context context, long qid,
			long uid, String qname) throws IllegalStateException,
			UnsupportedEncodingException, IOException, JSONException,
			WeiBoException {
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.new_society);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("qid", String.valueOf(qid)));
		params.add(new BasicNameValuePair("uid", String.valueOf(uid)));
		params.add(new BasicNameValuePair("qname", qname));

		int retCode = httpToolkit.httpPost(params);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject jObj = new JSONObject(response);
			SocietiesInfo info = new SocietiesInfo();
			// The whole "result" object describes the new society and is loaded directly, without
			// the items array used by the list calls.
			info.LoadFromJson(jObj.getJSONObject("result"));
			return info;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject json = new JSONObject(response);
			ErrorMsg msg = new ErrorMsgParser().parse(json);
			throw new WeiBoException(retCode, response, msg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}
}
