/*
 * Public entry point for app login, layered over LoginPro. A single static instance keeps the
 * login type (0 for UAP, 1 for OAP) that the first getInstance call chose. The loginFor methods
 * register callback listeners on NdMiscCallbackListener. They then either log a saved account in
 * on a ProgressLogin task or open the NdLogin activity, and a failed background login falls back
 * to that activity as well. loginSync performs the same login on the caller's thread. The
 * remaining methods forward user list, session and deletion requests to LoginPro.
 */
package com.nd.rj.common.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.rj.common.R;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.login.view.NdLogin;
import com.nd.rj.common.util.ProgressTask;

import java.util.ArrayList;

/**
 * 登陆接口[外部只能使用此类的方法]
 * 
 * 
 */
public class NdLoginplatform {

	private static NdLoginplatform mLogin = null;

	public Context mContext = null;

	public int mType = 0;

	/**
	 * 默认独立账户登录，应用如果需要关联应用则调用带Type的此方法
	 * 
	 * @param type
	 */
	private NdLoginplatform(int type) {
		this.mType = type;
	}

	private NdLoginplatform() {
		this.mType = 0;
	}

	/**
	 * Only the first call creates the instance, so a later call with a different type still gets
	 * the first type.
	 */
	public static NdLoginplatform getInstance(int type) {
		if (mLogin == null)
			mLogin = new NdLoginplatform(type);
		return mLogin;
	}

	/**
	 * 采用独立应用登录入口（UAP)
	 * 
	 * @return
	 */
	public static NdLoginplatform getInstance() {
		// Gives UAP login (type 0) unless an instance already exists with another type.
		if (mLogin == null)
			mLogin = new NdLoginplatform();
		return mLogin;
	}

