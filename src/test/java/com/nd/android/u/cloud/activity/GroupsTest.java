/*
 * Drives the signed-in teacher's group and discussion screens under Robolectric, with a second IM
 * client for 张三 (from zhang()) that sends raw packets and waits for the ones it expects. Tests
 * open real activities, drive them by clicks or direct listener calls, and then check three
 * places: the packets 张三's client receives, the app's in-memory lists (GlobalVariable,
 * GroupVariable, SynOapGroupPro) and rows in the uu_chatgrouprecord table. Shared helpers build a
 * fresh three-member discussion through the member picker, open the 群组 page of the contacts pager
 * and find a group on it. Tests that change group 30001 put back its introduction, notice or
 * members in finally blocks, so every later test finds it unchanged.
 */
package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.ChatTestBase;
import com.nd.android.u.chat.ImPeer;
import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.data.GroupVariable;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.message.DetailEntity;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.business.SynOapGroupPro;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.data.FriendGroups;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SelectedMemberQueue;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.ui.adapter.ContactFragmentAdapter;
import com.nd.android.u.cloud.ui.adapter.MyViewPager;
import com.nd.android.u.oap.zxedu.R;
import com.nd.stubs.OapGroupApi;
import com.nd.test.SignedIn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Groups and discussions of the teacher (20001, creator of group 30001 with 张三 20004), online at
 * the IM stand-in. Changes to group 30001 are undone; discussions are made fresh by each test.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends ChatTestBase {

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// The controller is not kept, so these screens are never paused or destroyed by the test.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void idle() {
		// Runs every task already queued on the main looper, such as click handlers, dialogs and
		// toasts; work on other threads is left to waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Picks the teacher's friends 张三 and 陈家长 in the member picker (friend tab) and finishes;
	 * answers the chat it opens, once the app is in the discussion at the IM server.
	 */
	private Intent newDiscussion() throws Exception {
		groups(); // the sign-in's fetch, which rereads the lists, is done
		SelectedMemberQueue.getInstance().init();
		SelectUserActivity pick = open(SelectUserActivity.class, new Intent(ctx, SelectUserActivity.class));
		// Page 0 of the picker's pager is the friend tab, and its fragment's view holds the
		// expandable friend list.
		ContactFragmentAdapter pages = (ContactFragmentAdapter) ((MyViewPager) pick.findViewById(R.id.pager)).getAdapter();
		ExpandableListView friends = (ExpandableListView) pages.getItem(0).getView().findViewById(R.id.friendlist_friend_list);
		// The list's adapter is set only once the friends have loaded, so both a non-null adapter
		// and at least one group are awaited.
		waitFor(() -> friends.getExpandableListAdapter() != null && friends.getExpandableListAdapter().getGroupCount() > 0);
		for (int g = 0; g < friends.getExpandableListAdapter().getGroupCount(); g++) {
			// Every group is expanded so that the flat positions in the next loop cover the
			// children; a collapsed list counts only its group headers.
			friends.expandGroup(g);
		}
		for (int i = 0; i < friends.getCount(); i++) {
			// Each flat position is turned into a packed one, from which its type (header or
			// child) and its group index are read.
			long at = friends.getExpandableListPosition(i);
			// his friends, not 未分组's recent chat partners (the client service, once known)
			if (ExpandableListView.getPackedPositionType(at) == ExpandableListView.PACKED_POSITION_TYPE_CHILD && ((OapFriendGroup) friends
					.getExpandableListAdapter().getGroup(ExpandableListView.getPackedPositionGroup(at))).getFgid() != FriendGroups.UNGROUPEDFGID) {
				// A tap on a child row toggles that friend in SelectedMemberQueue, which the two
				// contains checks below depend on.
				friends.performItemClick(friends.getAdapter().getView(i, null, friends), i, 0);
			}
		}
		// Runs the handlers the taps posted before the selection is read.
		idle();
		assertTrue(SelectedMemberQueue.getInstance().getList().contains(ZHANG));
		assertTrue(SelectedMemberQueue.getInstance().getList().contains(PARENT));
		// The confirm button finishes the picker and starts ChatActivity for the new discussion.
		pick.findViewById(R.id.btn).performClick();
		waitFor(pick::isFinishing);
		Intent chat = shadowOf(pick).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The gid extra defaults to 0 if absent; the wait ends only once GroupVariable holds the
		// new discussion's gid.
		waitFor(() -> GroupVariable.contain(String.valueOf(chat.getLongExtra("gid", 0))));
		return chat;
	}

	/**
	 * 联系人 → 群组 (the host does not animate the slide): the groups page's list, 我的群组 first, once
	 * the tab's fetch of the friends (which logs into the groups again) is done.
	 */
	private static ExpandableListView groupsPage(MainActivity contacts) throws Exception {
		MyViewPager pager = (MyViewPager) contacts.findViewById(R.id.pager);
		// Passing false jumps straight to the 群组 tab without a scroll animation.
		pager.setCurrentItem(ContactFragmentAdapter.GROUP_TAB, false);
		// Waits for the tab's sync to end, then for the server side, then for the main looper, in
		// that order, so the list read below reflects the finished fetch.
		SignedIn.syncEnded();
		barrier();
		idle();
		ContactFragmentAdapter pages = (ContactFragmentAdapter) pager.getAdapter();
		return (ExpandableListView) pages.getItem(ContactFragmentAdapter.GROUP_TAB).getView().findViewById(R.id.groups_list_listview);
	}

	/** The list position of the group gid under 我的群组 (opened). */
	private static int row(ExpandableListView page, long gid) {
		// Expanding section 0 gives its children flat positions: flat position 0 is the 我的群组
		// header, so child i sits at i + 1 (the first child is returned as 1).
		page.expandGroup(0);
		for (int i = 0; i < page.getExpandableListAdapter().getChildrenCount(0); i++) {
			if (((OapGroup) page.getExpandableListAdapter().getChild(0, i)).getGid() == gid) {
				return i + 1;
			}
		}
		// A missing group fails the test here instead of returning an index that would click the
		// wrong row.
		throw new AssertionError(gid + " not listed");
	}

	@Test
	public void myGroupsAreFetchedAfterTheSignInAndTheirChatWorks() throws Exception {
		try (ImPeer zhang = zhang()) {
			// 张三's client logs into 30001 as a normal group (type 0) first, so it receives the
			// teacher's group_msg below.
			zhang.send(packet("group_login", "groups", new JSONArray().put(packet("g", "key", "30001", "type", 0))));
			zhang.expect("group_login_ack", p -> p.optString("key").equals("30001"));
			MainActivity contacts = open(MainActivity.class, new Intent(ctx, MainActivity.class));
			ExpandableListView page = groupsPage(contacts);
			waitFor(() -> page.getExpandableListAdapter().getChildrenCount(0) > 0);
			int at = row(page, 30001L);
			// at - 1 turns the flat position back into the child index under section 0.
			assertEquals("初一教师群", ((OapGroup) page.getExpandableListAdapter().getChild(0, at - 1)).getGroupName());
			page.performItemClick(page.getAdapter().getView(at, null, page), at, 0);
			// The tap records the chat intent on the contacts screen, and that intent is opened
			// here.
			ChatActivity chat = open(ChatActivity.class, shadowOf(contacts).getNextStartedActivity());
			((EditText) chat.findViewById(R.id.chat_edit)).setText("周五开会");
			chat.findViewById(R.id.chat_btn_send).performClick();
			assertEquals("周五开会", zhang.expect("group_msg", p -> p.optString("key").equals("30001")).getString("body"));
			// Each message 张三 sends in this class uses its own wseq (1, 6, 7, 8, 9), which say
			// matches its ack against.
			zhang.send(packet("group_msg", "key", "30001", "type", 0, "gmsgtype", 0, "level", 0, "body", "收到", "wseq", 6));
			ListView shown = (ListView) chat.findViewById(com.nd.weibo.R.id.lv_chat);
			// The reply must be the last item in the chat list, read from its DetailEntity's
			// message data.
			waitFor(() -> "收到".equals(((DetailEntity) shown.getAdapter().getItem(shown.getAdapter().getCount() - 1)).getMsg().getData()));
		}
	}

	/** The member's client logs into the discussion, as his app does once it has synced it. */
	private static void joinIm(ImPeer peer, long gid) throws Exception {
		// The login packet names the discussion with type 3, where 30001's login used type 0.
		peer.send(packet("group_login", "groups", new JSONArray().put(new JSONObject().put("key", String.valueOf(gid)).put("type", 3))));
		peer.expect("group_login_ack", p -> p.optString("key").equals(String.valueOf(gid)));
	}

	@Test
	public void pickerCreatesADiscussionWhoseChatReachesItsMembers() throws Exception {
		try (ImPeer zhang = zhang()) {
			Intent started = newDiscussion();
			long gid = started.getLongExtra("gid", 0);
			OapGroup group = GlobalVariable.getInstance().findGroupByGid(gid);
			// Three members: the teacher plus the two friends picked in newDiscussion.
			assertEquals(3, group.getGroupType());
			assertEquals(3, group.getGroupMemberList().size());
			assertEquals(3, SynOapGroupPro.getInstance().getDiscussionMember(gid).size());
			// 张三's app, told he is in it, logs into it
			zhang.expect("group_member_changed", p -> p.optString("key").equals(String.valueOf(gid)));
			joinIm(zhang, gid);
			ChatActivity chat = open(ChatActivity.class, started);
			((EditText) chat.findViewById(R.id.chat_edit)).setText("明天春游");
			chat.findViewById(R.id.chat_btn_send).performClick();
			assertEquals("明天春游", zhang.expect("group_msg", p -> p.optString("key").equals(String.valueOf(gid))).getString("body"));
			zhang.send(packet("group_msg", "key", String.valueOf(gid), "type", 2, "gmsgtype", 0, "level", 0, "body", "几点集合", "wseq", 7));
			// The reply is checked as a stored row matched on both gid and text.
			waitFor(() -> !rows("select _id from uu_chatgrouprecord where gid = ? and message = ?", String.valueOf(gid), "几点集合").isEmpty());
		}
	}

	@Test
	public void discussionTopicMembersAndQuit() throws Exception {
		// The discussion is made before 张三's client connects, so joinIm logs him into it
		// afterwards.
		long gid = newDiscussion().getLongExtra("gid", 0);
		try (ImPeer zhang = zhang()) {
			joinIm(zhang, gid);
			// say returns only after the server acks, so the message is already on the server when
			// the manager opens.
			say(zhang, gid, "春游去哪", 1);
			DiscussionManagerActivity manager = open(DiscussionManagerActivity.class, new Intent(ctx, DiscussionManagerActivity.class).putExtra("gid", gid));
			ListView members = (ListView) manager.findViewById(R.id.discussion_manager_list_member);
			// The member list fills asynchronously and must reach the three founding members.
			waitFor(() -> members.getAdapter().getCount() == 3);

			manager.findViewById(R.id.discussion_manager_layout_topic).performClick();
			DiscussionNoticeActivity topic = open(DiscussionNoticeActivity.class, shadowOf(manager).getNextStartedActivity());
			((EditText) topic.findViewById(R.id.group_introduction_text)).setText("春游安排");
			topic.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();
			// The save finishes the screen only after the notice is set, so waiting for
			// isFinishing comes before reading getNotice.
			waitFor(topic::isFinishing);
			assertEquals("春游安排", GlobalVariable.getInstance().findGroupByGid(gid).getNotice());

			manager.findViewById(R.id.discussion_manager_btn_add).performClick();
			Intent add = shadowOf(manager).getNextStartedActivity();
			// The addmember extra opens the picker in add-to-discussion mode.
			assertTrue(add.getBooleanExtra("addmember", false));
			SelectUserActivity pick = open(SelectUserActivity.class, add);
			// 20005 is selected straight in the shared queue instead of by tapping a row; the
			// discussion then has four members.
			SelectedMemberQueue.getInstance().toggle(20005L);
			pick.findViewById(R.id.btn).performClick();
			waitFor(pick::isFinishing);
			assertEquals(4, SynOapGroupPro.getInstance().getDiscussionMember(gid).size());

			// The page is kept after this check to show that it drops the discussion in place
			// after the quit.
			ExpandableListView page = groupsPage(open(MainActivity.class, new Intent(ctx, MainActivity.class)));
			assertTrue(listed(page, gid));
			// The name is read before quitting because the group is gone afterwards, and staysGone
			// looks for the conversation by this name.
			String name = GlobalVariable.getInstance().findGroupByGid(gid).getGroupName();
			manager.findViewById(R.id.discussion_manager_btn_quit).performClick();
			// Checked with no wait: the quit tap finishes the manager at once.
			assertTrue(manager.isFinishing());
			JSONObject removed = zhang.expect("group_member_removed", p -> p.optString("key").equals(String.valueOf(gid)));
			// The member_removed packet names the teacher, not 张三, as the one who left.
			assertEquals(TEACHER, removed.getLong("uid"));
			// gone from the groups page at once, and after another tap on 联系人 rereads the stored groups
			waitFor(() -> cmds.contains("RemoveGroup"));
			assertFalse(listed(page, gid));
			assertFalse(listed(groupsPage(open(MainActivity.class, new Intent(ctx, MainActivity.class))), gid));
			staysGone(zhang, gid, name);
		}
	}

	/** Whether the groups page lists gid under 我的群组 or 讨论组. */
	private static boolean listed(ExpandableListView page, long gid) {
		// Sections 0 and 2 are searched; section 1 is skipped.
		for (int section : new int[] { 0, 2 }) {
			for (int i = 0; i < page.getExpandableListAdapter().getChildrenCount(section); i++) {
				if (((OapGroup) page.getExpandableListAdapter().getChild(section, i)).getGid() == gid) {
					return true;
				}
			}
		}
		return false;
	}

	/** 张三 says something in gid; the server has it. */
	private static void say(ImPeer zhang, long gid, String body, int wseq) throws Exception {
		zhang.send(packet("group_msg", "key", String.valueOf(gid), "type", 0, "gmsgtype", 0, "level", 0, "body", body, "wseq", wseq));
		// The ack is matched by wseq, so a wseq that repeats an earlier one could match the wrong
		// ack.
		zhang.expect("ack", p -> p.optInt("wseq") == wseq);
	}

	/**
	 * The teacher has left gid: once the 消息 tab has shown its conversation by name, another tap on
	 * 联系人 lists it nowhere and logs into it no more, so 张三's next word misses him.
	 */
	private void staysGone(ImPeer zhang, long gid, String name) throws Exception {
		ListView recent = (ListView) open(RecentContactActivity.class, new Intent(ctx, RecentContactActivity.class)).findViewById(R.id.recentcontact_list);
		// Each row's view is built just to read its name, and the check is polled until the 消息
		// list has the conversation.
		waitFor(() -> {
			for (int i = 0; i < recent.getAdapter().getCount(); i++) {
				if (name.equals(((TextView) recent.getAdapter().getView(i, null, recent).findViewById(com.nd.weibo.R.id.user_item_tx_name)).getText().toString())) {
					return true;
				}
			}
			return false;
		});
		assertFalse(listed(groupsPage(open(MainActivity.class, new Intent(ctx, MainActivity.class))), gid));
		say(zhang, gid, "走后的话", 9);
		// barrier runs before the row check, so an empty result means the message was not stored,
		// not that it is still on its way.
		barrier();
		assertTrue(rows("select _id from uu_chatgrouprecord where gid = ? and message = ?", String.valueOf(gid), "走后的话").isEmpty());
	}

	@Test
	public void discussionHandedOver() throws Exception {
		long gid = newDiscussion().getLongExtra("gid", 0);
		try (ImPeer zhang = zhang()) {
			joinIm(zhang, gid);
			TransferGroupActivity transfer = open(TransferGroupActivity.class, new Intent(ctx, TransferGroupActivity.class).putExtra("gid", gid));
			ListView members = (ListView) transfer.findViewById(R.id.transfergroup_list_member);
			assertEquals(2, members.getAdapter().getCount()); // all but the creator
			// The two rows are in no fixed order, so 张三's row is found by fid.
			int at = ((OapGroupRelation) members.getAdapter().getItem(0)).getFid() == ZHANG ? 0 : 1;
			members.performItemClick(members.getAdapter().getView(at, null, members), at, 0);
			// The tap only raises a confirm dialog; its positive button sends the request.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals("已提交转让请求", ShadowToast.getTextOfLatestToast());
			// The handover reaches 张三's client as a member change of the discussion.
			zhang.expect("group_member_changed", p -> p.optString("key").equals(String.valueOf(gid)));
		}
	}

	@Test
	public void groupIntroductionAndNoticeEditedByTheCreatorOverIm() throws Exception {
		groups();
		OapGroup group = GlobalVariable.getInstance().findGroupByGid(30001L);
		// The original values are kept for the finally block, which puts them back on the server
		// and in memory even if an assertion fails.
		String intro = group.getIntroduction(), notice = group.getNotice();
		GroupManagerActivity details = open(GroupManagerActivity.class, new Intent(ctx, GroupManagerActivity.class).putExtra("gid", 30001L));
		try (ImPeer zhang = zhang()) {
			details.findViewById(R.id.group_manager_layout_introduction).performClick();
			GroupIntroductionActivity edit = open(GroupIntroductionActivity.class, shadowOf(details).getNextStartedActivity());
			assertEquals(intro, ((EditText) edit.findViewById(R.id.group_introduction_text)).getText().toString());
			((EditText) edit.findViewById(R.id.group_introduction_text)).setText("初一年级全体老师");
			edit.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();
			// Checked right after the tap, with no wait: the save closes the screen at once.
			assertTrue(edit.isFinishing());
			// info is a string that must contain the new introduction.
			assertTrue(zhang.expect("group_info_changed", p -> p.optString("key").equals("30001")).getString("info").contains("初一年级全体老师"));

			details.findViewById(R.id.group_manager_layout_notice).performClick();
			GroupNoticesActivity notices = open(GroupNoticesActivity.class, shadowOf(details).getNextStartedActivity());
			((EditText) notices.findViewById(R.id.group_notices_text)).setText("周四例会");
			notices.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();
			assertTrue(zhang.expect("group_info_changed", p -> p.optString("key").equals("30001")).getString("info").contains("周四例会"));
			assertEquals("周四例会", GlobalVariable.getInstance().findGroupByGid(30001L).getNotice());
		} finally {
			// Restores 30001's introduction and notice on the server over IM and on the cached
			// OapGroup, so later tests start from the same data.
			ImsSendGroupCommand.getInstance().sendModifyIntroduction(30001, ChatGroup.getNormalGroupType(), intro);
			ImsSendGroupCommand.getInstance().sendModifyGroupNotice(30001, ChatGroup.getNormalGroupType(), notice);
			group.setIntroduction(intro);
			group.setNotice(notice);
		}
	}

	@Test
	public void openNoticeShowsAChangeMadeByAnotherMember() throws Exception {
		groups();
		OapGroup group = GlobalVariable.getInstance().findGroupByGid(30001L);
		String notice = group.getNotice();
		GroupNoticesActivity screen = open(GroupNoticesActivity.class, new Intent(ctx, GroupNoticesActivity.class).putExtra("gid", 30001L));
		EditText text = (EditText) screen.findViewById(R.id.group_notices_text);
		assertEquals(notice, text.getText().toString());
		try (ImPeer zhang = zhang()) {
			// The notice goes inside info as JSON serialised to a string, as a change made on
			// another member's client.
			zhang.send(packet("group_modify", "key", "30001", "type", 0, "info", new JSONObject().put("notice", "下周一升旗").toString()));
			// The screen that is already open must show the new notice without being reopened.
			waitFor(() -> "下周一升旗".equals(text.getText().toString()));
		} finally {
			ImsSendGroupCommand.getInstance().sendModifyGroupNotice(30001, ChatGroup.getNormalGroupType(), notice);
			group.setNotice(notice);
		}
	}

	@Test
	public void groupMembersListedAndOneDeletedByTheManager() throws Exception {
		groups();
		GroupMemberActivity members = open(GroupMemberActivity.class, new Intent(ctx, GroupMemberActivity.class).putExtra("gid", 30001L));
		ListView list = (ListView) members.findViewById(R.id.group_member_listview);
		// The two members are the teacher and 张三; the adapter may still be null when polling
		// starts.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		int at = ((OapGroupRelation) list.getAdapter().getItem(0)).getFid() == ZHANG ? 0 : 1;
		try (ImPeer zhang = zhang()) {
			members.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();
			list.getAdapter().getView(at, null, list).findViewById(R.id.group_member_item_btn_del).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> "删除群成员成功".equals(ShadowToast.getTextOfLatestToast()));
			// A deleted member's client is told the group is removed for him.
			zhang.expect("group_removed", p -> p.optString("key").equals("30001"));
		} finally {
			// Adds 张三 back to 30001 whether or not the test passed.
			CallPlatformIImpl.getInstance().group_cmd_c2n_add_member("30001", ChatGroup.getNormalGroupType(), new long[] { ZHANG });
		}
	}

	@Test
	public void membersAddedToAGroupThroughTheRecipientPicker() throws Exception {
		groups();
		GroupMemberActivity members = open(GroupMemberActivity.class, new Intent(ctx, GroupMemberActivity.class).putExtra("gid", 30001L));
		members.findViewById(R.id.group_member_addfriend).performClick();
		Intent next = shadowOf(members).getNextStartedActivity();
		// The picker gets the whole group, serialised, rather than just its gid.
		assertEquals(30001L, ((OapGroup) next.getSerializableExtra("group")).getGid());
		SelectRecipientActivity pick = open(SelectRecipientActivity.class, next);
		ListView list = (ListView) pick.findViewById(R.id.selectrecipient_list);
		try (ImPeer zhang = zhang()) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				long fid = ((SearchContract) list.getAdapter().getItem(i)).getFid();
				View row = list.getAdapter().getView(i, null, list);
				if (fid == ZHANG) {
					// Tapping 张三, who is already a member, only shows a toast and selects nothing.
					row.findViewById(com.nd.weibo.R.id.user_item_layout).performClick();
					assertEquals("当前联系人已是群组成员", ShadowToast.getTextOfLatestToast());
				} else if (fid == PARENT) {
					row.findViewById(com.nd.weibo.R.id.user_item_layout).performClick();
				}
			}
			// Only PARENT is selected when the request is sent.
			pick.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();
			assertEquals("已发送添加群成员请求", ShadowToast.getTextOfLatestToast());
			zhang.expect("group_member_changed", p -> p.optString("key").equals("30001"));
		} finally {
			// Takes PARENT out of 30001 again so its member list stays as the other tests expect.
			CallPlatformIImpl.getInstance().group_cmd_c2n_remove_member("30001", ChatGroup.getNormalGroupType(), PARENT, 1);
		}
	}

	/** Taps the bottom button of the group's details and confirms; the screen closes. */
	private void tapAction(long gid, String label) {
		GroupManagerActivity details = open(GroupManagerActivity.class, new Intent(ctx, GroupManagerActivity.class).putExtra("gid", gid));
		Button action = (Button) details.findViewById(R.id.group_manager_btn_action);
		// The label depends on the group: 退出群 for 张三's group and 解散群 for the teacher's own, so
		// checking it confirms which action the tap runs.
		assertEquals(label, action.getText().toString());
		action.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(details.isFinishing());
	}

	@Test
	public void groupsQuitAndDismissedFromTheirDetails() throws Exception {
		groups(); // the sign-in's fetch is done before these are made
		// fresh groups: one of 张三's with the teacher in it, one of the teacher's with 张三 in it
		long theirs = OapGroupApi.newGroup("备课组", ZHANG, TEACHER), mine = OapGroupApi.newGroup("兴趣组", TEACHER, ZHANG);
		try (ImPeer zhang = zhang()) {
			// 张三's client is in first: the IM stand-in makes him its owner (of a normal group)
			zhang.send(packet("group_login", "groups", new JSONArray().put(packet("g", "key", String.valueOf(theirs), "type", 0))));
			zhang.expect("group_login_ack", p -> p.optString("key").equals(String.valueOf(theirs)));
			// the teacher signs in again: the app fetches them with his groups and logs into them
			signOut();
			signIn();
			// Both new groups must be known after the new sign-in before any IM traffic for them
			// is sent.
			waitFor(() -> GroupVariable.contain(String.valueOf(theirs)) && GroupVariable.contain(String.valueOf(mine)));
			joinIm(zhang, mine);
			// This message gives the teacher a conversation for 备课组, which staysGone then waits
			// for by name.
			say(zhang, theirs, "明天备课", 1);
			ExpandableListView page = groupsPage(open(MainActivity.class, new Intent(ctx, MainActivity.class)));
			// The count taken before the quit; the list must have exactly one fewer child
			// afterwards.
			int listed = page.getExpandableListAdapter().getChildrenCount(0);

			tapAction(theirs, "退出群");
			assertEquals(TEACHER, zhang.expect("group_member_removed", p -> p.optString("key").equals(String.valueOf(theirs))).getLong("uid"));
			// it leaves the app as a dismissed group does
			waitFor(() -> cmds.contains("RemoveGroup"));
			assertFalse(GroupVariable.contain(String.valueOf(theirs)));
			assertEquals(listed - 1, page.getExpandableListAdapter().getChildrenCount(0));
			staysGone(zhang, theirs, "备课组");

			tapAction(mine, "解散群");
			zhang.expect("group_removed", p -> p.optString("key").equals(String.valueOf(mine)));
			// A dismissed group is gone from GlobalVariable too.
			assertEquals(null, GlobalVariable.getInstance().findGroupByGid(mine));
		}
		// the server no longer lists either to the teacher
		for (OapGroup g : OapComFactory.getInstance().getOapGroupCom().getGroupList()) {
			assertTrue(g.getGid() != theirs && g.getGid() != mine);
		}
	}

	@Test
	public void blockedGroupsNextMessageIsHeld() throws Exception {
		groups();
		ExpandableListView page = groupsPage(open(MainActivity.class, new Intent(ctx, MainActivity.class)));
		int at = row(page, 30001L);
		// The long-click listener is called directly with a null view, at the group's flat
		// position.
		page.getOnItemLongClickListener().onItemLongClick(page, null, at, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 屏蔽群消息
		barrier(); // the server has it
		try (ImPeer zhang = zhang()) {
			zhang.send(packet("group_msg", "key", "30001", "type", 0, "gmsgtype", 0, "level", 0, "body", "屏蔽后的话", "wseq", 8));
			zhang.expect("ack", p -> p.optInt("wseq") == 8);
			barrier(); // all the server sent the teacher before is in
			// The message was acked by the server yet no row for it exists.
			assertTrue(rows("select _id from uu_chatgrouprecord where message = ?", "屏蔽后的话").isEmpty());
		}
		// nor do another tap on 联系人 (its fetch logs into the groups) and an IM reconnect bring it
		groupsPage(open(MainActivity.class, new Intent(ctx, MainActivity.class)));
		// The reconnect happens from the offline state, so the groups' login is sent again.
		offline();
		ImsSendCommand.getInstance().sendDoReconnectLogin();
		waitFor(() -> GroupVariable.contain(ChatConfiguration.mUnitid + "-u")); // its groups' login is sent
		barrier();
		// Even after the fresh login the blocked group's message is still not stored.
		assertTrue(rows("select _id from uu_chatgrouprecord where message = ?", "屏蔽后的话").isEmpty());
		page.getOnItemLongClickListener().onItemLongClick(page, null, at, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 接收群消息: the held message comes
		// The same first menu item now unblocks the group, and the held message is stored.
		waitFor(() -> !rows("select _id from uu_chatgrouprecord where message = ?", "屏蔽后的话").isEmpty());
	}

	@Test
	public void joinRequestForAGroupAlreadyJoinedIsNotSent() throws Exception {
		groups();
		OapGroup found = GlobalVariable.getInstance().findGroupByGid(30001L);
		// The screen is given the group object, not its gid, and then offers 申请加入 even though the
		// teacher is already in 30001.
		GroupManagerActivity details = open(GroupManagerActivity.class, new Intent(ctx, GroupManagerActivity.class).putExtra("group", found));
		Button join = (Button) details.findViewById(R.id.group_manager_btn_action);
		assertEquals("申请加入", join.getText().toString());
		join.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The request is stopped inside the app with a toast, once the main looper has run.
		assertEquals("你已经在该群了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineIntroductionEditFails() throws Exception {
		groups();
		// The editor is opened while offline, so the save cannot reach the server.
		offline();
		GroupIntroductionActivity edit = open(GroupIntroductionActivity.class, new Intent(ctx, GroupIntroductionActivity.class).putExtra("gid", 30001L));
		((EditText) edit.findViewById(R.id.group_introduction_text)).setText("不会保存");
		edit.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();
		assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
		// On failure the editor stays open and the cached introduction keeps its old text.
		assertFalse(edit.isFinishing());
		assertFalse("不会保存".equals(GlobalVariable.getInstance().findGroupByGid(30001L).getIntroduction()));
	}
}
