package com.nd.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;

/**
 * The signed-in user as the micro-blog calls see it (session id and OAP uid, from the sign-in
 * library), and the Sina access token bound to that user, kept in preferences per uid.
 */
public class GlobalSetting {

	private static final String PREFS = "weibo_sina_token";

	public static String getSid(Context context) {
		UserInfo user = NdLoginConst.getUserInfo(1, context);
		return user == null ? "" : user.getSessionId();
	}

	public static long getUid(Context context) {
		UserInfo user = NdLoginConst.getUserInfo(1, context);
		return user == null ? 0 : user.getOapUid();
	}

	/**
	 * The token bound for the current user, or null when none is bound.
	 */
	public static Oauth2AccessTokenEx getOauth2AccessToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String key = String.valueOf(getUid(context));
		String token = sp.getString(key + "_token", null);
		if (token == null) {
			return null;
		}
		Oauth2AccessTokenEx ex = new Oauth2AccessTokenEx();
		ex.setToken(token);
		ex.setRefreshToken(sp.getString(key + "_refresh", ""));
		ex.setExpiresTime(sp.getLong(key + "_expires", 0));
		ex.setSinaUid(sp.getString(key + "_sinauid", ""));
		ex.setNickName(sp.getString(key + "_nickname", ""));
		return ex;
	}

	/**
	 * Binds the token to the current user; null unbinds.
	 */
	public static void setOauth2AccessToken(Context context, Oauth2AccessTokenEx token) {
		String key = String.valueOf(getUid(context));
		SharedPreferences.Editor e = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		if (token == null) {
			e.remove(key + "_token").remove(key + "_refresh").remove(key + "_expires")
					.remove(key + "_sinauid").remove(key + "_nickname");
		} else {
			e.putString(key + "_token", token.getToken()).putString(key + "_refresh", token.getRefreshToken())
					.putLong(key + "_expires", token.getExpiresTime()).putString(key + "_sinauid", token.getSinaUid())
					.putString(key + "_nickname", token.getNickName());
		}
		e.commit();
	}
}
