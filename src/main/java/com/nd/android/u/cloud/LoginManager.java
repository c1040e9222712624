/*
 * Runs the steps around logging in and out: ticket authentication with a retry, loading the
 * current user from the server or the local database, first-login setup of friend data, cleanup on
 * logout, and choosing the next screen. All state is shared through the GlobalVariable and
 * IMSGlobalVariable singletons. onLoginProcess must store the system configuration first, because
 * getBusinessInfo, getUpdateInformation and initFirstLogin read it from there. Failures are
 * reported either as HttpException codes 402 or 403, or by setting a user's update time to -1.
 */
package com.nd.android.u.cloud;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.nd.android.u.api.util.Log;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.activity.FirstSetMyPortrait;
import com.nd.android.u.cloud.activity.IdentityselectActivity;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.helper.utils.ConfigHelper;
import com.nd.android.u.cloud.helper.utils.TextHelper;
import com.nd.android.u.cloud.manager.OapLoginManager;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.proxy.LoginCallbackListener;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.util.WeiboSharedPreferences;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.weibo.GlobalSetting;

import java.util.List;

public class LoginManager {
	
	private static final String TAG = "LoginManager";


	/**
	 * Fills in a user's unit data by mutating the object passed in, and never throws. Type 3 users
	 * get unit code and type from the first unit returned. If their unit name is empty, it is
	 * fetched using the OapUnitId of the global configuration rather than the user's own unit id.
	 * Other users first get an admin check and then the same unit lookup. Each failing step logs,
	 * sets the update time to -1 and lets the later steps run.
	 */
	public static synchronized void getBusinessInfo(BindUser user) {

		if (user.getType() == 3) {
			try {
				List<OapUnit> units = OapRequestProcessImpl.getInstance()
						.searchDetail(user.getUnitid());
				if (units != null && units.size() > 0) {
					OapUnit tempuint = units.get(0);
					user.setUnitcode(tempuint.getUnitcode());
					user.setUnittype(tempuint.getUnittype());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "get unittype fail");
				user.setUpdatetime(-1);
			}
			
			if(TextHelper.isEmpty(user.getUnitname())){
				try {					
					String name = OapRequestProcessImpl.getInstance()
							.getUnitNameByBindUserList(GlobalVariable.getInstance().getSysconfiguration().getOapUnitId());
					user.setUnitname(name);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "get unitname  fail");
					user.setUpdatetime(-1);
				}
			}
			
		} else {
			try {
				OapRequestProcessImpl.getInstance().queryCurrentUserIsAdmin(
						user);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "get admin type fail");
				user.setUpdatetime(-1);
			}

