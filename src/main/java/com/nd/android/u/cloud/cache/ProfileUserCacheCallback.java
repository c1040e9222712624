package com.nd.android.u.cloud.cache;

import com.nd.android.u.cloud.bean.OapUser;

/**
 * Told on the main thread when a user that was not known here has been fetched.
 */
public interface ProfileUserCacheCallback {
	void refresh(OapUser user);
}
