package com.nd.weibo;

import android.content.Context;

import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;

/**
 * The signed-in user as the micro-blog calls see it (session id and OAP uid, from the sign-in
 * library), and the Sina access token bound to that user, kept in the sina_bind table of the
 * user's micro-blog database.
 */
public class GlobalSetting {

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
		return NdWeiboDatabase.getInstance(context).getSinaBind();
	}

	/**
	 * Binds the token to the current user; null unbinds.
	 */
	public static void setOauth2AccessToken(Context context, Oauth2AccessTokenEx token) {
		NdWeiboDatabase db = NdWeiboDatabase.getInstance(context);
		if (token == null) {
			db.deleteSinaToken(db.getSinaBind());
		} else {
			db.setSinaBind(token);
		}
	}
}
