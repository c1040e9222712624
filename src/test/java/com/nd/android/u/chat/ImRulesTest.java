/*
 * Checks the rules and failure branches beneath the IM jobs, against the same local IM server and
 * ImPeer clients. The cases cover refused and competing logins, the keep-alive alarm, session age
 * and held offline messages. They also cover server refusals, repeated group history, pending
 * group edits, member removal, group dismissal, missing and failed audio, app reminders, session
 * renewal and batched searches. Each test drives the client through its command classes, or
 * through the service and its receiver. It then reads IMSGlobalVariable, GroupVariable, the chat
 * tables, MessageQueue, or the notification and alarm shadows. joinAs makes a peer a member of a
 * group before group traffic is sent.
 */
package com.nd.android.u.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.audio.AudioUploadManager;
import com.nd.android.u.chat.data.GroupVariable;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.service.ReceiveMessageService;
import com.nd.android.u.cloud.service.ServiceReceiver;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.ims.utils.impl.AssemblyIMSCmdImpl;
import com.nd.stubs.Accounts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The rules, branches and error paths under the IM jobs. */
@RunWith(RobolectricTestRunner.class)
public class ImRulesTest extends ChatTestBase {
	/**
	 * Process-wide IM state read by the assertions; some tests also put pending entries into it by
	 * hand.
	 */
	private static final IMSGlobalVariable IMS = IMSGlobalVariable.getInstance();

	/**
	 * Logs the peer into group key as type 0 and blocks until that key's login ack arrives, so
	 * later group packets reach a member; expect fails the test after 10 s otherwise.
	 */
	private static void joinAs(ImPeer peer, String key) throws Exception {
		peer.send(packet("group_login", "groups", new JSONArray().put(packet("g", "key", key, "type", 0))));
		peer.expect("group_login_ack", p -> p.optString("key").equals(key));
	}

	@Test
	public void wrongPasswordLeavesTheUserOffline() throws Exception {
		offline();
		ImsSendCommand.getInstance().sendDoLoginCodeByPawssWord("10000000001", "wrong", 1, 0);
		// The logging-in flag clearing and the UserStatus command mark the end of the refused
		// login, so isOnline is read only after that.
		waitFor(() -> !IMS.isLoginingFlag() && cmds.contains("UserStatus"));
		assertFalse(IMS.isOnline());
	}

	/** The service's alarm wakes it through ServiceReceiver; offline, it logs in again. */
	@Test
	public void keepAliveAlarmLogsInAgainAfterARefusedLogin() throws Exception {
		// The service is created first; the alarm read below comes from the AlarmManager shadow
		// after the refused login.
		ServiceController<ReceiveMessageService> service = Robolectric.buildService(ReceiveMessageService.class).create();
		offline();
		ImsSendCommand.getInstance().sendDoLoginCodeByPawssWord("10000000001", "wrong", 1, 0);
		waitFor(() -> !IMS.isLoginingFlag() && cmds.contains("UserStatus"));
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		PendingIntent alarm = shadowOf(am).getNextScheduledAlarm().operation;
		// Clearing started services first makes the next started service the one ServiceReceiver
		// starts from the alarm's saved intent.
		shadowOf((Application) ctx).clearStartedServices();
		new ServiceReceiver().onReceive(ctx, shadowOf(alarm).getSavedIntent());
		Intent wake = shadowOf((Application) ctx).getNextStartedService();
		assertEquals(Configuration.ACTION_KEEPALIVE, wake.getAction());
		// Passing the wake intent to the service's start command is what must bring about the new
		// login.
		service.withIntent(wake).startCommand(0, 1);
		waitFor(() -> IMS.isOnline());
		service.destroy();
	}

