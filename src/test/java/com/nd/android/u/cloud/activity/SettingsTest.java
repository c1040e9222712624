/*
 * Opens the main frame on its settings tab through FrameTestBase and checks where each row leads.
 * It also covers log-off with the IMS link offline and online, exit confirmed and cancelled, and
 * the silent flag of the common settings. Several tests change process-wide state: GlobalVariable
 * and IMSGlobalVariable flags, and the JVM security manager. Those tests set the state back at
 * their end, because the singletons outlive a single test.
 */
package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.service.ReceiveMessageService;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.ui.TweetProfileActivity;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** The settings tab: its rows, log-off, exit, and the common settings it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends FrameTestBase {

	private SettingActivity settingsTab(MainFrameActivty frame) {
		// The tab's content is whatever activity the frame's local manager shows now, cast to
		// SettingActivity, which holds only while the settings tab is selected.
		return (SettingActivity) frame.getLocalManager().getCurrentActivity();
	}

	@Test
	public void eachRowOpensWhatItNames() {
		MainFrameActivty frame = openFrame(MainFrameActivty.SETTAB);
		SettingActivity tab = settingsTab(frame);
		assertEquals("V1.0", ((TextView) tab.findViewById(R.id.newver_tx)).getText().toString());
		// Pairs each row's view id with the activity class its click must start.
		Object[][] rows = { { R.id.unit_layout, OrgDetailActivity.class }, { R.id.switchidentitie_layout, IdentityselectActivity.class },
				{ R.id.suggestsubitopinion_layout, SuggestSubitopinionActivity.class }, { R.id.homepage_layout, TweetProfileActivity.class },
				{ R.id.changepwd_layout, JoinOrgActivity_modify_psw.class }, { R.id.commonsettings_layout, CommonSettingActivity.class },
				{ R.id.aboutsoftware_layout, HelpUpdateActivity.class }, { R.id.app_layout, MainAppActivity.class },
				{ R.id.more_soft_layout, RecommendActivity.class } };
		for (Object[] row : rows) {
			tab.findViewById((Integer) row[0]).performClick();
			// Robolectric removes the intent it returns here, so each row is checked only against
			// the intent from its own click.
			Intent next = shadowOf(frame).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
			if (row[1] == TweetProfileActivity.class) {
				// The profile row must carry the signed-in user's OAP uid as the uid extra; 0 is
				// the fallback if the extra is missing.
				assertEquals(user.getOapUid(), next.getLongExtra("uid", 0));
			}
			// Each target is built from its intent and set up to show it opens without finishing
			// itself at once; the class's simple name labels a failing check.
			android.app.Activity screen = Robolectric.buildActivity(((Class<?>) row[1]).asSubclass(android.app.Activity.class), next)
					.setup().get();
			assertFalse(((Class<?>) row[1]).getSimpleName(), screen.isFinishing());
		}
	}

	@Test
	public void logOffReturnsToTheSignInScreenWithTheSessionCleared() throws Exception {
		// A non-empty session id is set first, so the check below shows log-off empties it.
		GlobalVariable.getInstance().setWlSid("wl-session");
		IMSGlobalVariable.getInstance().setOnline(false);
		MainFrameActivty frame = openFrame(MainFrameActivty.SETTAB);
		SettingActivity tab = settingsTab(frame);
		tab.findViewById(R.id.logoff_layout).performClick();
		Intent next = shadowOf(frame).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP must be set, so any screens above an existing sign-in screen are
		// removed.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("", GlobalVariable.getInstance().getWlSid());
		assertTrue(tab.isFinishing());
		// Offline: the sign-in in progress is stopped; nothing is dropped from memory.
		assertTrue(GlobalVariable.getInstance().isLoginStopFlag());
		assertFalse(next.hasExtra("clearmem"));
		// The stop flag is set back to false so it does not carry into the sign-in screen built
		// next or into later tests.
		GlobalVariable.getInstance().setLoginStopFlag(false);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertNotNull(login.findViewById(com.nd.weibo.R.id.login));
		maskingDone();
	}

	/** The sign-in screen masks the saved password a second later, on a timer: here, not in the next test. */
	private static void maskingDone() throws InterruptedException {
		// Sleeps past the one-second delay, then runs the main looper's pending tasks so the
		// masking runs now.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void logOffWhileOnlineDropsTheUsersDataFromMemory() throws Exception {
		IMSGlobalVariable.getInstance().setOnline(true);
		try {
			MainFrameActivty frame = openFrame(MainFrameActivty.SETTAB);
			settingsTab(frame).findViewById(R.id.logoff_layout).performClick();
			Intent next = shadowOf(frame).getNextStartedActivity();
			// Online, log-off asks the sign-in screen to drop memory through the clearmem extra
			// and leaves the stop flag unset.
			assertTrue(next.getBooleanExtra("clearmem", false));
			assertFalse(GlobalVariable.getInstance().isLoginStopFlag());
			Object friends = GlobalVariable.getInstance().getFriendGroups();
			Robolectric.buildActivity(LoginActivity.class, next).setup();
			// Building the sign-in screen with that extra replaces the friend-groups object
			// GlobalVariable held before.
			assertNotSame(friends, GlobalVariable.getInstance().getFriendGroups());
			maskingDone();
		} finally {
			// Offline is restored even when a check fails, since IMSGlobalVariable outlives the
			// test.
			IMSGlobalVariable.getInstance().setOnline(false);
		}
	}

	@Test
	public void exitStopsTheServicesAndEndsTheApp() {
		MainFrameActivty frame = openFrame(MainFrameActivty.SETTAB);
		settingsTab(frame).findViewById(R.id.login_out).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出程序吗?", shadowOf(dialog).getMessage().toString());
		SecurityManager before = System.getSecurityManager();
		// This manager allows every permission but turns System.exit into a SecurityException
		// carrying the status, so the test JVM survives and the status can be read.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Reached only if clicking OK and running the looper never called System.exit.
			throw new AssertionError("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The earlier manager is put back whether or not an exit was caught.
			System.setSecurityManager(before);
		}
		// Besides exiting with 0, the app must kill its own process, finish the frame, stop
		// ReceiveMessageService and clear sysExists; the flag is set back for later tests.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(frame.isFinishing());
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(ReceiveMessageService.class.getName(), stopped.getComponent().getClassName());
		assertFalse(GlobalVariable.getInstance().isSysExists());
		GlobalVariable.getInstance().setSysExists(true);
	}

	@Test
	public void exitDialogBackKeepsTheAppRunning() {
		MainFrameActivty frame = openFrame(MainFrameActivty.SETTAB);
		settingsTab(frame).findViewById(R.id.login_out).performClick();
		// The negative button only closes the dialog: the frame keeps running and no service stop
		// is recorded.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(frame.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
	}

	@Test
	public void commonSettingsAreStoredAndReadBack() {
		CommonSettingActivity screen = Robolectric.buildActivity(CommonSettingActivity.class).setup().get();
		CheckBox silent = (CheckBox) screen.findViewById(R.id.commonsetting_cb_silent);
		// Works from either starting state: one click flips it, so silent must read 1 if the box
		// was unchecked and 0 if it was checked.
		boolean was = silent.isChecked();
		silent.performClick();
		assertEquals(was ? 0 : 1, GlobalVariable.getInstance().getCommonconfig().getSilent());
		// A second instance reads the stored value back, so its box shows the flipped state, and
		// its header's right button is hidden.
		CommonSettingActivity again = Robolectric.buildActivity(CommonSettingActivity.class).setup().get();
		assertEquals(!was, ((CheckBox) again.findViewById(R.id.commonsetting_cb_silent)).isChecked());
		assertEquals(View.GONE, again.findViewById(com.nd.weibo.R.id.header_btn_right).getVisibility());
	}
}
