package com.nd.android.u.cloud.cache;

/**
 * Told on the main thread when an app's corner mark (its unread count) has been fetched.
 */
public interface ProfileAppMenuCacheCallback {
	void refresh();
}
