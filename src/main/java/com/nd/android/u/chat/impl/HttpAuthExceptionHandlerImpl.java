/*
 * Tries to restore an expired login when an HTTP request fails on authentication. It logs in again
 * synchronously with the saved system configuration and returns the new session id. It returns
 * null if the login can't be tried or does not return 0.
 */
package com.nd.android.u.chat.impl;

import com.nd.android.u.cloud.ChatModulerParam;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.manager.OapLoginManager;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.http.HttpAuthExceptionHandlerInter;

public class HttpAuthExceptionHandlerImpl implements
		HttpAuthExceptionHandlerInter {

	@Override
	public String authExceptionHandler() {
		String sessionId = null;
		// With no configuration in memory, it falls back to the last logged-in user's saved
		// configuration.
		if(GlobalVariable.getInstance().getSysconfiguration() == null) {
			GlobalVariable.getInstance().setSysconfiguration(OapLoginManager.getInstance().getLastUserSysconfig());
		}
		// A new login is tried only if relogin is allowed, a configuration exists, the network is
		// up, and the identity was not already marked expired.
		if (GlobalVariable.getInstance().checkCanRelogin() && GlobalVariable.getInstance().getSysconfiguration() != null && CommUtil.JudgeNetWorkStatus() && !IMSGlobalVariable.getInstance().isIdentityExpired()) {
			int returncode = OapLoginManager.getInstance().loginSync(GlobalVariable.getInstance().getSysconfiguration());
			// Return code 0 is success. The session start time, the heartbeat flag and the
			// secondary session id are then reset before the new session id is read.
			if(returncode == 0) {
				//切换成功,重新给sid的生效时间赋值
				IMSGlobalVariable.getInstance().setSidStartValidTime(System.currentTimeMillis());
				//切换成功修改心跳状态
				IMSGlobalVariable.getInstance().setFailOapHeart(false);
				//重新获取uap sessionid
				ChatModulerParam.initUapSid();
				sessionId = GlobalVariable.getInstance().getSysconfiguration().getSessionId();
			} else if(returncode == 403) {
				IMSGlobalVariable.getInstance().setIdentityExpired(true);
			} else if(returncode == 403) {
				IMSGlobalVariable.getInstance().setIdentityExpired(true);
			}
		}
		return sessionId;
	}
	
}
