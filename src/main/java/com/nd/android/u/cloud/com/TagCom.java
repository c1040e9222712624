package com.nd.android.u.cloud.com;

import com.nd.android.u.cloud.com.base.OapConfiguration;
import com.nd.android.u.cloud.com.base.OapSupportCom;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人特长标签 通讯.
 */
public class TagCom extends OapSupportCom {
	private static final String CHANGE = "/tag/change";
	private static final String USERS = "/tag/users";
	private static final int PAGESIZE = 30;

	/** Sets the user's tags: tagids is their ids joined with ",". */
	public void tagChange(long uid, String tagids) throws HttpException {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("tagids", tagids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		oapApi.post(OapConfiguration.getOAPServiceUrl() + CHANGE, json);
	}

	/**
	 * Adds the next page (from pos) of the users who have tag tid to list; returns how many users
	 * have it (0 when the server could not be asked).
	 */
	public int searchTagUserCount(int tid, int pos, ArrayList<Long> list) {
		try {
			JSONObject json = oapApi.get(OapConfiguration.getOAPServiceUrl() + USERS + "?tagid=" + tid
					+ "&pos=" + pos + "&size=" + PAGESIZE).asJSONObject();
			JSONArray array = JSONObjecthelper.getJSONArray(json, "data");
			for (int i = 0; array != null && list != null && i < array.length(); i++) {
				list.add(array.optLong(i));
			}
			return JSONObjecthelper.getInt(json, "total");
		} catch (HttpException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
