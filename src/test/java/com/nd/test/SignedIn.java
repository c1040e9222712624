package com.nd.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.cloud.manager.OapLoginManager;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.NdLoginComFun;
import com.nd.rj.common.login.NdLoginplatform;
import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.dbreposit.CfgDBHelper;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.stubs.Accounts;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * A signed-in app for tests: an account of stubs/data/accounts.json signed in at the OAP stand-in
 * as the sign-in screen does (LoginManager.loginauthentication, then onLoginProcess, which builds
 * GlobalVariable's state); and the sign-out that empties it again.
 */
public final class SignedIn {
	public static final String TEACHER = "10000000001", PARENT = "10000000002", PASSWORD = "PASSWORD_PLACEHOLDER";

	private SignedIn() {
	}

	/** Signs the account in and loads the login-time state; answers the session's user. */
	public static UserInfo signIn(String name, String password) throws Exception {
		// A fresh start: an identity that an earlier test let expire stays expired until the app
		// process ends.
		IMSGlobalVariable.getInstance().setIdentityExpired(false);
		// nor may earlier tests' sessions renewed this minute use up its limit of three a minute
		Field window = GlobalVariable.class.getDeclaredField("timeMillis");
		window.setAccessible(true);
		window.setLong(GlobalVariable.getInstance(), 0);
		// Tests of the sign-in library close its database and drop its singletons, which later
		// callers may then have made for another login type: start them afresh as the app does.
		for (Object[] f : new Object[][] {{LoginPro.class, "mLoginPro"}, {CfgDBHelper.class, "mHelper"},
				{OperUserInfo.class, "mAtom"}, {NdLoginplatform.class, "mLogin"}, {NdLoginConst.class, "curUser"}}) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		OapLoginManager.getInstance().setOapComUrl(RuntimeEnvironment.getApplication(), Configuration.OUTOAPSERVICEURL);
		UserInfo user = new UserInfo();
		user.setUserName(name);
		user.setUserPass(NdLoginComFun.RSAEncrypt(password, NdLoginConst.MODULUS, NdLoginConst.PUBEXP));
		assertEquals(0, LoginManager.loginauthentication(user, new StringBuilder()));
		assertTrue(LoginManager.onLoginProcess(user));
		return user;
	}

	/**
	 * The identity oapUid of the account uapUid signed in at the stand-in, made the app's current
	 * user without the login-time sync.
	 */
	public static void asIdentity(long uapUid, long oapUid) {
		Accounts acc = Accounts.get();
		Accounts.Member member = acc.member(oapUid);
		UserInfo info = new UserInfo();
		info.setSessionId(acc.newSession(acc.users.get(uapUid), member).sid);
		info.setUapUid(uapUid);
		info.setOapUid(oapUid);
		GlobalVariable.getInstance().setSysconfiguration(info);
		BindUser me = new BindUser();
		me.setUid(oapUid);
		me.setUnitid(member.unitid);
		me.setType(member.type);
		GlobalVariable.getInstance().setCurrentUser(me);
	}

	/** Logs out (GlobalVariable.clear) and closes the app database the test opened. */
	public static void signOut() {
		syncEnded();
		GlobalVariable.getInstance().clear();
		GlobalVariable.getInstance().setSysconfiguration(null);
		UDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
	}

	/** Waits for the data sync's worker (a sign-in's fetch of the groups...) to end its passes in the test that asked. */
	public static void syncEnded() {
		try {
			Field task = SynObtainService.class.getDeclaredField("mTask");
			task.setAccessible(true);
			((Thread) task.get(SynObtainService.getInstance())).join(5000);
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * After the IM logout: lets the connection's threads end (the close on the io thread, the
	 * reader's last packets) and runs what they handed to the screens. A broadcast posted after the
	 * test would run while the next test sets up, before it has an application.
	 */
	public static void imClosed() throws Exception {
		Field io = CallPlatformIImpl.class.getDeclaredField("io");
		io.setAccessible(true);
		((ExecutorService) io.get(CallPlatformIImpl.getInstance())).submit(() -> { }).get(5, TimeUnit.SECONDS);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("ims-read")) {
				t.join(5000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background work posts its results there), within 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !condition.getAsBoolean();) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
