package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.sliding.fragment.FriendListFragment;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.ui.adapter.ContactFragmentAdapter;
import com.nd.android.u.cloud.ui.adapter.MyViewPager;
import com.nd.android.u.oap.zxedu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contacts tab of a new teacher of the tests' school, who has no friends yet. */
@RunWith(RobolectricTestRunner.class)
public class NewUserContactsTest extends StartTestBase {

	@Test
	public void noFriendsOffersToAddOneAndAFailedSyncIsRetried() throws Exception {
		signIn(boundAccount("1"), "pass1234");
		MainActivity tab = start(MainActivity.class, new Intent(ctx, MainActivity.class));
		FriendListFragment page = (FriendListFragment) ((ContactFragmentAdapter) ((MyViewPager) tab.findViewById(R.id.pager))
				.getAdapter()).getItem(ContactFragmentAdapter.FRIEND_TAB);
		TextView prompt = (TextView) page.getView().findViewById(R.id.friends_list_tx_add);
		waitFor(() -> "暂无好友,添加好友".equals(prompt.getText().toString()));
		assertEquals(View.GONE, page.getView().findViewById(R.id.friendlist_friend_list).getVisibility());
		prompt.performClick();
		assertEquals(SearchUserActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

		// the sync service reports a failure: the prompt becomes a retry
		SysParam.getInstance().setObtainFriend(2);
		page.refresh();
		assertEquals("获取失败,重新加载", prompt.getText().toString());
		prompt.performClick();
		waitFor(() -> "暂无好友,添加好友".equals(prompt.getText().toString()));
		assertEquals(1, SysParam.getInstance().getObtainFriend());
	}
}
