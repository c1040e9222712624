package com.nd.android.u.weibo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.weibo.WeiboTestBase;

import java.util.function.BooleanSupplier;

import org.junit.Before;

/**
 * The micro-blog screens' tests: a demo account signed in (WeiboTestBase) and made the app's
 * current user with its unit's details, as the start does after sign-in (LoginManager).
 */
public abstract class WeiboUiTestBase extends WeiboTestBase {

	@Before
	public void freshApp() throws Exception {
		// A new app process has no receivers: earlier tests' screens stay registered with the
		// support library's singleton (and would run their own reloads on our broadcasts).
		java.lang.reflect.Field lbm = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
		lbm.setAccessible(true);
		lbm.set(null, null);
		currentUser();
	}

	public void currentUser() throws Exception {
		LoginManager.getMyInformation(NdLoginConst.getUserInfo(1, ctx).getOapUid());
		LoginManager.getBusinessInfo(GlobalVariable.getInstance().getCurrentUser());
	}

	/** Signs another demo account in and makes it the current user. */
	protected void switchTo(String name) throws Exception {
		signInAs(name);
		currentUser();
	}

	protected long me() {
		return GlobalVariable.getInstance().getUid();
	}

	/** Runs the main looper until done; background work (HTTP to the stand-ins) gets 30 s on a busy machine. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
