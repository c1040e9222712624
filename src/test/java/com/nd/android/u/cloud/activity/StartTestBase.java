package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.rj.common.login.LoginTestBase;
import com.nd.stubs.Accounts;
import com.nd.stubs.BindApi;

import org.junit.After;
import org.robolectric.Robolectric;

/**
 * The start's screens as the app joins them: the sign-in library reset for each test (LoginTestBase),
 * screens started from the intents their callers send, and fresh accounts made at the stand-ins for
 * the tests that change an account (activation, binding), so no test depends on another's state.
 */
public abstract class StartTestBase extends LoginTestBase {
	@After
	public void signOut() {
		GlobalVariable.getInstance().clear();
		GlobalVariable.getInstance().setSysconfiguration(null);
	}

	/** A new UAP account (password "pass1234"), with nothing bound to it. */
	protected static String newAccount() {
		String name = "t" + System.nanoTime();
		Accounts.get().add(0, name, "新用户", Accounts.encrypt("pass1234"), 0);
		return name;
	}

	/** An identity of unit 96160 pre-registered for the account and not bound yet: its OAP uid. */
	protected static long preregister(String account, int type, String name) throws Exception {
		Accounts.Member m = new Accounts.Member();
		synchronized (Accounts.get()) {
			m.uid = 30000;
			for (Accounts.Unit u : Accounts.get().units.values()) {
				for (Accounts.Member o : u.members) m.uid = Math.max(m.uid, o.uid + 1);
			}
			m.unitid = 96160;
			m.type = type;
			m.name = name;
			m.deptid = 3;
			Accounts.get().units.get(96160).members.add(m);
		}
		BindApi.preregister(account, m.uid);
		return m.uid;
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen the activity started last, started from its intent (which must name cls). */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	protected static boolean started(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		return intent != null && cls.getName().equals(intent.getComponent().getClassName());
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}
}
