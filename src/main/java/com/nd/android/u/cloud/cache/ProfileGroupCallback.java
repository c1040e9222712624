package com.nd.android.u.cloud.cache;

import com.nd.android.u.cloud.bean.OapGroup;

/**
 * Told on the main thread when a group that was not known here has been fetched.
 */
public interface ProfileGroupCallback {
	void refresh(OapGroup group);
}
