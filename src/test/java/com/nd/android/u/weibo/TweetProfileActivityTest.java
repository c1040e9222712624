/*
 * Tests a user's page and the following/fans screen under Robolectric. open builds
 * TweetProfileActivity for a uid in circle 301, and each test polls until the background loads
 * fill the title, list or tabs. It then clicks a button and checks the intent the screen starts
 * next. names reads each relationship tab from the fragment the ViewPager's adapter made for it.
 */
package com.nd.android.u.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.cloud.activity.MyContact;
import com.nd.android.u.cloud.activity.SchoolMateContact;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.ui.RelationshipActivity;
import com.nd.android.u.weibo.ui.TweetListAdapter;
import com.nd.android.u.weibo.ui.TweetProfileActivity;
import com.nd.weibo.buss.type.AttentionUserInfo;
import com.nd.weibo.buss.type.Tweet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A user's page (TweetProfileActivity) and the following/fans lists (RelationshipActivity). */
@RunWith(RobolectricTestRunner.class)
public class TweetProfileActivityTest extends WeiboUiTestBase {

	/**
	 * setup runs the lifecycle to resumed; the profile and tweets then load in the background, so
	 * callers poll.
	 */
	private TweetProfileActivity open(long uid) {
		Intent intent = new Intent(ctx, TweetProfileActivity.class).putExtra("uid", uid).putExtra("qid", 301L);
		return Robolectric.buildActivity(TweetProfileActivity.class, intent).setup().get();
	}

	/**
	 * The header wrapper is unwrapped as on the timeline, and the texts come out in list order.
	 */
	private static List<String> texts(TweetProfileActivity activity) {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.tweet_list_view)).getRefreshableView();
		List<String> texts = new ArrayList<String>();
		for (Tweet t : ((TweetListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getData()) texts.add(t.getText());
		return texts;
	}

	@Test
	public void anotherUsersPageShowsDetailsTweetsAndOpensChatAndContact() throws Exception {
		final TweetProfileActivity activity = open(STUDENT);
		await(() -> texts(activity).contains("今天的数学作业好难 @王老师"));
		await(() -> "陈小明的主页".equals(((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString()));
		assertEquals("陈小明", ((TextView) activity.findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.send_message).getVisibility());

		activity.findViewById(R.id.send_message).performClick();
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(STUDENT, chat.getLongExtra("fid", 0));

		activity.findViewById(R.id.detail_profile_info).performClick();
		Intent contact = shadowOf(activity).getNextStartedActivity();
		assertEquals(SchoolMateContact.class.getName(), contact.getComponent().getClassName());
		assertEquals(STUDENT, contact.getLongExtra("lUid", 0));
	}

	@Test
	public void ownPageHasNoMessageButtonAndOpensMyContact() throws Exception {
		final TweetProfileActivity activity = open(TEACHER);
		await(() -> "我的主页".equals(((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString()));
		assertEquals(View.GONE, activity.findViewById(R.id.send_message).getVisibility());
		activity.findViewById(R.id.detail_profile_info).performClick();
		assertEquals(MyContact.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** The users a tab of the relationship screen lists. */
	private static List<String> names(RelationshipActivity activity, int tab) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.relationship_pager);
		List<String> names = new ArrayList<String>();
		// A FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>"; a
		// tab not made yet gives null here and the call throws.
		View page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.relationship_pager + ":" + tab).getView();
		ListAdapter adapter = ((ListView) page.findViewById(android.R.id.list)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) names.add(((AttentionUserInfo) adapter.getItem(i)).nickname);
		return names;
	}

	@Test
	public void relationshipListsFollowingAndFans() throws Exception {
		// "pos" 1 opens the screen on the second tab, which the next line checks.
		Intent intent = new Intent(ctx, RelationshipActivity.class).putExtra("uid", TEACHER).putExtra("pos", 1);
		final RelationshipActivity activity = Robolectric.buildActivity(RelationshipActivity.class, intent).setup().get();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.relationship_pager)).getCurrentItem());
		await(() -> names(activity, 0).contains("张三"));
		await(() -> names(activity, 1).containsAll(java.util.Arrays.asList("陈家长", "陈小明")));
		// A user who is only a fan must not appear on the following tab.
		assertTrue(!names(activity, 0).contains("陈家长"));
	}

	@Test
	public void followingAndFansOpenTheRelationshipTabs() {
		TweetProfileActivity activity = open(STUDENT);
		activity.findViewById(R.id.follower).performClick();
		Intent fans = shadowOf(activity).getNextStartedActivity();
		assertEquals(RelationshipActivity.class.getName(), fans.getComponent().getClassName());
		assertEquals(STUDENT, fans.getLongExtra("uid", 0));
		// Fans open tab 1 and following opens tab 0, both for the page's own uid.
		assertEquals(1, fans.getIntExtra("pos", -1));
		activity.findViewById(R.id.following).performClick();
		assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("pos", -1));
	}
}
