package com.nd.android.u.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.GroupVariable;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.cache.StatusCacheManager;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.stubs.StubServer;
import com.nd.test.SignedIn;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Signs the teacher demo account (OAP uid 20001, owner of group 30001) in as the app does after its
 * sign-in screen (SignedIn, then LoginManager.LoginSuccessToNext, which logs in to the IM
 * stand-in), records the command broadcasts the chat module sends, and signs out after each test.
 */
public abstract class ChatTestBase {
	protected static final long TEACHER = 20001, PARENT = 20002, ZHANG = 20004;
	protected final Context ctx = RuntimeEnvironment.getApplication();
	/** The commands broadcast to the screens, as "cmd" or "cmd:text". */
	protected final List<String> cmds = Collections.synchronizedList(new ArrayList<String>());
	private final BroadcastReceiver recorder = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String data = intent.getStringExtra(com.nd.android.u.cloud.ui.base.Activity.EXTRA_DATA);
			cmds.add(intent.getStringExtra(com.nd.android.u.cloud.ui.base.Activity.EXTRA_CMD) + (data == null ? "" : ":" + data));
		}
	};
	protected Activity screen;

	@BeforeClass
	public static void startStandIns() throws Exception {
		StubServer.ensureStarted();
	}

	@Before
	public void signIn() throws Exception {
		LocalBroadcastManager.getInstance(ctx).registerReceiver(recorder,
				new IntentFilter(com.nd.android.u.cloud.ui.base.Activity.ACTION_CMD));
		UserInfo user = SignedIn.signIn(SignedIn.TEACHER, SignedIn.PASSWORD);
		screen = Robolectric.buildActivity(Activity.class).setup().get();
		LoginManager.LoginSuccessToNext(screen, user, new StringBuilder());
		// the main screen it opens is taken off the queue of started screens
		assertEquals(MainFrameActivty.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> IMSGlobalVariable.getInstance().isOnline());
	}

	@After
	public void signOut() throws Exception {
		LocalBroadcastManager.getInstance(ctx).unregisterReceiver(recorder);
		ImsSendCommand.getInstance().sendDoLogoutCode();
		ImsSendCommand.getInstance().sendInitLogOffCode();
		SignedIn.imClosed();
		UDatabase.getInstance(ctx).close();
		SignedIn.signOut();
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		SignedIn.waitFor(condition);
	}

	/** Logs out of IM as the identity switch does (the device keeps its network). */
	protected static void offline() throws Exception {
		ImsSendCommand.getInstance().sendDoLogoutCode();
		ImsSendCommand.getInstance().sendInitLogOffCode();
		assertFalse(IMSGlobalVariable.getInstance().isOnline());
	}

	/** A recording on the device. */
	protected static File recording(String content) throws Exception {
		File f = File.createTempFile("voice", ".amr");
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f;
	}

	/** Zhang San (20004, a member of group 30001) on a second client. */
	protected static ImPeer zhang() throws Exception {
		return new ImPeer(ZHANG, "zhangsan", "zhang123");
	}

	/** The parent (20002, in no group) on a third client. */
	protected static ImPeer parent() throws Exception {
		return new ImPeer(PARENT, "10000000002", "PASSWORD_PLACEHOLDER");
	}

	/** A text as the chat screen makes it. */
	protected static ImsMessage text(long to, String body) {
		ImsMessage msg = new ImsMessage();
		msg.setFromUid(ChatConfiguration.mUid);
		msg.setToUid(to);
		msg.setData(body);
		msg.setGenerateId(CommUtil.generate());
		msg.setTime((int) (System.currentTimeMillis() / 1000));
		return msg;
	}

	/** The same for a group. */
	protected static ImsMessage groupText(String key, String body) {
		ImsMessage msg = text(0, body);
		msg.setIsGroupMsg(1);
		msg.setGroupKey(key);
		return msg;
	}

	protected static JSONObject packet(String cmd, Object... kv) throws Exception {
		JSONObject p = new JSONObject().put("cmd", cmd);
		for (int i = 0; i < kv.length; i += 2) {
			p.put((String) kv[i], kv[i + 1]);
		}
		return p;
	}

	/** The latest conversation (an empty one while there is none). */
	protected static Contact recentTop() {
		List<Contact> list = RecentContacts.getInstance().getRecentContactList();
		return list.isEmpty() ? new Contact() : list.get(0);
	}

	/**
	 * Waits for the user's groups, which the app fetches after the sign-in and logs into; group
	 * 30001 is the teacher's.
	 */
	protected void groups() throws Exception {
		waitFor(() -> GroupVariable.contain("30001"));
		// the server answers in order: once this answer is in, so are the group logins' acks
		barrier();
	}

	/** The statuses the IM server told (the cache keeps them for the contact lists). */
	@SuppressWarnings("unchecked")
	protected static Map<Long, Integer> statuses() {
		try {
			Field f = StatusCacheManager.class.getDeclaredField("status");
			f.setAccessible(true);
			return (Map<Long, Integer>) f.get(StatusCacheManager.getInstance());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static long nextBarrier = 29000, nextGroup = 39500;

	/** A group key the IM stand-in has not seen yet (its state lasts as long as the test run). */
	protected static String newGroupKey() {
		return String.valueOf(++nextGroup);
	}

	/** Waits for the answer to a presence query: the IM server answers in order, so all before it is in. */
	protected static void barrier() throws Exception {
		long uid = ++nextBarrier;
		ImsSendCommand.getInstance().wy_srv_multi_online(1, new long[] { uid });
		waitFor(() -> statuses().containsKey(uid));
	}

	/** The rows a query of the chat database gives, each column as text. */
	protected static List<List<String>> rows(String sql, String... args) {
		List<List<String>> rows = new ArrayList<List<String>>();
		Cursor c = UDatabase.getDb(false).rawQuery(sql, args);
		while (c.moveToNext()) {
			List<String> row = new ArrayList<String>();
			for (int i = 0; i < c.getColumnCount(); i++) {
				row.add(c.getString(i));
			}
			rows.add(row);
		}
		c.close();
		return rows;
	}
}
