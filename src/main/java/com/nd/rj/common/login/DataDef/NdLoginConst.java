/*
 * Holds shared keys and codes for the login flow, and caches the current user in one static field.
 * getUserInfo fills the cache from the platform's last stored user only when the cache is null.
 * setUserInfo replaces the cache and, for a non-null user, also saves that user through
 * OperUserInfo to the local database, so later getUserInfo calls return it without a lookup.
 */
package com.nd.rj.common.login.DataDef;

import android.content.Context;

import com.nd.rj.common.login.NdLoginplatform;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.entity.UserInfo;

public class NdLoginConst {
	
	
	public static final String CAN_SWITCH_USER = "CAN_SWITCH_USER";
	public static final String LOCAL_SWITCH_USER = "LOCAL_SWITCH_USER";
	
	public static final String APPID = "APPID";
	public static final String LOGIN_TYPE = "LOGIN_TYPE";
	public static final String FROM = "FROM";
	public static final String USERNAME = "USERNAME";
	public static final String PASSWORD = "PASSWORD";
	public static final String USER = "USER";
	
	public static final int LOGIN_TYPE_UAP = 0;
	public static final int LOGIN_TYPE_OAP = 1;
	
	public static final int REGIST = 100;
	public static final int REGIST_MOBILE = 101;
	public static final int REGIST_MOBILE_SEND_CODE = 102;
	
	//注册手机用户，服务条款url
	public static final String CLAUSE = "https://reg.example/WebStaticPage/xieyi.html";
	//忘记密码，通过邮箱重设
	public static final String URL_FORGET_MAIL = "https://reg.uap.example/uaplogin/forget/email?appid=YOUR_APP_ID&returnurl=http://todo.example/";
	//忘记密码，通过手机重设
	public static final String URL_FORGET_PHONE = "https://reg.uap.example/uaplogin/forget/phone?appid=YOUR_APP_ID&returnurl=http://todo.example/";
	
	public static final String MOBILE_TYPE = "4";
	
	public static final String MODULUS = "ECBC644F598318E42CA7ED92497BFB8019D4C166B62A60D0E83E73321FC6CE8596421F981545CAF93EE8231CA4D544BEBF0A6AEA3F9305A6ED675C96A4CA87A9";	
	public static final String PUBEXP = "10001";
	
	/**
	 * Process-wide cache of the current user; null means it has not been loaded yet or was cleared
	 * with setUserInfo(null).
	 */
	private static UserInfo curUser = null;
	
	public static UserInfo getUserInfo(int iAppId, Context context)
	{
		// Stored data is read only when the cache is empty, so iAppId and context are ignored
		// afterwards; a later call with a different app id still returns the cached user.
		if (curUser == null){
			curUser = NdLoginplatform.getInstance(iAppId).getLastUserInfo(context);
		}
		
		return curUser;
	}
	
	public static void setUserInfo(UserInfo user)
	{
		curUser = user;
		// A null user only clears the cache; nothing is removed from storage, so the next
		// getUserInfo reloads the last stored user.
		if (user != null)
		{
			OperUserInfo.getInstance().SetUserInfo(user);
		}
	}
	

}