			try {
				List<OapUnit> units = OapRequestProcessImpl.getInstance()
						.searchDetail(user.getUnitid());
				if (units != null && units.size() > 0) {
					OapUnit tempuint = units.get(0);
					user.setUnitcode(tempuint.getUnitcode());
					user.setUnittype(tempuint.getUnittype());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "get unittype fail");
				user.setUpdatetime(-1);
			}
		}
	}


	/**
	 * Returns 0 or throws. An identity already marked expired fails at once with 402. Otherwise
	 * loginSync is tried up to twice and identity setup runs only on a 0 result. After two
	 * failures, 403 marks the identity expired and broadcasts it, and any other code becomes 402.
	 * Example: 500 then 403 throws 403, and the next call throws 402 without trying again.
	 */
	public static int loginauthentication(UserInfo user, StringBuilder isFirstLogin)
			throws HttpException{

		if(IMSGlobalVariable.getInstance().isIdentityExpired()){
			throw new HttpException("", 402);
		}
		
		int returncode = -1;
		for (int i = 0; i < 2; i++) {
			returncode =  OapLoginManager.getInstance().loginSync(user);	
			if(returncode == 0){
				doAfterChangeIdentity(OapApplication.getContext(), isFirstLogin);
				break;
			}
		}
		
		Log.i(TAG, "ticket returncode:" + returncode);
		
		if (returncode != 0) {
			
			if(returncode == 403){
				IMSGlobalVariable.getInstance().setIdentityExpired(true);
				SendBroadcastMsg.getInstance().sendNotifyIdentityExpired();
			}
			else{
				returncode = 402;
			}
			
			throw new HttpException("", returncode);
		}
		
		return returncode;
	}
	
	/**
	 * Same two-try flow, but for an org login. A 403 here is passed through without marking the
	 * identity expired or broadcasting it.
	 */
	public static int loginauthentication(UserInfo user, int orgid, long orguid, StringBuilder isFirstLogin)
			throws HttpException{
		
		if(IMSGlobalVariable.getInstance().isIdentityExpired()){
			throw new HttpException("", 402);
		}

		int returncode = -1;
		for (int i = 0; i < 2; i++) {
			returncode =  OapLoginManager.getInstance().loginSync(user, orgid, orguid);	
			if(returncode == 0){
				doAfterChangeIdentity(OapApplication.getContext(), isFirstLogin);
				break;
			}
		}

		Log.i(TAG, "returncode:" + returncode);

		if (returncode != 0) {
			returncode = (returncode == 403) ? 403 : 402;
			throw new HttpException("", returncode);
		}
		
		return returncode;
	}


	/**
	 * Makes at most two attempts to load the bound user and stores it as the current user. A first
	 * failure is rethrown immediately when there is no network, and a second failure is always
	 * rethrown.
	 */
	public static synchronized void getMyInformation(long uid) throws HttpException {

		for (int i = 0; i < 2; i++) {
			try {
				BindUser mybind = OapRequestProcessImpl.getInstance()
						.getBindUserInfo(uid);
				GlobalVariable.getInstance().setCurrentUser(mybind);

				break;
			} catch (HttpException e) {
				e.printStackTrace();
				if (i == 0 && !CommUtil.JudgeNetWorkStatus()) {
					throw e;
				} else if (i == 1) {
					throw e;
				}
			}
		}
	}

	public static void doSyncAfterLogin() {
		WeiBoModuler.updateWeiboData();
	}

	/**
	 * Returns true only for a non-null configuration with both OAP ids nonzero. Any other case
	 * also reports login failure -1 through LoginCallbackListener.
	 */
	public static boolean isBinding(UserInfo sysconfiguration) {

		if ((sysconfiguration != null)
				&& sysconfiguration.getOapUid() != 0
				&& sysconfiguration.getOapUnitId() != 0) {
			return true;
		}
		LoginCallbackListener.onLoginFailProcess(-1);
		return false;
	}

	public static void updateUserInfo() {
		SynObtainService.getInstance().obtainService(SynObtainService.UPDATEUSERINFO);

	}

	/**
	 * Reads the stored update times for the configured uid: index 0 for user info, index 1 for
	 * friends. If the update query fails, the current user object itself is stamped with those
	 * stored times, so the comparison below matches and nothing is refetched. The loop body runs
	 * once.
	 */
	public static synchronized void getUpdateInformation() {
		long[] updatetime = DaoFactory
				.getInstance()
				.getUserInfoDAO()
				.findUpdateTime(
						GlobalVariable.getInstance().getSysconfiguration()
								.getOapUid());
		BindUser update = null;
		for (int i = 0; i < 1; i++) {
			try {
				update = OapRequestProcessImpl.getInstance().getUserInfoupdate(
						GlobalVariable.getInstance().getCurrentUser());
				break;
			} catch (Exception e) {
				e.printStackTrace();
				if (i == 0) {
					update = GlobalVariable.getInstance().getCurrentUser();
				}
				update.setUpdatetime(updatetime[0]);
				update.setFriend_updatetime(updatetime[1]);
			}
		}
		// A differing server update time triggers a full refetch. The result is merged into the
		// current user, unit data is refreshed and the record is persisted. On failure, the
		// current user is replaced with the database copy.
		if (updatetime[0] != update.getUpdatetime()) {
			Log.v(TAG, "get userinfo");
			try {
				BindUser userinfo = OapRequestProcessImpl.getInstance()
						.getBindUserInfo(
								GlobalVariable.getInstance()
										.getSysconfiguration().getOapUid());
				GlobalVariable.getInstance().getCurrentUser()
						.updateUser(userinfo);
				GlobalVariable.getInstance().getCurrentUser()
						.setIsgetextinfo(0);
				getBusinessInfo(GlobalVariable.getInstance().getCurrentUser());
				DaoFactory.getInstance().getUserInfoDAO()
						.updateUserInfo(GlobalVariable.getInstance().getCurrentUser());
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "get userinfo fail");
				GlobalVariable.getInstance().getCurrentUser()
						.setIsgetextinfo(0);
				// fall back to the locally stored user
				GlobalVariable.getInstance().setCurrentUser(
						DaoFactory
								.getInstance()
								.getUserInfoDAO()
								.findUserInfo(
										GlobalVariable.getInstance().getUid()
												.longValue()));
			}
		}
	}


	/**
	 * Runs first-login setup when there is no current user, or when friend_updatetime is still -1.
	 * The -1 is saved before friend groups load and is replaced by 0 only after they load. If that
	 * step throws, the row stays at -1 and the next login repeats this branch. Returns false only
	 * if no user could be loaded. An HttpException from getMyInformation propagates to the caller.
	 */
	public static boolean initFirstLogin(UserInfo user) throws HttpException {

		if ((GlobalVariable.getInstance().getCurrentUser() == null)
				|| (GlobalVariable.getInstance().getCurrentUser()
						.getFriend_updatetime() == -1)) {
			Log.v(TAG, "First access to user's information");
			
			if (GlobalVariable.getInstance().getCurrentUser() == null) {
				getMyInformation(user.getOapUid());
			}
			
			if (GlobalVariable.getInstance().getCurrentUser() == null) {
				Log.v(TAG, "get user data is empty");
				return false;
			}
			
			getBusinessInfo(GlobalVariable.getInstance().getCurrentUser());
			
			GlobalVariable.getInstance().getCurrentUser().setIsgetall(0);// 数据库设为初始0
			GlobalVariable
					.getInstance()
					.getCurrentUser()
					.setFriend_updatetime(-1);
			
			DaoFactory.getInstance().getUserInfoDAO()
					.insertUserInfo(GlobalVariable.getInstance().getCurrentUser());
			
			try{
				GlobalVariable.getInstance().onlyInitFriendGroup(true);
				GlobalVariable
						.getInstance()
						.getCurrentUser()
						.setFriend_updatetime(0);// 数据库设为初始0
				DaoFactory.getInstance().getUserInfoDAO()
						.updateUserInfo(GlobalVariable.getInstance().getCurrentUser());
				// 初始化全局变量
				GlobalVariable.getInstance().initFriendValue(true);

			}catch(HttpException e){}
			
			
		} else {
			GlobalVariable.getInstance().initFriendValueByDB();
		}
		return true;
	}

	/**
	 * Unlike isBinding, this needs both ids to be zero and does no null check. With uid 5 and unit
	 * 0, both isNotBinding and isBinding return false.
	 */
	public static boolean isNotBinding(UserInfo sysconfiguration) {
		return (sysconfiguration.getOapUid() == 0)
				&& (sysconfiguration.getOapUnitId() == 0);
	}

	/**
	 * The flag is stored under a name built from the account id, using the key "guidebefore".
	 */
	public static boolean isGuideBefore(Context context, long accountId) {
		return ConfigHelper.loadBooleanKey(context, accountId + "", "guidebefore");
	}

	public static void saveGuideBefore(Context context, long accountId,
			boolean isGuideBefore) {
		ConfigHelper.saveBooleanKey(context, accountId + "", "guidebefore", isGuideBefore);
	}

	/**
	 * The IM is told the logout code before it is told to exit. After that, the cloud session id
	 * and microblog token and preferences are cleared, and an identity-change broadcast goes out
	 * locally.
	 */
	public static void doAfterLogout(Context context) {
		// 通知IM退出回调
        ImsSendCommand.getInstance().sendTellLogoutCode();
        // 取消状态栏
        NotificationMsg.getInstance().cancelNotify();
        // 通知IM下线并且退出
        ImsSendCommand.getInstance().sendDoExitCode();
        // 微云业务-注销
        GlobalVariable.getInstance().setWlSid("");
        // 微博重置
        GlobalSetting.setOauth2AccessToken(context, null);
        WeiboSharedPreferences.getInstance(context).clear();
        // 注销广播
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("com.nd.android.teamlab.ACTION_CHANGE_IDENTIFY"));
        
        GlobalVariable.getInstance().setHasCheckPreSid(false);
	}

	/**
	 * Restarts the session-id validity clock and clears the failed-heartbeat flag before setting
	 * up the chat and microblog session ids. isFirstLogin is handed to WeiBoModuler.loginSid, and
	 * lunchMainActivity later checks the same builder for "1".
	 */
	public static void doAfterChangeIdentity(Context context, StringBuilder isFirstLogin) {
		IMSGlobalVariable.getInstance().setSidStartValidTime(
				System.currentTimeMillis());
		IMSGlobalVariable.getInstance().setFailOapHeart(false);

		ChatModulerParam.initUapSid();
		WeiBoModuler.loginSid(isFirstLogin);

		GlobalSetting.setOauth2AccessToken(context, null);
		
		GlobalVariable.getInstance().setHasCheckPreSid(false);
	}

	/**
	 * Stores the configuration even when it is null. A missing or unbound configuration returns
	 * true without further work. The current user is loaded from the database before
	 * initFirstLogin, so an existing row decides between the first-login path and the database
	 * path. Returns false only on an HttpException.
	 */
	public static boolean onLoginProcess(UserInfo sysconfiguration) {

		GlobalVariable.getInstance().setSysconfiguration(sysconfiguration);

		if (sysconfiguration == null || sysconfiguration.getOapUid() == 0 || sysconfiguration.getOapUnitId() == 0) {
			return true;
		}

		// 加载微博数据
		doSyncAfterLogin();
		
		GlobalVariable.getInstance().setCurrentUser(
				DaoFactory
						.getInstance()
						.getUserInfoDAO()
						.findUserInfo(
								sysconfiguration.getOapUid()));

		IMSGlobalVariable.getInstance().setSidStartValidTime(
				System.currentTimeMillis());
		IMSGlobalVariable.getInstance().setFailOapHeart(false);

		ChatModulerParam.initUapSid();

		try {
			initFirstLogin(sysconfiguration);
		} catch (HttpException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * A null configuration does nothing. Only a configuration with both ids zero shows the no-unit
	 * toast. A partially bound one goes on to the update call and the main screen.
	 */
	public static void LoginSuccessToNext(Context context, UserInfo sysconfiguration,
			StringBuilder isFirstLogin) {


		if (sysconfiguration != null) {
			if (isNotBinding(sysconfiguration)) {
				ToastUtils.display(context, R.string.no_unit);
			} else {
				CallPlatformIImpl.getInstance().getupdateAndlogin();
				lunchMainActivity(context, isFirstLogin);
			}
		}
	}

	/**
	 * A builder holding exactly "1" opens the first-portrait screen. Anything else opens the main
	 * frame on the friend-circle tab.
	 */
	private static void lunchMainActivity(Context context, StringBuilder isFirstLogin) {
		
		GlobalVariable.getInstance().setBlockNetAvailreconnetFlag(false);
		
		Intent accentService = new Intent();
		if (isFirstLogin.toString().equals("1")) {
			accentService.setClass(context, FirstSetMyPortrait.class);
		} else {
			accentService.setClass(context, MainFrameActivty.class);
			accentService.putExtra("id", MainFrameActivty.FRIENDCIRCLETAB);
		}

		context.startActivity(accentService);

	}
	
	/**
	 * Clears the current user and the bound-user list before opening identity selection, and
	 * passes loginFrom=true to that screen.
	 */
	protected static void lunchAddOrgActivity(Context context, UserInfo sysconfiguration) {
		GlobalVariable.getInstance().setSysconfiguration(sysconfiguration);
		GlobalVariable.getInstance().setCurrentUser(null);
		GlobalVariable.getInstance().setBind_users_list(null);
		Intent m_intent = new Intent();
		m_intent.putExtra("loginFrom", true);
		m_intent.setClass(context, IdentityselectActivity.class);
		context.startActivity(m_intent);

	}

}
