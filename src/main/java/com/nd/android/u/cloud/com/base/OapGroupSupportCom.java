/*
 * Builds the URLs and JSON bodies of the group calls and returns the server's JSON answer. Lists,
 * info, members, search and application lookups use GET; founding and deciding a club application
 * use POST. Each URL is the base URL from OapConfiguration plus a path constant, and optional
 * numbers go through the inherited param, which drops -1 and picks "?" or "&". All requests go
 * through oapApi, so they carry the session chosen by the base class.
 */
package com.nd.android.u.cloud.com.base;

import com.nd.android.u.http.HttpException;

import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The group calls of the OAP server (/group/...). Parameters given as -1 are left out.
 */
public class OapGroupSupportCom extends OapSupportCom
{
	private static final String GROUPLIST = "/group/list";
	private static final String SOCIETYLIST = "/group/societylist";
	private static final String GROUPINFO = "/group/info";
	private static final String GROUPMEMBERS = "/group/members";
	private static final String GROUPSEARCH = "/group/search";
	private static final String GROUPAPPLY = "/group/apply";
	private static final String GROUPAPPLYINFO = "/group/applyinfo";
	private static final String GROUPAPPLYDO = "/group/applydo";

	/** {total, data:[group]}: the user's groups (of the category). */
	public JSONObject getSupportGroupList(int category, int start, int size) throws HttpException
	{
		// The path has no query yet, so the first value that is not -1 is joined with "?"; if
		// every value is -1 the bare path is requested.
		StringBuilder url = url(GROUPLIST);
		param(url, "category", category);
		param(url, "start", start);
		param(url, "size", size);
		return oapApi.get(url.toString()).asJSONObject();
	}

	/** {total, data:[group]}: the clubs of the user's unit. */
	public JSONObject getSupportSocietyList(int start, int size) throws HttpException
	{
		StringBuilder url = url(SOCIETYLIST);
		param(url, "start", start);
		param(url, "size", size);
		return oapApi.get(url.toString()).asJSONObject();
	}

	/**
	 * Fetches one group by gid; gid is always sent.
	 */
	public JSONObject getSupportGroupInfo(long gid) throws HttpException
	{
		return oapApi.get(url(GROUPINFO).append("?gid=").append(gid).toString()).asJSONObject();
	}

	/** {total, data:[member]} */
	public JSONObject getMembers(long gid, int start, int size) throws HttpException
	{
		StringBuilder url = url(GROUPMEMBERS).append("?gid=").append(gid);
		param(url, "start", start);
		param(url, "size", size);
		return oapApi.get(url.toString()).asJSONObject();
	}

	/** {total, groups:[group]}: groups whose gid is gid or whose name holds key. */
	public JSONObject search(String gid, int category, String key, int start, int size) throws HttpException
	{
		// A null gid is sent as an empty value, and key is URL-encoded so spaces and non-ASCII
		// names survive. Both are always present, so the optional params that follow are joined
		// with "&".
		StringBuilder url = url(GROUPSEARCH).append("?gid=").append(gid == null ? "" : gid)
				.append("&key=").append(encode(key));
		param(url, "category", category);
		param(url, "start", start);
		param(url, "size", size);
		return oapApi.get(url.toString()).asJSONObject();
	}

	/** Applies to found a club: {applyid}. */
	public JSONObject applyGroup(String gname, String comment) throws HttpException
	{
		JSONObject json = new JSONObject();
		// A JSONException is only logged, and the POST is still sent with whatever fields were
		// set.
		try
		{
			json.put("gname", gname);
			json.put("comment", comment);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return oapApi.post(url(GROUPAPPLY).toString(), json).asJSONObject();
	}

	/**
	 * Looks up an application by the applyid that applyGroup's answer carries.
	 */
	public JSONObject queryApplyGroupInfo(long applyid) throws HttpException
	{
		return oapApi.get(url(GROUPAPPLYINFO).append("?applyid=").append(applyid).toString()).asJSONObject();
	}

	/** Decides an application (state 1 agree, 2 refuse); a "msg" in the answer tells a failure. */
	public JSONObject applyDoGroup(long applyid, int state, String msg) throws HttpException
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("applyid", applyid);
			json.put("state", state);
			json.put("msg", msg);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return oapApi.post(url(GROUPAPPLYDO).toString(), json).asJSONObject();
	}

	/**
	 * Returns a StringBuilder so callers can keep appending query parameters.
	 */
	private static StringBuilder url(String path)
	{
		return new StringBuilder(OapConfiguration.getOAPServiceUrl()).append(path);
	}

	/**
	 * A null text becomes an empty value. Java requires every platform to support UTF-8, so the
	 * empty fallback in the catch is not reached in practice.
	 */
	private static String encode(String text)
	{
		try
		{
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return "";
		}
	}
}
