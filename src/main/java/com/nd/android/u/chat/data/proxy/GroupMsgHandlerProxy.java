package com.nd.android.u.chat.data.proxy;

import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.cloud.data.SysParam;

/**
 * What the host does about a group message: a join approved makes the group the user's, so the
 * groups are fetched again (logging the user into the new one), even after the sign-in's fetch.
 */
public class GroupMsgHandlerProxy {
	private static GroupMsgHandlerProxy instance = new GroupMsgHandlerProxy();

	private GroupMsgHandlerProxy() {
	}

	public static GroupMsgHandlerProxy getInstance() {
		return instance;
	}

	public void addGroup(long gid) {
		SysParam.getInstance().setObtainGroup(0);
		SynObtainService.getInstance().obtainService(SynObtainService.OBTAINGROUPTYPE);
	}
}
