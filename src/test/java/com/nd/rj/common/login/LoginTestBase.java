package com.nd.rj.common.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.nd.android.u.Configuration;
import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.communication.OapCom;
import com.nd.rj.common.login.communication.uapCom;
import com.nd.rj.common.login.dbreposit.CfgDBHelper;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.stubs.StubServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/** Starts the stand-ins, points the library at them and gives every test a fresh Config.cfg. */
public abstract class LoginTestBase {
	protected static final int APPID = Configuration.MYAPPID;
	protected Context ctx;

	@BeforeClass
	public static void startStandIns() throws Exception {
		StubServer.ensureStarted();
	}

	@Before
	public void resetLibrary() throws Exception {
		// The library keeps its database and login type in singletons; each test has a new app.
		clear(LoginPro.class, "mLoginPro");
		clear(CfgDBHelper.class, "mHelper");
		clear(OperUserInfo.class, "mAtom");
		clear(NdLoginplatform.class, "mLogin");
		clear(AutoLoginHttpRequest.class, "_instance");
		clear(NdLoginConst.class, "curUser");
		ctx = RuntimeEnvironment.getApplication();
		// As the app's start does (OapApplication.onCreate).
		uapCom.getInstance(ctx).setBaseHttpUrl(Configuration.getUapServiceUrl());
		OapCom.getInstance(ctx).setOapUrl(Configuration.OUTOAPSERVICEURL);
	}

	@After
	public void closeDatabase() {
		((CfgDBHelper) CfgDBHelper.getInstance()).close();
	}

	private static void clear(Class<?> cls, String field) throws Exception {
		Field f = cls.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** An account as the sign-in screen fills it: the password RSA-encrypted. */
	protected static UserInfo account(String name, String password) {
		UserInfo user = new UserInfo();
		user.setUserName(name);
		user.setUserPass(NdLoginComFun.RSAEncrypt(password, NdLoginConst.MODULUS, NdLoginConst.PUBEXP));
		return user;
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
