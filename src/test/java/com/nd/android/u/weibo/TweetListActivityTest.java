/*
 * Tests the circle timeline screen under Robolectric by building it, polling until its background
 * loads finish, then acting on views and checking data rather than drawn pixels. The helpers pull,
 * shown and shows reach through the pull-to-refresh wrapper and the list's header adapter to the
 * TweetList the rows are built from. Most checks read that list, the title text, saved
 * preferences, or the intent the screen starts next. Posts made through nd() between switchTo
 * calls put new tweets into the server before a reload. launch comes first in each screen test
 * because switchCircle needs the saved circle list that launch waits for.
 */
package com.nd.android.u.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.cloud.activity.GroupAlbumActivity;
import com.nd.android.u.cloud.activity.MemberWaterFallActivity;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.ui.CommentListActivity;
import com.nd.android.u.weibo.ui.CycleSelectionView;
import com.nd.android.u.weibo.ui.HashtagsListActivity;
import com.nd.android.u.weibo.ui.TweetComposeActivity;
import com.nd.android.u.weibo.ui.TweetListActivity;
import com.nd.android.u.weibo.ui.TweetListAdapter;
import com.nd.android.u.weibo.ui.TweetMessageActivity;
import com.nd.android.u.weibo.util.WeiboSharedPreferences;
import com.nd.teamfile.ui.FileListActivity;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;
import com.nd.weibo.buss.type.WeiQunInfo;
import com.nd.weibo.buss.type.WeiQunList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The circle timeline (main frame tab 2) against the micro-blog stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TweetListActivityTest extends WeiboUiTestBase {

	/**
	 * The pull-to-refresh wrapper is both the test's trigger (setRefreshing) and its signal
	 * (isRefreshing) for loads.
	 */
	static PullToRefreshListView pull(TweetListActivity activity) {
		return (PullToRefreshListView) activity.findViewById(R.id.tweet_list_view);
	}

	/**
	 * The ListView has header views, so its adapter is a HeaderViewListAdapter and the
	 * TweetListAdapter must be unwrapped before getData gives the tweets behind the rows.
	 */
	static TweetList shown(TweetListActivity activity) {
		ListView list = pull(activity).getRefreshableView();
		return ((TweetListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getData();
	}

	/**
	 * A tweet matches only when its whole text equals the argument; an empty list gives false.
	 */
	static boolean shows(TweetListActivity activity, String text) {
		for (Tweet t : shown(activity)) if (text.equals(t.getText())) return true;
		return false;
	}

	/** The timeline as the main frame starts it, after its first load and its circle list. */
	static TweetListActivity launch() throws Exception {
		// setup drives the activity to resumed, but the first load runs in the background, so the
		// state is polled below instead of read at once.
		final TweetListActivity activity = Robolectric.buildActivity(TweetListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TweetListActivity.class)).setup().get();
		// Waiting for the saved "weiqun_list" as well as for rows means the title drop-down
		// already has circles to offer when switchCircle runs.
		await(() -> !pull(activity).isRefreshing() && !shown(activity).isEmpty()
				&& WeiboSharedPreferences.getInstance(activity).getString("weiqun_list") != null);
		return activity;
	}

	/** Picks a circle in the drop-down of the title button. */
	static void switchCircle(final TweetListActivity activity, long qid) throws Exception {
		// The title click opens a PopupWindow; Robolectric's shadow application keeps the latest
		// one, which is how its list is reached.
		activity.findViewById(R.id.list_type_selection).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView circles = (ListView) popup.getContentView().findViewById(R.id.cycle_list_view);
		// Every row is scanned and each one whose qid matches is clicked; if none matches, nothing
		// is clicked and the wait below passes on the rows already shown.
		for (int i = 0; i < circles.getAdapter().getCount(); i++) {
			if (((WeiQunInfo) circles.getAdapter().getItem(i)).getQid() == qid) {
				shadowOf(circles).performItemClick(i);
			}
		}
		// The click reloads the list in the background, so callers see the new circle's tweets
		// only after this wait.
		await(() -> !pull(activity).isRefreshing() && !shown(activity).isEmpty());
	}

	@Test
	public void showsTheSchoolCircleAndATapOpensTheTweet() throws Exception {
		// Right after launch the default circle is shown, and the title button carries its name.
		final TweetListActivity activity = launch();
		assertTrue(shows(activity, "孩子最近学习很认真"));
		assertTrue(shows(activity, "#学习# 下周的教研活动安排"));
		assertEquals("我的学校", ((android.widget.TextView) activity.findViewById(R.id.list_type_selection)).getText().toString());

		ListView list = pull(activity).getRefreshableView();
		// ListView positions count header views first, so position getHeaderViewsCount is the
		// first tweet row.
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), detail.getComponent().getClassName());
		// The "tweet" extra holds the tweet as a string; finding the first two characters of the
		// first row's text in it ties the intent to the tapped row.
		assertTrue(detail.getStringExtra("tweet").contains(shown(activity).get(0).getText().substring(0, 2)));
	}

	@Test
	public void pullToRefreshShowsANewTweet() throws Exception {
		final TweetListActivity activity = launch();
		switchTo("10000000002");
		nd().postTweet(302, "家长圈里的新消息", null, 0);
		switchTo("10000000001");
		// The new post must be missing before the refresh, so finding it afterwards proves it came
		// from setRefreshing(true) and not from the launch load.
		assertFalse(shows(activity, "家长圈里的新消息"));
		pull(activity).setRefreshing(true);
		await(() -> shows(activity, "家长圈里的新消息"));
	}

	@Test
	public void switchesCircleAndKeepsTheChoice() throws Exception {
		final TweetListActivity activity = launch();
		switchCircle(activity, 302);
		// Each shown tweet is cast to NdTweet to read its circle id, so one row from another
		// circle fails the test.
		for (Tweet t : shown(activity)) assertEquals(302, ((com.nd.weibo.buss.type.NdType.NdTweet) t).getQId());
		assertEquals("我的班级", ((android.widget.TextView) activity.findViewById(R.id.list_type_selection)).getText().toString());
		// The choice is saved as "current_weiqun_id", read here through the test context, not the
		// activity.
		assertEquals(302, WeiboSharedPreferences.getInstance(ctx).getLong("current_weiqun_id", 0));
	}

	@Test
	public void loadsMoreAtTheEnd() throws Exception {
		// 21 posts go into circle 303 before launch, one more than the 20 rows the first page
		// holds, as the next lines check.
		for (int i = 0; i < 21; i++) nd().postTweet(303, "教研记录 " + i, null, 0);
		final TweetListActivity activity = launch();
		switchCircle(activity, 303);
		assertEquals(20, shown(activity).size());
		ListView list = pull(activity).getRefreshableView();
		// Reporting the first visible row as 0 and the visible count equal to the total puts the
		// last row on screen; the idle scroll state that follows is what starts the next page.
		pull(activity).onScroll(list, 0, list.getCount(), list.getCount());
		pull(activity).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> shown(activity).size() > 20);
		// The 21st row has a lower id than the 20th, so the added page holds older tweets and is
		// appended after the first.
		assertTrue(shown(activity).get(20).getId() < shown(activity).get(19).getId());
	}

	@Test
	public void newMessageMarkShowsUntilReadAndForANewMention() throws Exception {
		final TweetListActivity activity = launch();
		final View mark = activity.findViewById(R.id.new_message_icon);
		// The mark appears after launch because the data already holds an unread mention.
		await(() -> mark.getVisibility() == View.VISIBLE); // the seeded mention
		activity.findViewById(R.id.message).performClick();
		// The mark hides at once on the click, before the database catches up, which the await two
		// lines down waits for.
		assertEquals(View.GONE, mark.getVisibility());
		assertEquals(TweetMessageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		await(() -> !db().HasNotReadAtList() && !db().HasNotReadCommentList());

		switchTo("910000000002");
		// A fresh mention posted by another account must bring the mark back on the next refresh.
		nd().postTweet(301, "@王老师 明天考试吗", null, 0);
		switchTo("10000000001");
		pull(activity).setRefreshing(true);
		await(() -> mark.getVisibility() == View.VISIBLE);
	}

	@Test
	public void headerShortcutsOfAClassCircle() throws Exception {
		TweetListActivity activity = launch();
		// On the default circle both shortcut containers start hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.gallery_contain).getVisibility()); // school circle
		assertEquals(View.GONE, activity.findViewById(R.id.note_contain).getVisibility()); // a school has no logs
		switchCircle(activity, 301);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gallery_contain).getVisibility());

		activity.findViewById(R.id.gallery).performClick();
		Intent album = shadowOf(activity).getNextStartedActivity();
		assertEquals(GroupAlbumActivity.class.getName(), album.getComponent().getClassName());
		// Each shortcut intent carries ids of the selected circle: qid 301 and the ids the test
		// data ties to it.
		assertEquals(7001, album.getLongExtra("gid", 0));
		assertEquals(301, album.getLongExtra("qid", 0));

		activity.findViewById(R.id.member).performClick();
		Intent members = shadowOf(activity).getNextStartedActivity();
		assertEquals(MemberWaterFallActivity.class.getName(), members.getComponent().getClassName());
		assertEquals(501, members.getIntExtra("classid", 0));
		assertEquals(5, members.getIntExtra("classType", 0));

		activity.findViewById(R.id.file_share).performClick();
		Intent files = shadowOf(activity).getNextStartedActivity();
		assertEquals(FileListActivity.class.getName(), files.getComponent().getClassName());
		assertEquals(7001, files.getLongExtra("gid", 0));
		assertEquals(20001, files.getLongExtra("ownerid", 0));

		activity.findViewById(R.id.announcement).performClick();
		Intent topic = shadowOf(activity).getNextStartedActivity();
		assertEquals(HashtagsListActivity.class.getName(), topic.getComponent().getClassName());
		// The announcement shortcut opens the topic list filtered by its tag name and the circle.
		assertEquals("公告", topic.getStringExtra("tags_name"));
		assertEquals(301, topic.getLongExtra("qid", 0));

		activity.findViewById(R.id.compose).performClick();
		Intent compose = shadowOf(activity).getNextStartedActivity();
		assertEquals(TweetComposeActivity.class.getName(), compose.getComponent().getClassName());
		assertEquals(301, compose.getLongExtra("qid", 0));
	}

	@Test
	public void aUnitChangeStartsAgainFromTheSchoolCircle() throws Exception {
		final TweetListActivity activity = launch();
		switchCircle(activity, 302);
		// The broadcast goes through LocalBroadcastManager and is delivered when the main looper
		// idles on the next line.
		android.support.v4.content.LocalBroadcastManager.getInstance(ctx)
				.sendBroadcast(new Intent(com.nd.android.u.cloud.data.GlobalVariable.ACTION_REFRESH_UNIT));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		await(() -> !pull(activity).isRefreshing() && WeiboSharedPreferences.getInstance(ctx).getString("weiqun_list") != null);
		// After the unit change the saved circle id reads 0 and the title shows the default circle
		// again, even though circle 302 was chosen before.
		assertEquals(0, WeiboSharedPreferences.getInstance(ctx).getLong("current_weiqun_id", 0));
		assertEquals("我的学校", ((android.widget.TextView) activity.findViewById(R.id.list_type_selection)).getText().toString());
		await(() -> shows(activity, "#学习# 下周的教研活动安排"));
	}

	@Test
	public void rowButtonsOpenTheAuthorCommentsAndRetweetAndLike() throws Exception {
		// The tweet is posted before launch, so circle 301's first load already has it.
		switchTo("910000000002");
		final Tweet tweet = nd().postTweet(301, "学生的新鲜事", null, 0);
		switchTo("10000000001");
		final TweetListActivity activity = launch();
		switchCircle(activity, 301);
		await(() -> shows(activity, "学生的新鲜事"));
		ListView list = pull(activity).getRefreshableView();
		TweetListAdapter adapter = (TweetListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// indexOfTweet gives the position in the data, which is the wrapped adapter's position
		// because headers belong only to the outer adapter.
		int row = shown(activity).indexOfTweet(tweet.getId());
		// The row is built straight from the adapter with no recycled view, so its buttons are
		// clicked on a view not attached to the list.
		View view = adapter.getView(row, null, list);

		view.findViewById(R.id.avatar).performClick();
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(com.nd.android.u.weibo.ui.TweetProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(STUDENT, profile.getLongExtra("uid", 0));
		assertEquals(301, profile.getLongExtra("qid", 0));

		// each count says what it counts
		assertEquals("评论 0", ((android.widget.TextView) view.findViewById(R.id.reply_count)).getText().toString());
		assertEquals("转发 0", ((android.widget.TextView) view.findViewById(R.id.retweet_count)).getText().toString());
		view.findViewById(R.id.reply_count).performClick();
		assertEquals(CommentListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		view.findViewById(R.id.retweet_count).performClick();
		Intent retweet = shadowOf(activity).getNextStartedActivity();
		assertEquals(TweetComposeActivity.class.getName(), retweet.getComponent().getClassName());
		assertEquals(tweet.getId(), retweet.getLongExtra("retweet_id", 0));

		view.findViewById(R.id.like_count).performClick();
		// The like shows on the row at once, while the server record is polled; any exception from
		// the query counts as not yet.
		assertEquals("赞 1", ((android.widget.TextView) view.findViewById(R.id.like_count)).getText().toString());
		await(() -> {
			try {
				return nd().getPraiseLatest3list(ctx, tweet.getId()).size() == 1;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void theSendPopupsAllRowShowsItsOwnTitleInARecycledRow() throws Exception {
		android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		android.widget.TextView anchor = new android.widget.TextView(screen);
		screen.setContentView(anchor);
		WeiQunInfo group = new WeiQunInfo();
		group.setQid(301);
		group.setName("一年级一班");
		WeiQunList groups = new WeiQunList();
		groups.add(group);
		// In MODE_SEND the selection puts an "all" row with PSUDO_ALL_CYCLE_ID ahead of the single
		// group, as the assertion below checks.
		new CycleSelectionView(anchor, groups, CycleSelectionView.Mode.MODE_SEND).showLikePopDownSelection();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = (ListView) popup.getContentView().findViewById(R.id.cycle_list_view);
		assertEquals(CycleSelectionView.PSUDO_ALL_CYCLE_ID, ((WeiQunInfo) rows.getAdapter().getItem(0)).getQid());

		// the class title row scrolled off is handed back for the "all" row
		View classTitle = rows.getAdapter().getView(1, null, rows);
		android.widget.ImageView all = (android.widget.ImageView) rows.getAdapter().getView(0, classTitle, rows);
		// The row must be an ImageView showing all_cycle_title, even though the view handed back
		// was built for a title row.
		assertEquals(R.drawable.all_cycle_title, shadowOf(all.getDrawable()).getCreatedFromResId());
	}
}
