package com.nd.android.u.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.LoginTestBase;
import com.nd.rj.common.login.entity.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Signs the teacher demo account (OAP uid 20001, owner of group 30001) in as the app does after its
 * sign-in screen (LoginManager.onLoginProcess, then LoginSuccessToNext, which logs in to the IM
 * stand-in), records the command broadcasts the chat module sends, and logs out of IM after each
 * test.
 */
public abstract class ChatTestBase extends LoginTestBase {
	protected static final long TEACHER = 20001, PARENT = 20002, ZHANG = 20004;
	/** The commands broadcast to the screens, as "cmd" or "cmd:text". */
	protected final List<String> cmds = Collections.synchronizedList(new ArrayList<String>());
	private final BroadcastReceiver recorder = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String data = intent.getStringExtra(com.nd.android.u.cloud.ui.base.Activity.EXTRA_DATA);
			cmds.add(intent.getStringExtra(com.nd.android.u.cloud.ui.base.Activity.EXTRA_CMD) + (data == null ? "" : ":" + data));
		}
	};
	protected UserInfo user;
	protected Activity screen;

	@Before
	public void signIn() throws Exception {
		LocalBroadcastManager.getInstance(ctx).registerReceiver(recorder,
				new IntentFilter(com.nd.android.u.cloud.ui.base.Activity.ACTION_CMD));
		user = account("10000000001", "PASSWORD_PLACEHOLDER");
		assertEquals(0, LoginPro.getInstance(ctx).userLogin(1, APPID, user, new StringBuilder()));
		assertTrue(LoginManager.onLoginProcess(user));
		screen = Robolectric.buildActivity(Activity.class).setup().get();
		LoginManager.LoginSuccessToNext(screen, user, new StringBuilder());
		waitFor(() -> IMSGlobalVariable.getInstance().isOnline());
	}

	@After
	public void signOut() throws Exception {
		LocalBroadcastManager.getInstance(ctx).unregisterReceiver(recorder);
		ImsSendCommand.getInstance().sendDoLogoutCode();
		ImsSendCommand.getInstance().sendInitLogOffCode();
		ChatConfiguration.clear();
		UDatabase.getInstance(ctx).close();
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
