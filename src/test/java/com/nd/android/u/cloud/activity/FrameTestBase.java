package com.nd.android.u.cloud.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.cloud.WeiBoModuler;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.rj.common.login.LoginTestBase;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.test.EmbeddedScreens;
import com.nd.test.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Signs zhangsan (unit 96160, OAP uid 20004) in (SignedIn, then the micro-blog sign-in, as the
 * sign-in screen does) and opens the main frame as LoginManager does after a sign-in that is not
 * the first.
 */
public abstract class FrameTestBase extends LoginTestBase {
	protected UserInfo user;

	@Before
	public void signIn() throws Exception {
		EmbeddedScreens.allow();
		MessageQueue.getInstance().clear();
		user = SignedIn.signIn("zhangsan", "zhang123");
		WeiBoModuler.loginSid(new StringBuilder());
		// No newer version found yet (the helper outlives the test's app).
		SharedPreferenceHelper.getInstance(ctx).saveBooleanKey("version_code", false);
		// MainFrameActivty.isFirstLobin: this uid has been in before.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(user.getOapUid() + "-Login", false).commit();
	}

	@After
	public void signOut() {
		SharedPreferenceHelper.getInstance(ctx).saveBooleanKey("version_code", false);
		SignedIn.signOut();
	}

	protected MainFrameActivty openFrame(int tab) {
		return Robolectric.buildActivity(MainFrameActivty.class, new Intent(ctx, MainFrameActivty.class).putExtra("id", tab))
				.setup().get();
	}

	/** The screen the activity started last, by class name. */
	protected static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}
}
