/*
 * Checks the message centre, TweetMessageActivity's ViewPager of list fragments for mentions (tab
 * 0), replies (tab 1) and likes (tab 2), and HashtagsListActivity's topic list. Data is made
 * through nd(), mostly as another account by way of switchTo, then the screen is built and polled
 * with await until its adapters hold the expected texts. Paging is driven by feeding the
 * pull-to-refresh list a scroll to its last row and then an idle scroll state; refreshing is
 * driven by setRefreshing(true). The last test builds an AtListAdapter by hand to check what a
 * reused row shows.
 */
package com.nd.android.u.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.ui.AtListAdapter;
import com.nd.android.u.weibo.ui.CommentListActivity;
import com.nd.android.u.weibo.ui.HashtagsListActivity;
import com.nd.android.u.weibo.ui.TweetComposeActivity;
import com.nd.android.u.weibo.ui.HashTagListAdapter;
import com.nd.android.u.weibo.ui.TweetMessageActivity;
import com.nd.android.u.weibo.util.WeiboImageHelper;
import com.nd.weibo.buss.type.At;
import com.nd.weibo.buss.type.AtList;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.NdType.ImageNdTweet;
import com.nd.weibo.buss.type.NdType.NdImage;
import com.nd.weibo.buss.type.NdType.NdImageList;
import com.nd.weibo.buss.type.NdType.Praise;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message centre (TweetMessageActivity's tabs) and a topic's list (HashtagsListActivity). */
@RunWith(RobolectricTestRunner.class)
public class MessageAndTopicTest extends WeiboUiTestBase {

	private static ListFragment tab(TweetMessageActivity activity, int tab) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// this finds a tab's fragment, or null before the pager has made it.
		return (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.message_pager + ":" + tab);
	}

	/** The texts a tab shows (a like shows the liked tweet). */
	private static List<String> texts(TweetMessageActivity activity, int tab) {
		List<String> texts = new ArrayList<String>();
		ListFragment fragment = tab(activity, tab);
		// An empty list while the fragment or its adapter is missing lets await keep polling
		// instead of throwing.
		if (fragment == null || fragment.getListAdapter() == null) return texts;
		ListAdapter adapter = fragment.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Any item that is not a Praise is cast to Tweet, which is how the replies of tab 1
			// are read; another type would throw ClassCastException.
			texts.add(item instanceof Praise ? ((Praise) item).getTweet().getText() : ((Tweet) item).getText());
		}
		return texts;
	}

	/**
	 * Depth-first, pre-order search that returns the first PullToRefreshListView in the tree, or
	 * null if there is none.
	 */
	private static PullToRefreshListView find(android.view.View v) {
		if (v instanceof PullToRefreshListView) return (PullToRefreshListView) v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				PullToRefreshListView found = find(((android.view.ViewGroup) v).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void messageCentreListsMentionsRepliesAndLikes() throws Exception {
		Tweet tweet = nd().postTweet(301, "家长会签到", null, 0);
		// Another account replies, likes and mentions, so all three tabs have an entry for the
		// viewer.
		switchTo("10000000002");
		nd().postComment(301, tweet.getId(), "已签到", 0);
		nd().likeWeibo(tweet.getId());
		nd().postTweet(301, "@王老师 家长会几点开始", null, 0);
		switchTo("10000000001");
		final TweetMessageActivity activity = Robolectric.buildActivity(TweetMessageActivity.class).setup().get();
		await(() -> texts(activity, 0).contains("@王老师 家长会几点开始"));
		await(() -> texts(activity, 1).contains("已签到"));
		((ViewPager) activity.findViewById(R.id.message_pager)).setCurrentItem(2);
		await(() -> texts(activity, 2).contains("家长会签到"));
		await(() -> !db().HasNotReadAtList()); // the @ tab marks what it loaded read

		// Tapping a mention opens the tweet's detail screen.
		tab(activity, 0).getListView().performItemClick(null, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), detail.getComponent().getClassName());
	}

	@Test
	public void mentionsTabRefreshesAndPages() throws Exception {
		switchTo("10000000002");
		// 21 mentions against a first page of 20 leave one for the next page.
		for (int i = 0; i < 21; i++) nd().postTweet(301, "@王老师 第" + i + "个问题", null, 0);
		switchTo("10000000001");
		final TweetMessageActivity activity = Robolectric.buildActivity(TweetMessageActivity.class).setup().get();
		await(() -> texts(activity, 0).size() == 20);
		// The newest mention is on the first page, so pages run newest first.
		assertTrue(texts(activity, 0).contains("@王老师 第20个问题"));

		PullToRefreshListView list = find(tab(activity, 0).getView());
		ListView rows = list.getRefreshableView();
		// Reports rows 0 to the last as visible out of the same total, then an idle state, which
		// is what makes the list ask for the next page.
		list.onScroll(rows, 0, rows.getCount(), rows.getCount());
		list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// More than 20 rows means the second page was appended.
		await(() -> texts(activity, 0).size() > 20);

		switchTo("910000000002");
		nd().postTweet(301, "@王老师 最新的问题", null, 0);
		switchTo("10000000001");
		// A new mention made after loading appears only through this refresh.
		list.setRefreshing(true);
		await(() -> texts(activity, 0).contains("@王老师 最新的问题"));
	}

	@Test
	public void topicListShowsTheTaggedTweetsAndComposesWithTheTag() throws Exception {
		// The tag name is passed without # marks and qid as a long.
		Intent intent = new Intent(ctx, HashtagsListActivity.class).putExtra("tags_name", "公告").putExtra("qid", 301L);
		final HashtagsListActivity activity = Robolectric.buildActivity(HashtagsListActivity.class, intent).setup().get();
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.tweet_list_view)).getRefreshableView();
		final HashTagListAdapter adapter = (HashTagListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		await(() -> adapter.getData() != null && !adapter.getData().isEmpty());
		List<String> texts = new ArrayList<String>();
		for (Tweet t : adapter.getData()) texts.add(t.getText());
		assertTrue(texts.contains("#公告# 本周五下午开家长会，请各位家长准时参加。"));
		// Every row's text must contain the tag wrapped in # marks.
		for (String t : texts) assertTrue(t, t.contains("#公告#"));
		activity.findViewById(R.id.compose).performClick();
		Intent compose = shadowOf(activity).getNextStartedActivity();
		assertEquals(TweetComposeActivity.class.getName(), compose.getComponent().getClassName());
		// Compose starts with the tag, # marks included, and the same circle.
		assertEquals("#公告#", compose.getStringExtra("content"));
		assertEquals(301, compose.getLongExtra("qid", 0));
	}

	/** Scrolls a tab's list to its end, as the user does to page on. */
	private static void scrollToEnd(TweetMessageActivity activity, int tab) {
		PullToRefreshListView list = find(tab(activity, tab).getView());
		ListView rows = list.getRefreshableView();
		list.onScroll(rows, 0, rows.getCount(), rows.getCount());
		list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void likesTabPagesAndBothRefresh() throws Exception {
		java.util.List<Tweet> tweets = new ArrayList<Tweet>();
		// 21 tweets by the viewer, each then replied to and liked by another account, fill tabs 1
		// and 2 one past a page.
		for (int i = 0; i < 21; i++) tweets.add(nd().postTweet(301, "第" + i + "次作业", null, 0));
		switchTo("10000000002");
		for (Tweet t : tweets) {
			nd().postComment(301, t.getId(), "收到" + t.getText(), 0);
			nd().likeWeibo(t.getId());
		}
		switchTo("10000000001");
		final TweetMessageActivity activity = Robolectric.buildActivity(TweetMessageActivity.class).setup().get();
		((ViewPager) activity.findViewById(R.id.message_pager)).setCurrentItem(1);
		await(() -> texts(activity, 1).size() == 20 && texts(activity, 2).size() == 20);
		scrollToEnd(activity, 2);
		// The first page holds the newest 20, so tweet 0 appears only once paging has run.
		await(() -> texts(activity, 2).containsAll(java.util.Arrays.asList("第0次作业", "第20次作业")));

		Thread.sleep(1100); // likes are stamped by the second: the next one is the newest
		Tweet last = nd().postTweet(301, "补充通知", null, 0);
		switchTo("10000000002");
		nd().postComment(301, last.getId(), "收到补充通知", 0);
		nd().likeWeibo(last.getId());
		switchTo("10000000001");
		// Both tabs are refreshed, and each must pick up the new reply or like.
		find(tab(activity, 1).getView()).setRefreshing(true);
		find(tab(activity, 2).getView()).setRefreshing(true);
		await(() -> texts(activity, 1).contains("收到补充通知") && texts(activity, 2).contains("补充通知"));
	}

	@Test
	public void topicListPagesWithoutRepeatsAndFollowsLikes() throws Exception {
		switchTo("10000000002");
		// 21 tagged tweets against a first page of 20.
		for (int i = 0; i < 21; i++) nd().postTweet(301, "#答疑# 问题" + i, null, 0);
		switchTo("10000000001");
		Intent intent = new Intent(ctx, HashtagsListActivity.class).putExtra("tags_name", "答疑").putExtra("qid", 301L);
		final HashtagsListActivity activity = Robolectric.buildActivity(HashtagsListActivity.class, intent).setup().get();
		final PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.tweet_list_view);
		final HashTagListAdapter adapter = (HashTagListAdapter) ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
		await(() -> adapter.getData() != null && adapter.getData().size() == 20);
		ListView rows = pull.getRefreshableView();
		pull.onScroll(rows, 0, rows.getCount(), rows.getCount());
		pull.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> adapter.getData().size() > 20);
		java.util.Set<Long> ids = new java.util.HashSet<Long>();
		// Set.add returns false for an id already seen, so a tweet repeated across pages fails
		// with its text.
		for (Tweet t : adapter.getData()) assertTrue("repeated " + t.getText(), ids.add(t.getId()));

		Tweet first = adapter.getData().get(0);
		// A like broadcast for the first row's id must flip that item's attitude in the adapter.
		android.support.v4.content.LocalBroadcastManager.getInstance(ctx).sendBroadcast(
				new Intent("action_like_unlike").putExtra("id", first.getId()).putExtra("like", true));
		// The broadcast is handled on the main looper, so it is idled before checking.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(adapter.getData().get(0).isAttitude());
	}

	@Test
	public void aMentionReplyingToACommentKeepsNoPictureOfARecycledRow() throws Exception {
		// A bare FragmentActivity hosts the adapter and its avatar and thumbnail fetchers.
		FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		AtListAdapter adapter = new AtListAdapter(screen,
				WeiboImageHelper.createWeiboAvatarFetcher(screen, screen.getSupportFragmentManager()),
				WeiboImageHelper.createWeiboThumbnailFetcher(screen, screen.getSupportFragmentManager()));
		User author = new User();
		author.setId(20002);
		author.setName("陈家长");
		NdImage picture = new NdImage();
		picture.setMiddleImageUrl("http://127.0.0.1/middle.jpg");
		picture.setOriginalImageUrl("http://127.0.0.1/original.jpg");
		NdImageList pictures = new NdImageList();
		pictures.add(picture);
		ImageNdTweet tweet = new ImageNdTweet();
		tweet.setUser(author);
		tweet.setText("运动会照片");
		tweet.setImageList(pictures);
		AtList mentions = new AtList();
		Comment comment = null;
		// Two comments on the same picture tweet: the first replies to nothing (comment is still
		// null), the second replies to the first.
		for (int i = 0; i < 2; i++) {
			Comment next = new Comment();
			next.setUser(author);
			next.setText("@王老师 评论" + i);
			next.setTweet(tweet);
			next.setReplyComment(comment);
			At at = new At();
			at.setComment(next);
			mentions.add(at);
			comment = next;
		}
		adapter.setData(mentions);
		ListView list = new ListView(screen);

		// Row 0 is built fresh, with no view to reuse.
		View first = adapter.getView(0, null, list);
		// the list hands a row back only to an item of the same view type
		View second = adapter.getView(1, adapter.getItemViewType(1) == adapter.getItemViewType(0) ? first : null, list);
		View cover = second.findViewById(R.id.image_cover);
		// A reused row may have no cover; then nothing is opened.
		if (cover != null) cover.performClick();
		Intent opened = shadowOf(screen).getNextStartedActivity();
		// Passes if nothing opened or the opened viewer got another URL, so row 1 must not open
		// the tweet's original picture.
		assertTrue(opened == null || !"http://127.0.0.1/original.jpg".equals(opened.getStringExtra("url")));
	}
}
