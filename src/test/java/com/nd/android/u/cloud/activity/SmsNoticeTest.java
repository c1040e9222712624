/*
 * Follows notice SMS from end to end against StubServer, started once for the class. Each test
 * signs in as the teacher, syncs units as the app start does, and signs out afterwards. write()
 * opens the notice screen, sets the text and ticks departments by name in SelectUnitActivity. It
 * then brings the notice screen back with the picker's result intent. The tests cover sending, the
 * records list, the detail with its report, copying and receivers, plus a failed send and resend,
 * an unfetchable report, a unit without the SMS right, and the input checks.
 */
package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.MessageInfo;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.zxedu.R;
import com.nd.stubs.Accounts;
import com.nd.stubs.StubServer;
import com.nd.test.SignedIn;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Notice SMS of the signed-in teacher (王老师, OAP uid 20001, unit 96160): written to chosen
 * departments, listed, its detail and delivery report, its receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsNoticeTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startStandIns() throws Exception {
		StubServer.ensureStarted();
	}

	@Before
	public void signIn() throws Exception {
		SignedIn.signIn(SignedIn.TEACHER, SignedIn.PASSWORD);
		new com.nd.android.u.cloud.business.SynOapUnitPro().loadOapUnit(); // the start's unit sync
	}

	@After
	public void signOut() {
		SignedIn.signOut();
	}

	private static List<MessageInfo> records() {
		// Reads the messages saved in the local database under the signed-in uid; the tests take
		// the first entry as the one just written.
		return DaoFactory.getInstance().getMessageInfodao().searchMessageInfo(GlobalVariable.getInstance().getUid());
	}

	/** Opens the notice screen (as the sms app does), writes the text and picks the departments. */
	private ActivityController<DepartmentMessageActivity> write(String text, String... departs) {
		// setup() runs create, start and resume, so the views exist before the text is set.
		ActivityController<DepartmentMessageActivity> ctl = Robolectric.buildActivity(DepartmentMessageActivity.class).setup();
		DepartmentMessageActivity notice = ctl.get();
		((EditText) notice.findViewById(R.id.messageEditText)).setText(text);
		// The receiver row must start SelectUnitActivity, which is then built from that same
		// intent.
		notice.findViewById(R.id.receive_unit_layout).performClick();
		Intent pick = shadowOf(notice).getNextStartedActivity();
		assertEquals(SelectUnitActivity.class.getName(), pick.getComponent().getClassName());
		SelectUnitActivity select = Robolectric.buildActivity(SelectUnitActivity.class, pick).setup().get();
		ListView units = (ListView) select.findViewById(R.id.select_receive_unit_listview);
		for (String depart : departs) {
			for (int i = 0; i < units.getAdapter().getCount(); i++) {
				// A null convertView makes the adapter build a fresh row for each index, so clicks
				// land on that row's own checkbox.
				View row = units.getAdapter().getView(i, null, units);
				// A row's label is the department name followed by "[", so the match needs that
				// bracket and a name that is only the start of a longer one is not ticked; a name
				// with no row ticks nothing.
				if (((TextView) row.findViewById(R.id.select_unit_item_name)).getText().toString().startsWith(depart + "[")) {
					row.findViewById(R.id.select_unit_item_checkbox).performClick();
				}
			}
		}
		// The header's right button confirms the choice and must start the notice screen again
		// with it.
		select.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();
		Intent back = shadowOf(select).getNextStartedActivity();
		assertEquals(DepartmentMessageActivity.class.getName(), back.getComponent().getClassName());
		// the notice screen comes back to the front with the choice
		ctl.pause().stop();
		ctl.newIntent(back);
		ctl.restart().resume();
		return ctl;
	}

	@Test
	public void noticeToChosenDepartmentsIsSentListedReportedAndItsReceiversShown() throws Exception {
		DepartmentMessageActivity notice = write("明天家长会", "教务处", "初一(1)班").get();
		assertEquals("明天家长会", ((EditText) notice.findViewById(R.id.messageEditText)).getText().toString());
		// The grid shows one cell per chosen department, two here.
		assertEquals(2, ((AdapterView<?>) notice.findViewById(R.id.gridView)).getAdapter().getCount());
		notice.findViewById(R.id.sendSMSButton).performClick();
		// Sending finishes asynchronously; the screen finishes only on success, and by then it has
		// started the records screen.
		SignedIn.waitFor(() -> notice.isFinishing());
		Intent next = shadowOf(notice).getNextStartedActivity();
		assertEquals(MessageRecordsActivity.class.getName(), next.getComponent().getClassName());

		MessageRecordsActivity sent = Robolectric.buildActivity(MessageRecordsActivity.class, next).setup().get();
		ListView list = (ListView) sent.findViewById(R.id.message_records_listview);
		View row = list.getAdapter().getView(0, null, list);
		// The records row joins the chosen department names with a comma.
		assertEquals("教务处,初一(1)班", ((TextView) row.findViewById(R.id.message_records_item_sendtoname)).getText().toString());
		assertEquals("明天家长会", ((TextView) row.findViewById(R.id.message_records_item_msg)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(sent).getNextStartedActivity();

		// the report is fetched on open: 王老师 has a phone, the three of class 1 have none
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
		TextView total = (TextView) detail.findViewById(R.id.message_report_totalnum);
		// The report arrives after the screen opens, so the test waits until the total reads 4,
		// then checks 1 sent and 3 failed.
		SignedIn.waitFor(() -> "4".equals(total.getText().toString()));
		assertEquals("1", ((TextView) detail.findViewById(R.id.message_report_sucnum)).getText().toString());
		assertEquals("3", ((TextView) detail.findViewById(R.id.send_fail_num)).getText().toString());
		assertEquals(2, records().get(0).getReplynum());
		detail.findViewById(com.nd.weibo.R.id.identity_bt_refresh).performClick();
		// Refresh fetches again behind a dialog; once the dialog no longer shows, the fetch has
		// returned.
		SignedIn.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// a long press copies the text
		detail.findViewById(R.id.msg_content).performLongClick();
		// Confirming the dialog copies the text; running the looper lets the copy finish before
		// the clipboard is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("明天家长会", ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		detail.findViewById(R.id.send_list).performClick();
		Intent receivers = shadowOf(detail).getNextStartedActivity();
		assertEquals(MessageSendListActivity.class.getName(), receivers.getComponent().getClassName());
		MessageSendListActivity sendList = Robolectric.buildActivity(MessageSendListActivity.class, receivers).setup().get();
		ListView people = (ListView) sendList.findViewById(R.id.message_sendlist_listview);
		// The receiver list also fills asynchronously; each row is joined as name, space, status
		// and ';' so the checks find one success and one failure in any row order.
		SignedIn.waitFor(() -> people.getAdapter().getCount() == 4);
		assertEquals("1", ((TextView) sendList.findViewById(R.id.message_sendlist_success)).getText().toString());
		StringBuilder seen = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			View p = people.getAdapter().getView(i, null, people);
			seen.append(((TextView) p.findViewById(R.id.message_sendlist_item_usename)).getText()).append(' ')
					.append(((TextView) p.findViewById(R.id.message_sendlist_item_status)).getText()).append(';');
		}
		assertTrue(seen.toString(), seen.toString().contains("王老师 发送成功;"));
		assertTrue(seen.toString(), seen.toString().contains("赵六 发送失败;"));
	}

	@Test
	public void aFailedSendIsKeptAndResentFromItsDetail() throws Exception {
		DepartmentMessageActivity notice = write("周五停课", "教务处").get();
		// the session ends at the server meanwhile, and the expired identity may not sign in again
		java.util.Map<String, Accounts.Session> sessions = new java.util.HashMap<String, Accounts.Session>(Accounts.get().sessions);
		Accounts.get().sessions.values().removeIf(s -> s.uapUid == 10001);
		IMSGlobalVariable.getInstance().setIdentityExpired(true);
		try {
			notice.findViewById(R.id.sendSMSButton).performClick();
			SignedIn.waitFor(() -> "发送短信请求失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The sessions and the flag are restored even if the wait fails, so signOut and later
			// tests see them again.
			Accounts.get().sessions.putAll(sessions);
			IMSGlobalVariable.getInstance().setIdentityExpired(false);
		}
		assertTrue(!notice.isFinishing());
		// The failed send is still saved, with issuccess -1.
		MessageInfo failed = records().get(0);
		assertEquals(-1, failed.getIssuccess());

		// The detail is opened from the saved record itself, passed as the messageinfo extra.
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
				new Intent(ctx, MessageDetailActivity.class).putExtra("messageinfo", failed)).setup().get();
		// For a failed record the receiver link is hidden and the header's right button offers a
		// resend.
		assertEquals(View.GONE, detail.findViewById(R.id.send_list).getVisibility());
		View resend = detail.findViewById(com.nd.weibo.R.id.header_btn_right);
		assertEquals(View.VISIBLE, resend.getVisibility());
		resend.performClick();
		SignedIn.waitFor(() -> detail.isFinishing());
		// After the resend the same first record holds issuccess 100, as a sent record does below,
		// and keeps its text.
		assertEquals(100, records().get(0).getIssuccess());
		assertEquals("周五停课", records().get(0).getMsg());
	}

	@Test
	public void aReportThatCannotBeFetchedShowsTheLastCounts() throws Exception {
		// A record marked sent, with 3 receivers and an smsid the server does not know.
		MessageInfo sent = new MessageInfo();
		sent.setSmsid("no-such-sms");
		sent.setIssuccess(100);
		sent.setMsg("周一升旗");
		sent.setSendtoname("教务处");
		sent.setTime(new java.util.Date());
		sent.setTotalnum(3);
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
				new Intent(ctx, MessageDetailActivity.class).putExtra("messageinfo", sent)).setup().get();
		// When the report cannot be fetched, the report block shows with the progress row hidden
		// and the stored total of 3.
		SignedIn.waitFor(() -> detail.findViewById(R.id.send_report_ly).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, detail.findViewById(R.id.send_report_dealing).getVisibility());
		assertEquals("3", ((TextView) detail.findViewById(R.id.message_report_totalnum)).getText().toString());
	}

	@Test
	public void aUnitWithoutTheSmsRightIsRefused() throws Exception {
		SignedIn.signOut();
		SignedIn.signIn("sunls", "sun12345"); // 孙老师 of 示例实验小学, which may send no SMS
		new com.nd.android.u.cloud.business.SynOapUnitPro().loadOapUnit();
		DepartmentMessageActivity notice = write("明天春游", "一年级").get();
		notice.findViewById(R.id.sendSMSButton).performClick();
		// The server refuses this unit: the screen stays open and the record is saved with
		// issuccess -1.
		SignedIn.waitFor(() -> "对不起,您没有权限发送".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!notice.isFinishing());
		assertEquals(-1, records().get(0).getIssuccess());
	}

	@Test
	public void noticeNeedsATextAndAChosenDepartment() throws Exception {
		DepartmentMessageActivity notice = write("", "教务处").get();
		notice.findViewById(R.id.sendSMSButton).performClick();
		// Empty text is refused at once, with no wait, before anything is sent.
		assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());

		// A picker with nothing ticked refuses to confirm and starts no screen.
		SelectUnitActivity select = Robolectric.buildActivity(SelectUnitActivity.class).setup().get();
		select.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();
		assertEquals(select.getString(R.string.select_receive_unit_none), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(select).getNextStartedActivity());
	}

	@Test
	public void theTextLeavesRoomForTheSendersName() throws Exception {
		DepartmentMessageActivity notice = Robolectric.buildActivity(DepartmentMessageActivity.class).setup().get();
		// 140 less "王老师:"
		assertEquals("/136", ((TextView) notice.findViewById(R.id.maxSignNumText)).getText().toString());
		EditText text = (EditText) notice.findViewById(R.id.messageEditText);
		// Types 140 copies of one character; the field keeps only 136, and the counter shows that
		// length.
		text.setText(new String(new char[140]).replace('\0', '字'));
		assertEquals(136, text.getText().length());
		assertEquals("136", ((TextView) notice.findViewById(R.id.currentSignNumText)).getText().toString());
	}
}
