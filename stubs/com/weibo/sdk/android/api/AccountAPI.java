package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

/**
 * Stand-in for the Sina Weibo Android SDK's AccountAPI (the called member only).
 */
public class AccountAPI extends WeiboAPI {

	public AccountAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void rateLimitStatus(RequestListener listener) {
		request("account/rate_limit_status", params(), HTTPMETHOD_GET, listener);
	}
}
