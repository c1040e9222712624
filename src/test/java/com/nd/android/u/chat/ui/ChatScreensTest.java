/*
 * Drives the chat screens end to end under Robolectric, with ImPeer clients acting as the other
 * side by sending JSON commands and expecting what the app sends them. Each test starts from
 * signIn, which waits until the IM connection is online and group 30001 is known, and opens real
 * activities through open(). Every screen and peer is recorded in the two lists, so tearDown can
 * destroy and close them all. It then clears the message queue, the recent-contact list and the
 * database, logs out of IM and waits until the client is offline, so the next test starts fresh.
 * The shown, send and row helpers read and drive the chat list and its input box, and tap and the
 * looper idling push dialog clicks through before the asserts.
 */
package com.nd.android.u.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.text.ClipboardManager;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.GridView;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.ImPeer;
import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.chat.audio.VoiceRecorder;
import com.nd.android.u.chat.data.ContactQueue;
import com.nd.android.u.chat.data.GroupVariable;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.message.DetailEntity;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.MD5Arithmetic;
import com.nd.android.u.cloud.activity.ChatConfigActivity;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.activity.RecentContactActivity;
import com.nd.android.u.cloud.activity.SelectUserActivity;
import com.nd.android.u.cloud.activity.SendMoreUserChatBottomActivity;
import com.nd.android.u.cloud.business.SynOapClassPro;
import com.nd.android.u.cloud.business.SynOapUnitPro;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.weibo.ui.TweetProfileActivity;
import com.nd.stubs.StubServer;
import com.nd.test.SignedIn;
import com.nd.weibo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The chat screens as the signed-in teacher (OAP uid 20001) on the IM stand-in, with a second IM
 * client as the peer: the conversation list, a one-to-one and a group chat, the system messages,
 * the chat settings and sending to many.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
	/**
	 * User ids as the IM server sees them; ME must equal ChatConfiguration.mUid after sign-in,
	 * which signIn asserts.
	 */
	private static final long ME = 20001, ZHANG = 20004, CHEN = 20002;
	/**
	 * Filled by peer(); tearDown closes each one, so no connection outlives its test.
	 */
	private final ArrayList<ImPeer> peers = new ArrayList<ImPeer>();
	/**
	 * Every controller built by open(), so tearDown can run each one through pause, stop and
	 * destroy.
	 */
	private final ArrayList<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void startStandIns() throws Exception {
		// Runs once for the class, before any signIn contacts the servers.
		StubServer.ensureStarted();
	}

	/** The teacher signed in, then logged in to the IM server and his groups (as LoginSuccessToNext does). */
	@Before
	public void signIn() throws Exception {
		SignedIn.signIn(SignedIn.TEACHER, SignedIn.PASSWORD);
		assertEquals(ME, ChatConfiguration.mUid);
		// The IM and group login completes asynchronously, so the next line polls until the client
		// is online and group 30001 is registered, which the group tests rely on.
		CallPlatformIImpl.getInstance().getupdateAndlogin();
		waitFor(() -> IMSGlobalVariable.getInstance().isOnline() && GroupVariable.contain("30001"));
	}

	@After
	public void tearDown() throws Exception {
		// Screens go first, before the peers close and the state they read is cleared.
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		for (ImPeer peer : peers) {
			peer.close();
		}
		// The queue, the recent list and the database are shared singletons that outlive the test
		// instance, so they are reset here or the next test would see this one's messages.
		MessageQueue.getInstance().clear();
		RecentContacts.getInstance().clearList(true);
		com.nd.android.u.chat.db.UDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
		// the sign-out's IM part (LoginManager.doAfterLogout)
		ImsSendCommand.getInstance().sendTellLogoutCode();
		ImsSendCommand.getInstance().sendDoExitCode();
		// The logout is asynchronous; waiting until offline keeps the next signIn from finding the
		// old connection alive.
		waitFor(() -> !IMSGlobalVariable.getInstance().isOnline());
		SignedIn.imClosed();
		SignedIn.signOut();
	}

	/**
	 * Delegates the polling and its time limit to SignedIn.waitFor; the condition may be evaluated
	 * many times.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		SignedIn.waitFor(condition);
	}

	/** A second IM client, closed after the test. */
	private ImPeer peer(long uid, String user, String pwd) throws Exception {
		ImPeer peer = new ImPeer(uid, user, pwd);
		// Registered before it is returned, so tearDown closes it even if the test fails on the
		// very next line.
		peers.add(peer);
		return peer;
	}

	/**
	 * Copies any extras onto an intent for cls, runs the activity through setup (create, start,
	 * resume, visible) and records the controller for tearDown; extras may be null for screens
	 * that need none.
	 */
	private <T extends Activity> T open(Class<T> cls, Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** Taps a dialog's button (the dialog hands the tap on through the main looper). */
	private static void tap(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// Runs what the click posted, so the caller sees its effect at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages a chat shows (the list's header row left out). */
	private static ArrayList<String> shown(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		ArrayList<String> texts = new ArrayList<String>();
		// Starts past the header rows, so index 0 is the first message; each item's message data
		// is taken, which for audio or a picture is its address rather than the label the row
		// shows.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			texts.add(((DetailEntity) list.getAdapter().getItem(i)).getMsg().getData());
		}
		return texts;
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_edit)).setText(text);
		// Same path as a user's tap; anything the send does in the background is left to the
		// caller to wait for.
		chat.findViewById(R.id.chat_btn_send).performClick();
	}

	@Test
	public void conversationListShowsAnArrivingMessageAndOpensItsChat() throws Exception {
		ImPeer zhang = peer(ZHANG, "zhangsan", "zhang123");
		RecentContactActivity recent = open(RecentContactActivity.class, null);
		ListView list = (ListView) recent.findViewById(com.nd.android.u.oap.zxedu.R.id.recentcontact_list);
		zhang.send(new JSONObject().put("cmd", "msg").put("to", ME).put("type", 0).put("body", "在吗").put("wseq", 1));
		// the latest conversation comes first (below it the first sign-in's welcome message)
		waitFor(() -> list.getAdapter().getCount() > 0 && "在吗".equals(((TextView) list.getAdapter()
				.getView(0, null, list).findViewById(R.id.user_item_tx_msg)).getText().toString()));
		// A fresh row view for position 0; its count badge must read 1 for the single unread
		// message.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1", ((TextView) row.findViewById(R.id.user_item_tx_msgcount)).getText().toString());
		// and the status bar tells of the new messages
		NotificationManager nm = (NotificationManager) recent.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 must exist and its text be its number followed by 条新消息, so a number of 1
		// gives 1条新消息.
		waitFor(() -> shadowOf(nm).getNotification(1) != null && (shadowOf(nm).getNotification(1).number + "条新消息")
				.equals(shadowOf(nm).getNotification(1).extras.getString("android.text")));

		list.performItemClick(row, 0, 0);
		// Robolectric records the started activity instead of launching it, so the intent is read
		// back and checked for ChatActivity with the sender's uid as fid.
		Intent next = shadowOf(recent).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ZHANG, next.getLongExtra("fid", 0));
	}

	@Test
	public void conversationsAreSearchedAndDeletedByLongPress() throws Exception {
		ImPeer zhang = peer(ZHANG, "zhangsan", "zhang123");
		RecentContactActivity recent = open(RecentContactActivity.class, null);
		ListView list = (ListView) recent.findViewById(com.nd.android.u.oap.zxedu.R.id.recentcontact_list);
		zhang.send(new JSONObject().put("cmd", "msg").put("to", ME).put("type", 0).put("body", "找我").put("wseq", 1));
		// The contact ContactQueue returns for the peer's uid must be in the recent list before
		// the search can find it.
		waitFor(() -> RecentContacts.getInstance().getRecentContactList().contains(
				ContactQueue.getInstance().addUserContact(ZHANG)));
		((EditText) recent.findViewById(com.nd.android.u.oap.zxedu.R.id.search_text)).setText("20004");
		ListView found = (ListView) recent.findViewById(com.nd.android.u.oap.zxedu.R.id.recentcontact_search_list);
		// Typing the uid's digits switches to the search list; its showing and its results both
		// arrive later, hence the wait.
		waitFor(() -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() > 0);
		// by the contact's number: the conversation with him
		assertEquals(ContactQueue.getInstance().addUserContact(ZHANG), found.getAdapter().getItem(0));
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		assertEquals(ZHANG, shadowOf(recent).getNextStartedActivity().getLongExtra("fid", 0));

		((EditText) recent.findViewById(com.nd.android.u.oap.zxedu.R.id.search_text)).setText("");
		// Emptying the search text brings the main list back.
		assertEquals(View.VISIBLE, list.getVisibility());
		// The listener is called directly with a null view at position 0, the latest conversation,
		// which opens the item dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 删除消息
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(RecentContacts.getInstance().getRecentContactList().contains(
				ContactQueue.getInstance().addUserContact(ZHANG)));
		// Polls until the adapter count matches the recent list, so the list has caught up with
		// the deletion.
		waitFor(() -> list.getAdapter().getCount() == RecentContacts.getInstance().getRecentContactList().size());
	}

	@Test
	public void oneToOneChatSendsTextAndShowsTheReply() throws Exception {
		ImPeer zhang = peer(ZHANG, "zhangsan", "zhang123");
		Intent extras = new Intent().putExtra("fid", ZHANG);
		ChatActivity chat = open(ChatActivity.class, extras);
		// The text carries an &<img>1<img>& smiley code, and the peer must get it verbatim.
		send(chat, "你好&<img>1<img>&");
		// expect returns the msg packet the peer receives that matches the predicate, here any.
		JSONObject got = zhang.expect("msg", p -> true);
		assertEquals("你好&<img>1<img>&", got.getString("body"));
		assertEquals(ME, got.getLong("from"));

		zhang.send(new JSONObject().put("cmd", "msg").put("to", ME).put("type", 0).put("body", "收到").put("wseq", 2));
		waitFor(() -> shown(chat).contains("收到"));
		assertEquals("你好&<img>1<img>&", shown(chat).get(0));
		// With the chat open, the arriving reply leaves the unread count for the contact at 0.
		assertEquals(0, MessageQueue.getInstance().getMessageCount(ContactQueue.getInstance().addUserContact(ZHANG)));

		// the reply copied by a long press
		row(chat, 1, false).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 复制信息
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("收到", clipboard.getText().toString());

		// the history is there when the chat opens again
		ChatActivity again = open(ChatActivity.class, extras);
		assertEquals(Arrays.asList("你好&<img>1<img>&", "收到"), shown(again));
	}

	@Test
	public void smileyNumberTooLongForAnIntIsShownAsTyped() throws Exception {
		ImPeer zhang = peer(ZHANG, "zhangsan", "zhang123");
		ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("fid", ZHANG));
		// 99999999999 exceeds Integer.MAX_VALUE (2147483647), so it cannot be read as an int; the
		// row must show the text unchanged.
		zhang.send(new JSONObject().put("cmd", "msg").put("to", ME).put("type", 0).put("body", "看&<img>99999999999<img>&").put("wseq", 1));
		waitFor(() -> shown(chat).contains("看&<img>99999999999<img>&"));
		assertEquals("看&<img>99999999999<img>&", row(chat, 0, false).getText().toString());
	}

	/** The text view of the index-th message shown. */
	private static TextView row(ChatActivity chat, int index, boolean mine) {
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		// Offset by the header count like shown(); mine selects the text view used for the
		// teacher's own messages, otherwise the one for the peer's.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
		return (TextView) row.findViewById(mine ? R.id.messagedetail_row_text_me : R.id.messagedetail_row_text_he);
	}

	@Test
	public void failedMessageIsResentOrDeletedByLongPress() throws Exception {
		ImPeer zhang = peer(ZHANG, "zhangsan", "zhang123");
		ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("fid", ZHANG));
		ConnectivityManager cm = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Both the network and the IM online flag are taken away so the send fails, then restored
		// at once so the resend below can go out.
		shadowOf(cm).setActiveNetworkInfo(null);
		IMSGlobalVariable.getInstance().setOnline(false);
		send(chat, "没网时的话");
		shadowOf(cm).setActiveNetworkInfo(network);
		IMSGlobalVariable.getInstance().setOnline(true);
		// The stored record of the message sent offline carries extraflag 32768.
		assertEquals(32768, ChatDaoFactory.getInstance().getChatRecordDao().findLastMessage(ME, ZHANG, 0).getExtraflag());

		row(chat, 0, true).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 重新发送
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没网时的话", zhang.expect("msg", p -> true).getString("body"));

		row(chat, 0, true).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 删除信息
		shadowOf(Looper.getMainLooper()).idle();
		// One message remains shown, and the lookup with third argument 1 finds no record.
		assertEquals(1, shown(chat).size());
		assertEquals(0, ChatDaoFactory.getInstance().getChatRecordDao().findLastMessage(ME, ZHANG, 0).getExtraflag());
		assertEquals(null, ChatDaoFactory.getInstance().getChatRecordDao().findLastMessage(ME, ZHANG, 1));
	}

	@Test
	public void recordedAudioIsUploadedSentAndPlayed() throws Exception {
		ImPeer zhang = peer(ZHANG, "zhangsan", "zhang123");
		ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("fid", ZHANG));
		// Switches the footer to voice input; the toggle's label then reads 文字.
		chat.findViewById(R.id.chat_layout_audio).performClick();
		assertEquals("文字", ((TextView) chat.findViewById(com.nd.android.u.oap.zxedu.R.id.chat_tx_audio)).getText().toString());
		View talk = chat.findViewById(R.id.chat_foot_layout_talk_btn);
		// Pressing the talk button starts the recorder.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// the recording (the shadow recorder writes none into its file)
		java.lang.reflect.Field voice = ChatActivity.class.getDeclaredField("voice"), field = VoiceRecorder.class.getDeclaredField("file");
		voice.setAccessible(true);
		field.setAccessible(true);
		File recording = (File) field.get(voice.get(chat));
		FileOutputStream out = new FileOutputStream(recording);
		out.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
		out.close();
		// Holds the press for 1.1 s of real time before ACTION_UP.
		Thread.sleep(1100);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

		// The upload is announced to the peer as an audio command whose owner is the uap uid and
		// whose fkey names the file.
		JSONObject audio = zhang.expect("audio", p -> true);
		assertEquals(String.valueOf(ChatConfiguration.mUapUid), audio.getString("owner"));
		waitFor(() -> shown(chat).size() == 1 && shown(chat).get(0).startsWith("http"));
		assertEquals("[语音]", row(chat, 0, true).getText().toString());
		String url = shown(chat).get(0);
		// The message shown is the download address, which ends in k= followed by that fkey.
		assertTrue(url.endsWith("k=" + audio.getString("fkey")));

		// a tap plays it: the recording kept under the name a received one has
		File kept = new File(FileHelper.getBasePath("Audio"), "androidVoice" + MD5Arithmetic.getMd5(url) + ".amr");
		assertTrue(kept.exists());
		MediaPlayer[] played = new MediaPlayer[1];
		// The create listener captures the player the tap makes; ShadowMediaPlayer needs media
		// info registered for a source (here 1000 ms long) before it can play it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = player);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kept.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		row(chat, 0, true).performClick();
		assertTrue(played[0].isPlaying());
	}

	@Test
	public void pictureFromTheGalleryIsSentAsItsAddress() throws Exception {
		ImPeer zhang = peer(ZHANG, "zhangsan", "zhang123");
		ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("fid", ZHANG));
		chat.findViewById(R.id.chat_img_type_selected).performClick();
		GridView apps = (GridView) chat.findViewById(R.id.chat_grid_app);
		// The type toggle shows the app grid; item 0 asks for a picture through
		// ACTION_GET_CONTENT.
		apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0); // 图片
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picture = new File(chat.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		out.close();
		// A few bytes are written to a cache file, and its file Uri is returned as the pick
		// result.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		JSONObject got = zhang.expect("msg", p -> true);
		// The message goes out with type 564 and the uploaded picture's address as its body.
		assertEquals(564, got.getInt("type"));
		assertTrue(got.getString("body").startsWith("http"));
		// The chat row shows the same address once the upload has finished.
		waitFor(() -> shown(chat).size() == 1 && shown(chat).get(0).equals(got.optString("body")));
	}

	@Test
	public void groupChatReachesTheGroupsMembers() throws Exception {
		ImPeer zhang = peer(ZHANG, "zhangsan", "zhang123");
		zhang.send(new JSONObject().put("cmd", "group_login").put("groups",
				new JSONArray().put(new JSONObject().put("key", "30001").put("type", 0))));
		// The peer logs in to group 30001 and waits for the ack, so it is a member the group
		// message can reach.
		zhang.expect("group_login_ack", p -> true);
		// gid instead of fid opens the chat as a group chat.
		ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("gid", 30001L));
		send(chat, "周五开会");
		JSONObject got = zhang.expect("group_msg", p -> true);
		assertEquals("30001", got.getString("key"));
		assertEquals("周五开会", got.getString("body"));
		// The sent text is also stored in the group record table under the group's key.
		assertEquals("周五开会", ChatDaoFactory.getInstance().getChatGroupRecordDao()
				.findLastMessage(ME, "30001", 0).getMessage());
	}

	/** The chat the group screens open (NdChatCommplatform), as they open it. */
	private ChatActivity openedBy(Activity from) {
		// Robolectric only records the intent that the group call started, so a real ChatActivity
		// is opened with the same extras.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
		return open(ChatActivity.class, new Intent().putExtras(started.getExtras()));
	}

	@Test
	public void departmentClassAndDiscussionChatsReachTheirGroups() throws Exception {
		// Loads the teacher's classes and units and builds the group list from them, which the
		// open calls below look groups up in.
		SynOapClassPro.getInstance().loadOapClass(ME);
		new SynOapUnitPro().initOapUnit(ME);
		GlobalVariable.getInstance().initAllGroups();
		ImPeer chen = peer(CHEN, "10000000002", "PASSWORD_PLACEHOLDER");
		chen.send(new JSONObject().put("cmd", "group_login").put("groups", new JSONArray()
				.put(new JSONObject().put("key", "7002").put("type", 10))));
		chen.expect("group_login_ack", p -> true);
		RecentContactActivity from = open(RecentContactActivity.class, null);
		// the class's teachers-and-guardians group (its class gid is gid1)
		NdChatCommplatform.openConversationByClassGroup(7002, from);
		ChatActivity classChat = openedBy(from);
		assertEquals("初一(1)班-老师家长群", ((TextView) classChat.findViewById(R.id.header_text_title)).getText().toString());
		send(classChat, "家长会改到周六");
		JSONObject got = chen.expect("group_msg", p -> true);
		assertEquals("7002", got.getString("key"));
		// The message goes to key 7002 with type 10, the type the peer logged in with.
		assertEquals(10, got.getInt("type"));

		ImPeer zhang = peer(ZHANG, "zhangsan", "zhang123");
		zhang.send(new JSONObject().put("cmd", "group_login").put("groups", new JSONArray()
				.put(new JSONObject().put("key", "39201").put("type", 2))));
		zhang.expect("group_login_ack", p -> true);
		// the discussion's creator adds the teacher
		zhang.send(new JSONObject().put("cmd", "group_add_member").put("key", "39201").put("type", 2)
				.put("uids", new JSONArray().put(ME)));
		zhang.expect("group_member_changed", p -> true);
		// Opened only after the member-changed notice, so the teacher is a member by then.
		NdChatCommplatform.openConversationByDiscussion(39201, from);
		send(openedBy(from), "讨论一下");
		got = zhang.expect("group_msg", p -> true);
		assertEquals("39201", got.getString("key"));
		assertEquals(2, got.getInt("type"));
		assertEquals("讨论一下", got.getString("body"));

		// the group of the department 教务处, which 张三 is in too
		zhang.send(new JSONObject().put("cmd", "group_login").put("groups", new JSONArray()
				.put(new JSONObject().put("key", "32001").put("type", 10))));
		// The predicate skips any earlier ack and waits for the one about 32001.
		zhang.expect("group_login_ack", p -> p.optString("key").equals("32001"));
		NdChatCommplatform.openConversationByDepartGroup(32001, from);
		ChatActivity deptChat = openedBy(from);
		assertEquals("教务处", ((TextView) deptChat.findViewById(R.id.header_text_title)).getText().toString());
		send(deptChat, "教务处开会");
		got = zhang.expect("group_msg", p -> p.optString("key").equals("32001"));
		assertEquals(10, got.getInt("type"));
		assertEquals("教务处开会", got.getString("body"));
	}

	@Test
	public void joinRequestIsApprovedOverIm() throws Exception {
		// a group of the teacher's own (the stand-in makes the first to log in its owner)
		ImsSendGroupCommand.getInstance().groupLogin("39101", 0);
		waitFor(() -> GroupVariable.contain("39101"));
		ImPeer chen = peer(CHEN, "10000000002", "PASSWORD_PLACEHOLDER");
		// The join request with its auth text reaches the teacher as a system message, polled for
		// in the store.
		chen.send(new JSONObject().put("cmd", "group_join").put("key", "39101").put("type", 0).put("auth", "我是陈家长"));
		waitFor(() -> !ChatDaoFactory.getInstance().getChatRecordDao().findSystemMessages(ME).isEmpty());
		SystemMsgListActivity system = open(SystemMsgListActivity.class, null);
		ListView list = (ListView) system.findViewById(R.id.todo_message_list);
		assertEquals(1, list.getAdapter().getCount());
		// The click opens the approve-or-refuse dialog, and the positive button approves.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		tap(DialogInterface.BUTTON_POSITIVE);
		JSONObject result = chen.expect("group_msg", p -> true);
		// The answer reaches the requester as a group_msg with gmsgtype 10008; approval_result 1
		// marks approval.
		assertEquals(10008, result.getInt("gmsgtype"));
		assertEquals(1, result.getInt("approval_result"));
		TextView state = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.system_message_item_cause);
		assertEquals("已同意", state.getText().toString());
	}

	@Test
	public void joinRequestIsRefusedWithItsReason() throws Exception {
		ImsSendGroupCommand.getInstance().groupLogin("39102", 0);
		waitFor(() -> GroupVariable.contain("39102"));
		ImPeer zhang = peer(ZHANG, "zhangsan", "zhang123");
		zhang.send(new JSONObject().put("cmd", "group_join").put("key", "39102").put("type", 0).put("auth", "我是张三"));
		waitFor(() -> !ChatDaoFactory.getInstance().getChatRecordDao().findSystemMessages(ME).isEmpty());
		SystemMsgListActivity system = open(SystemMsgListActivity.class, null);
		ListView list = (ListView) system.findViewById(R.id.todo_message_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog dialog = ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.group_system_dialog_edit_reject)).setText("人满了");
		// The reason typed into the dialog goes out as the refusal's body, and the negative button
		// refuses.
		tap(DialogInterface.BUTTON_NEGATIVE);

		// The predicate picks the answer out of any other group_msg packets.
		JSONObject result = zhang.expect("group_msg", p -> p.optInt("gmsgtype") == 10008);
		assertEquals(0, result.getInt("approval_result"));
		assertEquals("人满了", result.getString("body"));
		TextView state = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.system_message_item_cause);
		assertEquals("已拒绝", state.getText().toString());
		// answered: a tap opens no dialog again
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Still the same dialog instance, so the second click showed none.
		assertTrue(dialog == ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void chatSettingsShowThePeerEditTheNoteAndClearTheHistory() throws Exception {
		ImPeer zhang = peer(ZHANG, "zhangsan", "zhang123");
		ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("fid", ZHANG));
		send(chat, "要清掉的话");
		// The message is sent and received first, so there is history to clear.
		zhang.expect("msg", p -> true);
		ChatConfigActivity config = open(ChatConfigActivity.class, new Intent().putExtra("fid", ZHANG));
		config.findViewById(com.nd.android.u.oap.zxedu.R.id.chat_config_layout_detail).performClick();
		// The detail row starts the profile screen for the peer's uid.
		Intent profile = shadowOf(config).getNextStartedActivity();
		assertEquals(TweetProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(ZHANG, profile.getLongExtra("uid", 0));
		// the friend's note, changed at the server, then shown
		TextView note = (TextView) config.findViewById(com.nd.android.u.oap.zxedu.R.id.chat_config_tx_alertremark);
		config.findViewById(com.nd.android.u.oap.zxedu.R.id.chat_config_layout_alertremark).performClick();
		((EditText) ShadowAlertDialog.getLatestDialog().findViewById(com.nd.android.u.oap.zxedu.R.id.mydetail_modify_edit)).setText("张老师");
		try {
			tap(DialogInterface.BUTTON_POSITIVE);
			waitFor(() -> "张老师".equals(note.getText().toString()));
		} finally {
			// Sets the note back to 老张 at the server even if the wait fails, so later runs start
			// from that note.
			OapComFactory.getInstance().getOapFriendGroupcom().friendmodi(ZHANG, -1, "老张");
		}
		config.findViewById(com.nd.android.u.oap.zxedu.R.id.chat_config_layout_open_conversation).performClick();
		// This row's click, once confirmed, deletes the stored history and the recent entry.
		tap(DialogInterface.BUTTON_POSITIVE);
		assertEquals(null, ChatDaoFactory.getInstance().getChatRecordDao().findLastMessage(ME, ZHANG, 0));
		assertFalse(RecentContacts.getInstance().getRecentContactList().contains(
				ContactQueue.getInstance().addUserContact(ZHANG)));
	}

	@Test
	public void sendToManyReachesEachReceiverThenBackToTheMainFrame() throws Exception {
		ImPeer zhang = peer(ZHANG, "zhangsan", "zhang123");
		ImPeer chen = peer(CHEN, "10000000002", "PASSWORD_PLACEHOLDER");
		RecentContactActivity recent = open(RecentContactActivity.class, null);
		View sendMore = recent.findViewById(R.id.header_btn_right);
		waitFor(() -> sendMore.getVisibility() == View.VISIBLE); // the permission came
		sendMore.performClick();
		assertEquals(SendMoreUserChatBottomActivity.class.getName(),
				shadowOf(recent).getNextStartedActivity().getComponent().getClassName());
		// Opened directly, because the click above was only recorded.
		SendMoreUserChatBottomActivity many = open(SendMoreUserChatBottomActivity.class, null);
		// the receivers are picked first
		Intent pick = shadowOf(many).getNextStartedActivityForResult().intent;
		assertEquals(SelectUserActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<Long> members = new ArrayList<Long>();
		members.add(ZHANG);
		members.add(CHEN);
		// The members extra is a list of uids; each peer must then get the text as its own msg
		// command.
		shadowOf(many).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("members", members));
		((EditText) many.findViewById(R.id.chat_edit)).setText("明天放假");
		many.findViewById(R.id.chat_btn_send).performClick();
		assertEquals("明天放假", zhang.expect("msg", p -> true).getString("body"));
		assertEquals("明天放假", chen.expect("msg", p -> true).getString("body"));

		many.findViewById(R.id.header_btn_right).performClick();
		Intent next = shadowOf(many).getNextStartedActivity();
		// The header's right button goes back to MainFrameActivty with id 0 and finishes this
		// screen.
		assertEquals(MainFrameActivty.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("id", -1));
		assertTrue(many.isFinishing());
	}
}