	@Test
	public void anotherLoginOfTheUserEndsThisOneForGood() throws Exception {
		groups(); // the login's group logins are written and answered before the other login kicks it
		// A second login of TEACHER's account by a peer makes the server end this session; the
		// keepAlive that follows must not start a login.
		try (ImPeer other = new ImPeer(TEACHER, "10000000001", "PASSWORD_PLACEHOLDER")) {
			waitFor(() -> !IMS.isOnline());
			CallPlatformIImpl.getInstance().keepAlive();
			assertFalse(IMS.isLoginingFlag());
		}
	}

	@Test
	public void sessionOlderThan25MinutesSignsInAgainBeforeTheImLogin() throws Exception {
		offline();
		// Thirty minutes back is past the 25-minute limit; after the reconnect the start time must
		// be newer than old plus 29 minutes, e.g. a renewal at about now.
		long old = System.currentTimeMillis() - 30 * 60 * 1000;
		IMS.setSidStartValidTime(old);
		ImsSendCommand.getInstance().sendDoReconnectLogin();
		waitFor(() -> IMS.isOnline());
		assertTrue(IMS.getSidStartValidTime() > old + 29 * 60 * 1000);
	}

	@Test
	public void messagesKeptWhileOfflineArriveAtLoginWithOneNotice() throws Exception {
		try (ImPeer zhang = zhang()) {
			offline();
			// Seeing status 0 first means both messages are held by the server, and the ack for
			// wseq 2 confirms both were accepted before the client logs in.
			zhang.expect("user_status", p -> p.optLong("uid") == TEACHER && p.optInt("status") == 0);
			zhang.send(packet("msg", "to", TEACHER, "type", 0, "body", "你不在时发的", "wseq", 1));
			zhang.send(packet("msg", "to", TEACHER, "type", 0, "body", "第二条", "wseq", 2));
			zhang.expect("ack", p -> p.optInt("wseq") == 2);
			ImsSendCommand.getInstance().sendDoReconnectLogin();
			NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			// Both held messages are stored unread and counted twice under one conversation, with
			// a single notification, id 1.
			waitFor(() -> shadowOf(nm).getNotification(1) != null);
			assertEquals(2, rows("select _id from uu_chatrecord where uidfrom = 20004 and ifread = 0").size());
			assertEquals(2, MessageQueue.getInstance().getMessageCount(recentTop()));
		}
	}

	@Test
	public void messageTheServerRefusesIsMarkedFailed() throws Exception {
		ImsMessage msg = text(0, "给谁");
		// Uid 0 as receiver: s_wy_msg still returns true, so the refusal shows only later, as the
		// cleared pending entry and extraflag 32768 on the record.
		assertTrue(ImsSendCommand.getInstance().s_wy_msg(0, 0, msg));
		// the login's own "31" may be there already, so the record is waited for too
		waitFor(() -> IMS.getWsqMap().isEmpty() && cmds.contains("31") && Arrays.asList(Arrays.asList("32768")).equals(
				rows("select extraflag from uu_chatrecord where msgseq = ?", msg.getGenerateId())));
	}

	@Test
	public void groupHistoryGotAgainIsStoredOnce() throws Exception {
		groups();
		try (ImPeer zhang = zhang()) {
			joinAs(zhang, "30001");
			zhang.send(packet("group_msg", "key", "30001", "type", 0, "gmsgtype", 0, "level", 0, "body", "只存一次", "wseq", 5));
			waitFor(() -> !rows("select _id from uu_chatgrouprecord where message = ?", "只存一次").isEmpty());
			// Fetching the group's history again covers the stored message, and after barrier()
			// its row count must still be 1.
			ImsSendGroupCommand.getInstance().groupReceiveMsg("30001", 0);
			waitFor(() -> GroupVariable.containReceive("30001"));
			barrier();
			assertEquals(1, rows("select _id from uu_chatgrouprecord where message = ?", "只存一次").size());
		}
	}

	@Test
	public void pendingGroupEditIsDoneWhenTheChangeComesBack() throws Exception {
		groups();
		// A pending edit "30001,0" is entered by hand; the notice change the server sends back
		// must remove it.
		IMS.getFackBackList().add("30001,0");
		ImsSendGroupCommand.getInstance().sendModifyGroupNotice(30001, 0, "期中考试安排");
		waitFor(() -> !IMS.getFackBackList().contains("30001,0"));
	}

