/*
 * Sends app messages, as type 100 IM packets from a second client, to the signed-in teacher. Each
 * test then opens AppMessageListActivity with an appid and code, as the conversation list would,
 * and checks what it shows and what taps start. Stored messages are counted with SQL on
 * uu_chatrecord by matching the JSON body, and unread ones through MessageQueue. Before each test
 * the unit's apps are loaded for the teacher and the intents queued by sign-in are drained, so
 * getNextStartedActivity afterwards returns only what the test caused. The apps used are 12
 * "score", 101 "club", 102 "love" and 99 "old", which the unit no longer has.
 */
package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.ChatTestBase;
import com.nd.android.u.chat.ImPeer;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.oap.zxedu.R;
import com.nd.stubs.OapGroupApi;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * App messages (type 100 over IM, sent here by Zhang San's second client) as the teacher (20001)
 * sees them: the list per app, its settings, and a club application's message.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMessagesTest extends ChatTestBase {
	/**
	 * Sequence number of each sent packet; it is static and only grows, so packets from every test
	 * in the run get distinct values, starting at 101.
	 */
	private static int wseq = 100;

	@Before
	public void apps() throws Exception {
		SynOapApp.initAppInfo(TEACHER);
		// getNextStartedActivity removes one intent per call, so looping until null empties the
		// queue.
		while (shadowOf(screen).getNextStartedActivity() != null) {
			// what the sign-in opened
		}
	}

	private static void send(ImPeer from, int appid, String code, String bussid, String text) throws Exception {
		// The body is the app payload (appid, code, bussid and text) serialised to a JSON string
		// inside the packet.
		from.send(packet("msg", "to", TEACHER, "type", 100, "wseq", ++wseq, "body",
				new JSONObject().put("appid", appid).put("code", code).put("bussid", bussid).put("text", text).toString()));
	}

	private static int stored(int appid, String code) {
		// Counts stored rows using two LIKE patterns on the raw JSON; appid 12 and code "score"
		// give %"appid":12% and %"code":"score"%, and a row must match both, in any order.
		return rows("select _id from uu_chatrecord where type = 100 and message like ? and message like ?",
				"%\"appid\":" + appid + "%", "%\"code\":\"" + code + "\"%").size();
	}

	/** Opens an app's list as the conversation list does. */
	private ActivityController<AppMessageListActivity> list(int appid, String code) {
		// Each call builds a new controller through setup, so the list loads its messages afresh.
		return Robolectric.buildActivity(AppMessageListActivity.class,
				new Intent(ctx, AppMessageListActivity.class).putExtra("appid", appid).putExtra("code", code)).setup();
	}

	private static ListView listView(AppMessageListActivity a) {
		return (ListView) a.findViewById(R.id.app_message_list);
	}

	private static String item(ListView lv, int i) {
		// Positions are shifted by the header rows, so item 0 is the first message.
		return ((ImsMessage) lv.getAdapter().getItem(lv.getHeaderViewsCount() + i)).getText();
	}

	private static void pullDown(ListView lv) {
		// The drag starts with the list at the top, after idling so the selection is applied.
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// A press at y 10, nineteen moves from y 20 to 200 in 10 px steps and a release at 200
		// make a 190 px drag over 210 ms.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 20; y <= 200; y += 10) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, 10, 200, 0));
	}

	@Test
	public void listShowsTheNewestPagePullsOlderOnesAndClearsTheUnread() throws Exception {
		try (ImPeer zhang = zhang()) {
			for (int i = 1; i <= 12; i++) {
				send(zhang, 12, "score", "b" + i, "成绩" + i);
			}
			// All 12 must be queued as unread before the list opens.
			waitFor(() -> MessageQueue.getInstance().getMessagesByAppid(100, 12, "score", true).size() == 12);
		}
		// all 12 unread: all shown, oldest first, and no longer unread
		ActivityController<AppMessageListActivity> first = list(12, "score");
		assertEquals("成绩查询", ((TextView) first.get().findViewById(com.nd.weibo.R.id.header_text_title)).getText().toString());
		assertEquals(12, listView(first.get()).getAdapter().getCount() - listView(first.get()).getHeaderViewsCount());
		// Opening the list empties the unread queue for this app.
		assertTrue(MessageQueue.getInstance().getMessagesByAppid(100, 12, "score", true).isEmpty());
		first.pause().stop().destroy();
		// After destroy, no stored "score" row is still marked unread (ifread 0).
		assertEquals(0, rows("select _id from uu_chatrecord where type = 100 and ifread = 0 and message like ?", "%\"score\"%").size());

		// none unread: the newest page of 10, and a pull down adds the two older ones in front
		AppMessageListActivity again = list(12, "score").get();
		ListView lv = listView(again);
		assertEquals(10, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
		// The newest 10 of 12 are messages 3 to 12, so the first row is 成绩3.
		assertEquals("成绩3", item(lv, 0));
		pullDown(lv);
		// The older page arrives in the background and adds two rows.
		waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() == 12);
		assertEquals("成绩1", item(lv, 0));
		assertEquals("成绩12", item(lv, 11));

		// a tap opens the app's page for that message
		lv.performItemClick(null, lv.getHeaderViewsCount() + 11, 0);
		assertEquals(WebViewActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsListTheAppClearItsMessagesAndSwitchTheReminder() throws Exception {
		try (ImPeer zhang = zhang()) {
			send(zhang, 12, "score", "c1", "期中成绩");
			// Waits until the message is stored before opening the list.
			waitFor(() -> stored(12, "score") > 0);
		}
		AppMessageListActivity messages = list(12, "score").get();
		// The right header button opens the app's settings.
		messages.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();
		Intent next = shadowOf(messages).getNextStartedActivity();
		assertEquals(AppSettingActivity.class.getName(), next.getComponent().getClassName());
		AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class, next).setup().get();
		ListView entries = (ListView) settings.findViewById(R.id.applist);
		// The settings list holds the app itself, then a "clear messages" entry.
		assertEquals("成绩查询", ((com.nd.android.u.cloud.bean.OapApp) entries.getAdapter().getItem(0)).getName());
		assertEquals("清空消息", ((com.nd.android.u.cloud.bean.OapApp) entries.getAdapter().getItem(1)).getName());
		entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0);
		assertEquals(WebViewActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		// reminder off, then on again
		TextView reminder = (TextView) settings.findViewById(R.id.appplug_btn);
		assertEquals("开启提醒", reminder.getText().toString());
		// Switching the reminder off asks for confirmation; once confirmed, the label changes.
		reminder.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("关闭提醒", reminder.getText().toString());
		// Read with a default of true, so false proves a stored false under "uid-appid-code", here
		// TEACHER + "-12-score"; the next check uses a default of false for the same reason.
		assertFalse(SharedPreferenceHelper.getInstance(ctx).loadBooleanKey(TEACHER + "-12-score", true));
		reminder.performClick();
		// Switching back on needs no dialog.
		assertTrue(SharedPreferenceHelper.getInstance(ctx).loadBooleanKey(TEACHER + "-12-score", false));

		// clear the app's messages
		entries.performItemClick(entries.getAdapter().getView(1, null, entries), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clearing is confirmed and then runs in the background, so the test waits for the
		// database to empty.
		waitFor(() -> stored(12, "score") == 0);
	}

	@SuppressWarnings("unchecked")
	private static long applyid(String gname) throws Exception {
		// The stub keeps applications in a private static map; each value's text is parsed as JSON
		// and matched on gname to get its applyid.
		Field f = OapGroupApi.class.getDeclaredField("applies");
		f.setAccessible(true);
		for (Object o : ((Map<Long, Object>) f.get(null)).values()) {
			JSONObject a = new JSONObject(o.toString());
			if (a.getString("gname").equals(gname)) {
				return a.getLong("applyid");
			}
		}
		throw new AssertionError("no application " + gname);
	}

	@Test
	public void aClubApplicationMessageOpensTheApprovalThatAgrees() throws Exception {
		// Files a club application through the app's group API, so the stub holds one whose id the
		// message can carry as bussid.
		assertTrue(OapComFactory.getInstance().getOapGroupCom().applyGroupEx("围棋社", "想办围棋社"));
		long id = applyid("围棋社");
		try (ImPeer zhang = zhang()) {
			send(zhang, 101, "club", String.valueOf(id), "新的社团申请");
			waitFor(() -> stored(101, "club") > 0);
		}
		AppMessageListActivity messages = list(101, "club").get();
		assertEquals("社团申请通知", ((TextView) messages.findViewById(com.nd.weibo.R.id.header_text_title)).getText().toString());
		ListView lv = listView(messages);
		// The newest message is the last row.
		lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
		Intent next = shadowOf(messages).getNextStartedActivity();
		assertEquals(ClubApproval.class.getName(), next.getComponent().getClassName());
		ClubApproval approval = Robolectric.buildActivity(ClubApproval.class, next).setup().get();
		TextView msg = (TextView) approval.findViewById(R.id.club_approval_msg);
		// The approval page loads the application's text, the reason given to applyGroupEx.
		waitFor(() -> msg.getText().toString().equals("想办围棋社"));
		approval.findViewById(R.id.club_approval_btn_pass).performClick();
		// Approving hides the buttons and shows the approved state.
		waitFor(() -> approval.findViewById(R.id.club_approval_layout_buttons).getVisibility() == android.view.View.GONE);
		assertEquals(approval.getString(R.string.club_approval_pass), ((TextView) approval.findViewById(R.id.club_approval_state)).getText().toString());
	}

	@Test
	public void aMessageArrivingWhileTheListIsOpenIsAdded() throws Exception {
		AppMessageListActivity open = list(12, "score").get();
		ListView lv = listView(open);
		int before = lv.getAdapter().getCount();
		try (ImPeer zhang = zhang()) {
			send(zhang, 12, "score", "d1", "补考通知");
			// While the list is open, the row count grows by one.
			waitFor(() -> lv.getAdapter().getCount() == before + 1);
		}
		assertEquals("补考通知", item(lv, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - 1));
	}

	@Test
	public void twoMessagesArrivingWhileTheListIsOpenAreEachAddedOnce() throws Exception {
		AppMessageListActivity open = list(12, "score").get();
		ListView lv = listView(open);
		int before = lv.getAdapter().getCount();
		try (ImPeer zhang = zhang()) {
			send(zhang, 12, "score", "f1", "补考一");
			waitFor(() -> lv.getAdapter().getCount() == before + 1);
			send(zhang, 12, "score", "f2", "补考二");
			waitFor(() -> item(lv, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - 1).equals("补考二"));
		}
		// Once both have arrived, the list is exactly two rows longer, so neither message was
		// added twice.
		assertEquals(before + 2, lv.getAdapter().getCount());
	}

	@Test
	public void secretLoveMessagesHaveNoSettingsAndOpenNothing() throws Exception {
		try (ImPeer zhang = zhang()) {
			send(zhang, 102, "love", "e1", "有人暗恋你");
			waitFor(() -> stored(102, "love") > 0);
		}
		AppMessageListActivity open = list(102, "love").get();
		assertEquals("暗恋通知", ((TextView) open.findViewById(com.nd.weibo.R.id.header_text_title)).getText().toString());
		// This app has no settings button.
		assertEquals(android.view.View.GONE, open.findViewById(com.nd.weibo.R.id.header_btn_right).getVisibility());
		ListView lv = listView(open);
		lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
		// A tap on its message starts nothing.
		org.junit.Assert.assertNull(shadowOf(open).getNextStartedActivity());
	}

	@Test
	public void aMessageOfAnAppTheUnitNoLongerHasOpensNothing() throws Exception {
		try (ImPeer zhang = zhang()) {
			send(zhang, 99, "old", "g1", "旧应用的消息");
			waitFor(() -> stored(99, "old") > 0);
		}
		AppMessageListActivity open = list(99, "old").get();
		// An app the unit no longer has gets the generic title.
		assertEquals("应用消息", ((TextView) open.findViewById(com.nd.weibo.R.id.header_text_title)).getText().toString());
		ListView lv = listView(open);
		lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
		org.junit.Assert.assertNull(shadowOf(open).getNextStartedActivity());
	}
}
