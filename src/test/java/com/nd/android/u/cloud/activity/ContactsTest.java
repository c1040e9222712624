/*
 * Exercises the contacts tab, the search and profile screens, friend groups, visitors and club
 * management inside Robolectric, against a running server and the base class's signed-in account.
 * Each test builds a screen through open, drives it with clicks, dialog buttons and main-looper
 * idling, then reads the result from adapters, toasts, started intents, server calls or the local
 * database. Asynchronous work is awaited with SignedIn.waitFor on something observable, such as a
 * closed progress dialog, a toast text or a task status. Tests that follow a user undo the follow
 * in a finally block, and the friend-group test deletes the group it adds.
 */
package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.cloud.activity.sliding.fragment.MyFriendListFragment;
import com.nd.android.u.cloud.WeiBoModuler;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.Constellation;
import com.nd.android.u.cloud.data.SelectedMemberQueue;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.ui.dialog.AddFriendRequestDialog;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.ui.adapter.ContactFragmentAdapter;
import com.nd.android.u.cloud.ui.adapter.MyViewPager;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.ui.TweetProfileActivity;
import com.nd.test.SignedIn;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.nd.sdk.NdSocietiesSdk;
import com.nd.weibo.buss.type.MemberInfo;
import com.nd.weibo.buss.type.SocietiesInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The contacts tab and the people screens, signed in as zhangsan (20004, friend of 王老师 20001). */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends FrameTestBase {

	/**
	 * setup() takes the activity through create, start and resume, so its views and fragments
	 * exist when the caller gets it back.
	 */
	private static <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * The friend list's adapter is attached asynchronously. Until it is non-null, getGroupCount
	 * and getChild on it would fail, so callers receive the tab only after this wait.
	 */
	private MainActivity contactsTab() throws Exception {
		MainActivity tab = open(MainActivity.class, new Intent(ctx, MainActivity.class));
		SignedIn.waitFor(() -> friendList(tab).getExpandableListAdapter() != null);
		return tab;
	}

	private static ContactFragmentAdapter pages(MainActivity tab) {
		return (ContactFragmentAdapter) ((MyViewPager) tab.findViewById(R.id.pager)).getAdapter();
	}

	/**
	 * This reaches into the pager's friend fragment. The fragment's getView() must already exist,
	 * which holds only after the activity is set up and the pager has built that page.
	 */
	private static ExpandableListView friendList(MainActivity tab) {
		return (ExpandableListView) pages(tab).getItem(ContactFragmentAdapter.FRIEND_TAB).getView()
				.findViewById(R.id.friendlist_friend_list);
	}

	@Test
	public void contactsTabListsFriendGroupsAndOpensThePeople() throws Exception {
		MainActivity tab = contactsTab();
		ExpandableListView friends = friendList(tab);
		// his group comes last: 未分组 (recent chat partners in none, as the client service once known) comes first
		int last = friends.getExpandableListAdapter().getGroupCount() - 1;
		OapFriendGroup group = (OapFriendGroup) friends.getExpandableListAdapter().getGroup(last);
		assertEquals("同事", group.getName());
		// assertEquals here compares objects, so the child must be a boxed Long equal to 20001L.
		// An Integer would not match.
		assertEquals(20001L, friends.getExpandableListAdapter().getChild(last, 0));
		// a tap chats with the friend
		friends.expandGroup(last);
		View row = friends.getExpandableListAdapter().getChildView(last, 0, false, null, friends);
		// Flat positions count the group headers and the expanded children, and a child has a flat
		// position only while its group is expanded. This is why the group was expanded just
		// above.
		int at = friends.getFlatListPosition(ExpandableListView.getPackedPositionForChild(last, 0));
		friends.performItemClick(row, at, 0);
		assertEquals(ChatActivity.class.getName(), started(tab));
		// a long press offers his profile and a chat (he is a friend already)
		assertTrue(friends.getOnItemLongClickListener().onItemLongClick(friends, row, at, 0));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(0);
		assertEquals(TweetProfileActivity.class.getName(), started(tab));
		// the header's refresh fetches the friend groups again
		tab.findViewById(R.id.main_header_btn_refresh).performClick();
		// The refresh shows a progress dialog while it fetches. Its closing marks the end of the
		// fetch, after which the last group is read again.
		SignedIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("同事", ((OapFriendGroup) friends.getExpandableListAdapter().getGroup(friends.getExpandableListAdapter().getGroupCount() - 1)).getName());
	}

	@Test
	public void friendPageIsMadeAgainAfterTheGroupsPage() throws Exception {
		MainActivity tab = contactsTab();
		// 群组, then back to 关注 (the host does not animate the slide): the pager made page 0 again
		MyViewPager pager = (MyViewPager) tab.findViewById(R.id.pager);
		// Passing false skips the smooth scroll. The pager still posts its fragment changes, so
		// the main looper is idled before the friend page is read.
		pager.setCurrentItem(ContactFragmentAdapter.GROUP_TAB, false);
		pager.setCurrentItem(ContactFragmentAdapter.FOLLOW_TAB, false);
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListAdapter groups = friendList(tab).getExpandableListAdapter();
		assertEquals("同事", ((OapFriendGroup) groups.getGroup(groups.getGroupCount() - 1)).getName());
	}

	@Test
	public void followingPageRefreshesFromTheServerAndOffersToAddAFriend() throws Exception {
		NdWeiboManager weibo = NdWeiboManager.getInstance(ctx);
		// 陈小明 (20003), whom zhangsan follows but is no friend of; his user page has fetched him
		assertTrue(weibo.follow(20003L));
		UserCacheManager.getInstance().get(20003L, null);
		SignedIn.waitFor(() -> UserCacheManager.getInstance().getUser(20003L) != null);
		try {
			MainActivity tab = contactsTab();
			((MyViewPager) tab.findViewById(R.id.pager)).setCurrentItem(ContactFragmentAdapter.FOLLOW_TAB);
			tab.findViewById(R.id.main_header_btn_refresh).performClick();
			MyFriendListFragment page = (MyFriendListFragment) pages(tab).getItem(ContactFragmentAdapter.FOLLOW_TAB);
			ListView list = (ListView) page.getView().findViewById(R.id.friendlist_friend_list);
			// the refresh's progress closes when the server's list is in
			SignedIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			// The count is 1 because the follow made above is the only one on the server.
			assertEquals(1, list.getAdapter().getCount());
			View row = row(list, 0);
			assertEquals("陈小明", ((TextView) row.findViewById(com.nd.weibo.R.id.user_item_tx_name)).getText().toString());
			list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
			AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
			// Three menu entries appear for a followed user who is not a friend. The first opens
			// the add-friend request dialog, detected by its message field.
			assertEquals(3, menu.getListView().getAdapter().getCount());
			shadowOf(menu).clickOnItem(0);
			assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.addfriend_dialog_edit_check));
		} finally {
			// Undone in finally so the follow does not remain on the server when an assertion
			// fails.
			weibo.unFollow(20003L);
		}
	}

	@Test
	public void photoWallShowsAFollowedUserWhoIsNoContact() throws Exception {
		// 孙老师 (unit 96180) follows 张三 of the other unit; his 关注 page's refresh fetches whom he follows
		SignedIn.signOut();
		SignedIn.signIn("sunls", "sun12345");
		WeiBoModuler.loginSid(new StringBuilder());
		MainActivity tab = open(MainActivity.class, new Intent(ctx, MainActivity.class));
		((MyViewPager) tab.findViewById(R.id.pager)).setCurrentItem(ContactFragmentAdapter.FOLLOW_TAB);
		tab.findViewById(R.id.main_header_btn_refresh).performClick();
		SignedIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// the photo wall, opened from the app centre: its friends, in the default order, are those he follows
		WaterFallActivity wall = open(WaterFallActivity.class, AppCenterTest.tapOnSelectTab("综合应用", 14));
		View friends = wall.findViewById(R.id.container).findViewWithTag(WaterFallActivity.FIRST_INTENT_TAG);
		SignedIn.waitFor(() -> PhotoWallAndTagsTest.texts(friends).containsAll(Arrays.asList("张三", "张三在此")));
	}

	@Test
	public void schoolMateProfileShowsTheFetchedDetails() throws Exception {
		// The profile takes the user through the lUid extra. The mobile field is filled only after
		// the fetch, so it serves as the signal that every other field is ready.
		SchoolMateContact mate = open(SchoolMateContact.class, new Intent(ctx, SchoolMateContact.class).putExtra("lUid", 20001L));
		TextView phone = (TextView) mate.findViewById(R.id.xy_contact_tx_mobilephone);
		SignedIn.waitFor(() -> "13800000001".equals(phone.getText().toString()));
		assertEquals("wang@example.com", ((TextView) mate.findViewById(R.id.xy_contact_tx_email)).getText().toString());
		assertEquals("福建福州", ((TextView) mate.findViewById(R.id.xy_contact_native_place)).getText().toString());
		// Gender is compared against the string resource rather than a literal, so the check
		// follows the app's own wording.
		assertEquals(ctx.getString(R.string.female), ((TextView) mate.findViewById(R.id.xy_contact_tv_sex)).getText().toString());
		assertEquals("金牛座", ((TextView) mate.findViewById(R.id.xy_contact_tv_constellation)).getText().toString());
		mate.findViewById(R.id.xy_contact_rl_weibo).performClick();
		assertEquals(TweetProfileActivity.class.getName(), started(mate));
	}

	@Test
	public void constellationChangesOnTheSignsOwnDates() {
		// Date takes year minus 1900 and a month counted from zero, so new Date(90, 0, 20) is 20
		// January 1990. Each of these dates is the first day on which the expected sign must be
		// returned, which pins the boundaries.
		assertEquals("水瓶座", Constellation.getConstellation(new Date(90, 0, 20)));
		assertEquals("双鱼座", Constellation.getConstellation(new Date(90, 1, 19)));
		assertEquals("双子座", Constellation.getConstellation(new Date(90, 5, 21)));
		assertEquals("巨蟹座", Constellation.getConstellation(new Date(90, 6, 22)));
		assertEquals("天秤座", Constellation.getConstellation(new Date(90, 9, 23)));
	}

	@Test
	public void contactInfoHiddenFromWhoIsNotAFriend() throws Exception {
		// 20003 opens his contact information to his friends only; his user page has fetched him
		UserCacheManager.getInstance().get(20003L, null);
		SignedIn.waitFor(() -> UserCacheManager.getInstance().getUser(20003L) != null);
		SchoolMateContact mate = open(SchoolMateContact.class, new Intent(ctx, SchoolMateContact.class).putExtra("lUid", 20003L));
		TextView place = (TextView) mate.findViewById(R.id.xy_contact_native_place);
		SignedIn.waitFor(() -> "福建厦门".equals(place.getText().toString()));
		assertEquals(View.GONE, mate.findViewById(R.id.xy_contact_association).getVisibility());
	}

	/**
	 * Setting the text is expected to start mSearchUserTask. Results are read only once that task
	 * reports FINISHED, because the list is filled from its result.
	 */
	private static void search(BaseSearchActivity screen, String key) throws Exception {
		((EditText) screen.findViewById(R.id.search_text)).setText(key);
		SignedIn.waitFor(() -> screen.mSearchUserTask.getStatus() == GenericTask.Status.FINISHED);
	}

	/**
	 * A null convertView makes the adapter build a new row. The row is not the one on screen, but
	 * it carries the click listeners and tags that getView installs.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void localContactSearchFindsAFriendToChatWith() throws Exception {
		SearchFriendActivity search = open(SearchFriendActivity.class, new Intent(ctx, SearchFriendActivity.class));
		// The local contact search keeps only friends, so a single match is expected, and tapping
		// the row's layout opens a chat.
		search(search, "王");
		ListView list = (ListView) search.findViewById(R.id.search_contact_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("王老师", ((TextView) row.findViewById(com.nd.weibo.R.id.user_item_tx_name)).getText().toString());
		row.findViewById(com.nd.weibo.R.id.user_item_layout).performClick();
		assertEquals(ChatActivity.class.getName(), started(search));
	}

	@Test
	public void peopleToFollowMarkWhoIsFollowed() throws Exception {
		NdWeiboManager weibo = NdWeiboManager.getInstance(ctx);
		assertTrue(weibo.follow(20001L));
		try {
			SearchMyFriendActivity search = open(SearchMyFriendActivity.class, new Intent(ctx, SearchMyFriendActivity.class));
			ListView list = (ListView) search.findViewById(R.id.search_contact_list);
			// The result list stays hidden until a search has run. After a search it replaces the
			// recommendation panel.
			assertEquals(View.GONE, list.getVisibility());
			search(search, "王");
			assertEquals(View.VISIBLE, list.getVisibility());
			assertEquals(View.GONE, search.findViewById(R.id.search_contact_recommend).getVisibility());
			assertEquals(1, list.getAdapter().getCount());
			// The cursor image is INVISIBLE for a user already followed, which is 20001 after the
			// follow above. For the user found by the second search it is VISIBLE.
			assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.user_item_img_myCursor).getVisibility());
			search(search, "陈家长");
			assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.user_item_img_myCursor).getVisibility());
		} finally {
			weibo.unFollow(20001L);
		}
	}

	@Test
	public void userFoundByNumberGetsAFriendRequest() throws Exception {
		SearchUserActivity search = open(SearchUserActivity.class, new Intent(ctx, SearchUserActivity.class));
		// The search key is a user number. Tapping the row's cursor image opens the friend-request
		// dialog, and the message typed into it goes with the request.
		search(search, "20005");
		ListView list = (ListView) search.findViewById(R.id.search_contact_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("赵六", ((TextView) row.findViewById(com.nd.weibo.R.id.user_item_tx_name)).getText().toString());
		row.findViewById(R.id.user_item_img_myCursor).performClick();
		AlertDialog request = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) request.findViewById(R.id.addfriend_dialog_edit_check)).setText("我是张三");
		request.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog's button queues work on the main looper. Idling runs that work, and the toast
		// then confirms the server accepted the request.
		shadowOf(Looper.getMainLooper()).idle();
		SignedIn.waitFor(() -> "好友请求已发送，等待对方验证".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void friendRequestToAnUnknownUserFails() throws Exception {
		// No name or message is set, only fid 99999, which the server is expected not to know. The
		// request is sent straight from the dialog and must end with the failure toast.
		OapUser nobody = new OapUser();
		nobody.setFid(99999);
		new AddFriendRequestDialog(ctx, nobody).create().show();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SignedIn.waitFor(() -> "发送好友请求失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void departmentSearchPicksTheFilter() throws Exception {
		// the unit's departments, as the start's unit sync stores them
		boolean[] synced = new boolean[1];
		SynObtainService.getInstance().obtainService(SynObtainService.OBTAINUNITTYPE, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				synced[0] = true;
			}
		});
		SignedIn.waitFor(() -> synced[0]);
		// The unitid and deptid extras choose which unit's tree is searched.
		SearchDepartActivity search = open(SearchDepartActivity.class, new Intent(ctx, SearchDepartActivity.class)
				.putExtra("unitid", 96160).putExtra("deptid", 0));
		((EditText) search.findViewById(R.id.search_text)).setText("教务");
		ListView list = (ListView) search.findViewById(R.id.search_depart_listview);
		// Filtering runs synchronously when the text is set, so the list is read immediately. The
		// row's name carries a bracketed suffix after the department name.
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		assertTrue(((TextView) row.findViewById(R.id.singleselect_unit_item_name)).getText().toString().startsWith("教务处["));
		// Checking the row writes the chosen department id and name into the PhotoScreenCondition
		// singleton, then finishes the screen.
		row.findViewById(R.id.singleselect_unit_item_checkbox).performClick();
		assertTrue(search.isFinishing());
		assertEquals(1, PhotoScreenCondition.getInstance().getNewStatusDeitid());
		assertEquals("教务处", PhotoScreenCondition.getInstance().getNewStatusSelectedNodeName());
	}

	@Test
	public void friendGroupsAddedRenamedAndDeleted() throws Exception {
		FriendGroupManagerActivity manager = open(FriendGroupManagerActivity.class, new Intent(ctx, FriendGroupManagerActivity.class));
		ListView list = (ListView) manager.findViewById(R.id.friend_group_list);
		int before = list.getAdapter().getCount();
		manager.findViewById(R.id.friendgroup_manager_bt_add).performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.mydetail_modify_edit)).setText("同事");
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The duplicate name is refused locally with a toast and the dialog stays usable. The same
		// dialog is then reused for a new name.
		assertEquals("好友组已存在", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.mydetail_modify_edit)).setText("球友");
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SignedIn.waitFor(() -> "添加好友分组成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, list.getAdapter().getCount());
		// New groups are appended, so index before holds the added group. The same object is later
		// renamed in place, which lets the wait below watch its name.
		OapFriendGroup added = (OapFriendGroup) list.getAdapter().getItem(before);

		row(list, before).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.mydetail_modify_edit)).setText("篮球队");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SignedIn.waitFor(() -> "篮球队".equals(added.getName()));
		assertTrue(serverGroups().contains("篮球队"));

		// The header's right button shows each row's delete button. A confirm dialog then guards
		// the deletion.
		manager.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();
		row(list, before).findViewById(R.id.friendgroup_manager_item_btn_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SignedIn.waitFor(() -> list.getAdapter().getCount() == before);
		assertFalse(serverGroups().contains("篮球队"));
		// The deletion must reach both the server and the in-memory groups held by GlobalVariable.
		assertFalse(GlobalVariable.getInstance().getFriendGroups().containsGroupTitle("篮球队"));
	}

	/** The names of the user's friend groups at the server. */
	private static List<String> serverGroups() throws Exception {
		List<String> names = new ArrayList<String>();
		// The server answers with a JSON object whose data array holds one object per group, and
		// each group's name is in tagname.
		JSONArray groups = OapComFactory.getInstance().getOapFriendGroupcom().getSupportFriendList().getJSONArray("data");
		for (int i = 0; i < groups.length(); i++) names.add(groups.getJSONObject(i).getString("tagname"));
		return names;
	}

	@Test
	public void recentVisitorsOpenTheirPages() throws Exception {
		long me = GlobalVariable.getInstance().getUid();
		// The visitor row is written straight into the local table with tuid as the visited user
		// and fuid as the visitor. The list should therefore show exactly one entry for me.
		UDatabase.getDb(true).execSQL("insert into uu_visitor (tuid, fuid, dateline) values (?, ?, ?)", new Object[] { me, 20001L, 1765000000L });
		VisitorsListActivity visitors = open(VisitorsListActivity.class, new Intent(ctx, VisitorsListActivity.class).putExtra("UID", me));
		ListView list = (ListView) visitors.findViewById(R.id.visitor_list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(row(list, 0), 0, 0);
		Intent page = shadowOf(visitors).getNextStartedActivity();
		assertEquals(TweetProfileActivity.class.getName(), page.getComponent().getClassName());
		// The profile intent carries the visitor as the uid extra. Reading it with a default of 0
		// turns a missing extra into a failed comparison.
		assertEquals(20001L, page.getLongExtra("uid", 0));
		// Nobody has visited 20003 in the local table, so the empty-state view must be visible.
		VisitorsListActivity none = open(VisitorsListActivity.class, new Intent(ctx, VisitorsListActivity.class).putExtra("UID", 20003L));
		assertEquals(View.VISIBLE, none.findViewById(R.id.noData).getVisibility());
	}

	/**
	 * Clicks the positive button of whichever alert dialog was created last. It then idles the
	 * main looper so the work queued by the click runs.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row of the club member uid. */
	private static View clubRow(ListView list, long uid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			if (((MemberInfo) row.getTag(R.id.tag_second)).getuid() == uid) return row;
		}
		throw new AssertionError("no member " + uid);
	}

	@Test
	public void clubMembersAddedRemovedHandedOverThenQuit() throws Exception {
		long me = GlobalVariable.getInstance().getUid();
		// The club is created at the server with the signed-in user as its manager. The manage
		// screen takes the club's suid narrowed to int in the sid extra.
		SocietiesInfo club = NdSocietiesSdk.createSociety(ctx, 303, me, "测试社");
		ClubManageActivity manage = open(ClubManageActivity.class, new Intent(ctx, ClubManageActivity.class)
				.putExtra("sid", (int) club.suid).putExtra("sname", "测试社"));
		TextView manager = (TextView) manage.findViewById(R.id.tvName);
		ListView list = (ListView) manage.findViewById(R.id.lvCubMember);
		SignedIn.waitFor(() -> "张三".equals(manager.getText().toString()));
		// The manager's name appearing marks the load as done. The member list then starts empty,
		// since the manager is shown apart from it.
		assertEquals(0, list.getAdapter().getCount());
		// its manager manages it and may not leave it
		assertEquals(View.VISIBLE, manage.findViewById(R.id.llManage).getVisibility());
		assertEquals(View.GONE, manage.findViewById(R.id.ivExit).getVisibility());

		// members picked in the member picker's club mode
		manage.findViewById(R.id.ivAddMember).performClick();
		// The add button starts the picker for a result. That intent is reused to open the picker
		// and, later, to hand its result back through receiveResult.
		Intent add = shadowOf(manage).getNextStartedActivityForResult().intent;
		SelectUserActivity pick = open(SelectUserActivity.class, add);
		// Choices go into the shared SelectedMemberQueue singleton, which the picker reads when
		// its button is pressed.
		SelectedMemberQueue.getInstance().toggle(20001L);
		SelectedMemberQueue.getInstance().toggle(20003L);
		pick.findViewById(R.id.btn).performClick();
		assertTrue(pick.isFinishing());
		shadowOf(manage).receiveResult(add, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		SignedIn.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("新增2个成员", ShadowToast.getTextOfLatestToast());

		manage.findViewById(R.id.ivEdit).performClick();
		// Edit mode shows a delete button on each row. Removing 20003 leaves one member.
		clubRow(list, 20003L).findViewById(R.id.club_member_btn_del).performClick();
		SignedIn.waitFor(() -> "成功删除成员！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount());

		// Handing over first asks for confirmation, and only then starts the transfer screen for a
		// result.
		manage.findViewById(R.id.tvTransfer).performClick();
		confirm();
		Intent transfer = shadowOf(manage).getNextStartedActivityForResult().intent;
		TransferClubActivity to = open(TransferClubActivity.class, transfer);
		ListView candidates = (ListView) to.findViewById(R.id.lvCubMember);
		View wang = clubRow(candidates, 20001L);
		// Picking the candidate asks for a second confirmation. The choice comes back to the
		// manage screen as the transfer screen's result.
		candidates.performItemClick(wang, 0, 0);
		confirm();
		shadowOf(manage).receiveResult(transfer, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
		SignedIn.waitFor(() -> "王老师".equals(manager.getText().toString()));
		// After the handover the former manager is an ordinary member, so leaving becomes possible
		// and the management controls are hidden.
		assertEquals(View.VISIBLE, manage.findViewById(R.id.ivExit).getVisibility());
		assertEquals(View.GONE, manage.findViewById(R.id.llManage).getVisibility());

		manage.findViewById(R.id.ivExit).performClick();
		confirm();
		SignedIn.waitFor(manage::isFinishing);
		assertEquals("成功退出社团！", ShadowToast.getTextOfLatestToast());
		ArrayList<Long> left = new ArrayList<Long>();
		// After leaving, the server's member list must hold only the new manager.
		for (MemberInfo m : NdWeiboManager.getInstance(ctx).getSocietyMembers(club.suid)) left.add(m.getuid());
		assertEquals(java.util.Collections.singletonList(20001L), left);
	}

	@Test
	public void textDetailShowsItsText() {
		// The screen shows the title and content extras as given. Its header's left view closes
		// it.
		TextDetailActivity text = open(TextDetailActivity.class, new Intent(ctx, TextDetailActivity.class)
				.putExtra("title", "群公告").putExtra("content", "周五例会"));
		assertEquals("群公告", ((TextView) text.findViewById(R.id.header_title)).getText().toString());
		assertEquals("周五例会", ((TextView) text.findViewById(R.id.content)).getText().toString());
		text.findViewById(R.id.header_left_view).performClick();
		assertTrue(text.isFinishing());
	}
}