	/**
	 * 进入登陆界面
	 * 
	 * @param ctx
	 * @param appid
	 * @param user
	 * @param bcanSwitchUser
	 * @param bLocalSwitchUser
	 */
	private void startLoginAcitvity(Context ctx, int appid, UserInfo user,
			boolean bcanSwitchUser, boolean bLocalSwitchUser) {
		// Any Context may start the login screen; FLAG_ACTIVITY_NEW_TASK covers non-activity
		// contexts.
		Bundle b = new Bundle();
		mContext = ctx;
		// These keys are what the started NdLogin activity receives; LOGIN_TYPE carries this
		// singleton's mType.
		b.putSerializable("USER", user);
		b.putBoolean("CAN_SWITCH_USER", bcanSwitchUser);
		b.putBoolean("LOCAL_SWITCH_USER", bLocalSwitchUser);
		b.putInt("APPID", appid);
		b.putInt("LOGIN_TYPE", mType);
		Intent intent = new Intent(ctx, NdLogin.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(b);
		ctx.startActivity(intent);
	}

	/**
	 * 取得用户列表
	 * 
	 * @param ctx
	 * @return
	 */
	public ArrayList<UserInfo> getUserList(Context ctx) {
		return LoginPro.getInstance(ctx).getUserList();
	}

	/**
	 * 获取最后登陆用户
	 * 
	 * @param ctx
	 * @return
	 */
	public UserInfo getLastUserInfo(Context ctx) {
		mContext = ctx;
		LoginPro l = LoginPro.getInstance(ctx);
		UserInfo user = l.getLastUserInfo();
		// A stored user without a positive UAP uid counts as no user, so null is returned.
		if (user.getUapUid() <= 0)
			user = null;
		return user;

	}

	/**
	 * 注销用户 独立应用用户退出
	 * 
	 * @param ctx
	 * @param uid
	 * @param sid
	 */
	public void logOut(Context ctx, long uid, String sid) {
		mContext = ctx;
		LoginPro.getInstance(ctx).logOut(uid, sid);
	}

	/**
	 * 自动登陆(如果不用用户输入帐号密码直接调用该方法) 根据是否保存密码自动选择登陆或者启动登陆界面 <br>
	 * 但此方法必须设置回调 IProcessListener接口
	 */
	public void loginForLastUser(Context ctx, int appid,
			NdMiscCallbackListener.IProcessListener callbackListener) {
		loginForLastUser(ctx, appid, callbackListener, null);
	}

	/**
	 * 自动登陆(如果不用用户输入帐号密码直接调用该方法) 根据是否保存密码自动选择登陆或者启动登陆界面 <br>
	 * 此方法必须设置回调 IProcessListener接口 ； <br>
	 * 无需，但在登陆过程中需要对回调消息进行处理可以设置ILoginProcessListener
	 */
	public void loginForLastUser(Context ctx, int appid,
			NdMiscCallbackListener.IProcessListener callbackListener,
			NdMiscCallbackListener.ILoginProcessListener loginListener) {
		mContext = ctx;
		// ProgressLogin reports through NdMiscCallbackListener's static methods, so both listeners
		// are registered before the login starts.
		NdMiscCallbackListener.setProcessListener(callbackListener);
		NdMiscCallbackListener.setLoginProcessListener(loginListener);
		LoginPro l = LoginPro.getInstance(ctx);
		UserInfo user = l.getLastUserInfo();
		// true is passed as the switch-user flag, which reaches the login screen as
		// CAN_SWITCH_USER if that screen is opened.
		userLogin(ctx, appid, user, true);
	}

	/**
	 * 自动登陆(如果不用用户输入帐号密码直接调用该方法) 根据是否保存密码自动选择登陆或者启动登陆界面
	 * 
	 * @param ctx
	 * @param appid
	 * @param user
	 * @param bcanSwitchUser
	 */
	private void userLogin(Context ctx, int appid, UserInfo user,
			boolean bcanSwitchUser) {
		mContext = ctx;
		// A saved account is logged in by a ProgressLogin task given nd_login_logining as its tip,
		// with no user input. Otherwise the login screen opens with this user and
		// LOCAL_SWITCH_USER false.
		if (user.getIsSaveAccount()) {
			// 如果保存了密码，自己做登录
			ProgressLogin progressLogin = new ProgressLogin(ctx, appid, user,
					R.string.nd_login_logining, bcanSwitchUser);
			progressLogin.execute();
		} else {
			// 如果未保存密码则启动UI 自己登录
			startLoginAcitvity(ctx, appid, user, bcanSwitchUser, false);
		}
	}

	/**
	 * 根据指定用户登陆(依赖于自定义用户登录界面使用此方法) <br>
	 * 此方法必须设置回调 IProcessListener接口
	 */
	public void loginForUser(Context ctx, int appid, UserInfo user,
			NdMiscCallbackListener.IProcessListener callbackListener) {
		loginForUser(ctx, appid, user, callbackListener, null);
	}

	/**
	 * 根据指定用户登陆(依赖于自定义用户登录界面使用此方法) <br>
	 * 此方法必须设置回调 IProcessListener接口 ；<br>
	 * 无需，但在登陆过程中需要对回调消息进行处理可以设置ILoginProcessListener
	 */
	public void loginForUser(Context ctx, int appid, UserInfo user,
			NdMiscCallbackListener.IProcessListener callbackListener,
			NdMiscCallbackListener.ILoginProcessListener loginListener) {
		mContext = ctx;
		NdMiscCallbackListener.setProcessListener(callbackListener);
		NdMiscCallbackListener.setLoginProcessListener(loginListener);
		// false is passed, so CAN_SWITCH_USER is false if this login ends up on the login screen.
		userLogin(ctx, appid, user, false);
	}

	/**
	 * 进行用户切换(本地的是切换用户) <br>
	 * 此方法必须设置回调 IProcessListener接口
	 */
	public void loginForSwitchUser(Context ctx, int appid,
			NdMiscCallbackListener.IProcessListener callbackListener) {
		loginForSwitchUser(ctx, appid, callbackListener, null);
	}

	/**
	 * 进行用户切换(本地的是切换用户) <br>
	 * 此方法必须设置回调 IProcessListener接口 <br>
	 * 无需，但在登陆过程中需要对回调消息进行处理可以设置ILoginProcessListener
	 */
	public void loginForSwitchUser(Context ctx, int appid,
			NdMiscCallbackListener.IProcessListener callbackListener,
			NdMiscCallbackListener.ILoginProcessListener loginListener) {
		mContext = ctx;
		NdMiscCallbackListener.setProcessListener(callbackListener);
		NdMiscCallbackListener.setLoginProcessListener(loginListener);
		LoginPro l = LoginPro.getInstance(ctx);
		UserInfo user = l.getLastUserInfo();
		// 进入登录界面，并且切换用户
		startLoginAcitvity(ctx, appid, user, true, false);
	}

	/**
	 * 用户切换，不真正登录，只是进用户帐号登录界面
	 * 
	 * @param ctx
	 * @param appid
	 * @param callbackListener
	 */
	public void localSwitchUser(Context ctx, int appid,
			NdMiscCallbackListener.IProcessListener callbackListener) {
		// Only the process listener is registered here. The screen opens with both switch flags
		// true.
		mContext = ctx;
		NdMiscCallbackListener.setProcessListener(callbackListener);
		LoginPro l = LoginPro.getInstance(ctx);
		UserInfo user = l.getLastUserInfo();
		// 进入登录界面，并且切换用户
		startLoginAcitvity(ctx, appid, user, true, true);
	}

	/**
	 * 直接登陆 此函数要做好同步，并且不能在主线程中调用。
	 * 
	 * @param ctx
	 * @param appid
	 * @param user
	 * @param errmsg
	 * @return
	 */
	public int loginSync(Context ctx, int appid, UserInfo user,
			StringBuilder errmsg) {
		// Logs in on the calling thread with the singleton's type; results follow
		// LoginPro.userLogin, including -1 for an unknown type.
		mContext = ctx;
		LoginPro l = LoginPro.getInstance(ctx);
		return l.userLogin(mType, appid, user, errmsg);
	}

	/**
	 * 进度弹框执行登录中
	 * 
	 * 
	 */
	private class ProgressLogin extends ProgressTask {

		private UserInfo mUser;
		private int mAppId;
		private boolean mCanSwitch;
		private Context mCtx;

		/**
		 * 构画函数
		 * 
		 * @param ctx
		 * @param appid
		 * @param user
		 * @param tip
		 * @param bcanSwitchUser
		 */
		public ProgressLogin(Context ctx, int appid, UserInfo user, int tip,
				boolean bcanSwitchUser) {
			super(ctx, tip);
			mAppId = appid;
			mCtx = ctx;
			mUser = user;
			mCanSwitch = bcanSwitchUser;
		}

		@Override
		protected void doSuccess() {
			NdMiscCallbackListener.onFinishLoginProcess(mUser);
		}

		@Override
		protected void doFail(int result) {
			// The parent's failure handling runs before the login screen is opened.
			super.doFail(result);
			// 登陆失败根据用户ID进入登录界面
			startLoginAcitvity(mCtx, mAppId, mUser, mCanSwitch, false);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int ireturn = -1;
			// mErrorMsg is the builder inherited from ProgressTask and receives LoginPro's error
			// text.
			ireturn = LoginPro.getInstance(mCtx).userLogin(mType, mAppId,
					mUser, mErrorMsg);
			// After a successful network login the app's onLoginProcess hook still decides the
			// result. false becomes nd_login_process_error, so doFail opens the login screen.
			if (ireturn == 0) {
				// 添加callback接口，用于业务面登陆信息获取等操作
				boolean b = NdMiscCallbackListener.onLoginProcess(mUser);
				if (!b) {
					ireturn = R.string.nd_login_process_error;
				}
			}
			return ireturn;
		}
	}

	/**
	 * 删除用户
	 * 
	 * @param uap_uid
	 */
	public void deleteUser(Context ctx, long uap_uid) {
		mContext = ctx;
		LoginPro l = LoginPro.getInstance(ctx);
		l.deleteUser(uap_uid);
	}

	/**
	 * 删除所有用户
	 * 
	 * @param ctx
	 */
	public void deleteAllUsers(Context ctx) {
		mContext = ctx;
		LoginPro l = LoginPro.getInstance(ctx);
		l.deleteAllUsers();
	}

	/**
	 * 抹除密码
	 * 
	 * @param uap_uid
	 */
	public void clearPassWord(Context ctx, long uap_uid) {
		mContext = ctx;
		LoginPro.getInstance(ctx).clearPassWord(uap_uid);
	}

	/**
	 * 获取sid
	 * 
	 * @param ctx
	 * @param uid
	 * @param siteid
	 * @param outSid
	 * @param errmsg
	 * @return
	 */
	public int getWlSid(Context ctx, long uid, int siteid,
			StringBuilder outSid, StringBuilder errmsg) {
		mContext = ctx;
		return LoginPro.getInstance(ctx).getWlSid(uid, siteid, outSid, errmsg);
	}

	/**
	 * 设置OAP地址
	 * 
	 * @param ctx
	 * @param url
	 */
	public void setOapUrl(Context ctx, String url) {
		LoginPro.getInstance(ctx).setOapUrl(ctx, url);
	}

	/**
	 * Accepts an externally issued session. The sid is checked with UAP, and a positive uid means
	 * the user found by name, or a new one built from the name and uid, gets the session id and is
	 * saved. An existing record keeps its stored UAP uid. An invalid session or any exception
	 * returns null.
	 */
	public UserInfo loginBySessionId(Context ctx, String uapID, String sessionID) {
		UserInfo uap_userinfo = null;
		try {
			LoginPro l = LoginPro.getInstance(ctx);
			uap_userinfo = l.getUserByUserName(uapID);
			long uid = l.checkSessionId(ctx, sessionID);
			if (uid > 0) {
				if (uap_userinfo == null) {
					uap_userinfo = new UserInfo();
					uap_userinfo.setUapUid(uid);
					uap_userinfo.setUserName(uapID);
				}
				uap_userinfo.setSessionId(sessionID);
				l.setUserInfo(uap_userinfo);
			} else {
				uap_userinfo = null;
			}
		} catch (Exception e) {
			uap_userinfo = null;
		}
		return uap_userinfo;
	}

	/**
	 * Forwards to LoginPro.setExtInfo and returns OperUserInfo's result unchanged.
	 */
	public int SetExtInfo(Context ctx, long uap_uid, String var_ext){
	
		return LoginPro.getInstance(ctx).setExtInfo(uap_uid, var_ext);
	}

}
