package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

/**
 * Stand-in for the Sina Weibo Android SDK's RequestListener: gets the answer of an API call on the
 * call's worker thread.
 */
public interface RequestListener {

	public void onComplete(String response);

	public void onIOException(IOException e);

	public void onError(WeiboException e);
}
