/*
 * Converts the friend-group answers of the OAP server into beans. getFriendList maps each entry of
 * "data" to an OapFriendGroup. getFriendListMember asks the inherited member call one page at a
 * time and appends an OapUser for each entry, stamped with the caller's uid.
 */
package com.nd.android.u.cloud.com;

import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.com.base.OapFriendGroupSupportCom;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 好友分组 通讯: the groups ({data:[{tagid, tagname}]}) and their members ({total, data:[user]}).
 */
public class OapFriendGroupCom extends OapFriendGroupSupportCom {
	/**
	 * Sent as the page size; the loop advances by the number of entries actually returned, not by
	 * this value.
	 */
	private static final int PAGESIZE = 100;

	public List<OapFriendGroup> getFriendList() throws HttpException {
		List<OapFriendGroup> list = new ArrayList<OapFriendGroup>();
		JSONArray array = JSONObjecthelper.getJSONArray(getSupportFriendList(), "data");
		// When the answer has no "data" array, the result is an empty list rather than an error.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = JSONObjecthelper.getJSONObject(array, i);
			OapFriendGroup group = new OapFriendGroup();
			group.setFgid(JSONObjecthelper.getInt(json, "tagid"));
			group.setName(JSONObjecthelper.getString(json, "tagname"));
			list.add(group);
		}
		return list;
	}

	/**
	 * Adds the friends of group fgid (changed since updatetime, -1: all) to list, page by page,
	 * as users of the signed-in user uid.
	 */
	public void getFriendListMember(List<OapUser> list, int fgid, int updatetime, long uid) throws HttpException {
		int pos = 0;
		// Starting at 1 makes the loop ask at least once; the first answer then replaces it with
		// the server's total.
		int total = 1;
		while (pos < total) {
			JSONObject json = getSupportFriendListMember(fgid, pos, PAGESIZE, updatetime);
			total = JSONObjecthelper.getInt(json, "total");
			JSONArray array = JSONObjecthelper.getJSONArray(json, "data");
			// An empty page ends the paging even if pos is still below total, so a total larger
			// than the real count cannot loop forever.
			if (array == null || array.length() == 0) {
				break;
			}
			for (int i = 0; i < array.length(); i++) {
				OapUser user = new OapUser(JSONObjecthelper.getJSONObject(array, i));
				// Each user is given the uid passed in before it is added, whatever the JSON held.
				user.setUid(uid);
				list.add(user);
			}
			// Example: with total 250, pages are asked at 0, 100 and 200; the third returns 50,
			// pos becomes 250 and the loop stops.
			pos += array.length();
		}
	}
}
