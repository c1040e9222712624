/*
 * Static relay between the login flow and at most one registered listener of each of two kinds.
 * Callers fire events through the static methods, and each method forwards to the current listener
 * if one is set and does nothing otherwise. Setting a new listener replaces the previous one, and
 * passing null unregisters it.
 */
package com.nd.rj.common.login;

import com.nd.rj.common.login.entity.UserInfo;

public class NdMiscCallbackListener {
	
	private static IProcessListener mOnProcessListener = null;
	
	private static ILoginProcessListener mOnLoginProcessListener = null;
	
	public static void setProcessListener(IProcessListener processListener)
	{
		mOnProcessListener = processListener;
	}
	
	public static void setLoginProcessListener(ILoginProcessListener processListener)
	{
		mOnLoginProcessListener = processListener;
	}
	
	public static void onFinishLoginProcess(UserInfo user)
	{
		if (mOnProcessListener != null)
			mOnProcessListener.onFinishLoginProcess(user);
	}
	
	public static void onBeforeFinishLoginProcess(UserInfo user)
	{
		if (mOnProcessListener != null)
			mOnProcessListener.onBeforeFinishLoginProcess(user);
	}
 
	/**
	 * With no login listener registered, the login is allowed to continue because the method
	 * returns true; otherwise the listener's answer decides.
	 */
	public static boolean onLoginProcess(UserInfo user)
	{
		if (mOnLoginProcessListener != null)
			return mOnLoginProcessListener.onLoginProcess(user);
		
		return true;
	}
	
	public static void onDeleteUser(UserInfo user)
	{
		if (mOnLoginProcessListener != null)
			mOnLoginProcessListener.onDeleteUser(user);
	}
	
	public interface IProcessListener {
		void onFinishLoginProcess(UserInfo userInfo);
		void onBeforeFinishLoginProcess(UserInfo userInfo);
	}
	
	public interface ILoginProcessListener {
		boolean onLoginProcess(UserInfo userInfo);
		void onDeleteUser(UserInfo userInfo);
	}
}
