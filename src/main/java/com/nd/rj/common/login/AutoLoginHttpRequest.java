/*
 * Retries requests once after logging in again when the server answers 401. Each override calls
 * the parent first. On 401 it calls doReLoginOap, which logs the last saved user in again through
 * LoginPro, hands the new session id to the parent and notifies the optional IOnReLogin listener.
 * Only then is the request repeated, and the retry's status is returned whatever it is. One static
 * instance is shared, so the first getInstance call fixes the context, app id, type and listener.
 */
package com.nd.rj.common.login;

import android.content.Context;

import com.nd.rj.common.login.communication.OapHttpRequest;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.util.http.IHttpRequest;

import java.io.File;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 自动登录网络
 * 
 * 
 */
public class AutoLoginHttpRequest extends OapHttpRequest {

	private Context mContext;
	private int mType = 0;
	private int mAppid;
	private IOnReLogin mOnReLogin = null;
	private static IHttpRequest _instance;

	private AutoLoginHttpRequest(Context ctx, int appid, int type,
			IOnReLogin onLogin) {
		super(ctx);
		// Only the application context is kept, because the instance is held in a static field and
		// outlives any activity passed in.
		this.mContext = ctx.getApplicationContext();
		this.mAppid = appid;
		// LoginPro.userLogin reads this type: 0 selects UAP login and 1 selects OAP login.
		this.mType = type;
		this.mOnReLogin = onLogin;
	}

	/**
	 * Later calls return the existing instance and ignore their arguments, so a listener given
	 * after the first call is never registered.
	 */
	public static IHttpRequest getInstance(Context ctx, int appid, int type,
			IOnReLogin onLogin) {
		if (_instance == null)
			_instance = new AutoLoginHttpRequest(ctx, appid, type, onLogin);

		return _instance;
	}

	public static IHttpRequest getInstance(Context ctx, int appid, int type) {
		if (_instance == null)
			_instance = new AutoLoginHttpRequest(ctx, appid, type, null);

		return _instance;
	}

	@Override
	public int doDelete(String mStrURL, StringBuilder receive) {
		int ireturn = super.doDelete(mStrURL, receive);
		if (ireturn == 401) {
			if (doReLoginOap(receive))
				ireturn = super.doDelete(mStrURL, receive);
		}

		return ireturn;
	}

	@Override
	public int doDownFile(String mStrURL, File saveFile) {
		int ireturn = super.doDownFile(mStrURL, saveFile);
		if (ireturn == 401) {
			// Downloads have no response buffer, so a throwaway builder is passed to doReLoginOap.
			if (doReLoginOap(new StringBuilder()))
				ireturn = super.doDownFile(mStrURL, saveFile);
		}
		return ireturn;
	}

	@Override
	public int doGet(String mStrURL, StringBuilder receive) {
		int ireturn = super.doGet(mStrURL, receive);
		if (ireturn == 401) {
			if (doReLoginOap(receive))
				ireturn = super.doGet(mStrURL, receive);
		}

		return ireturn;
	}

	@Override
	public int doPost(String mStrURL, JSONObject json, StringBuilder receive) {
		int ireturn = super.doPost(mStrURL, json, receive);
		if (ireturn == 401) {
			if (doReLoginOap(receive))
				ireturn = super.doPost(mStrURL, json, receive);
		}

		return ireturn;
	}

	@Override
	public int doPost(String mStrURL, String content, StringBuilder receive) {
		int ireturn = super.doPost(mStrURL, content, receive);
		if (ireturn == 401) {
			if (doReLoginOap(receive))
				ireturn = super.doPost(mStrURL, content, receive);
		}

		return ireturn;
	}

	@Override
	public int doPost(String mStrURL, byte[] bytes, StringBuilder receive) {
		int ireturn = super.doPost(mStrURL, bytes, receive);
		if (ireturn == 401) {
			if (doReLoginOap(receive))
				ireturn = super.doPost(mStrURL, bytes, receive);
		}

		return ireturn;
	}

	@Override
	public int doPost(String url, HttpEntity entity, StringBuilder receive) {
		int ireturn = super.doPost(url, entity, receive);
		if (ireturn == 401) {
			if (doReLoginOap(receive))
				ireturn = super.doPost(url, entity, receive);
		}

		return ireturn;
	}

	@Override
	public int doPut(String mStrURL, String content, StringBuilder receive) {
		int ireturn = super.doPut(mStrURL, content, receive);
		if (ireturn == 401) {
			if (doReLoginOap(receive))
				ireturn = super.doPut(mStrURL, content, receive);
		}

		return ireturn;
	}

	@Override
	public int doPut(String mStrURL, JSONObject json, StringBuilder receive) {
		int ireturn = super.doPut(mStrURL, json, receive);
		if (ireturn == 401) {
			if (doReLoginOap(receive))
				ireturn = super.doPut(mStrURL, json, receive);
		}

		return ireturn;
	}

	/**
	 * userLogin writes the fresh session id into u, so u.getSessionId() is current right after a 0
	 * result. Any other result returns false, skips the listener and leaves the parent's session
	 * unchanged.
	 */
	private boolean doReLoginOap(StringBuilder errmsg) {
		UserInfo u = LoginPro.getInstance(mContext).getLastUserInfo();
		int iret = LoginPro.getInstance(mContext).userLogin(mType,
				mAppid, u, new StringBuilder());
		if (iret == 0) {
			setSessionId(u.getSessionId());
			if (mOnReLogin != null)
				mOnReLogin.onLogin(u);
		}

		return (iret == 0);
	}

	/**
	 * Called after a re-login succeeds, with the user object that now holds the refreshed session.
	 */
	public interface IOnReLogin {

		public void onLogin(UserInfo u);

	}
}
