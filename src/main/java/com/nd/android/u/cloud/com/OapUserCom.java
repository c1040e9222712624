package com.nd.android.u.cloud.com;

import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.com.base.OapConfiguration;
import com.nd.android.u.cloud.com.base.OapSupportCom;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户 通讯: the identities of the signed-in account and the user's update times.
 */
public class OapUserCom extends OapSupportCom {
	private static final String USERLIST = "/user/list";
	private static final String USERUPDATE = "/user/updatetime";

	/** The identities bound to the account, in unit unitid (-1: every unit). */
	public ArrayList<BindUser> getBindUserList(int unitid) throws HttpException, JSONException {
		String url = OapConfiguration.getOAPServiceUrl() + USERLIST + "?unitid=" + (unitid == -1 ? 0 : unitid);
		JSONArray array = oapApi.get(url).asJSONObject().getJSONArray("users");
		ArrayList<BindUser> list = new ArrayList<BindUser>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new BindUser(array.getJSONObject(i)));
		}
		return list;
	}

	/** {updatetime, group_updatetime, friend_updatetime} of the signed-in user. */
	public JSONObject getUserInfoUpdate() throws HttpException {
		return oapApi.get(OapConfiguration.getOAPServiceUrl() + USERUPDATE).asJSONObject();
	}

	/** The user's info: {uid, username, ...}. */
	public JSONObject getUserInfo(long uid) throws HttpException {
		return oapApi.get(OapConfiguration.getOAPServiceUrl() + "/user/info?uid=" + uid).asJSONObject();
	}
}
