/*
 * Runs the add-friend search. doSearch gets the base class's search task and fills it with a page
 * of local contact matches. On the first page of a numeric key, it adds the user with that id as
 * found on the server through findUser. Both sources decide friendship the same way, from the
 * user's friend groups.
 */
package com.nd.android.u.cloud.activity;

import android.view.View;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.FriendGroups;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.ui.adapter.SearchFriendAdapter;
import com.nd.android.u.http.HttpException;

import java.util.Collections;
import java.util.List;

/**
 * Finds people to add as friends: the contacts whose name matches, and, for a number, the user
 * with that id as the server knows him. Friends are marked (no add button); the others' add button
 * sends a friend request.
 */
public class SearchUserActivity extends BaseSearchActivity {
	@Override
	public void setTitle() {
		titleText.setText("添加好友");
	}

	@Override
	protected void initComponentValue() {
		adapter = new SearchFriendAdapter(this, contractList, this);
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
		lvRecommend.setVisibility(View.GONE);
	}

	@Override
	public void doSearch(SearchUserTask task) {
		String key = TextHelper.getFliteStr(task.getKey());
		// A key that is empty after filtering adds nothing and leaves the task's total unset.
		if (key.length() == 0) {
			return;
		}
		long uid = GlobalVariable.getInstance().getUid();
		int page = getMoreflag ? pageNo + 1 : 0;
		List<SearchContract> list = DaoFactory.getInstance().getOapUserDao().searchContracByKey(uid, page, PAGESIZE, key);
		int total = DaoFactory.getInstance().getOapUserDao().getSearchContracByKeySize(uid, key);
		// Only on the first page, and only for 1 to 18 digits, which always fit in a long, so
		// parseLong cannot overflow: "10086" is looked up, while "abc" or a 19-digit string is
		// not.
		if (!getMoreflag && key.matches("\\d{1,18}")) {
			SearchContract found = findUser(Long.parseLong(key));
			if (found != null) {
				// The server hit goes in before the local matches and is counted in the total, so
				// it heads the first page.
				task.addAll(Collections.singletonList(found));
				total++;
			}
		}
		FriendGroups groups = GlobalVariable.getInstance().getFriendGroups();
		if (list != null) {
			for (SearchContract contract : list) {
				contract.setIsFriend(contract.getFid() == uid
						|| (groups != null && groups.findFgidByFid(contract.getFid()) != -1));
			}
			task.addAll(list);
		}
		task.setTempTotal(total);
	}

	/** The user with this id from the server (kept in the user cache), or null. */
	private SearchContract findUser(long fid) {
		try {
			OapUser user = new OapUser(OapComFactory.getInstance().getOapUserCom().getUserInfo(fid));
			// A fid of 0 in the answer is taken as no such user.
			if (user.getFid() == 0) {
				return null;
			}
			// Stored in the user cache under its fid.
			UserCacheManager.getInstance().putCache(user.getFid(), user);
			SearchContract contract = new SearchContract();
			contract.setFid(user.getFid());
			contract.setUapuid(user.getUap_uid());
			contract.setUsername(user.getUserName());
			contract.setSignature(user.getSignature());
			contract.setSysavatar(user.getSysavatar());
			FriendGroups groups = GlobalVariable.getInstance().getFriendGroups();
			contract.setIsFriend(fid == GlobalVariable.getInstance().getUid()
					|| (groups != null && groups.findFgidByFid(fid) != -1));
			return contract;
		} catch (HttpException e) {
			return null;
		}
	}

	@Override
	public void onSearchCancel() {
		finish();
	}
}
