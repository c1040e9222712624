package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.WeiBoModuler;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.LoginTestBase;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.stubs.Accounts;
import com.nd.stubs.BindApi;
import com.nd.test.SignedIn;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.robolectric.Robolectric;

/**
 * The start's screens as the app joins them: the sign-in library reset for each test (LoginTestBase),
 * screens started from the intents their callers send, and fresh accounts made at the stand-ins for
 * the tests that change an account (activation, binding), so no test depends on another's state.
 */
public abstract class StartTestBase extends LoginTestBase {
	/** A sign-in screen was started: it masks a typed password a second later, on a timer. */
	private static boolean loginScreen;

	@After
	public void signOut() throws InterruptedException {
		// Background steps still running end here, not in the next test's screens.
		if (loginScreen) {
			loginScreen = false;
			Thread.sleep(1100);
		}
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
			Thread.sleep(10);
		}
		SignedIn.syncEnded();
		shadowOf(Looper.getMainLooper()).idle();
		GlobalVariable.getInstance().clear();
		GlobalVariable.getInstance().setSysconfiguration(null);
		// Kept by GlobalVariable past clear(); a new process starts without them.
		GlobalVariable.getInstance().setBind_users_list(null);
		GlobalVariable.getInstance().setHasCheckPreSid(false);
	}

	/** A new UAP account (password "pass1234"), with nothing bound to it. */
	protected static String newAccount() {
		String name = "t" + System.nanoTime();
		Accounts.get().add(0, name, "新用户", Accounts.encrypt("pass1234"), 0);
		return name;
	}

	/** The tests' own schools (units 96170 on), so the seeded school's members stay as other tests expect. */
	private static Accounts.Unit unit(int unitid) throws Exception {
		synchronized (Accounts.get()) {
			Accounts.Unit unit = Accounts.get().units.get(unitid);
			if (unit == null) {
				unit = new Accounts.Unit();
				unit.unitid = unitid;
				unit.unitname = "测试中学" + (unitid - 96169);
				unit.unittype = 1;
				Accounts.get().units.put(unit.unitid, unit);
			}
			return unit;
		}
	}

	/** A new member of the tests' school (bound to the UAP account uapUid, or 0): its OAP uid. */
	private static long member(int unitid, long uapUid, int type, String name) throws Exception {
		Accounts.Member m = new Accounts.Member();
		synchronized (Accounts.get()) {
			m.uid = 30000;
			for (Accounts.Unit u : Accounts.get().units.values()) {
				for (Accounts.Member o : u.members) m.uid = Math.max(m.uid, o.uid + 1);
			}
			m.unitid = unitid;
			m.uapUid = uapUid;
			m.type = type;
			m.name = name;
			unit(unitid).members.add(m);
		}
		return m.uid;
	}

	/**
	 * A new account with a teacher's identity bound to it, saved as the last account on this phone.
	 * The micro-blog keeps for it the version given ("0": the first-login guide is not done yet).
	 */
	protected String boundAccount(String weiboVersion) throws Exception {
		String name = newAccount();
		bind(name, 1, "林老师");
		UserInfo user = account(name, "pass1234");
		assertEquals(0, LoginPro.getInstance(ctx).userLogin(1, APPID, user, new StringBuilder()));
		NdLoginConst.setUserInfo(user);
		assertTrue(NdWeiboManager.getInstance(ctx).setVersion(weiboVersion));
		NdLoginConst.setUserInfo(null);
		return name;
	}

	/** Another identity of the tests' school, bound to the account: its OAP uid. */
	protected static long bind(String account, int type, String name) throws Exception {
		return bind(account, 96170, type, name);
	}

	/** The same in the tests' school unitid (96170 on). */
	protected static long bind(String account, int unitid, int type, String name) throws Exception {
		return member(unitid, Accounts.get().userByName(account).uid, type, name);
	}

	/** Signs the account in as the sign-in screen's background step does (user loaded, micro-blog sid). */
	protected UserInfo signIn(String name, String password) {
		UserInfo user = account(name, password);
		assertEquals(0, LoginPro.getInstance(ctx).userLogin(1, APPID, user, new StringBuilder()));
		assertTrue(LoginManager.onLoginProcess(user));
		assertTrue(WeiBoModuler.loginSid(new StringBuilder()));
		return user;
	}

	/** An identity of the tests' school pre-registered for the account and not bound yet: its OAP uid. */
	protected static long preregister(String account, int type, String name) throws Exception {
		long uid = member(96170, 0, type, name);
		BindApi.preregister(account, uid);
		return uid;
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		loginScreen |= cls == LoginActivity.class;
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
