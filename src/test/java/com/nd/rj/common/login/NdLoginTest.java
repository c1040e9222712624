/*
 * Exercises the library's sign-in screen NdLogin and the NdLoginplatform calls that open it or
 * sign in without it. NdLoginplatform is given a plain host Activity and the listener below. The
 * intent it starts is read from the host's shadow and used to build NdLogin, so the screen gets
 * whatever extras the platform set. Server work runs in the background and posts its results to
 * the main looper, so tests use waitFor, which idles that looper. The listener records the
 * finished user and a done flag, showing whether the flow ended and with which account, or null
 * when the user backs out.
 */
package com.nd.rj.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.rj.common.R;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.login.view.NdCommonRegist;
import com.nd.rj.common.login.view.NdLogin;
import com.nd.stubs.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The library's sign-in screen and NdLoginplatform's entry points. */
@RunWith(RobolectricTestRunner.class)
public class NdLoginTest extends LoginTestBase {
	/**
	 * Written only by the listener; it stays null when the flow ends without a user, so done is
	 * what tells an ended flow from one still running.
	 */
	private UserInfo finished;
	private boolean done;
	private final NdMiscCallbackListener.IProcessListener listener = new NdMiscCallbackListener.IProcessListener() {
		@Override
		public void onFinishLoginProcess(UserInfo userInfo) {
			finished = userInfo;
			done = true;
		}

		// Left empty: the tests check only the final callback.
		@Override
		public void onBeforeFinishLoginProcess(UserInfo userInfo) {
		}
	};

