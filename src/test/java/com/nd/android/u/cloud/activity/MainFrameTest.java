/*
 * Robolectric tests for MainFrameActivty, which hosts each tab as a child activity and shows that
 * child's decor view in container. They cover choosing a tab by intent id or by footer tap,
 * remembering the last tab across a restart, the chat unread badge, the timing of the double-back
 * exit, and the version check that marks a newer build. openFrame comes from the base class. back
 * sends a full down and up pair through dispatchKeyEvent. Several tests read or set the frame's
 * fields container, currentTab and currentTime directly.
 */
package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.message.MessageReceiveHandler;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.ui.TweetListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main frame: its tabs, the unread badge, leaving with back, the silent version check. */
@RunWith(RobolectricTestRunner.class)
public class MainFrameTest extends FrameTestBase {

	@Test
	public void opensOnTheTabItsIdNames() {
		MainFrameActivty frame = openFrame(MainFrameActivty.SETTAB);
		assertTrue(frame.getLocalManager().getCurrentActivity() instanceof SettingActivity);
		// The shown tab's decor view must be the first child of container.
		assertEquals(frame.getLocalManager().getCurrentActivity().getWindow().getDecorView(), frame.container.getChildAt(0));
		assertEquals(MainFrameActivty.press_color, ((TextView) frame.findViewById(R.id.main_foot_text_set)).getCurrentTextColor());
	}

	@Test
	public void footerTapsSwitchTabsAndTheLastTabIsRemembered() {
		// The controller is kept so this frame goes through pause, stop and destroy before a new
		// one is built, and the new frame then starts on the last tab chosen.
		ActivityController<MainFrameActivty> c = Robolectric.buildActivity(MainFrameActivty.class).setup();
		c.get().findViewById(R.id.main_foot_layout_contacts).performClick();
		assertTrue(c.get().getLocalManager().getCurrentActivity() instanceof MainActivity);
		c.get().findViewById(R.id.main_foot_img_friendcircle).performClick();
		assertTrue(c.get().getLocalManager().getCurrentActivity() instanceof TweetListActivity);
		c.get().findViewById(R.id.main_foot_layout_appcenter).performClick();
		assertTrue(c.get().getLocalManager().getCurrentActivity() instanceof AppCenterActivity);
		c.pause().stop().destroy();

		MainFrameActivty again = Robolectric.buildActivity(MainFrameActivty.class).setup().get();
		assertEquals(MainFrameActivty.APPCENTER, again.currentTab);
		assertTrue(again.getLocalManager().getCurrentActivity() instanceof AppCenterActivity);
	}

	@Test
	public void aNewStartWithoutIdGoesToTheFriendCircle() {
		MainFrameActivty frame = openFrame(MainFrameActivty.SETTAB);
		// An id in the new intent switches tabs, while an intent without an id falls back to the
		// friend circle.
		frame.onNewIntent(new android.content.Intent(ctx, MainFrameActivty.class).putExtra("id", MainFrameActivty.CONTACTSTAB));
		assertTrue(frame.getLocalManager().getCurrentActivity() instanceof MainActivity);
		frame.onNewIntent(new android.content.Intent(ctx, MainFrameActivty.class));
		assertTrue(frame.getLocalManager().getCurrentActivity() instanceof TweetListActivity);
	}

	@Test
	public void anIdOutsideTheTabsLeavesAllTabsNormalAndBackStillExits() {
		// 7 matches none of the tab ids, so no footer label takes the press colour.
		MainFrameActivty frame = openFrame(7);
		assertEquals(MainFrameActivty.normal_color, ((TextView) frame.findViewById(R.id.main_foot_text_set)).getCurrentTextColor());
		// The first back only warns, and the second, inside the window, finishes the frame.
		back(frame);
		back(frame);
		assertTrue(frame.isFinishing());
	}

