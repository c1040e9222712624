/*
 * Wraps the server's user-related HTTP endpoints: following and follower lists, follow and
 * unfollow, the blacklist, profile and third-party info, sign-in, recommendations and the Sina
 * uid. Each request-making method creates its own NdHttpToolkit bound to one RequireUrl endpoint,
 * fills a list of form pairs, posts it, and reads the response body once the status code is known.
 * On HTTP_SUCCESS the body is parsed as JSON, and the payload is taken from its "result" object
 * into model objects that load themselves from JSON. On HTTP_ERROR the body is parsed into an
 * ErrorMsg and thrown inside a WeiBoException; any other code is thrown without one. The class
 * holds no fields, so calls share no state and need no set order.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;

import com.nd.weibo.GlobalSetting;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.http.HttpToolkit;
import com.nd.weibo.buss.nd.parser.json.ErrorMsgParser;
import com.nd.weibo.buss.nd.parser.json.SignResultParser;
import com.nd.weibo.buss.type.AttentionUserInfo;
import com.nd.weibo.buss.type.BlackListPerson;
import com.nd.weibo.buss.type.CommonFriendInfo;
import com.nd.weibo.buss.type.NdType.ErrorMsg;
import com.nd.weibo.buss.type.PersonMoreInfo;
import com.nd.weibo.buss.type.PersonThirdInfo;
import com.nd.weibo.buss.type.RecommendPersonInfo;
import com.nd.weibo.buss.type.SignResultInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户系列接口
 * 
 */
