package com.nd.android.u.cloud.proxy;

/**
 * Hands the result of an IM sign-in (by identity) to the one screen waiting for it: a failure with
 * its status, or success with its extra text ("1" for a first sign-in).
 */
public class LoginCallbackListener {
	private static ILoginProListener mListener;

	public static void setLoginProcessListener(ILoginProListener listener) {
		mListener = listener;
	}

	public static void onLoginFailProcess(int statuscode) {
		if (mListener != null) {
			mListener.onLoginFailProcess(statuscode);
		}
	}

	public static void onLoginSucessProcess(String sExtInfo) {
		if (mListener != null) {
			mListener.onLoginSucessProcess(sExtInfo);
		}
	}

	public interface ILoginProListener {
		void onLoginFailProcess(int statuscode);

		void onLoginSucessProcess(String sExtInfo);
	}
}
