package com.nd.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.LoginTestBase;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.stubs.StubServer;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.nd.weibo.buss.sina.db.SinaWeiboDatabase;
import com.nd.weibo.buss.sina.manager.LimitManager;
import com.nd.weibo.buss.sina.manager.StatusManager;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Signs the teacher demo account (OAP uid 20001) in through the sign-in library against the
 * stand-ins, and gives each test fresh micro-blog singletons (managers, databases, Sina side).
 */
public abstract class WeiboTestBase extends LoginTestBase {
	protected static final long TEACHER = 20001, PARENT = 20002, STUDENT = 20003, OTHER_TEACHER = 20004;

	/** Each class starts from the micro-blog stand-in's seed: its tests read the first pages of seeded timelines. */
	@BeforeClass
	public static void reseedWeibo() throws Exception {
		StubServer.reseed("weibo");
	}

	@Before
	public void signIn() throws Exception {
		for (Object[] f : new Object[][] { { NdWeiboManager.class, "_instance" }, { Manager.class, "_instance" },
				{ NdWeiboDatabase.class, "_instance" }, { StatusManager.class, "statusManager" },
				{ SinaWeiboDatabase.class, "INSTANCE" }, { LimitManager.class, "instance" } }) {
			set((Class<?>) f[0], (String) f[1], null);
		}
		set(NdWeiboDatabase.class, "preUid", 0L);
		signInAs("10000000001");
	}

	/** Signs a demo account in (password as seeded) and makes it the current user. */
	protected void signInAs(String name) {
		UserInfo user = account(name, "PASSWORD_PLACEHOLDER");
		assertEquals(0, LoginPro.getInstance(ctx).userLogin(1, APPID, user, new StringBuilder()));
		NdLoginConst.setUserInfo(user);
	}

	protected NdWeiboManager nd() {
		return NdWeiboManager.getInstance(ctx);
	}

	protected NdWeiboDatabase db() {
		return NdWeiboDatabase.getInstance(ctx);
	}

	private static void set(Class<?> cls, String field, Object value) throws Exception {
		Field f = cls.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** A listener that keeps the first answer of an asynchronous manager call. */
	protected static class Result implements NdWeiboListener {
		private final CountDownLatch done = new CountDownLatch(1);
		public int businessId;
		public Object content;
		public NdWeiboException error;

		public void onComplete(int businessId, Object content) {
			this.businessId = businessId;
			this.content = content;
			done.countDown();
		}

		public void onError(int businessId, NdWeiboException e) {
			this.businessId = businessId;
			this.error = e;
			done.countDown();
		}

		@SuppressWarnings("unchecked")
		public <T> T get() throws InterruptedException {
			assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
			return (T) content;
		}
	}
}