	/** The member list's delete reads the entry still there as the failure. */
	@Test
	public void memberRemovalByOneNotTheOwnerIsRefused() throws Exception {
		String key = newGroupKey();
		try (ImPeer zhang = zhang()) {
			joinAs(zhang, key);
			ImsSendGroupCommand.getInstance().groupLogin(key, 0);
			waitFor(() -> GroupVariable.contain(key));
			int wseq = AssemblyIMSCmdImpl.getInstance().getWseq();
			// The pending entry is keyed by the next wseq and holds "uid,key", and the delete is
			// sent with that same wseq so an accepted answer could clear it.
			IMS.getWsqMap().put(wseq, ZHANG + "," + key);
			ImsSendGroupCommand.getInstance().sendDeleteGroupMemeber(Long.parseLong(key), 0, ZHANG, wseq);
			barrier();
			// The entry still being there means the removal was not accepted.
			assertTrue(IMS.getWsqMap().containsKey(wseq));
		}
	}

	@Test
	public void dismissedGroupBecomesASystemMessageAndIsDropped() throws Exception {
		String key = newGroupKey();
		try (ImPeer zhang = zhang()) {
			joinAs(zhang, key);
			ImsSendGroupCommand.getInstance().groupLogin(key, 0);
			waitFor(() -> GroupVariable.contain(key));
			zhang.send(packet("group_dismiss", "key", key, "type", 0));
			// The dismiss must lead to a RemoveGroup command and the key leaving GroupVariable
			// before the system text is read.
			waitFor(() -> cmds.contains("RemoveGroup") && !GroupVariable.contain(key));
			String text = rows("select message from uu_chatrecord where gid = ?", key).get(0).get(0);
			assertTrue(text, text.endsWith("该群已解散"));
		}
	}

	@Test
	public void audioWhoseFileIsGoneIsNotStored() throws Exception {
		try (ImPeer zhang = zhang()) {
			// The fkey names no uploaded file; the ack shows the server passed it on, and after
			// barrier() no type-20480 row may exist.
			zhang.send(packet("audio", "to", TEACHER, "filename", "a.amr", "size", 3, "fkey", "nofile", "owner", "10004", "duration", "1000"));
			zhang.expect("ack", p -> true);
			barrier();
			assertTrue(rows("select _id from uu_chatrecord where type = 20480").isEmpty());
		}
	}

	@Test
	public void groupAudioIsFetchedIntoTheGroupsRecords() throws Exception {
		groups();
		// The upload callback runs on another thread, so its file name, fkey and URL are held in
		// an AtomicReference and waited for.
		AtomicReference<String[]> up = new AtomicReference<String[]>();
		AudioUploadManager.getInstance().upload(recording("voice-3"), (result, fileName, fileSize, fkey, url) -> {
			up.set(new String[] { fileName, fkey, url });
		});
		waitFor(() -> up.get() != null);
		try (ImPeer zhang = zhang()) {
			joinAs(zhang, "30001");
			zhang.send(packet("group_audio", "key", "30001", "type", 0, "gmsgtype", 0, "filename", up.get()[0], "size", 7,
					"fkey", up.get()[1], "owner", "10001", "duration", "2000"));
			waitFor(() -> !rows("select _id from uu_chatgrouprecord where type = 20480 and uidfrom = 20004").isEmpty());
			// The stored group audio's message must be the URL the upload returned.
			assertEquals(up.get()[2], rows("select message from uu_chatgrouprecord where type = 20480 and uidfrom = 20004").get(0).get(0));
		}
	}

