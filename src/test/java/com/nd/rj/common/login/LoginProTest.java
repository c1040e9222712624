/*
 * Drives LoginPro's sign-in, registration, saved-account, session and password jobs, and OapCom's
 * unit and identity calls, against the stub server. LoginTestBase starts that server and resets
 * the library's singletons before each test. Each test builds accounts with account(), which
 * RSA-encrypts the password as the sign-in screen does. It then checks return codes, which are 0
 * on success and a status code or string resource id on refusal, and the fields LoginPro fills in
 * on the UserInfo. The first userLogin argument selects the login type; with 0 the OAP uid stays
 * 0, and OAP calls follow sign-ins of type 1.
 */
package com.nd.rj.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nd.rj.common.R;
import com.nd.rj.common.login.communication.OapCom;
import com.nd.rj.common.login.communication.uapCom;
import com.nd.rj.common.login.entity.UserInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-in library's jobs through LoginPro against the UAP/OAP stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginProTest extends LoginTestBase {

	@Test
	public void uapSignInReadsNickname() {
		UserInfo user = account("zhangsan", "zhang123");
		// The StringBuilder would receive an error message; success returns 0.
		assertEquals(0, LoginPro.getInstance(ctx).userLogin(0, APPID, user, new StringBuilder()));
		assertEquals(10004, user.getUapUid());
		assertEquals("张三", user.getUserNickName());
		// With login type 0 only the UAP side is filled, so the OAP uid stays 0.
		assertEquals(0, user.getOapUid());
		// A successful sign-in is also saved as the last user.
		assertEquals(10004, LoginPro.getInstance(ctx).getLastUserInfo().getUapUid());
	}

	@Test
	public void savedAccountsListLastClearAndDelete() {
		LoginPro pro = LoginPro.getInstance(ctx);
		assertEquals(0, pro.userLogin(0, APPID, account("zhangsan", "zhang123"), new StringBuilder()));
		// The later sign-in comes first in getUserList and becomes the last user.
		assertEquals(0, pro.userLogin(0, APPID, account("10000000001", "PASSWORD_PLACEHOLDER"), new StringBuilder()));
		ArrayList<UserInfo> users = pro.getUserList();
		assertEquals(2, users.size());
		assertEquals("10000000001", users.get(0).getUserName());
		assertEquals("10000000001", pro.getLastUserInfo().getUserName());

		// clearPassWord takes the UAP uid (10004 is zhangsan's, as the test above shows). It
		// blanks the saved password and clears the save-account flag, but keeps the entry.
		assertEquals(0, pro.clearPassWord(10004));
		UserInfo cleared = pro.getUserByUserName("zhangsan");
		assertEquals("", cleared.getUserPass());
		assertFalse(cleared.getIsSaveAccount());

		// Deleting 10001, the account signed in second, makes zhangsan the last user again.
		pro.deleteUser(10001);
		assertEquals("zhangsan", pro.getLastUserInfo().getUserName());
		assertEquals(0, pro.deleteAllUsers());
		assertTrue(pro.getUserList().isEmpty());
	}

	@Test
	public void registerByNameThenSignIn() {
		// A new name each run, so the server does not refuse it as already taken.
		String name = "reg" + System.nanoTime();
		UserInfo user = account(name, "secret1");
		user.setUserNickName("新用户");
		StringBuilder err = new StringBuilder();
		assertEquals(0, LoginPro.getInstance(ctx).userRegist(0, APPID, user, err));
		assertTrue(user.getUapUid() > 0);
		// Registration also saves the account locally with save-account set.
		assertTrue(LoginPro.getInstance(ctx).getUserByUserName(name).getIsSaveAccount());

		UserInfo again = account(name, "secret1");
		// Signing in with the registered name returns the same uid and the nickname given at
		// registration.
		assertEquals(0, LoginPro.getInstance(ctx).userLogin(0, APPID, again, err));
		assertEquals(user.getUapUid(), again.getUapUid());
		assertEquals("新用户", again.getUserNickName());
	}

	@Test
	public void registerTakenNameShowsServerMessage() {
		StringBuilder err = new StringBuilder();
		int res = LoginPro.getInstance(ctx).userRegist(0, APPID, account("zhangsan", "x1234567"), err);
		// A taken name returns the server's status 409 and puts the server's message into err.
		assertEquals(409, res);
		assertEquals("该帐号已被注册", err.toString());
	}

	@Test
	public void sessionCheckChargeChangePasswordAndLogOut() {
		LoginPro pro = LoginPro.getInstance(ctx);
		UserInfo user = account("lisi", "li12345");
		assertEquals(0, pro.userLogin(0, APPID, user, new StringBuilder()));
		String sid = user.getSessionId();
		// checkSessionId returns the UAP uid owning a live session, and 0 once that session has
		// been logged out.
		assertEquals(10005, pro.checkSessionId(ctx, sid));

		StringBuilder wlSid = new StringBuilder();
		// getWlSid issues a second session for uid 10005, which checks out as the same user.
		assertEquals(0, pro.getWlSid(10005, 3, wlSid, new StringBuilder()));
		assertEquals(10005, pro.checkSessionId(ctx, wlSid.toString()));

		StringBuilder err = new StringBuilder();
		// The password is changed and then changed back, so other tests can still sign lisi in
		// with li12345. Between the two changes the old password is refused with the
		// nd_login_psw_error resource id.
		assertEquals(0, pro.changeUserPwd(10005, sid, "li12345", "li54321", "li54321", err));
		assertEquals(R.string.nd_login_psw_error, pro.userLogin(0, APPID, account("lisi", "li12345"), err));
		assertEquals(0, pro.changeUserPwd(10005, sid, "li54321", "li12345", "li12345", err));

		pro.logOut(10005, sid);
		assertEquals(0, pro.checkSessionId(ctx, sid));
	}

	@Test
	public void changePasswordRefusals() {
		LoginPro pro = LoginPro.getInstance(ctx);
		UserInfo user = account("lisi", "li12345");
		assertEquals(0, pro.userLogin(0, APPID, user, new StringBuilder()));
		StringBuilder err = new StringBuilder();
		// uapCom.getChangePwdErrorMsg turns changeUserPwd's code into text: a wrong old password,
		// a new password that differs from its confirmation, and an unknown session each map to
		// their own message.
		assertEquals("旧密码错误", uapCom.getChangePwdErrorMsg(pro.changeUserPwd(10005, user.getSessionId(), "bad", "n1234567", "n1234567", err)));
		assertEquals("新密码和确认密码不同", uapCom.getChangePwdErrorMsg(pro.changeUserPwd(10005, user.getSessionId(), "li12345", "n1234567", "n7654321", err)));
		assertEquals("用户不是登录状态", uapCom.getChangePwdErrorMsg(pro.changeUserPwd(10005, "gone", "li12345", "n1", "n1", err)));
	}

	@Test
	public void oapCallsUseTheSignInSession() {
		UserInfo user = account("zhangsan", "zhang123");
		// Login type 1 gives a session that the OapCom calls below accept.
		assertEquals(0, LoginPro.getInstance(ctx).userLogin(1, APPID, user, new StringBuilder()));
		OapCom oap = OapCom.getInstance(ctx);
		StringBuilder out = new StringBuilder();
		assertEquals(0, oap.getBindUser(user.getSessionId(), out));
		assertTrue(out.toString().contains("\"uid\":20004"));
		out.setLength(0);
		// With 96160 as the second argument, the departments listed include 教务处. With 0 there and
		// 2 as the third argument, the list holds a class and not those departments.
		assertEquals(0, oap.getDepts(out, 96160, 0, 0, user.getSessionId()));
		assertTrue(out.toString().contains("教务处"));
		out.setLength(0);
		assertEquals(0, oap.getDepts(out, 0, 2, 0, user.getSessionId()));
		assertTrue(out.toString().contains("初一(1)班"));
		assertFalse(out.toString().contains("教务处"));
	}

	@Test
	public void bindSwitchAndCancelIdentity() {
		UserInfo user = account("lisi", "li12345");
		assertEquals(0, LoginPro.getInstance(ctx).userLogin(1, APPID, user, new StringBuilder()));
		assertEquals(0, user.getOapUid());
		OapCom oap = OapCom.getInstance(ctx);
		String sid = user.getSessionId();
		StringBuilder out = new StringBuilder();
		// An unknown invite code returns 404 and the server's message in out.
		assertEquals(404, oap.userBind("NOSUCHCODE", sid, out));
		assertEquals("邀请码无效", out.toString());
		assertEquals(0, oap.userBind("ZX96160A", sid, out));
		// The finally block cancels the binding even if a check fails, so lisi is unbound again
		// for later tests. Switching to 20004, zhangsan's OAP uid, is refused with 403.
		try {
			assertEquals(0, oap.changeUser(96160, 20005, sid, out));
			assertEquals(0, oap.getUserDetail(20005, sid, out));
			assertTrue(out.toString().contains("赵六"));
			assertEquals(403, oap.changeUser(96160, 20004, sid, out));
		} finally {
			assertEquals(0, oap.userBindCancel(96160, 20005, sid, out));
		}
		assertEquals(0, oap.getBindUser(sid, out));
		assertFalse(out.toString().contains("20005"));
	}

	@Test
	public void autoLoginRequestSignsInAgainOn401() {
		LoginPro pro = LoginPro.getInstance(ctx);
		UserInfo user = account("zhangsan", "zhang123");
		assertEquals(0, pro.userLogin(1, APPID, user, new StringBuilder()));
		AutoLoginHttpRequest http = (AutoLoginHttpRequest) AutoLoginHttpRequest.getInstance(ctx, APPID, 1);
		// The invalid session gets a 401. The request then signs in again and retries, so doGet
		// still returns 200 with the user's details.
		http.setSessionId("expired");
		StringBuilder out = new StringBuilder();
		assertEquals(200, http.doGet(OapCom.getBaseUrl() + "user/info?uid=20004", out));
		assertTrue(out.toString().contains("张三"));
	}
}
