package com.nd.android.u.http;

/** Signs in again when the server refuses the session; see HttpCom.setAuthExceptionHandler. */
public interface HttpAuthExceptionHandlerInter {
	/** Returns the new session id, or null when signing in again failed. */
	String authExceptionHandler();
}
