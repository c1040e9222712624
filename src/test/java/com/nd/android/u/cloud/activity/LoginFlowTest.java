package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.rj.common.login.LoginPro;
import com.nd.weibo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The sign-in screen (the launcher): last account, sign-in, its messages, experience, drop-down. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends StartTestBase {

	private LoginActivity login() {
		return start(LoginActivity.class, new Intent(ctx, LoginActivity.class));
	}

	@Test
	public void startFillsInTheLastAccount() {
		assertEquals(0, LoginPro.getInstance(ctx).userLogin(1, APPID, account("zhangsan", "zhang123"), new StringBuilder()));
		LoginActivity screen = login();
		assertEquals("zhangsan", ((EditText) screen.findViewById(R.id.etAccount)).getText().toString());
		assertEquals("*******", ((EditText) screen.findViewById(R.id.etPassword)).getText().toString());
	}

	@Test
	public void signInGoesToTheMainFrame() throws Exception {
		LoginActivity screen = login();
		type(screen, R.id.etAccount, "zhangsan");
		type(screen, R.id.etPassword, "zhang123");
		screen.findViewById(R.id.login).performClick();
		waitFor(() -> started(screen, MainFrameActivty.class));
		assertEquals(2, shadowOf(screen).getNextStartedActivity().getIntExtra("id", -1));
		assertTrue(screen.isFinishing());
		assertEquals(20004L, GlobalVariable.getInstance().getCurrentUser().getUid());
	}

	@Test
	public void wrongPasswordShowsItsMessage() throws Exception {
		LoginActivity screen = login();
		type(screen, R.id.etAccount, "zhangsan");
		type(screen, R.id.etPassword, "wrong1");
		screen.findViewById(R.id.login).performClick();
		waitFor(() -> ctx.getString(R.string.nd_login_psw_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void emptyAccountShowsItsMessage() {
		LoginActivity screen = login();
		type(screen, R.id.etPassword, "zhang123");
		screen.findViewById(R.id.login).performClick();
		assertEquals(ctx.getString(R.string.nd_empty_account), ShadowToast.getTextOfLatestToast());
	}
}
