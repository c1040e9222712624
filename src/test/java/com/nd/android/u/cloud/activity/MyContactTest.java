/*
 * Robolectric tests of the screen where a signed-in user edits their own contact details. Each
 * test signs in with a bound account and starts the screen through open(), which returns only
 * after the server's copy of the details has loaded. The tests then drive edits through the
 * screen's callbacks and its dialogs. Saved values are checked by reading the person info back
 * from NdWeiboManager and the current user held by GlobalVariable. The unsaved-edit and refusal
 * paths are checked through the confirmation dialog and isFinishing.
 */
package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.PersonThirdInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Own contact information (MyContact), edited by a new teacher of the tests' school. */
@RunWith(RobolectricTestRunner.class)
public class MyContactTest extends StartTestBase {

	private MyContact open() throws Exception {
		// The screen reads the user's uid from GlobalVariable, so the sign-in must come before
		// start. A freshly bound account starts with no stored birthday, which
		// backWithUnsavedEditsAsksFirst relies on.
		signIn(boundAccount("1"), "pass1234");
		MyContact contact = start(MyContact.class, new Intent(ctx, MyContact.class));
		// the server's copy arrives first (it would replace what is edited before)
		waitFor(() -> contact.m_getInfoTask.getStatus() == GenericTask.Status.FINISHED);
		return contact;
	}

	/**
	 * Clicking the row opens its edit dialog. The dialog is then found as the latest one shown, so
	 * no other dialog may open between the click and the lookup.
	 */
	private static void modifyText(MyContact contact, int row, String text) {
		contact.findViewById(row).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.text_value)).setText(text);
		dlg.findViewById(R.id.button_ok).performClick();
	}

	@Test
	public void editsAreSavedToTheServer() throws Exception {
		MyContact contact = open();
		long uid = GlobalVariable.getInstance().getUid();
		// The month is 1-based here: passing 3 stores the birthday as 2001-03-07.
		contact.GetDate(2001, 3, 7);
		contact.GetNativePlace("福建", "厦门");
		// Gender is passed as its display text. For this choice the stored value read back below
		// is 2.
		contact.notifyDlgSetGenderDismiss("女");
		modifyText(contact, R.id.my_contact_rl_mobilephone, "13912345678");
		// The invalid address is refused with a toast, and the same dialog is still the latest
		// one. The next two lines retype the address in that dialog and confirm it.
		modifyText(contact, R.id.my_contact_rl_email, "not an address");
		assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.text_value)).setText("lin@example.com");
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		// The permission row opens a dialog whose set button confirms the current choice. Nothing
		// about the permission is asserted afterwards.
		contact.findViewById(R.id.my_contact_rl_permission).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_set).performClick();
		((EditText) contact.findViewById(R.id.my_contact_et_signature)).setText("新的签名");
		// The right header button saves. The screen finishes only after the save task ends, so the
		// success toast is read after waiting on isFinishing.
		contact.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();
		waitFor(contact::isFinishing);
		assertEquals("保存用户信息成功!", ShadowToast.getTextOfLatestToast());

		PersonThirdInfo info = NdWeiboManager.getInstance(ctx).getPersonThirdInfo(uid);
		assertEquals("2001-03-07", info.getBirthDay());
		assertEquals("厦门", info.getCity());
		assertEquals(2, info.getGender());
		assertEquals("13912345678", info.getMobilephone());
		assertEquals("lin@example.com", info.getEmail());
		assertEquals("新的签名", info.getSignature());
		// Besides the stored person info, the mobile number is also copied into the current user
		// held by GlobalVariable.
		assertEquals("13912345678", GlobalVariable.getInstance().getCurrentUser().getMobilephone());
	}

	@Test
	public void anEditMadeBeforeTheServersCopyArrivesIsKept() throws Exception {
		MyContact contact = open();
		contact.GetNativePlace("福建", "厦门");
		// the server's copy arriving only now
		contact.mGetInfoTaskListener.onPostExecute(contact.m_getInfoTask, com.nd.android.u.task.TaskResult.OK);
		// The edited province and city are shown joined together. The save button stays visible
		// because an unsaved change remains.
		assertEquals("福建厦门", ((TextView) contact.findViewById(R.id.my_contact_native_place)).getText().toString());
		assertEquals(android.view.View.VISIBLE, contact.findViewById(com.nd.weibo.R.id.header_btn_right).getVisibility());
	}

	@Test
	public void backWithUnsavedEditsAsksFirst() throws Exception {
		MyContact contact = open();
		contact.GetDate(1999, 12, 25);
		// onKeyDown returns true: the back key is consumed, and a confirmation dialog is shown
		// instead of the screen finishing.
		assertTrue(contact.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals(ctx.getString(R.string.renounce_modification), ((TextView) tip.findViewById(R.id.text_value)).getText().toString());
		// Cancel keeps the screen open. The left header button raises the same question, and OK
		// then finishes without saving, so the stored birthday remains empty.
		tip.findViewById(R.id.button_cancel).performClick();
		assertFalse(contact.isFinishing());
		contact.findViewById(com.nd.weibo.R.id.header_btn_left).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		assertTrue(contact.isFinishing());
		assertEquals("", NdWeiboManager.getInstance(ctx).getPersonThirdInfo(GlobalVariable.getInstance().getUid()).getBirthDay());
	}

	@Test
	public void futureBirthdayRefused() throws Exception {
		MyContact contact = open();
		// January 1 of next year is after today whatever today is, so GetDate always refuses it.
		contact.GetDate(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1, 1, 1);
		assertEquals("生日大于当前日期", ShadowToast.getTextOfLatestToast());
		// The refused date was not kept, so there is nothing to save and the right button just
		// finishes the screen.
		contact.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();
		assertTrue(contact.isFinishing());
	}
}
