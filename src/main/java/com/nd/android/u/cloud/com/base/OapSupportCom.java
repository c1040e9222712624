package com.nd.android.u.cloud.com.base;

import com.nd.android.u.cloud.com.HttpComExt;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.Response;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Base of the OAP server calls. oapApi sends the OAP session: the one given to setSid, else the
 * signed-in user's.
 */
public class OapSupportCom
{
	private String sid;

	protected final HttpComExt oapApi = new HttpComExt() {
		@Override
		protected Response send(HttpRequestBase request) throws HttpException
		{
			String session = sid;
			if (session == null && GlobalVariable.getInstance().getSysconfiguration() != null)
			{
				session = GlobalVariable.getInstance().getSysconfiguration().getSessionId();
			}
			setSid(session);
			return super.send(request);
		}
	};

	/** Sends this session instead of the signed-in user's (before sign-in completes). */
	public void setSid(String sid)
	{
		this.sid = sid;
	}

	/** Appends "&name=value" unless the value is -1 (not given). */
	protected static void param(StringBuilder url, String name, long value)
	{
		if (value != -1)
		{
			url.append(url.indexOf("?") < 0 ? '?' : '&').append(name).append('=').append(value);
		}
	}
}
