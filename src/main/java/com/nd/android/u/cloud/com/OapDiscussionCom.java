/*
 * Calls the OAP discussion endpoints through the inherited oapApi, with each path joined to the
 * service address by url, and maps the JSON answers onto OapGroup and OapGroupRelation objects.
 * The read calls use GET with the gid as a query parameter. Create and addmember POST a JSON body
 * that carries the uids as an array. An HttpException from oapApi is not caught here and passes
 * straight to the caller.
 */
package com.nd.android.u.cloud.com;

import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.com.base.OapConfiguration;
import com.nd.android.u.cloud.com.base.OapSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讨论组 通讯: a discussion is {gid, gname, notice}; its members are group members.
 */
public class OapDiscussionCom extends OapSupportCom {
	private static final String LIST = "/discussion/list";
	private static final String INFO = "/discussion/info";
	private static final String MEMBERS = "/discussion/members";
	private static final String CREATE = "/discussion/create";
	private static final String ADDMEMBER = "/discussion/addmember";

	/** The user's discussions ({data:[discussion]}). */
	public ArrayList<OapGroup> getDiscussionList() throws HttpException {
		ArrayList<OapGroup> list = new ArrayList<OapGroup>();
		JSONArray array = JSONObjecthelper.getJSONArray(oapApi.get(url(LIST)).asJSONObject(), "data");
		// A missing data array gives an empty list, not null, because the null check sits in the
		// loop condition.
		for (int i = 0; array != null && i < array.length(); i++) {
			OapGroup group = new OapGroup();
			group.initDiscussionGroup(JSONObjecthelper.getJSONObject(array, i));
			list.add(group);
		}
		return list;
	}

	public OapGroup getDiscussionInfo(long gid) throws HttpException {
		OapGroup group = new OapGroup();
		// The answer object itself is passed as the discussion, not a data element as in the list.
		group.initDiscussionGroup(oapApi.get(url(INFO) + "?gid=" + gid).asJSONObject());
		return group;
	}

	/** {data:[member]}, kept as the signed-in user's rows. */
	public List<OapGroupRelation> getDiscussionMemberList(long gid) throws HttpException {
		List<OapGroupRelation> list = new ArrayList<OapGroupRelation>();
		JSONArray array = JSONObjecthelper.getJSONArray(oapApi.get(url(MEMBERS) + "?gid=" + gid).asJSONObject(), "data");
		for (int i = 0; array != null && i < array.length(); i++) {
			OapGroupRelation member = new OapGroupRelation();
			// Each row is stamped with the signed-in user's uid, and the gid argument is handed to
			// initValueByJSON with each member.
			member.setUid(GlobalVariable.getInstance().getUid());
			member.initValueByJSON(JSONObjecthelper.getJSONObject(array, i), gid);
			list.add(member);
		}
		return list;
	}

	/** Creates a discussion of the signed-in user and the given users; returns its gid. */
	public long createDiscussion(String gname, ArrayList<Long> uids) throws HttpException {
		JSONObject json = new JSONObject();
		try {
			json.put("gname", gname);
			// new JSONArray(uids) holds each Long as a number. A JSONException here is only
			// printed, so the post still goes out with the fields put so far.
			json.put("uids", new JSONArray(uids));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return JSONObjecthelper.getLong(oapApi.post(url(CREATE), json).asJSONObject(), "gid");
	}

	public void addDisscussion(long gid, ArrayList<Long> uids) throws HttpException {
		JSONObject json = new JSONObject();
		try {
			json.put("gid", gid);
			json.put("uids", new JSONArray(uids));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		oapApi.post(url(ADDMEMBER), json);
	}

	private static String url(String path) {
		return OapConfiguration.getOAPServiceUrl() + path;
	}
}
