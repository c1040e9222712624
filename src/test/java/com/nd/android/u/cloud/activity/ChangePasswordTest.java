/*
 * Drives the password-change screen against the sign-in server: each test signs in a bound
 * account, fills and submits the form through open, then checks the latest toast, whether the
 * screen finished, and which passwords LoginPro still accepts, where a result of 0 means the
 * sign-in succeeded.
 */
package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.nd.android.u.oap.zxedu.R;
import com.nd.rj.common.login.LoginPro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the password (JoinOrgActivity_modify_psw) at the sign-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends StartTestBase {

	/**
	 * Starts a fresh screen and types the old, new and confirmation values into their fields. It
	 * taps the header's right button before returning, so callers only observe the outcome of the
	 * submit.
	 */
	private JoinOrgActivity_modify_psw open(String old, String pwd, String confirm) throws Exception {
		JoinOrgActivity_modify_psw screen = start(JoinOrgActivity_modify_psw.class, new Intent(ctx, JoinOrgActivity_modify_psw.class));
		type(screen, R.id.modify_psw_old, old);
		type(screen, R.id.modify_psw_new, pwd);
		type(screen, R.id.modify_psw_confirm, confirm);
		screen.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();
		return screen;
	}

	@Test
	public void newPasswordSignsInAndTheOldOneNoLonger() throws Exception {
		String name = boundAccount("1");
		signIn(name, "pass1234");
		JoinOrgActivity_modify_psw screen = open("pass1234", "newpass_9", "newpass_9");
		waitFor(screen::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// Each userLogin call gets its own StringBuilder. The new password must give 0, and the
		// old one must give anything other than 0, which proves the server swapped them.
		assertEquals(0, LoginPro.getInstance(ctx).userLogin(1, APPID, account(name, "newpass_9"), new StringBuilder()));
		assertTrue(LoginPro.getInstance(ctx).userLogin(1, APPID, account(name, "pass1234"), new StringBuilder()) != 0);
	}

	@Test
	public void wrongOldPasswordIsRefusedByTheServer() throws Exception {
		String name = boundAccount("1");
		signIn(name, "pass1234");
		JoinOrgActivity_modify_psw screen = open("guess123", "newpass_9", "newpass_9");
		waitFor(() -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		// The refused change must leave the original password still working at the server.
		assertEquals(0, LoginPro.getInstance(ctx).userLogin(1, APPID, account(name, "pass1234"), new StringBuilder()));
	}

	@Test
	public void differentConfirmationIsCaughtOnThePhone() throws Exception {
		signIn(boundAccount("1"), "pass1234");
		JoinOrgActivity_modify_psw screen = open("pass1234", "newpass_9", "newpass_8");
		// There is no wait before reading the toast because the mismatch is caught as soon as the
		// button is clicked. The screen also stays open.
		assertEquals(ctx.getString(R.string.joinorg_err_different), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}
}
