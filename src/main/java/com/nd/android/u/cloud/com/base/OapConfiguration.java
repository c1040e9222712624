package com.nd.android.u.cloud.com.base;

import com.nd.android.u.Configuration;

/**
 * The OAP server's base URL as the OAP calls join it: without a trailing "/", each path starting
 * with one.
 */
public class OapConfiguration
{

	public static String getOAPServiceUrl()
	{
		String url = Configuration.getOAPServiceUrl();
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}
}