	private Activity host() {
		// setup() runs create, start and resume, so the host can start activities.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The screen as NdLoginplatform.startLoginAcitvity opens it (here through loginForSwitchUser). */
	private NdLogin openLogin() {
		Activity host = host();
		// The platform starts NdLogin from the host; the intent is checked to target NdLogin
		// before the screen is built from it.
		NdLoginplatform.getInstance(1).loginForSwitchUser(host, APPID, listener);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(NdLogin.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(NdLogin.class, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void signsInTypedAccount() throws Exception {
		NdLogin screen = openLogin();
		type(screen, R.id.etAccount, "10000000002");
		type(screen, R.id.etPassword, "PASSWORD_PLACEHOLDER");
		screen.findViewById(R.id.login).performClick();
		// The click starts a background sign-in; done is set only once its result is posted to the
		// main looper.
		waitFor(() -> done);
		// A positive OAP uid, a non-empty session and a finishing screen together show success;
		// the account is also saved as the last user.
		assertEquals(20002, finished.getOapUid());
		assertFalse(finished.getSessionId().isEmpty());
		assertTrue(screen.isFinishing());
		assertEquals("10000000002", LoginPro.getInstance(ctx).getLastUserInfo().getUserName());
	}

	@Test
	public void emptyAccountShowsItsMessage() {
		NdLogin screen = openLogin();
		screen.findViewById(R.id.login).performClick();
		// An empty account is refused before any request, so the toast is there at once, without
		// waitFor.
		assertEquals(ctx.getString(R.string.nd_empty_account), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void wrongPasswordStaysOnScreenWithMessage() throws Exception {
		NdLogin screen = openLogin();
		type(screen, R.id.etAccount, "zhangsan");
		type(screen, R.id.etPassword, "nope");
		screen.findViewById(R.id.login).performClick();
		// A refused sign-in leaves done false, so the test waits on the toast text instead.
		waitFor(() -> ctx.getString(R.string.nd_login_psw_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertFalse(done);
	}

	@Test
	public void dropDownListsSavedAccounts() {
		LoginPro pro = LoginPro.getInstance(ctx);
		assertEquals(0, pro.userLogin(1, APPID, account("zhangsan", "zhang123"), new StringBuilder()));
		// Two saved accounts; the later sign-in is listed first, which puts zhangsan in row 1.
		assertEquals(0, pro.userLogin(1, APPID, account("10000000001", "PASSWORD_PLACEHOLDER"), new StringBuilder()));
		NdLogin screen = openLogin();
		screen.findViewById(R.id.btn_drop_down).performClick();
		// The drop-down button shows a PopupWindow whose content is a ListView of the saved
		// accounts.
		PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView();
		assertEquals(2, list.getAdapter().getCount());
		// getView builds row 1 directly. Its first child holds the name, and clicking it copies
		// the name into the account field and closes the popup.
		LinearLayout row = (LinearLayout) list.getAdapter().getView(1, null, list);
		assertEquals("zhangsan", ((TextView) row.getChildAt(0)).getText().toString());
		row.getChildAt(0).performClick();
		assertEquals("zhangsan", ((EditText) screen.findViewById(R.id.etAccount)).getText().toString());
		assertFalse(popup.isShowing());
	}

	@Test
	public void backEndsWithoutUser() {
		NdLogin screen = openLogin();
		// Back ends the flow at once: the listener is called with null and the screen finishes.
		screen.findViewById(R.id.tvBack).performClick();
		assertTrue(done);
		assertNull(finished);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void lastSavedUserSignsInWithoutScreen() throws Exception {
		// Saving zhangsan first lets loginForLastUser sign in in the background and call the
		// listener without starting NdLogin.
		assertEquals(0, LoginPro.getInstance(ctx).userLogin(1, APPID, account("zhangsan", "zhang123"), new StringBuilder()));
		Activity host = host();
		NdLoginplatform.getInstance(1).loginForLastUser(host, APPID, listener);
		waitFor(() -> done);
		assertEquals(20004, finished.getOapUid());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void refusedByCallerFallsBackToScreen() throws Exception {
		assertEquals(0, LoginPro.getInstance(ctx).userLogin(1, APPID, account("zhangsan", "zhang123"), new StringBuilder()));
		Activity host = host();
		// onLoginProcess returning false refuses the saved user. The platform then opens NdLogin
		// with that user in the USER extra, and the flow does not finish.
		NdLoginplatform.getInstance(1).loginForLastUser(host, APPID, listener, new NdMiscCallbackListener.ILoginProcessListener() {
			@Override
			public boolean onLoginProcess(UserInfo userInfo) {
				return false;
			}

			@Override
			public void onDeleteUser(UserInfo userInfo) {
			}
		});
		// peek leaves the intent queued, so getNextStartedActivity below still returns it.
		waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(NdLogin.class.getName(), intent.getComponent().getClassName());
		assertEquals("zhangsan", ((UserInfo) intent.getSerializableExtra("USER")).getUserName());
		assertFalse(done);
	}

	@Test
	public void registerFromAScreenOpenedWithoutExtras() {
		// Built with no intent extras; the register button must still start NdCommonRegist.
		NdLogin screen = Robolectric.buildActivity(NdLogin.class).setup().get();
		screen.findViewById(R.id.regist).performClick();
		assertEquals(NdCommonRegist.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerByPhoneReturnsToSignIn() throws Exception {
		NdLogin screen = openLogin();
		screen.findViewById(R.id.regist).performClick();
		Intent toRegist = shadowOf(screen).getNextStartedActivity();
		NdCommonRegist regist = Robolectric.buildActivity(NdCommonRegist.class, toRegist).setup().get();
		// The form's fields are reached by position in the content view's first child: 0 phone, 1
		// nickname, 2 password, 3 SMS code, 4 send-code button and 5 submit.
		ViewGroup form = (ViewGroup) ((ViewGroup) regist.findViewById(android.R.id.content)).getChildAt(0);
		// 137 followed by eight zero-padded digits of nanoTime, so a remainder of 1234 gives
		// 13700001234. This yields a number unlikely to be registered already.
		String phone = "137" + String.format("%08d", System.nanoTime() % 100000000);
		((EditText) form.getChildAt(0)).setText(phone);
		((EditText) form.getChildAt(1)).setText("新同学");
		((EditText) form.getChildAt(2)).setText("pass1234");
		form.getChildAt(4).performClick();
		// Accounts.smsCode returns the code issued for the phone once the background request has
		// reached the server.
		waitFor(() -> Accounts.smsCode(phone) != null);
		((EditText) form.getChildAt(3)).setText(Accounts.smsCode(phone));
		form.getChildAt(5).performClick();
		// Submitting registers in the background and then starts NdLogin again.
		waitFor(() -> shadowOf(regist).peekNextStartedActivity() != null);

		NdLogin back = Robolectric.buildActivity(NdLogin.class, shadowOf(regist).getNextStartedActivity()).setup().get();
		// The sign-in screen that is reopened shows a panel whose text contains the new phone, and
		// the account is saved locally.
		assertEquals(View.VISIBLE, back.findViewById(R.id.linearLayout11).getVisibility());
		assertTrue(((TextView) back.findViewById(R.id.textView11)).getText().toString().contains(phone));
		assertNotNull(LoginPro.getInstance(ctx).getUserByUserName(phone));
	}
}