public class NdUserSdk {
	/**
	 * 获取关注列表接口
	 * 
	 * @param context
	 * @param uid
	 *            用户id
	 * @param page
	 *            分页编号
	 * @param id_min
	 *            搜索ID大于此的个人
	 * @param id_max
	 *            搜索ID小于此的个人
	 * @param count
	 *            分页大小
	 * @return
	 * 
	 */
	public ArrayList<AttentionUserInfo> getFollowingList(Context context,
			long uid, int count, int page, String id_min, String id_max)
			throws IllegalStateException, UnsupportedEncodingException,
			IOException, JSONException, WeiBoException {
		// Created before the request so that a successful reply without a "result" or "users"
		// section still returns an empty list rather than null.
		ArrayList<AttentionUserInfo> list = new ArrayList<AttentionUserInfo>();
		// A new toolkit per call ties the request to the GET_FOLLOWING_LIST endpoint; no
		// connection or response state carries over between calls.
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.GET_FOLLOWING_LIST);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("uid", String.valueOf(uid)));
		pairs.add(new BasicNameValuePair("count", String.valueOf(count)));
		pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
		// An empty string means "leave this bound out". A null id_min would make equals throw
		// NullPointerException, so callers must pass "" to omit it.
		if (!id_min.equals("")) {
			pairs.add(new BasicNameValuePair("id_min", id_min));
		}
		if (!id_max.equals("")) {
			pairs.add(new BasicNameValuePair("id_max", id_max));
		}
		// httpPost yields the status code. The body is read right after, because both the success
		// branch and the error branch need to parse it.
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject jsonObject = new JSONObject(response);
			// optJSONObject returns null when "result" is missing or is not an object, so such a
			// reply yields an empty list instead of a JSONException.
			JSONObject jsonObject2 = jsonObject.optJSONObject("result");
			if (jsonObject2 != null && jsonObject2.has("users")) {
				JSONArray jsonArray = jsonObject2.getJSONArray("users");
				for (int i = 0; i < jsonArray.length(); i++) {
					AttentionUserInfo info = new AttentionUserInfo();
					info.LoadFromJson(jsonArray.getJSONObject(i));
					// 1: 关注
					info.type = 1;
					list.add(info);
				}
				return list;
			}
			return list;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject jsonObject = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(jsonObject);
			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			// Any other status code is raised with the raw response only, since its body's format
			// is unknown.
			throw new WeiBoException(retCode, response);
		}
	}

	/**
	 * 获取粉丝列表接口
	 * 
	 * @param context
	 * @param uid
	 * @param page
	 * @param id_min
	 * @param id_max
	 * @param count
	 * @return
	 * 
	 */
	public ArrayList<AttentionUserInfo> getFollowerList(Context context,
			long uid, int count, int page, String id_min, String id_max)
			throws IllegalStateException, UnsupportedEncodingException,
			IOException, JSONException, WeiBoException {
		// Follows the same steps as getFollowingList, using the GET_FOLLOWER_LIST endpoint and
		// tagging each entry with type 2.
		ArrayList<AttentionUserInfo> list = new ArrayList<AttentionUserInfo>();
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.GET_FOLLOWER_LIST);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("uid", String.valueOf(uid)));
		pairs.add(new BasicNameValuePair("count", String.valueOf(count)));
		pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
		if (!id_min.equals("")) {
			pairs.add(new BasicNameValuePair("id_min", id_min));
		}
		if (!id_max.equals("")) {
			pairs.add(new BasicNameValuePair("id_max", id_max));
		}
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject jsobj2 = jsonObject.optJSONObject("result");
			if (jsobj2 != null && jsobj2.has("users")) {
				JSONArray jsonArray = jsobj2.getJSONArray("users");
				for (int i = 0; i < jsonArray.length(); i++) {
					AttentionUserInfo info = new AttentionUserInfo();
					info.LoadFromJson(jsonArray.getJSONObject(i));
					// 2: 粉丝
					info.type = 2;
					list.add(info);
				}
				return list;
			}
			return list;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject jsonObject = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(jsonObject);
			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}

	/**
	 * 关注用户
	 * 
	 * @param context
	 * @param uidlist
	 *            oapid列表
	 * @return
	 * 
	 */
	public boolean follow(Context context, ArrayList<Long> uidlist,
			ArrayList<AttentionUserInfo> list) throws IllegalStateException,
			UnsupportedEncodingException, IOException, JSONException,
			WeiBoException {
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.FOLLOW);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The ids are joined with a leading comma, which is removed below. For example, [12, 34]
		// builds ",12,34" and ends as "12,34".
		String uids = "";
		for (int i = 0; i < uidlist.size(); ++i) {
			uids = uids + "," + uidlist.get(i);
		}
		// Removes the leading comma. An empty uidlist leaves uids as "", and substring(1) then
		// throws StringIndexOutOfBoundsException, so callers must pass at least one id.
		uids = uids.substring(1);
		pairs.add(new BasicNameValuePair("uid", uids));
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject jsobj = new JSONObject(response);
			// Unlike the list getters, this uses getJSONObject, so a successful reply without
			// "result" throws JSONException.
			jsobj = jsobj.getJSONObject("result");
			if (jsobj.has("users")) {
				JSONArray jsarray = jsobj.getJSONArray("users");
				for (int i = 0; i < jsarray.length(); ++i) {
					AttentionUserInfo info = new AttentionUserInfo();
					info.LoadFromJson(jsarray.getJSONObject(i));
					info.type = 1;
					// Entries are appended to the caller's list and the list is not cleared first,
					// so any earlier contents stay ahead of the new users.
					list.add(info);
				}
			}
			// Returns true whether or not "users" was present. Every failure path throws, so this
			// method never returns false.
			return true;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject jsonObject = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(jsonObject);
			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}

	/**
	 * Same flow as follow, but posts to the UNFOLLOW endpoint. It joins uidlist the same way, so
	 * the list must be non-empty. Users in the reply are appended to the caller's list with type
	 * 1.
	 */
	public boolean unFollow(Context context, ArrayList<Long> uidlist,
			ArrayList<AttentionUserInfo> list) throws IllegalStateException,
			UnsupportedEncodingException, IOException, JSONException,
			WeiBoException {
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.UNFOLLOW);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		String uids = "";
		for (int i = 0; i < uidlist.size(); ++i) {
			uids = uids + "," + uidlist.get(i);
		}
		uids = uids.substring(1);
		pairs.add(new BasicNameValuePair("uid", uids));
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject jsobj = new JSONObject(response);
			jsobj = jsobj.getJSONObject("result");
			if (jsobj.has("users")) {
				JSONArray jsarray = jsobj.getJSONArray("users");
				for (int i = 0; i < jsarray.length(); ++i) {
					AttentionUserInfo attentionUserInfo = new AttentionUserInfo();
					attentionUserInfo.LoadFromJson(jsarray.getJSONObject(i));
					attentionUserInfo.type = 1;
					list.add(attentionUserInfo);
				}
			}
			return true;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject jsonObject = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(jsonObject);
			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}

	/**
	 * 获取个人的详细信息. <br/>
	 * 
	 * @param context
	 * @param uid
	 * @return
	 * @throws IllegalStateException
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws JSONException
	 * @throws WeiBoException
	 */
	public PersonMoreInfo getPersonMoreInfo(final Context context,
			final long uid) throws IllegalStateException,
			UnsupportedEncodingException, IOException, JSONException,
			WeiBoException {
		PersonMoreInfo info = new PersonMoreInfo();
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.get_person_more_info);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("uid", String.valueOf(uid)));
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject subjson = jsonObject.getJSONObject("result");
			// PersonMoreInfo fills itself from the "result" object. A missing "result" throws
			// JSONException instead of returning a blank info.
			info.LoadFromJson(subjson);
			return info;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject jsonObject = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(jsonObject);
			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}

	/**
	 * 获取黑名单
	 * 
	 * @param context
	 * @param suid
	 *            oapid, 为0时不传此参数
	 * @param page
	 * @param id_min
	 * @param id_max
	 * @param count
	 * @return 黑名单列表
	 * 
	 */
	public ArrayList<BlackListPerson> getBlackListFromNet(Context context,
			long suid, int count, int page, String id_max, String id_min)
			throws IllegalStateException, UnsupportedEncodingException,
			IOException, JSONException, WeiBoException {
		ArrayList<BlackListPerson> list = new ArrayList<BlackListPerson>();
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.get_black_list);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// A suid of 0 leaves the parameter out, so the server applies its default for which user's
		// blacklist to return.
		if (suid != 0) {
			pairs.add(new BasicNameValuePair("suid", String.valueOf(suid)));
		}
		pairs.add(new BasicNameValuePair("count", String.valueOf(count)));
		pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
		// This method takes id_max before id_min, the reverse of the follow-list getters, so
		// callers must mind the argument order. Here too, "" omits a bound.
		if (!id_max.equals("")) {
			pairs.add(new BasicNameValuePair("id_max", id_max));
		}
		if (!id_min.equals("")) {
			pairs.add(new BasicNameValuePair("id_min", id_min));
		}
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject subjson = jsonObject.getJSONObject("result");
			if (subjson.has("users")) {
				JSONArray subjsarray = subjson.getJSONArray("users");
				int len = subjsarray.length();
				for (int i = 0; i < len; ++i) {
					BlackListPerson blPerson = new BlackListPerson();
					blPerson.LoadFromJson(subjsarray.getJSONObject(i));
					// Each entry is stamped with the current user's uid from GlobalSetting, so the
					// returned records carry the uid of the account that fetched them.
					blPerson.myoapid = GlobalSetting.getUid(context);
					list.add(blPerson);
				}
				return list;
			}
			return list;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject jsonObject = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(jsonObject);
			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}

	/**
	 * 添加进黑名单
	 * 
	 */
	public boolean addToBlackList(Context context,
			ArrayList<BlackListPerson> uidlist, long suid,
			ArrayList<Integer> idlist) throws IllegalStateException,
			UnsupportedEncodingException, IOException, JSONException,
			WeiBoException {
		// An empty selection returns true without a request. This also keeps the comma-join below
		// away from substring(1) on an empty string.
		if (uidlist.size() == 0) {
			return true;
		}
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.add_to_black_list);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		String uids = "";
		for (int i = 0; i < uidlist.size(); ++i) {
			// Joins the uid field of each BlackListPerson, for example uids 5 and 9 give "5,9"
			// once the leading comma is removed.
			uids = uids + "," + uidlist.get(i).uid;
		}
		uids = uids.substring(1);
		pairs.add(new BasicNameValuePair("uid", uids));
		if (suid != 0) {
			pairs.add(new BasicNameValuePair("suid", String.valueOf(suid)));
		}
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject subjson = jsonObject.getJSONObject("result");
			// A successful reply must carry an "id" array under "result"; getJSONArray throws
			// JSONException otherwise.
			JSONArray subjsarray = subjson.getJSONArray("id");
			// Pass a non-null idlist to receive the server's ids. Its old contents are cleared
			// first, so it holds only this reply's ids.
			if (idlist != null) {
				idlist.clear();
			} else {
				idlist = new ArrayList<Integer>();
			}
			for (int i = 0; i < subjsarray.length(); ++i) {
				idlist.add(subjsarray.getInt(i));
			}
			return true;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject jsonObject = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(jsonObject);
			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}

	/**
	 * 从黑名单中移除
	 * 
	 */
	public boolean delFromBlackList(Context context,
			ArrayList<BlackListPerson> uidlist, long suid,
			ArrayList<Integer> idlist) throws IllegalStateException,
			UnsupportedEncodingException, IOException, JSONException,
			WeiBoException {
		// Same empty-selection shortcut as addToBlackList: no request is made and true is
		// returned.
		if (uidlist.size() == 0) {
			return true;
		}
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.del_from_black_list);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		String uids = "";
		for (int i = 0; i < uidlist.size(); ++i) {
			uids = uids + "," + uidlist.get(i).uid;
		}
		uids = uids.substring(1);
		pairs.add(new BasicNameValuePair("uid", uids));
		if (suid != 0) {
			pairs.add(new BasicNameValuePair("suid", String.valueOf(suid)));
		}
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject subjson = jsonObject.getJSONObject("result");
			// The reply is read exactly as in addToBlackList, with ids from "result.id" copied
			// into the caller's idlist.
			JSONArray subjsarray = subjson.getJSONArray("id");
			if (idlist != null) {
				idlist.clear();
			} else {
				idlist = new ArrayList<Integer>();
			}
			for (int i = 0; i < subjsarray.length(); ++i) {
				idlist.add(subjsarray.getInt(i));
			}
			return true;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject jsonObject = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(jsonObject);
			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}

	/**
	 * 签到接口.
	 * 
	 * @param context
	 * @return SignResultInfo
	 */
	public SignResultInfo sign(Context context) throws IllegalStateException,
			UnsupportedEncodingException, IOException, JSONException,
			WeiBoException {
		// The request carries no form fields of its own; only the endpoint selects the sign-in
		// action.
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.sign);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject jsonObject = new JSONObject(response);
			// SignResultParser turns the "result" object into a SignResultInfo. A missing "result"
			// throws JSONException.
			return new SignResultParser().parse(jsonObject
					.getJSONObject("result"));
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject jsonObject = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(jsonObject);
			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}

	/**
	 * 获取第三方的信息
	 * 
	 * @param context
	 * @param uid
	 *            OAPID
	 * @return
	 * 
	 */
	public PersonThirdInfo getPersonThirdInfo(final Context context,
			final long uid) throws IllegalStateException,
			UnsupportedEncodingException, IOException, JSONException,
			WeiBoException {
		PersonThirdInfo info = new PersonThirdInfo();
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.get_third_info);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The uid is sent as the only parameter; the reply's "result" object is loaded into the
		// new PersonThirdInfo.
		pairs.add(new BasicNameValuePair("uid", String.valueOf(uid)));
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject subjson = jsonObject.getJSONObject("result");
			info.LoadFromJson(subjson);
			return info;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject jsonObject = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(jsonObject);
			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}

	/**
	 * 修改第三方的信息
	 * 
	 */
	public boolean changePersonThirdInfo(Context context, PersonThirdInfo info)
			throws IllegalStateException, UnsupportedEncodingException,
			IOException, JSONException, WeiBoException {
		// A null info returns true without contacting the server.
		if (info == null) {
			return true;
		}
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.change_third_info);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// All eight thirdinfo[...] fields are always sent, even empty ones, so this overload posts
		// every field at once, unlike the JSONObject overload, which sends only the keys present.
		pairs.add(new BasicNameValuePair("thirdinfo[contact_open]", String
				.valueOf(info.getContackOpen())));
		pairs.add(new BasicNameValuePair("thirdinfo[home_province]", info
				.getProvince()));
		pairs.add(new BasicNameValuePair("thirdinfo[home_city]", info.getCity()));
		pairs.add(new BasicNameValuePair("thirdinfo[bday]", info.getBirthDay()));
		pairs.add(new BasicNameValuePair("thirdinfo[gender]", String
				.valueOf(info.getGender())));
		pairs.add(new BasicNameValuePair("thirdinfo[mobilephone]", info
				.getMobilephone()));
		pairs.add(new BasicNameValuePair("thirdinfo[email]", info.getEmail()));
		pairs.add(new BasicNameValuePair("thirdinfo[signature]", info
				.getSignature()));
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			return true;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject jsonObject = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(jsonObject);
			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}

	/**
	 * 修改第三方的信息
	 * 
	 */
	public boolean changePersonThirdInfo(Context context, JSONObject info)
			throws IllegalStateException, UnsupportedEncodingException,
			IOException, JSONException, WeiBoException {
		if (info == null) {
			return true;
		}
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.change_third_info);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The JSON keys are the exact form field names, and only keys that are present are sent.
		// For example, {"thirdinfo[email]":"x"} posts a single email field and leaves the others
		// out of the request.
		if (info.has("thirdinfo[contact_open]")) {
			// getInt throws JSONException when the value cannot be read as a number, so
			// contact_open must be numeric.
			pairs.add(new BasicNameValuePair("thirdinfo[contact_open]", String
					.valueOf(info.getInt("thirdinfo[contact_open]"))));
		}
		if (info.has("thirdinfo[home_province]")) {
			pairs.add(new BasicNameValuePair("thirdinfo[home_province]", info
					.getString("thirdinfo[home_province]")));
		}
		if (info.has("thirdinfo[home_city]")) {
			pairs.add(new BasicNameValuePair("thirdinfo[home_city]", info
					.getString("thirdinfo[home_city]")));
		}
		if (info.has("thirdinfo[bday]")) {
			pairs.add(new BasicNameValuePair("thirdinfo[bday]", info
					.getString("thirdinfo[bday]")));
		}
		if (info.has("thirdinfo[gender]")) {
			// gender is read with getString, so both numeric and string values are accepted and
			// sent as text.
			pairs.add(new BasicNameValuePair("thirdinfo[gender]", String
					.valueOf(info.getString("thirdinfo[gender]"))));
		}
		if (info.has("thirdinfo[mobilephone]")) {
			pairs.add(new BasicNameValuePair("thirdinfo[mobilephone]", info
					.getString("thirdinfo[mobilephone]")));
		}
		if (info.has("thirdinfo[email]")) {
			pairs.add(new BasicNameValuePair("thirdinfo[email]", info
					.getString("thirdinfo[email]")));
		}
		if (info.has("thirdinfo[signature]")) {
			pairs.add(new BasicNameValuePair("thirdinfo[signature]", info
					.getString("thirdinfo[signature]")));
		}
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		// Success carries no payload of interest, so the reply body is not parsed.
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			return true;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject jsonObject = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(jsonObject);
			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}

	/**
	 * 获取推荐用户
	 * 
	 * @param context
	 * @return
	 * 
	 */
	public ArrayList<RecommendPersonInfo> getRecommend(Context context)
			throws IllegalStateException, UnsupportedEncodingException,
			IOException, JSONException, WeiBoException {
		ArrayList<RecommendPersonInfo> list = new ArrayList<RecommendPersonInfo>();
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.get_recommend);
		// Posts with no pairs at all, using the toolkit's parameterless httpPost.
		int retCode = httpToolkit.httpPost();
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject dataObj = new JSONObject(response);
			dataObj = dataObj.getJSONObject("result");
			// This endpoint nests entries under "items" rather than "users". A reply without it
			// returns an empty list.
			if (dataObj.has("items")) {
				JSONArray items = dataObj.getJSONArray("items");
				int len = items.length();
				for (int i = 0; i < len; ++i) {
					RecommendPersonInfo info = new RecommendPersonInfo();
					info.LoadFromJson(items.getJSONObject(i));
					list.add(info);
				}
			}
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject jsonObject = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(jsonObject);
			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
		// Reached only through the success branch, because both other branches throw.
		return list;
	}

	/**
	 * 获取可能认识的用户
	 * 
	 * @param context
	 * @param page
	 * @param count
	 * @return
	 * 
	 */
	public ArrayList<CommonFriendInfo> getCommonFriend(Context context,
			int page, int count) throws IllegalStateException,
			UnsupportedEncodingException, IOException, JSONException,
			WeiBoException {
		ArrayList<CommonFriendInfo> list = new ArrayList<CommonFriendInfo>();
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.get_common_friend);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Only page size and page number are sent; no uid is sent.
		pairs.add(new BasicNameValuePair("count", String.valueOf(count)));
		pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject dataObj = new JSONObject(response);
			dataObj = dataObj.getJSONObject("result");
			// Like getRecommend, entries come from "result.items", and a missing array yields an
			// empty list.
			if (dataObj.has("items")) {
				JSONArray items = dataObj.getJSONArray("items");
				int len = items.length();
				for (int i = 0; i < len; ++i) {
					CommonFriendInfo info = new CommonFriendInfo();
					info.LoadFromJson(items.getJSONObject(i));
					list.add(info);
				}
			}
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject jsonObject = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(jsonObject);
			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
		return list;
	}

	/**
	 * 设置新浪UID.
	 * 
	 * @param context
	 * @param sinaUid
	 * @return true 设置成功.
	 * @throws IllegalStateException
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws JSONException
	 * @throws WeiBoException
	 * 
	 */
	public boolean setSinaUid(Context context, long sinaUid)
			throws IllegalStateException, UnsupportedEncodingException,
			IOException, JSONException, WeiBoException {
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.set_sinauid);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The Sina uid is sent under the "sinauid" key. Success returns true and any failure
		// throws.
		pairs.add(new BasicNameValuePair("sinauid", String.valueOf(sinaUid)));
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			return true;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject jsonObject = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(jsonObject);
			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}
}
