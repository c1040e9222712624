/*
 * Robolectric tests for the sign-in launcher screen against the stub servers. They cover
 * application startup state, refilling the last account, signing in by button or through the
 * experience picker, error toasts, the forgotten-password page and the saved-accounts drop-down.
 * login starts LoginActivity through the base class's start. Tests that need saved accounts call
 * LoginPro.userLogin before the screen is created, so the screen reads those accounts on setup. A
 * successful sign-in is detected by waiting for MainFrameActivty to be started.
 */
package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.service.ReceiveMessageService;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.communication.OapCom;
import com.nd.rj.common.login.view.NdOpenUrl;
import com.nd.weibo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The sign-in screen (the launcher): last account, sign-in, its messages, experience, drop-down. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends StartTestBase {

	private LoginActivity login() {
		return start(LoginActivity.class, new Intent(ctx, LoginActivity.class));
	}

	@Test
	public void startFillsInTheLastAccount() {
		// The application's start: its database, image caches, message service and servers.
		assertTrue(OapApplication.getuDatabase().getDb(false).isOpen());
		assertNotNull(OapApplication.getmProfileHeadImageCacheManager());
		List<String> services = new ArrayList<String>();
		// The loop drains every service start the application recorded, because
		// getNextStartedService returns null once none are left.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			services.add(i.getComponent().getClassName());
		}
		assertTrue(services.contains(ReceiveMessageService.class.getName()));
		assertEquals(Configuration.OUTOAPSERVICEURL, OapCom.getBaseUrl());
		// The service URL must contain the host named by the nd.server system property; if the
		// property is unset, contains receives null and throws.
		assertTrue(Configuration.OUTOAPSERVICEURL.contains(System.getProperty("nd.server")));

		// Saving an account through LoginPro before the screen opens is what lets the screen fill
		// in the fields, and 0 is the result expected for that save.
		assertEquals(0, LoginPro.getInstance(ctx).userLogin(1, APPID, account("zhangsan", "zhang123"), new StringBuilder()));
		LoginActivity screen = login();
		assertEquals("zhangsan", ((EditText) screen.findViewById(R.id.etAccount)).getText().toString());
		// The password field shows a masked value, not the saved password.
		assertEquals("*******", ((EditText) screen.findViewById(R.id.etPassword)).getText().toString());
	}

	@Test
	public void signInGoesToTheMainFrame() throws Exception {
		LoginActivity screen = login();
		type(screen, R.id.etAccount, "zhangsan");
		type(screen, R.id.etPassword, "zhang123");
		screen.findViewById(R.id.login).performClick();
		waitFor(() -> started(screen, MainFrameActivty.class));
		// The intent that opens the frame carries tab id 2.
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
		// The empty account is rejected before any request, so the toast is already there without
		// waiting.
		assertEquals(ctx.getString(R.string.nd_empty_account), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void experiencePickSignsInAsThatDemoAccount() throws Exception {
		LoginActivity screen = login();
		screen.findViewById(R.id.regist).performClick();
		Intent toPick = shadowOf(screen).getNextStartedActivity();
		ExperienceActivity pick = start(ExperienceActivity.class, toPick);
		pick.findViewById(com.nd.android.u.oap.zxedu.R.id.tvStudent).performClick();
		assertTrue(pick.isFinishing());
		// Robolectric does not route results between activities by itself, so receiveResult hands
		// the picker's result to the login screen, which then signs in.
		shadowOf(screen).receiveResult(toPick, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		waitFor(() -> started(screen, MainFrameActivty.class));
		// The login screen fills the picked demo account's name into the account field.
		assertEquals("910000000002", ((EditText) screen.findViewById(R.id.etAccount)).getText().toString());
		assertEquals(20003L, GlobalVariable.getInstance().getCurrentUser().getUid());
	}

	@Test
	public void forgottenPasswordOpensItsPage() {
		LoginActivity screen = login();
		screen.findViewById(R.id.tvForgetPassword).performClick();
		NdOpenUrl page = next(screen, NdOpenUrl.class);
		assertEquals(ctx.getString(com.nd.android.u.oap.zxedu.R.string.forget_pass_title), page.getTitle().toString());
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("/forget?appid=101"));
	}

	@Test
	public void dropDownListsAndDeletesSavedAccounts() {
		LoginPro pro = LoginPro.getInstance(ctx);
		assertEquals(0, pro.userLogin(1, APPID, account("zhangsan", "zhang123"), new StringBuilder()));
		// A second saved account gives the drop-down two rows, and the first one saved, zhangsan,
		// appears at row 1.
		assertEquals(0, pro.userLogin(1, APPID, account("10000000002", "PASSWORD_PLACEHOLDER"), new StringBuilder()));
		LoginActivity screen = login();
		screen.findViewById(R.id.btn_drop_down).performClick();
		PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView();
		assertEquals(2, list.getAdapter().getCount());
		LinearLayout row = (LinearLayout) list.getAdapter().getView(1, null, list);
		assertEquals("zhangsan", ((TextView) row.getChildAt(0)).getText().toString());
		// Clicking the row's second child deletes that account from LoginPro's list and empties
		// the account field.
		row.getChildAt(1).performClick();
		assertEquals(1, pro.getUserList().size());
		assertEquals("", ((EditText) screen.findViewById(R.id.etAccount)).getText().toString());
		screen.findViewById(R.id.btn_drop_down).performClick();
		// The popup reuses the same ListView, so after reopening, the same adapter shows the
		// single account left.
		assertEquals(1, list.getAdapter().getCount());
		((LinearLayout) list.getAdapter().getView(0, null, list)).getChildAt(0).performClick();
		assertEquals("10000000002", ((EditText) screen.findViewById(R.id.etAccount)).getText().toString());
	}

	@Test
	public void unknownAccountShowsItsMessage() throws Exception {
		LoginActivity screen = login();
		// The nanoTime suffix gives a name that no stub account has.
		type(screen, R.id.etAccount, "nobody" + System.nanoTime());
		type(screen, R.id.etPassword, "whatever1");
		screen.findViewById(R.id.login).performClick();
		waitFor(() -> ctx.getString(R.string.nd_login_account_not_exists).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
	}
}
