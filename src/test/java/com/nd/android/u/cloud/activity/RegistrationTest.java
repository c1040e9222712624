/*
 * Drives phone registration through its screens with Robolectric. input() opens the sign-in screen
 * and follows its register link. register() types a number, waits for the code screen, and fills
 * in the SMS code Accounts holds for that number, a name and a password. It then waits for the
 * final screen. The tests check the welcome text and the stored account, the branch where
 * finishing depends on whether a school already entered the number, and the field checks that stop
 * each screen.
 */
package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.oap.zxedu.R;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.stubs.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Phone registration from the sign-in screen: number, SMS code, name and password, welcome. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends StartTestBase {

	private static String phone() {
		// Builds an 11-digit number from the prefix 139 and the last eight decimal digits of
		// System.nanoTime(), zero-padded; a nanoTime ending in 00123456 gives 13900123456, so each
		// run registers a number not used before.
		return "139" + String.format("%08d", System.nanoTime() % 100000000);
	}

	private Regist_input input() {
		// The sign-in screen is started fresh; clicking its register link must have started
		// Regist_input, which next() is asked to return from it.
		LoginActivity login = start(LoginActivity.class, new Intent(ctx, LoginActivity.class));
		login.findViewById(R.id.tvRegist).performClick();
		return next(login, Regist_input.class);
	}

	/** Registers the number from the sign-in screen as 钱同学: its last screen. */
	private Regist_finish register(String phone) throws Exception {
		Regist_input input = input();
		type(input, R.id.etInputPhone, phone);
		input.findViewById(R.id.next).performClick();
		// The next screen appears only after the number has been handled, so the test waits until
		// input has started Regist_check before reading it.
		waitFor(() -> started(input, Regist_check.class));
		Regist_check check = next(input, Regist_check.class);
		// The code screen repeats the number the code went to, so its text must end with the typed
		// number.
		assertTrue(((TextView) check.findViewById(R.id.tvSendCheckCode)).getText().toString().endsWith(phone));

		// The code is taken from Accounts for this number instead of being read from a message;
		// the last test shows a code not sent to the number is refused.
		type(check, R.id.etInputCheckCode, Accounts.smsCode(phone));
		type(check, R.id.etInputName, "钱同学");
		type(check, R.id.etInputPassword, "qian_2024");
		check.findViewById(R.id.next).performClick();
		waitFor(() -> started(check, Regist_finish.class));
		return next(check, Regist_finish.class);
	}

	@Test
	public void registersByPhoneAndWelcomes() throws Exception {
		String phone = phone();
		Regist_finish finish = register(phone);
		// The welcome line is the typed name, the regist_success string, one space and the number.
		assertEquals("钱同学" + ctx.getString(R.string.regist_success) + " " + phone,
				((TextView) finish.findViewById(R.id.tvWelcome)).getText().toString());
		UserInfo saved = LoginPro.getInstance(ctx).getUserByUserName(phone);
		assertNotNull(saved);
		// Signing in with the new number and password must return 0, which this test takes as
		// success.
		assertEquals(0, LoginPro.getInstance(ctx).userLogin(1, APPID, account(phone, "qian_2024"), new StringBuilder()));

		// No school has this account yet: finishing says so and stays.
		finish.findViewById(R.id.finish).performClick();
		assertEquals(ctx.getString(R.string.no_unit), ShadowToast.getTextOfLatestToast());
		assertFalse(started(finish, FirstSetMyPortrait.class));
	}

	@Test
	public void aNumberASchoolEnteredGoesOnToTheWizard() throws Exception {
		// 示例实验小学 entered 钱同学 under this number (stubs/data/bind.json)
		Regist_finish finish = register("13900000007");
		finish.findViewById(R.id.finish).performClick();
		assertTrue(started(finish, FirstSetMyPortrait.class));
		// After the wizard opens, the system configuration holds the OAP uid 20007 that the
		// school's entry gives this account.
		assertEquals(20007L, GlobalVariable.getInstance().getSysconfiguration().getOapUid());
	}

	@Test
	public void phoneIsCheckedBeforeACodeIsSent() {
		Regist_input input = input();
		// With the field empty the first click gets the empty-number message; a seven-digit number
		// then gets the format message, and no code screen is started.
		input.findViewById(R.id.next).performClick();
		assertEquals(ctx.getString(R.string.regist_input_phone_null), ShadowToast.getTextOfLatestToast());
		type(input, R.id.etInputPhone, "1234567");
		input.findViewById(R.id.next).performClick();
		assertEquals(ctx.getString(R.string.regist_input_phone_err), ShadowToast.getTextOfLatestToast());
		assertFalse(started(input, Regist_check.class));
	}

	@Test
	public void checkStepAsksForEachFieldInTurn() throws Exception {
		String phone = phone();
		// The code screen is started directly with a fresh number as the phone extra, so no code
		// was ever sent to it.
		Regist_check check = start(Regist_check.class, new Intent(ctx, Regist_check.class).putExtra("phone", phone));
		// Each click reports only the first empty or bad field, in the order code, name, password;
		// a password holding a space is refused as malformed.
		check.findViewById(R.id.next).performClick();
		assertEquals(ctx.getString(R.string.regist_input_checkcode_null), ShadowToast.getTextOfLatestToast());
		type(check, R.id.etInputCheckCode, "000000");
		check.findViewById(R.id.next).performClick();
		assertEquals(ctx.getString(R.string.regist_input_name_null), ShadowToast.getTextOfLatestToast());
		type(check, R.id.etInputName, "孙同学");
		check.findViewById(R.id.next).performClick();
		assertEquals(ctx.getString(R.string.regist_input_password_null), ShadowToast.getTextOfLatestToast());
		type(check, R.id.etInputPassword, "a b");
		check.findViewById(R.id.next).performClick();
		assertEquals(ctx.getString(R.string.regist_input_password_err), ShadowToast.getTextOfLatestToast());

		// A code never sent to this number is refused by the server.
		type(check, R.id.etInputPassword, "sun12345");
		check.findViewById(R.id.next).performClick();
		waitFor(() -> ctx.getString(com.nd.weibo.R.string.nd_code_wrong).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(started(check, Regist_finish.class));
		// The refused attempt must leave no account under the number.
		assertEquals(null, Accounts.get().userByName(phone));
	}
}
