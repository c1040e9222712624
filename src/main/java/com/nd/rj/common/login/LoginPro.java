/*
 * Carries out account operations: login, registration, verification codes, session checks and
 * password changes go through the uapCom and OapCom clients, and users are stored through
 * OperUserInfo and the config database. Login type 0 goes to UAP and type 1 to OAP. After a
 * successful login, the JSON reply fills the session id and uids into the passed UserInfo, the
 * nickname is fetched from UAP, and the user is saved. Most methods return 0 on success, or the
 * client's code with the raw reply copied into errmsg. If a reply cannot be parsed they return
 * R.string.nd_json_error. A single static instance opens the database once in its constructor.
 */
package com.nd.rj.common.login;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.nd.rj.common.R;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.communication.OapCom;
import com.nd.rj.common.login.communication.uapCom;
import com.nd.rj.common.login.dbreposit.CfgDBHelper;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.util.db.IDataBaseRef;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPro {

	private static LoginPro mLoginPro;

	/**
	 * Shared config database handle. The constructor opens it with the application context, and
	 * getUserList queries it.
	 */
	private IDataBaseRef mDBHelper = CfgDBHelper.getInstance();

	private Context ctx;

	private LoginPro(Context ctx) {
		mDBHelper.open(ctx.getApplicationContext(), null);
		this.ctx = ctx;
	}

	/**
	 * The first caller's context is kept in ctx for every later network call, and the context
	 * passed on later calls is ignored.
	 */
	public static LoginPro getInstance(Context ctx) {

		if (mLoginPro == null)
			mLoginPro = new LoginPro(ctx);

		return mLoginPro;
	}

	/**
	 * 登陆UAP 独立应用
	 * 
	 * @param appid
	 * @param user
	 * @return
	 */
	private int loginUap(int appid, UserInfo user, StringBuilder errmsg) {

		// errmsg is cleared first so it holds only this call's failure text.
		errmsg.delete(0, errmsg.length());
		StringBuilder receive = new StringBuilder();
		int ireturn = uapCom.getInstance(ctx).userLogin(appid,
				user.getUserName(), user.getUserPass(), receive);

		// The reply must carry sid and uid, or JSONException turns the result into nd_json_error.
		// isphone is optional and becomes 0 through optInt.
		if (ireturn == 0) {
			try {
				JSONObject json = new JSONObject(receive.toString());
				user.setSessionId(json.getString("sid"));
				user.setUapUid(json.getLong("uid"));
				user.setIs_phone(json.optInt("isphone"));
				// A failed nickname lookup returns null and the user's nickname stays as it was.
				// The result of SetUserInfo becomes the login result.
				String nickname = getUserNickName(user.getUapUid(),
						user.getSessionId());
				// 在线用户昵称问题
				if (!TextUtils.isEmpty(nickname))
					user.setUserNickName(nickname);
				ireturn = OperUserInfo.getInstance().SetUserInfo(user);
			} catch (JSONException e) {
				e.printStackTrace();
				ireturn = R.string.nd_json_error;
			}
		} else {
			errmsg.append(receive);
		}
		return ireturn;
	}

	/**
	 * 获取用户昵称(UAP)
	 * 
	 * @param uid
	 * @param sid
	 * @return
	 */
	private String getUserNickName(long uid, String sid) {

		String nickname = null;
		StringBuilder receive = new StringBuilder();
		int iret = uapCom.getInstance(ctx).getUserInfo(uid, sid, receive);
		// Returns null when the request fails or the reply has no nickname field; parse errors are
		// only logged.
		if (iret == 0) {
			try {
				JSONObject jObj = new JSONObject(receive.toString());
				nickname = jObj.getString("nickname");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return nickname;
	}

	/**
	 * 登陆OAP 依赖应用
	 * 
	 * @param appid
	 * @param user
	 * @return
	 */
	private int loginOap(int appid, UserInfo user, StringBuilder errmsg) {
		errmsg.delete(0, errmsg.length());
		StringBuilder receive = new StringBuilder();
		// The user's current OAP unit id and uid are sent with the credentials, then replaced by
		// the values in the reply.
		int ireturn = OapCom.getInstance(ctx).userLogin(appid,
				user.getUserName(), user.getUserPass(), user.getOapUnitId(),
				user.getOapUid(), receive);
		if (ireturn == 0) {
			try {
				JSONObject json = new JSONObject(receive.toString());
				// OAP replies carry the UAP session under uap_sid and uap_uid, while uid and
				// unitid here are the OAP ids.
				user.setSessionId(json.getString("uap_sid"));

				user.setUapUid(json.getLong("uap_uid"));

				user.setOapUid(json.getLong("uid"));

				user.setOapUnitId(json.getInt("unitid"));

				user.setIs_phone(json.optInt("isphone"));

				String nickname = getUserNickName(user.getUapUid(),
						user.getSessionId());
				// 在线用户昵称问题
				if (!TextUtils.isEmpty(nickname))
					user.setUserNickName(nickname);
				ireturn = OperUserInfo.getInstance().SetUserInfo(user);
			} catch (JSONException e) {
				e.printStackTrace();
				ireturn = R.string.nd_json_error;
			}
		} else {
			errmsg.append(receive);
		}

		return ireturn;
	}

	/**
	 * Any type other than 0 or 1 returns -1 and leaves errmsg and user unchanged.
	 */
	public int userLogin(int type, int appid, UserInfo user,
			StringBuilder errmsg) {
		int ireturn = -1;
		switch (type) {
		case 0:
			ireturn = loginUap(appid, user, errmsg);
			break;
		case 1:
			ireturn = loginOap(appid, user, errmsg);
			break;
		}
		return ireturn;
	}

	/**
	 * 注册用户
	 * 
	 * @param type
	 * @param appid
	 * @param user
	 * @param errmsg
	 * @return
	 */
	public int userRegist(int type, int appid, UserInfo user,
			StringBuilder errmsg) {

		errmsg.delete(0, errmsg.length());
		StringBuilder receive = new StringBuilder();
		// Registration always goes to UAP whatever the type; the type only matters in
		// doAfterRegist.
		int ireturn = uapCom.getInstance(ctx).userRegister(appid,
				user.getUserName(), user.getUserPass(), user.getUserNickName(),
				receive);
		if (ireturn == 0) {
			try {
				JSONObject json = new JSONObject(receive.toString());
				user.setSessionId(json.getString("sid"));

				user.setUapUid(json.getLong("uid"));

				// The user name is replaced by the one the server returns.
				user.setUserName(json.getString("username"));

				ireturn = doAfterRegist(type, appid, user, errmsg);
			} catch (JSONException e) {
				e.printStackTrace();
				ireturn = R.string.nd_json_error;
			}
		} else {
			errmsg.append(receive);
		}
		return ireturn;
	}

	/**
	 * 注册完成后，保存用户
	 * 
	 * @param type
	 * @param appid
	 * @param user
	 * @param errmsg
	 * @return
	 */
	private int doAfterRegist(int type, int appid, UserInfo user,
			StringBuilder errmsg) {
		int ireturn;
		// Marking the account as saved makes NdLoginplatform.userLogin log it in later without
		// opening the login screen.
		user.setIsSaveAccount(true);
		// For OAP the fresh UAP credentials are used to log into OAP, and loginOap saves the user
		// itself. For UAP the user is saved directly.
		if (type == 1) {
			errmsg.delete(0, errmsg.length());
			ireturn = loginOap(appid, user, errmsg);
		} else {
			ireturn = OperUserInfo.getInstance().SetUserInfo(user);
		}
		return ireturn;
	}

	/**
	 * 发送短信
	 * 
	 * @param appid
	 * @param username
	 * @param type
	 * @param errmsg
	 * @return
	 */
	public int sendCode(int appid, String username, String type,
			StringBuilder errmsg) {

		errmsg.delete(0, errmsg.length());
		StringBuilder receive = new StringBuilder();
		int ireturn = uapCom.getInstance(ctx).sendCode(appid, username, type,
				receive);
		// The raw reply is copied into errmsg whether the request succeeded or not.
		errmsg.append(receive);
		return ireturn;
	}

	/**
	 * 手机号注册
	 * 
	 * @param type
	 * @param appid
	 * @param user
	 * @param verifycode
	 * @param errmsg
	 * @return
	 */
	public int regPhone(int type, int appid, UserInfo user, String verifycode,
			StringBuilder errmsg) {
		errmsg.delete(0, errmsg.length());
		StringBuilder receive = new StringBuilder();
		int ireturn = uapCom.getInstance(ctx).regPhone(user.getUserName(),
				user.getUserPass(), user.getUserNickName(), verifycode, receive);
		// Status 1 counts as success: the binderr text inside the msg field goes into errmsg and
		// the result becomes 0, so the session block below still runs. For type 1, doAfterRegist
		// clears that text before the OAP login, while for type 0 it stays in errmsg next to a 0
		// result.
		if (ireturn == 1) {
			try {
				JSONObject json = new JSONObject(receive.toString());
				if (json != null) {
					JSONObject jErr = new JSONObject(json.getString("msg"));
					errmsg.append(jErr.getString("binderr"));
				}
				ireturn = 0;
			} catch (JSONException e) {
				e.printStackTrace();
				ireturn = R.string.nd_json_error;
			}
		} else if (ireturn == 204) {
			// 验证码码错误
			errmsg.append(ctx.getString(R.string.nd_code_wrong));
		} else if (ireturn != 0) {
			errmsg.append(receive);
		}

		// Runs both for a plain 0 status and for the status-1 case above.
		if (ireturn == 0) {
			try {
				JSONObject json = new JSONObject(receive.toString());
				user.setSessionId(json.getString("sid"));

				user.setUapUid(json.getLong("uid"));
				// The plain password in user is replaced by the output of NdLoginComFun.RSAEncrypt
				// before doAfterRegist saves or logs in with it.
				user.setUserPass(NdLoginComFun.RSAEncrypt(user.getUserPass(),
								"ECBC644F598318E42CA7ED92497BFB8019D4C166B62A60D0E83E73321FC6CE8596421F981545CAF93EE8231CA4D544BEBF0A6AEA3F9305A6ED675C96A4CA87A9",
								"10001"));
				ireturn = doAfterRegist(type, appid, user, errmsg);
			} catch (JSONException e) {
				e.printStackTrace();
				ireturn = R.string.nd_json_error;
			}
		}
		return ireturn;
	}

	/**
	 * 获取用户列表
	 * 
	 * @return
	 */
	public ArrayList<UserInfo> getUserList() {
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();

		// Newest login first. A null or empty cursor gives an empty list, and the cursor is closed
		// in finally even if LoadFormCursor throws.
		String strsql = "select * from USERINFO order by LAST_LOGIN_DT desc";
		Cursor cur = mDBHelper.querySql(strsql);
		try {
			if (cur != null && cur.getCount() > 0) {
				while (cur.moveToNext()) {
					UserInfo user = new UserInfo();
					user.LoadFormCursor(cur);
					users.add(user);
				}
			}
		} finally {
			CfgDBHelper.closeCursor(cur);
		}
		return users;
	}

	/**
	 * 获取最后一次登陆用户
	 * 
	 * @return
	 */
	public UserInfo getLastUserInfo() {
		return OperUserInfo.getInstance().GetLastUserInfo();
	}

	/**
	 * 注销[独立应用]，UAP注销的同时，依赖应用获取的SID同时销毁
	 * 
	 * @param uid
	 * @param sid
	 */
	public void logOut(long uid, String sid) {
		uapCom.getInstance(ctx).logOut(uid, sid);
	}

	/**
	 * 删除一个用户
	 * 
	 * @param uid
	 */
	public void deleteUser(long uid) {
		OperUserInfo.getInstance().DeleteUserInfo(uid);
	}

	/**
	 * 获取SID
	 * 
	 * @param uid
	 * @param siteid
	 * @param outSid
	 * @param errmsg
	 * @return
	 */
	public int getWlSid(long uid, int siteid, StringBuilder outSid,
			StringBuilder errmsg) {
		errmsg.delete(0, errmsg.length());
		outSid.delete(0, outSid.length());
		StringBuilder receive = new StringBuilder();
		// The session comes from SessionId inside the nested charge object. A missing field gives
		// nd_json_error and leaves outSid empty.
		int ireturn = uapCom.getInstance(ctx).getWlSid(uid, siteid, "", receive);
		if (ireturn == 0) {
			try {
				JSONObject json = new JSONObject(receive.toString());
				json = json.getJSONObject("charge");
				String sid = json.getString("SessionId");
				outSid.append(sid);
			} catch (JSONException e) {
				e.printStackTrace();
				ireturn = R.string.nd_json_error;
			}
		} else {
			errmsg.append(receive);
		}
		return ireturn;
	}

	/**
	 * 设置用户信息(以后所有API都基于此）
	 */
	public int setUserInfo(UserInfo pUser) {
		return OperUserInfo.getInstance().SetUserInfo(pUser);

	}

	/**
	 * 取用户信息
	 * 
	 * @param username
	 * @return
	 */
	public UserInfo getUserByUserName(String username) {
		return OperUserInfo.getInstance().GetUserByUserName(username);
	}

	/**
	 * 删除所有用户
	 */
	public int deleteAllUsers() {
		return OperUserInfo.getInstance().deleteAllUsers();
	}

	/**
	 * 清除uapuid对应用户的密码
	 */
	public int clearPassWord(long uap_uid) {
		return OperUserInfo.getInstance().clearUserPassWord(uap_uid);
	}

	/**
	 * 设置oap地址
	 * 
	 * @param ctx
	 * @param domain
	 */
	public void setOapUrl(Context ctx, String domain) {
		OapCom.getInstance(ctx).setOapUrl(domain);
	}

	/**
	 * 检测SID是否有效
	 * 
	 * @param ctx
	 * @param sid
	 * @return 合法返回uid 否则0
	 */
	public long checkSessionId(Context ctx, String sid) {
		StringBuilder receive = new StringBuilder();
		int iret = uapCom.getInstance(ctx).checkSession(sid, receive);
		long uapUid = 0;
		// A failed request, an empty reply or any parse exception leaves the result at 0, and
		// loginBySessionId treats 0 as an invalid session.
		if (iret == 0 && receive.length() > 0) {
			try {
				JSONObject json = new JSONObject(receive.toString());
				uapUid = json.getLong("uid");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return uapUid;
	};
	
	public  int setExtInfo(long uap_uid,String var_ext){		
		return OperUserInfo.getInstance().setExtInfo(uap_uid, var_ext);		
	}
	
	/**
	 * 修改密码
	 * 
	 * @param uid
	 * @param sid
	 * @param oldpwd
	 * @param newpwd
	 * @param cfmpwd
	 * @param errmsg
	 * @return
	 */
	public int changeUserPwd(long uid, String sid, String oldpwd, String newpwd,
			String cfmpwd, StringBuilder errmsg) {
		errmsg.delete(0, errmsg.length());
		StringBuilder receive = new StringBuilder();
		int ireturn = uapCom.getInstance(ctx).changeUserPwd(uid, sid, oldpwd, newpwd,
				cfmpwd, receive);
		// errmsg is filled only on failure and stays empty on success.
		if (ireturn != 0) {
			errmsg.append(receive);
		}
		return ireturn;
	}
		
}
