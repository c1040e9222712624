/*
 * Drives the signed-in app's IM client end to end against a local IM server under Robolectric.
 * Each test issues a command through ImsSendCommand, ImsSendGroupCommand or AudioUploadManager. It
 * then checks the effect through IMSGlobalVariable, the chat tables read with rows, MessageQueue
 * counts and what an ImPeer client receives. Peers opened in try-with-resources act as other users
 * and are closed at the end of each block. Effects land on the client's own threads, so they are
 * polled with waitFor rather than asserted at once.
 */
package com.nd.android.u.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.audio.AudioUploadManager;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.ChatGlobalVariable;
import com.nd.android.u.chat.data.GroupVariable;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.cloud.cache.StatusCacheManager;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.data.IMSGlobalVariable;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** IM jobs: the signed-in app (teacher 20001) and other clients through the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest extends ChatTestBase {
	/**
	 * The process-wide IM state whose online, logging-in, status and pending-sequence values the
	 * assertions read.
	 */
	private static final IMSGlobalVariable IMS = IMSGlobalVariable.getInstance();

	@Test
	public void logsInByUserName() throws Exception {
		// Starting offline means isOnline can only turn true through this login.
		offline();
		ImsSendCommand.getInstance().sendDoLoginCodeByPawssWord("10000000001", "PASSWORD_PLACEHOLDER", 2, 0);
		waitFor(() -> IMS.isOnline());
		// The status passed as the third argument of the login, 2, is the status id reported once
		// the login succeeds.
		assertEquals(2, IMS.getStatusId());
	}

	/** As the identity list does when another identity of the user is picked. */
	@Test
	public void logsInByIdentity() throws Exception {
		offline();
		// Unit 96160 and uid 20001 passed here must be what ChatConfiguration holds after the
		// login.
		ImsSendCommand.getInstance().sendDoLoginCodeByIdentity("96160", "20001", 1);
		waitFor(() -> IMS.isOnline());
		assertEquals(TEACHER, ChatConfiguration.mUid);
		assertEquals(96160, ChatConfiguration.mUnitid);
	}

	@Test
	public void reconnectsAfterTheConnectionDrops() throws Exception {
		groups(); // the login's group logins are written: a write that fails closes without the reconnect
		// Closes CallPlatformIImpl's private socket by reflection, so the drop happens under the
		// client's own logic and its reconnect path has to notice it.
		Field f = CallPlatformIImpl.class.getDeclaredField("socket");
		f.setAccessible(true);
		((Socket) f.get(CallPlatformIImpl.getInstance())).close();
		// Both waits are needed: the first proves the drop was seen, the second that the client
		// came back without any login call from the test.
		waitFor(() -> !IMS.isOnline());
		waitFor(() -> IMS.isOnline());
		try (ImPeer zhang = zhang()) {
			// A direct message from the peer that reaches the chat record table proves the new
			// connection is receiving.
			zhang.send(packet("msg", "to", TEACHER, "type", 0, "body", "又连上了", "wseq", 1));
			waitFor(() -> !rows("select _id from uu_chatrecord where message = ?", "又连上了").isEmpty());
		}
	}

	@Test
	public void logsOutAndExits() throws Exception {
		try (ImPeer zhang = zhang()) {
			// The logout must tell other users that TEACHER has status 0, which the peer waits
			// for.
			LoginManager.doAfterLogout(screen);
			zhang.expect("user_status", p -> p.optLong("uid") == TEACHER && p.optInt("status") == 0);
			waitFor(() -> !IMS.isOnline());
			// keepAlive after the logout must not start a new login, so the logging-in flag stays
			// false.
			CallPlatformIImpl.getInstance().keepAlive();
			assertFalse(IMS.isLoginingFlag());
		}
	}

	@Test
	public void textSentOfflineGoesOutAfterTheLogin() throws Exception {
		try (ImPeer zhang = zhang()) {
			offline();
			ImsMessage msg = text(ZHANG, "掉线时写的");
			// Written while offline, so true here means the message was accepted for later
			// sending, not that it was sent.
			assertTrue(ImsSendCommand.getInstance().s_wy_msg(0, ZHANG, msg));
			// The body reaching the peer shows the message went out once the client was online
			// again.
			zhang.expect("msg", p -> p.optString("body").equals("掉线时写的"));
			// The offline message list must be empty after delivery, so the message is not held
			// for a second send.
			assertTrue(ChatGlobalVariable.getInstance().getOmsMsgList().isEmpty());
			// An empty wseq map means the server's answer cleared the pending entry for the sent
			// message.
			waitFor(() -> IMS.isOnline() && IMS.getWsqMap().isEmpty());
		}
	}

	@Test
	public void logsIntoTheUsersGroups() throws Exception {
		groups();
		// After groups() the client's group logins include the key "96160-u".
		assertTrue(GroupVariable.contain("96160-u"));
	}

	@Test
	public void receivesAGroupMessage() throws Exception {
		groups();
		try (ImPeer zhang = zhang()) {
			// The peer sends a plain group message to group 30001 with wseq 3, which the client
			// must store and count.
			zhang.send(packet("group_msg", "key", "30001", "type", 0, "gmsgtype", 0, "level", 0, "body", "收到请回复", "wseq", 3));
			// stored first, then handed on to the conversation list and its count
			waitFor(() -> !rows("select _id from uu_chatgrouprecord where message = ?", "收到请回复").isEmpty()
					&& MessageQueue.getInstance().getMessageCount(recentTop()) == 1);
			// The stored row names group 30001, sender 20004 and receiving user 20001.
			assertEquals(Arrays.asList(Arrays.asList("30001", "20004", "20001")),
					rows("select gid, uidfrom, uid from uu_chatgrouprecord where message = ?", "收到请回复"));
			// recentTop must be the group conversation for 30001 with one message counted.
			assertEquals(Contact.GROUPTYPE, recentTop().getType());
			assertEquals(30001, recentTop().getGid());
			assertEquals(1, MessageQueue.getInstance().getMessageCount(recentTop()));
		}
	}

	@Test
	public void startsReceivingAGroup() throws Exception {
		groups();
		ImsSendGroupCommand.getInstance().groupReceiveMsg("30001", 0);
		// containReceive turns true only once the server's answer is handled, hence a wait rather
		// than an assert.
		waitFor(() -> GroupVariable.containReceive("30001"));
	}

	@Test
	public void logsOutOfAGroupAndBackIn() throws Exception {
		groups();
		ImsSendGroupCommand.getInstance().groupLogout("30001", 0);
		// groupLogout changes GroupVariable at once, so no wait is needed here.
		assertFalse(GroupVariable.contain("30001"));
		// the answer to a later request on the same connection: the server has the logout
		ImsSendGroupCommand.getInstance().sendGetGroupMemberStatus("30001", 0);
		waitFor(() -> cmds.contains("39"));
		try (ImPeer zhang = zhang()) {
			zhang.send(packet("group_msg", "key", "30001", "type", 0, "gmsgtype", 0, "level", 0, "body", "没人听", "wseq", 4));
			// The ack for wseq 4 proves the server handled the message; the 200 ms pause gives the
			// client time to store it, so an empty result means nothing was delivered while logged
			// out.
			zhang.expect("ack", p -> p.optInt("wseq") == 4);
			Thread.sleep(200);
			assertTrue(rows("select _id from uu_chatgrouprecord where message = ?", "没人听").isEmpty());
			ImsSendGroupCommand.getInstance().groupLogin("30001", 0);
			// Logging back in must deliver the held message, and its row appears only with the
			// group back in GroupVariable.
			waitFor(() -> GroupVariable.contain("30001") && !rows("select _id from uu_chatgrouprecord where message = ?", "没人听").isEmpty());
		}
	}

	@Test
	public void refusedJoinRequestArrivesAsSystemMessage() throws Exception {
		// A fresh group key keeps other groups' records out of the gid query below.
		String key = newGroupKey();
		try (ImPeer zhang = zhang()) {
			// The peer joins the group first so it receives the join request sent to that group.
			zhang.send(packet("group_login", "groups", new JSONArray().put(packet("g", "key", key, "type", 0))));
			zhang.expect("group_login_ack", p -> true);
			ImsSendGroupCommand.getInstance().addGroupRequest(Long.parseLong(key), "我是王老师");
			// The join request arrives as a group message with gmsgtype 10007 whose body is the
			// request text.
			JSONObject req = zhang.expect("group_msg", p -> p.optInt("gmsgtype") == 10007);
			assertEquals("我是王老师", req.getString("body"));
			// A group_approve with result 0 and a reason must become a system message at the top
			// of the recent list, counted once, with a record stored under the group's key.
			zhang.send(packet("group_approve", "key", key, "type", 0, "uid", TEACHER, "approval_type", 0, "result", 0, "text", "人满了"));
			waitFor(() -> recentTop().getType() == Contact.SYSTEMMSGTYPE);
			assertEquals(1, MessageQueue.getInstance().getMessageCount(recentTop()));
			String text = rows("select message from uu_chatrecord where gid = ?", key).get(0).get(0);
			// The stored text is passed as the assert message so a failure shows it.
			assertTrue(text, text.contains("已拒绝了你加群的请求"));
		}
	}

	/** As the chat screen sends a recording; the other side sends it back, and the app fetches it. */
	@Test
	public void audioToOneUserIsUploadedSentAndFetched() throws Exception {
		try (ImPeer zhang = zhang()) {
			File f = recording("voice-1");
			// The callback runs with the server's file name, size and fkey; only then is the audio
			// sent to ZHANG, and its last argument 3 arrives as duration "3000".
			AudioUploadManager.getInstance().upload(f, (result, fileName, fileSize, fkey, url) -> {
				assertEquals(0, result);
				ImsSendCommand.getInstance().sendAudioMsg(ZHANG, fileName, fileSize, fkey, 3);
			});
			JSONObject got = zhang.expect("audio", p -> true);
			assertEquals("3000", got.getString("duration"));
			// The download URL is built from the share file service and the packet's owner and
			// fkey; reading it back shows the upload holds the recording's bytes.
			String url = Configuration.getShareFileServiceUrl() + "ofs/down.php?uid=" + got.getString("owner") + "&k=" + got.getString("fkey");
			try (InputStream in = new URL(url).openStream()) {
				assertEquals("voice-1", new String(in.readAllBytes(), "UTF-8"));
			}
			// The received packet is sent back to TEACHER with its routing replaced, so the client
			// fetches the same file as incoming audio.
			got.remove("to");
			got.remove("from");
			zhang.send(got.put("to", TEACHER));
			waitFor(() -> recentTop().getFid() == ZHANG && MessageQueue.getInstance().getMessageCount(recentTop()) == 1);
			// The stored audio record's message is the download URL itself.
			assertEquals(Arrays.asList(Arrays.asList(url)), rows("select message from uu_chatrecord where uidfrom = ? and type = 20480", "20004"));
		}
	}

	@Test
	public void audioToManyGoesToEachReceiver() throws Exception {
		try (ImPeer zhang = zhang(); ImPeer parent = parent()) {
			ImsMessage msg = text(0, "");
			msg.setAudioFileName(recording("voice-2").getPath());
			// One upload goes to both receivers, so both packets share one fkey and two rows carry
			// the message's generate id.
			AudioUploadManager.getInstance().uploadToMoreUser(msg, new ArrayList<Long>(Arrays.asList(ZHANG, PARENT)));
			JSONObject a = zhang.expect("audio", p -> true);
			JSONObject b = parent.expect("audio", p -> true);
			assertEquals(a.getString("fkey"), b.getString("fkey"));
			waitFor(() -> rows("select uidto from uu_chatrecord where type = 20480 and msgseq = ?", msg.getGenerateId()).size() == 2);
		}
	}

	@Test
	public void asksWhichFriendsAreOnline() throws Exception {
		try (ImPeer zhang = zhang()) {
			// ZHANG has a connected peer and reports 1; PARENT has none open here and reports 0.
			ImsSendCommand.getInstance().wy_srv_multi_online(2, new long[] { ZHANG, PARENT });
			// Waiting for PARENT's key as well as the UserStatus command makes sure the whole
			// answer is handled before the checks.
			waitFor(() -> cmds.contains("UserStatus") && statuses().containsKey(PARENT));
			assertEquals(Integer.valueOf(1), statuses().get(ZHANG));
			assertEquals(Integer.valueOf(0), statuses().get(PARENT));
		}
	}

	@Test
	public void changesItsStatus() throws Exception {
		try (ImPeer zhang = zhang()) {
			ImsSendCommand.getInstance().wy_change_status(3, "忙碌");
			// The change to status 3 is passed on to the peer as a user_status for TEACHER.
			zhang.expect("user_status", p -> p.optLong("uid") == TEACHER && p.optInt("status") == 3);
		}
	}

	@Test
	public void searchesUsers() throws Exception {
		try (ImPeer zhang = zhang()) {
			ImsSendCommand.getInstance().wy_search_condition_ims(1, new long[] { ZHANG });
			// A search for ZHANG alone fills the statuses, with ZHANG online as 1.
			waitFor(() -> Integer.valueOf(1).equals(statuses().get(ZHANG)));
		}
	}
}
