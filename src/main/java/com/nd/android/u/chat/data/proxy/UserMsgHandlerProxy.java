package com.nd.android.u.chat.data.proxy;

import com.nd.android.u.cloud.business.service.SynObtainService;

/**
 * What the host does about a friend event: the friends are fetched again, and the event is shown.
 */
public class UserMsgHandlerProxy {
	private static UserMsgHandlerProxy instance = new UserMsgHandlerProxy();

	private UserMsgHandlerProxy() {
	}

	public static UserMsgHandlerProxy getInstance() {
		return instance;
	}

	public boolean addFriend(long fid) {
		SynObtainService.getInstance().obtainService(SynObtainService.OBTAINFRIENDTYPE);
		return true;
	}
}