	@Test
	public void unreadBadgeShowsTheQueuedCount() {
		MainFrameActivty frame = openFrame(MainFrameActivty.SETTAB);
		TextView badge = (TextView) frame.findViewById(R.id.main_foot_chat_count_msg);
		// A new user of unit 96160 may already have the client service's welcome message.
		int before = MessageQueue.getInstance().getMessageCount();
		assertEquals(before > 0 ? View.VISIBLE : View.GONE, badge.getVisibility());
		// Three text messages with distinct ids go through MessageReceiveHandler, so each one adds
		// to the queued count.
		for (int i = 1; i <= 3; i++) {
			ImsMessage msg = new ImsMessage();
			msg.setFromUid(20001);
			msg.setToUid(user.getOapUid());
			msg.setMsgid(i);
			msg.setType(0);
			msg.setData("第" + i + "条");
			MessageReceiveHandler.msgHandler(msg);
		}
		// The badge update runs on the main looper, and idle runs it before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Example: with one welcome message already queued, the badge reads "4".
		assertEquals(String.valueOf(before + 3), badge.getText().toString());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		MainFrameActivty frame = openFrame(MainFrameActivty.SETTAB);
		back(frame);
		assertFalse(frame.isFinishing());
		back(frame);
		assertTrue(frame.isFinishing());
	}

	@Test
	public void aSecondBackAfterTwoSecondsOnlyWarnsAgain() {
		MainFrameActivty frame = openFrame(MainFrameActivty.CONTACTSTAB);
		back(frame);
		// Moving the recorded first-back time 2500 ms earlier puts the second back outside the
		// two-second window, so it only warns again; the third back then exits.
		frame.currentTime -= 2500;
		back(frame);
		assertFalse(frame.isFinishing());
		back(frame);
		assertTrue(frame.isFinishing());
	}

	@Test
	public void silentUpdateCheckShowsTheNewMark() throws Exception {
		// The installed build is older than the newest one the version service knows.
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionCode = 0;
		// checkupgrade is true before the start, so the silent check is due.
		assertTrue(SharedPreferenceHelper.getInstance(ctx).loadBooleanKey("checkupgrade", false));
		MainFrameActivty frame = openFrame(MainFrameActivty.CHATTAB);
		View mark = frame.findViewById(R.id.bt_main_foot_img_appbox_message);
		waitFor(() -> mark.getVisibility() == View.VISIBLE);
		// Checked once per start; the settings tab hides the mark.
		assertFalse(SharedPreferenceHelper.getInstance(ctx).loadBooleanKey("checkupgrade", true));
		frame.findViewById(R.id.main_foot_layout_set).performClick();
		assertEquals(View.GONE, mark.getVisibility());
	}

	@Test
	public void aNewerVersionFoundBeforeIsMarkedWithoutAskingAgain() {
		// The stored new-version flag lets the frame show the mark at once, with no new check.
		PubFunction.saveNewVersion(ctx);
		MainFrameActivty frame = openFrame(MainFrameActivty.CHATTAB);
		assertEquals(View.VISIBLE, frame.findViewById(R.id.bt_main_foot_img_appbox_message).getVisibility());
		assertTrue(SharedPreferenceHelper.getInstance(ctx).loadBooleanKey("checkupgrade", false));
		// Shown once per start.
		assertFalse(SharedPreferenceHelper.getInstance(ctx).loadBooleanKey("isshow", true));
	}

	@Test
	public void firstSignInOfAUserOpensTheFriendCircle() {
		// Removing the "<uid>-Login" preference makes this the user's first sign-in, so the frame
		// opens the friend circle despite SETTAB; the second open honours SETTAB, which shows that
		// the first open recorded the sign-in.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove(user.getOapUid() + "-Login").commit();
		assertEquals(MainFrameActivty.FRIENDCIRCLETAB, openFrame(MainFrameActivty.SETTAB).currentTab);
		assertEquals(MainFrameActivty.SETTAB, openFrame(MainFrameActivty.SETTAB).currentTab);
	}

	/**
	 * A down event followed by an up event makes one full back press, which the frame handles
	 * through dispatchKeyEvent.
	 */
	private static void back(MainFrameActivty frame) {
		frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
