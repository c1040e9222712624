/*
 * Robolectric tests of the friend list of a freshly bound account. They cover the empty-list
 * prompt, its switch to a retry after a failed sync, and deleting a friend through
 * DeleteUserDialog. A friendship is set up by signing in as each side in turn and calling
 * friendApply, then friendAgree. The server's view is read back through friends(), which reloads
 * the groups before reading GlobalVariable.
 */
package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.sliding.fragment.FriendListFragment;
import com.nd.android.u.cloud.business.SynOapFriendGroupPro;
import com.nd.android.u.cloud.data.FriendGroups;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.ui.dialog.DeleteUserDialog;
import com.nd.android.u.cloud.ui.adapter.ContactFragmentAdapter;
import com.nd.android.u.cloud.ui.adapter.MyViewPager;
import com.nd.android.u.oap.zxedu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The contacts tab of a new teacher of the tests' school, who has no friends yet. */
@RunWith(RobolectricTestRunner.class)
public class NewUserContactsTest extends StartTestBase {

	@Test
	public void noFriendsOffersToAddOneAndAFailedSyncIsRetried() throws Exception {
		signIn(boundAccount("1"), "pass1234");
		MainActivity tab = start(MainActivity.class, new Intent(ctx, MainActivity.class));
		// The friend page is the fragment that MainActivity's pager adapter returns for
		// FRIEND_TAB.
		FriendListFragment page = (FriendListFragment) ((ContactFragmentAdapter) ((MyViewPager) tab.findViewById(R.id.pager))
				.getAdapter()).getItem(ContactFragmentAdapter.FRIEND_TAB);
		TextView prompt = (TextView) page.getView().findViewById(R.id.friends_list_tx_add);
		// The load runs in the background, so the test polls until the prompt reads the empty-list
		// text. While the list is empty it is hidden, and the prompt's click starts
		// SearchUserActivity.
		waitFor(() -> "暂无好友,添加好友".equals(prompt.getText().toString()));
		assertEquals(View.GONE, page.getView().findViewById(R.id.friendlist_friend_list).getVisibility());
		prompt.performClick();
		assertEquals(SearchUserActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

		// the sync service reports a failure: the prompt becomes a retry
		SysParam.getInstance().setObtainFriend(2);
		// refresh re-reads the sync state, so the prompt turns into a retry without waiting for
		// any load.
		page.refresh();
		assertEquals("获取失败,重新加载", prompt.getText().toString());
		// Clicking the retry fetches again. When the fetch is done, the obtain state is 1 and the
		// empty-list prompt returns.
		prompt.performClick();
		waitFor(() -> "暂无好友,添加好友".equals(prompt.getText().toString()));
		assertEquals(1, SysParam.getInstance().getObtainFriend());
	}

	/** The signed-in user's friends, fetched again from the server as the list's refresh does. */
	private static FriendGroups friends() throws Exception {
		// The reload from the server must come before initFriendGroups, which rebuilds the groups
		// that getFriendGroups returns.
		SynOapFriendGroupPro.getInstance().loadOapFriendGroups(GlobalVariable.getInstance().getUid());
		GlobalVariable.getInstance().initFriendGroups();
		return GlobalVariable.getInstance().getFriendGroups();
	}

	private static void deleteFriend(long fid) {
		// The dialog is built on the application context with a null last argument. Its positive
		// button starts the deletion, and idling the main looper runs the work it posts.
		new DeleteUserDialog(RuntimeEnvironment.getApplication(), fid, "好友", null).create().show();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void friendDeleted() throws Exception {
		// two new teachers become friends: one asks, the other agrees
		String asker = boundAccount("1"), friend = boundAccount("1");
		signIn(friend, "pass1234");
		long friendUid = GlobalVariable.getInstance().getUid();
		// Apply and agree each act for the user who is signed in, so the sign-ins alternate: the
		// asker applies, then the friend agrees.
		signIn(asker, "pass1234");
		long askerUid = GlobalVariable.getInstance().getUid();
		assertTrue(OapComFactory.getInstance().getOapFriendGroupcom().friendApply(friendUid, "你好"));
		signIn(friend, "pass1234");
		assertTrue(OapComFactory.getInstance().getOapFriendGroupcom().friendAgree(askerUid, 0));
		signIn(asker, "pass1234");
		// findFgidByFid returns -1 when the uid is in no group, so any other value means the
		// friendship exists.
		assertTrue(friends().findFgidByFid(friendUid) != -1);

		deleteFriend(friendUid);
		waitFor(() -> "删除好友成功".equals(ShadowToast.getTextOfLatestToast()));
		// After deletion, neither the local groups nor a fresh server load hold the friend.
		assertEquals(-1, GlobalVariable.getInstance().getFriendGroups().findFgidByFid(friendUid));
		assertEquals(-1, friends().findFgidByFid(friendUid));
		// who is no friend cannot be deleted
		deleteFriend(friendUid);
		// Deleting the same uid again ends in the failure toast rather than the success one.
		waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
