/*
 * Drives the sign-in screen through identity activation and checks where each path ends. Each test
 * creates an account, preregisters one or more identities for it through the base class, and calls
 * signInOnScreen, which types the credentials, taps sign-in and waits until either another screen
 * was started or the identity list became visible. One waiting identity leads straight to
 * ActiveIdentity. Two or more fill the list, whose rows after the identities are a "don't hint"
 * row and a cancel row. The tests then check the started intents, the member records in the
 * account stubs and the stored "activeUnhint" flag.
 */
package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.utils.ConfigHelper;
import com.nd.android.u.oap.zxedu.R;
import com.nd.rj.common.login.LoginPro;
import com.nd.stubs.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Identity activation at sign-in: one waiting identity, several, and "don't hint". */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends StartTestBase {

	/** Signs the account in on the sign-in screen and waits until it leaves or lists identities. */
	private LoginActivity signInOnScreen(String name) throws Exception {
		// The helper returns in either outcome, so each caller works out which one happened from
		// isFinishing, the started activity or the list.
		LoginActivity screen = start(LoginActivity.class, new Intent(ctx, LoginActivity.class));
		type(screen, com.nd.weibo.R.id.etAccount, name);
		type(screen, com.nd.weibo.R.id.etPassword, "pass1234");
		screen.findViewById(com.nd.weibo.R.id.login).performClick();
		// The condition covers both outcomes: with one identity the screen starts another
		// activity, with several it shows activeView in place.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null
				|| screen.findViewById(R.id.activeView).getVisibility() == View.VISIBLE);
		return screen;
	}

	/**
	 * The row view is built from the adapter so the click carries a real child view; the position
	 * also serves as the row id.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * Types the name, submits, and waits for ActiveIdentitySuccess to start, so callers use it
	 * only for names that should be accepted.
	 */
	private static ActiveIdentitySuccess activate(ActiveIdentity page, String name) throws Exception {
		type(page, R.id.etInputName, name);
		page.findViewById(R.id.active).performClick();
		waitFor(() -> started(page, ActiveIdentitySuccess.class));
		return next(page, ActiveIdentitySuccess.class);
	}

	@Test
	public void oneWaitingIdentityIsActivatedThenSignsIn() throws Exception {
		String name = newAccount();
		long uid = preregister(name, 1, "周老师");
		LoginActivity screen = signInOnScreen(name);
		assertTrue(screen.isFinishing());
		ActiveIdentity page = next(screen, ActiveIdentity.class);
		// With a single identity there is no list to return to, so the back control is hidden; the
		// several-identities test expects it shown.
		assertEquals(View.GONE, page.findViewById(R.id.header_left_view).getVisibility());

		ActiveIdentitySuccess done = activate(page, "周老师");
		// Activation links the preregistered member to the signed-in account: the member's uapUid
		// becomes that account's uid.
		assertEquals(Accounts.get().userByName(name).uid, Accounts.get().member(uid).uapUid);
		waitFor(() -> done.findViewById(R.id.tvActiveOther).getVisibility() == View.GONE);
		done.findViewById(R.id.finish).performClick();
		// the identity's first sign-in opens the first-login wizard
		waitFor(() -> started(done, FirstSetMyPortrait.class));
		// After the wizard starts, the current user is the activated identity's uid, not the
		// account's.
		assertEquals(uid, GlobalVariable.getInstance().getCurrentUser().getUid());
	}

	@Test
	public void severalWaitingIdentitiesAreListedOnThePage() throws Exception {
		String name = newAccount();
		preregister(name, 1, "吴老师");
		long other = preregister(name, 3, "吴家长");
		LoginActivity screen = signInOnScreen(name);
		ListView list = (ListView) screen.findViewById(R.id.lvIdentity);
		// Two identities give four rows: positions 0 and 1 are the identities, 2 is the "don't
		// hint" row and 3 is cancel, as the other tests tap them.
		assertEquals(4, list.getAdapter().getCount());
		click(list, 0);
		ActiveIdentity page = next(screen, ActiveIdentity.class);
		assertEquals(View.VISIBLE, page.findViewById(R.id.header_left_view).getVisibility());

		ActiveIdentitySuccess done = activate(page, "吴老师");
		ListView others = (ListView) done.findViewById(R.id.lvOtherAccount);
		waitFor(() -> others.getAdapter() != null);
		// Only the second identity, which is still waiting, is offered on the success page.
		assertEquals(1, others.getAdapter().getCount());
		click(others, 0);
		// Tapping it starts the flow again for that identity, passed as the "oapuser" extra, and
		// closes the success page.
		Intent again = shadowOf(done).getNextStartedActivity();
		assertEquals(other, ((OapUser) again.getSerializableExtra("oapuser")).getUid());
		assertTrue(done.isFinishing());
	}

	@Test
	public void wrongNameIsRefused() throws Exception {
		String name = newAccount();
		long uid = preregister(name, 2, "郑同学");
		ActiveIdentity page = next(signInOnScreen(name), ActiveIdentity.class);
		type(page, R.id.etInputName, "别人");
		page.findViewById(R.id.active).performClick();
		// The refusal shows only as a toast, so the test waits for its text, then checks that no
		// success page started and that uapUid stayed 0.
		waitFor(() -> "姓名与登记信息不符".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(started(page, ActiveIdentitySuccess.class));
		assertEquals(0, Accounts.get().member(uid).uapUid);
	}

	@Test
	public void dontHintIsStoredAndLaterSignInsGoStraightIn() throws Exception {
		String name = boundAccount("1");
		preregister(name, 3, "冯家长");
		preregister(name, 2, "冯同学");
		LoginActivity screen = signInOnScreen(name);
		ListView list = (ListView) screen.findViewById(R.id.lvIdentity);
		// Row 2, after the two identities, carries the "don't hint" label.
		assertEquals(ctx.getString(R.string.active_not_hint),
				((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tvItem)).getText().toString());
		click(list, 2);
		// Choosing it skips activation and opens the main frame.
		waitFor(() -> started(screen, MainFrameActivty.class));
		long uap = LoginPro.getInstance(ctx).getUserByUserName(name).getUapUid();
		// The choice is stored under "activeUnhint", keyed by the account's uap uid, so it
		// outlasts this screen.
		assertTrue(ConfigHelper.loadBooleanKey(ctx, String.valueOf(uap), "activeUnhint"));

		LoginActivity later = signInOnScreen(name);
		// The second sign-in starts the main frame without showing the list; signInOnScreen's wait
		// already ended on that start.
		assertTrue(started(later, MainFrameActivty.class));
	}

	@Test
	public void laterSignsInWithoutActivating() throws Exception {
		String name = boundAccount("1");
		long uid = preregister(name, 3, "陈家长");
		ActiveIdentity page = next(signInOnScreen(name), ActiveIdentity.class);
		// For this account the page offers the no_active control; tapping it enters the main frame
		// and leaves the identity unlinked, with uapUid still 0.
		assertEquals(View.VISIBLE, page.findViewById(R.id.no_active).getVisibility());
		page.findViewById(R.id.no_active).performClick();
		waitFor(() -> started(page, MainFrameActivty.class));
		assertEquals(0, Accounts.get().member(uid).uapUid);
	}

	@Test
	public void cancelHidesTheListAndStaysSignedOut() throws Exception {
		String name = newAccount();
		preregister(name, 1, "褚老师");
		preregister(name, 2, "褚同学");
		LoginActivity screen = signInOnScreen(name);
		ListView list = (ListView) screen.findViewById(R.id.lvIdentity);
		// With two identities, row 3 is cancel: it hides the list, keeps the sign-in screen open
		// and starts nothing.
		click(list, 3);
		assertEquals(View.GONE, screen.findViewById(R.id.activeView).getVisibility());
		assertFalse(screen.isFinishing());
		// getNextStartedActivity removes what it returns, so null means nothing at all was started
		// after sign-in.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}
}
