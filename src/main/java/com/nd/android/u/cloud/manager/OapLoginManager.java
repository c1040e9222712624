package com.nd.android.u.cloud.manager;

import android.content.Context;

import com.nd.android.u.Configuration;
import com.nd.rj.common.login.NdLoginplatform;
import com.nd.rj.common.login.entity.UserInfo;

/**
 * The app's door to the sign-in library (NdLoginplatform), signing in through the OAP server.
 */
public class OapLoginManager {
	/** NdLoginplatform's login type that signs in at the OAP server. */
	private static final int OAP_LOGIN = 1;
	private static final OapLoginManager instance = new OapLoginManager();
	private Context context;

	private OapLoginManager() {
	}

	public static OapLoginManager getInstance() {
		return instance;
	}

	private NdLoginplatform platform() {
		return NdLoginplatform.getInstance(OAP_LOGIN);
	}

	/** Keeps the context for later calls and points the sign-in library at the OAP server. */
	public void setOapComUrl(Context ctx, String url) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		platform().setOapUrl(context, url);
	}

	/**
	 * Signs the user in again (blocking). On 0 the user holds the new session; otherwise the
	 * server's code (403: the identity is no longer valid).
	 */
	public int loginSync(UserInfo user) {
		return platform().loginSync(context, Configuration.OAP_APPID, user, new StringBuilder());
	}

	/** Signs in as the identity orguid in unit orgid; a refused switch leaves the user's identity as it was. */
	public int loginSync(UserInfo user, int orgid, long orguid) {
		int unitid = user.getOapUnitId();
		long uid = user.getOapUid();
		user.setOapUnitId(orgid);
		user.setOapUid(orguid);
		int ret = loginSync(user);
		if (ret != 0) {
			user.setOapUnitId(unitid);
			user.setOapUid(uid);
		}
		return ret;
	}

	/** The account that signed in last, or null. */
	public UserInfo getLastUserSysconfig() {
		return platform().getLastUserInfo(context);
	}

	public void deleteAllUsers() {
		platform().deleteAllUsers(context);
	}
}
