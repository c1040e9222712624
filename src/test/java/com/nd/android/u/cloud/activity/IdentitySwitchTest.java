/*
 * Robolectric tests for the identity-selection screen: listing the identities bound to one
 * account, refreshing after a new binding, switching identity, picking a waiting identity to
 * activate, and the screen's menu. open starts the screen and waits for the list adapter to fill,
 * because the identities arrive asynchronously. list, row and menu locate views, and row maps a
 * uid to its position or fails the test. Each test builds its account through the base class
 * helpers (boundAccount, bind, preregister) and signs in before opening the screen.
 */
package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.oap.zxedu.R;
import com.nd.stubs.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Switching identity (IdentityselectActivity): the list, refresh, the switch, activation, its menu. */
@RunWith(RobolectricTestRunner.class)
public class IdentitySwitchTest extends StartTestBase {

	private IdentityselectActivity open() throws Exception {
		IdentityselectActivity screen = start(IdentityselectActivity.class, new Intent(ctx, IdentityselectActivity.class));
		ListView list = list(screen);
		// The adapter fills asynchronously, so the helper waits until the list has at least one
		// row.
		waitFor(() -> list.getAdapter().getCount() > 0);
		return screen;
	}

	/** Opens the menu (menu key): its grid of choices. */
	private static GridView menu(IdentityselectActivity screen) {
		// Each call raises the menu popup again and returns the grid from the application's newest
		// popup window.
		screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		return (GridView) shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(com.nd.weibo.R.id.menu_gridview);
	}

	private static ListView list(IdentityselectActivity screen) {
		return (ListView) screen.findViewById(R.id.search_result_identity_list);
	}