	@Test
	public void audioToManyWhoseUploadFailsIsStoredFailedForEach() throws Exception {
		ImsMessage msg = text(0, "");
		// The file does not exist, so the upload fails and one failed record with extraflag -1 is
		// stored per receiver, giving two rows with the message's generate id.
		msg.setAudioFileName("/no/such/voice.amr");
		AudioUploadManager.getInstance().uploadToMoreUser(msg, new ArrayList<Long>(Arrays.asList(ZHANG, PARENT)));
		waitFor(() -> rows("select uidto from uu_chatrecord where extraflag = -1 and msgseq = ?", msg.getGenerateId()).size() == 2);
	}

	@Test
	public void groupMessageWrittenOfflineGoesOutAfterTheLogin() throws Exception {
		groups();
		try (ImPeer zhang = zhang()) {
			joinAs(zhang, "30001");
			offline();
			ImsMessage msg = groupText("30001", "稍后发出");
			// Accepted while offline; the peer, which joined beforehand, gets it once the client
			// is online, and the pending map then empties.
			assertTrue(ImsSendGroupCommand.getInstance().sendGroupMsg("30001", 0, 0, 0, msg));
			zhang.expect("group_msg", p -> p.optString("body").equals("稍后发出"));
			waitFor(() -> IMS.isOnline() && IMS.getWsqMap().isEmpty());
		}
	}

	/** An app's messages are stored, but counted only while its reminder is on (the app settings screen). */
	@Test
	public void appMessagesCountOnlyWhileTheirReminderIsOn() throws Exception {
		// The key, here "20001-11-sms", turns off the reminder for app 11 with code sms only.
		SharedPreferenceHelper.getInstance(ctx).saveBooleanKey(TEACHER + "-11-sms", false);
		try (ImPeer zhang = zhang()) {
			zhang.send(packet("msg", "to", TEACHER, "type", 100, "body", "{\"appid\":11,\"code\":\"sms\",\"text\":\"短信已送达\"}", "wseq", 1));
			zhang.send(packet("msg", "to", TEACHER, "type", 100, "body", "{\"appid\":12,\"code\":\"score\",\"text\":\"成绩已出\"}", "wseq", 2));
			waitFor(() -> MessageQueue.getInstance().getMessagesByAppid(100, 12, "score", true).size() == 1);
			// Both type-100 messages are stored, but only app 12's is counted in MessageQueue.
			assertEquals(2, rows("select _id from uu_chatrecord where type = 100 and uidfrom = 20004").size());
			assertTrue(MessageQueue.getInstance().getMessagesByAppid(100, 11, "sms", true).isEmpty());
		}
	}

	/** The chat module's handler, registered at the app's start, signs in again on a 401 and the call is made again. */
	@Test
	public void expiredSessionIsRenewedByTheChatModulesHandler() throws Exception {
		groups(); // the sign-in's fetch, which would renew the session too, is done
		String old = GlobalVariable.getInstance().getSysconfiguration().getSessionId();
		synchronized (Accounts.get()) {
			// Removing the session under Accounts' lock makes the next call with it fail as
			// expired.
			Accounts.get().sessions.remove(old);
		}
		// The user info call must still succeed; afterwards the session id is new and the chat
		// module's mSid matches it.
		assertTrue(OapComFactory.getInstance().getOapUserCom().getUserInfoUpdate().has("group_updatetime"));
		assertNotEquals(old, GlobalVariable.getInstance().getSysconfiguration().getSessionId());
		assertEquals(GlobalVariable.getInstance().getSysconfiguration().getSessionId(), ChatConfiguration.mSid);
	}

	@Test
	public void searchGoesOutInHundreds() throws Exception {
		try (ImPeer zhang = zhang()) {
			// The ids run from 28000 to 28149, with index 120 replaced by ZHANG; in hundreds,
			// 28000 and 28149 fall in different batches and both must come back.
			long[] ids = new long[150];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = 28000 + i;
			}
			ids[120] = ZHANG;
			ImsSendCommand.getInstance().wy_search_condition_ims(150, ids);
			waitFor(() -> statuses().containsKey(28149L) && statuses().containsKey(28000L));
			assertEquals(Integer.valueOf(1), statuses().get(ZHANG));
		}
	}
}
