package com.nd.android.u.chat.data.proxy;

import com.nd.android.u.cloud.business.service.SynObtainService;

/**
 * What the host does about a group message: a join approved makes the group the user's, so the
 * groups are fetched again (which logs the user into the new one).
 */
public class GroupMsgHandlerProxy {
	private static GroupMsgHandlerProxy instance = new GroupMsgHandlerProxy();

	private GroupMsgHandlerProxy() {
	}

	public static GroupMsgHandlerProxy getInstance() {
		return instance;
	}

	public void addGroup(long gid) {
		SynObtainService.getInstance().obtainService(SynObtainService.OBTAINGROUPTYPE);
	}
}