	/**
	 * Rows are found by uid, so the tests do not depend on row order.
	 */
	private static int row(ListView list, long uid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((BindUser) list.getAdapter().getItem(i)).getUid() == uid) return i;
		}
		throw new AssertionError("no row for " + uid);
	}

	@Test
	public void listsRefreshesAndSwitchesToAnotherIdentity() throws Exception {
		String name = boundAccount("1");
		long parent = bind(name, 3, "林家长");
		signIn(name, "pass1234");
		long first = GlobalVariable.getInstance().getUid();
		IdentityselectActivity screen = open();
		ListView list = list(screen);
		// The two rows are the account's signed-in identity and the parent bound above.
		assertEquals(2, list.getAdapter().getCount());
		// The row of the identity currently in use is the tagged one.
		assertTrue(((BindUser) list.getAdapter().getItem(row(list, first))).isTag());

		// This identity is bound after the screen has loaded, so it can appear only after the
		// refresh.
		long student = bind(name, 2, "林同学");
		screen.findViewById(com.nd.weibo.R.id.identity_bt_refresh).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		// row throws when the uid is missing, so this line serves as the assertion that the
		// student was listed.
		row(list, student);

		int at = row(list, parent);
		// performItemClick needs a row view, and getView with a null convertView builds one.
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		// the parent's first sign-in: the micro-blog has not seen the wizard done for it
		waitFor(() -> started(screen, FirstSetMyPortrait.class));
		// After the switch, both the stored configuration and the current user name the parent.
		assertEquals(parent, GlobalVariable.getInstance().getSysconfiguration().getOapUid());
		assertEquals(parent, GlobalVariable.getInstance().getCurrentUser().getUid());
	}

	@Test
	public void activateListsTheWaitingIdentitiesToPickFrom() throws Exception {
		String name = boundAccount("1");
		preregister(name, 3, "何家长");
		// Only the student's uid is kept, and the parent is preregistered too so that the picker
		// lists two identities.
		long student = preregister(name, 2, "何同学");
		signIn(name, "pass1234");
		IdentityselectActivity screen = open();
		screen.findViewById(R.id.identity_search_org_list_btn_createunit).performClick();
		waitFor(() -> started(screen, ActiveSelect.class));
		ActiveSelect select = next(screen, ActiveSelect.class);
		ListView list = (ListView) select.findViewById(R.id.lvIdentity);
		assertEquals(2, list.getAdapter().getCount());
		// Row order is not assumed: each row view's tag holds its OapUser, so the student is at 0
		// when the uids match and at 1 otherwise.
		int at = ((OapUser) list.getAdapter().getView(0, null, list).getTag()).getUid() == student ? 0 : 1;
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		Intent intent = shadowOf(select).getNextStartedActivity();
		assertEquals(ActiveIdentity.class.getName(), intent.getComponent().getClassName());
		assertEquals(student, ((OapUser) intent.getSerializableExtra("oapuser")).getUid());
		// Choosing a waiting identity starts ActiveIdentity with that user and with hideUnActive
		// set.
		assertTrue(intent.getBooleanExtra("hideUnActive", false));
	}

	@Test
	public void menuHasRefreshHelpLogOutAndExit() throws Exception {
		String name = boundAccount("1");
		signIn(name, "pass1234");
		IdentityselectActivity screen = open();
		GridView grid = menu(screen);
		String[] titles = new String[grid.getAdapter().getCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(com.nd.weibo.R.id.menu_item_tv)).getText().toString();
		}
		// The menu order is refresh, help, log out, exit, and the positions clicked below rely on
		// it.
		assertEquals("[刷新, 帮助, 注销, 退出]", java.util.Arrays.toString(titles));
		// Binding after the screen has loaded and then choosing refresh at position 0 must grow
		// the list to two rows.
		bind(name, 2, "林同学");
		grid.performItemClick(null, 0, 0);
		waitFor(() -> list(screen).getAdapter().getCount() == 2);
		// Exit at position 3 only raises a confirming dialog, which is dismissed before the next
		// step.
		menu(screen).performItemClick(null, 3, 3);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		grid = menu(screen);
		// The popup is kept so the test can check that choosing help at position 1 closes it.
		PopupWindow menu = shadowOf(screen.getApplication()).getLatestPopupWindow();
		grid.performItemClick(null, 1, 1);
		assertEquals(HelpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(!menu.isShowing());

		// Log out at position 2 returns to LoginActivity with CLEAR_TOP and finishes this screen.
		menu(screen).performItemClick(null, 2, 2);
		Intent out = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), out.getComponent().getClassName());
		assertTrue((out.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void identityInUseLogsOutToTheSignInScreen() throws Exception {
		signIn(boundAccount("1"), "pass1234");
		IdentityselectActivity screen = open();
		ListView list = list(screen);
		int at = row(list, GlobalVariable.getInstance().getUid());
		// Choosing the identity already in use logs out instead of switching.
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		Intent out = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), out.getComponent().getClassName());
		assertTrue((out.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void identityTakenAwayMeanwhileIsNotSwitchedTo() throws Exception {
		String name = boundAccount("1");
		long other = bind(name, 96171, 3, "林家长");
		signIn(name, "pass1234");
		long first = GlobalVariable.getInstance().getUid();
		IdentityselectActivity screen = open();
		ListView list = list(screen);
		// If bind returned the signed-in uid, the other of the two rows is used; 1 - row gives 1
		// for row 0 and 0 for row 1, which holds only with exactly two rows.
		if (other == first) other = ((BindUser) list.getAdapter().getItem(1 - row(list, first))).getUid();
		// Zeroing the member's uapUid in the stub accounts after the list has loaded makes the
		// identity appear taken away while the screen is open.
		Accounts.get().member(other).uapUid = 0;
		int at = row(list, other);
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		waitFor(() -> ctx.getString(R.string.oap_login_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertFalse(started(screen, MainFrameActivty.class));
		// The failed switch leaves the stored configuration on the first identity.
		assertEquals(first, GlobalVariable.getInstance().getSysconfiguration().getOapUid());
	}
}
