/*
 * Extends the common HttpRequest with OAP-specific headers and keeps one process-wide instance.
 * The setters store a session id, a uapc value and an OAP id. setHttpHeader then adds a PHPSESSID
 * cookie, a uapc cookie and a UID header, each only when its value is non-empty, on top of the
 * base class headers. A stored value therefore stays in force for later requests until it is
 * replaced.
 */
package com.nd.rj.common.login.communication;

import android.content.Context;
import android.text.TextUtils;

import com.nd.rj.common.util.http.HttpRequest;
import com.nd.rj.common.util.http.IHttpRequest;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHeader;

public class OapHttpRequest extends HttpRequest{
	private String mUapc;
	private String mSessionId;
	private String oap_id;
	
	private static OapHttpRequest mHttp = null;
	
	/**
	 * Returns the same singleton as getInstance_2, typed as the IHttpRequest interface.
	 */
	public static IHttpRequest getInstance(Context context){
		return getInstance_2(context);
	}
	
	public static OapHttpRequest getInstance_2(Context context){
		// The context is used only when the first instance is created; later calls ignore it.
		if (mHttp == null) {
			mHttp = new OapHttpRequest(context);
		}
		return mHttp;
	}
	
	protected OapHttpRequest(Context context)
	{
		super(context);
		TAG = "OapHttpRequest";
	}
		
	@Override
	public void setHttpHeader(HttpRequestBase httpRequest) {
		super.setHttpHeader(httpRequest);
		// Each cookie goes in its own COOKIE header rather than being joined into one.
		if (!TextUtils.isEmpty(mSessionId))
		    httpRequest.addHeader(new BasicHeader("COOKIE", "PHPSESSID=" + mSessionId));
		if (!TextUtils.isEmpty(mUapc))
		    httpRequest.addHeader(new BasicHeader("COOKIE", "uapc=" + mUapc));
		if (!TextUtils.isEmpty(oap_id))
		    httpRequest.addHeader(new BasicHeader("UID", String.valueOf(oap_id)));
	}
	
	public void setOapId(String oapId){
		this.oap_id = oapId;
	}
	
	public void setSessionId(String sessionId){
		this.mSessionId = sessionId;
	}
	 
	public void setUapc(String uapc){
		this.mUapc = uapc;
	}
	

}
