/*
 * Checks, under Robolectric, how Manager handles an account bound to Sina. Before each test,
 * bindSina stores a Sina access token for uid 3001 and fetches a Manager that must report the
 * binding. The tests check four things: that rate limits load, that the user timeline mixes
 * Sina-only and own tweets newest first, that another signed-in account sees no Sina-only tweets,
 * and that a comment posted on a Sina status heads its comment list. Each Manager call answers
 * asynchronously through a Result, whose get() blocks for the answer.
 */
package com.nd.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.sina.db.SinaWeiboDatabase;
import com.nd.weibo.buss.sina.manager.LimitManager;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Sina side (bound token) through Manager against the Sina stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SinaSideTest extends WeiboTestBase {
	private Manager manager;

	@Before
	public void bindSina() throws Exception {
		Oauth2AccessTokenEx token = new Oauth2AccessTokenEx();
		token.setToken("sina-token-3001");
		token.setSinaUid("3001");
		// WeiboTestBase's @Before nulls Manager's singleton, so the getInstance call below builds
		// a fresh manager after this token is stored.
		GlobalSetting.setOauth2AccessToken(ctx, token);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		manager = Manager.getInstance(screen);
		assertTrue(manager.isBindSinaWeiBo());
	}

	@Test
	public void rateLimitsLoad() throws Exception {
		// Each poll first runs the main looper's queued tasks, so work posted to the main thread
		// can finish before isInitialized is checked again.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return LimitManager.getInstance().isInitialized();
		});
		assertFalse(LimitManager.getInstance().isLimitExceeded(LimitManager.TYPE_COMMENT));
	}

	@Test
	public void userTimelineMergesNdAndSinaNewestFirst() throws Exception {
		Result r = new Result();
		manager.refreshUserTimeline(301, TEACHER, 3001, true, r);
		TweetList list = r.get();
		boolean sina = false, nd = false;
		for (int i = 0; i < list.size(); i++) {
			Tweet t = list.get(i);
			sina |= t.isOnlySina() && t.getText().equals("同步到新浪的第一条");
			nd |= !t.isOnlySina() && t.getId() == 1;
			// Comparing each tweet with the one before it proves the list is newest first, with
			// equal times allowed.
			if (i > 0) assertTrue(list.get(i - 1).getCreateAt() >= t.getCreateAt());
		}
		assertTrue(sina && nd);
		// The refresh also fills SinaWeiboDatabase's cached timeline for uid 3001.
		assertEquals("王老师的微博", SinaWeiboDatabase.getInstance().getUserTweetList(3001).get(0).getUser().getName());
	}

	@Test
	public void theNextUserSignedInGetsNoneOfTheLastUsersSinaSide() throws Exception {
		signInAs("10000000002"); // the parent, who has bound no Sina account
		Result r = new Result();
		Manager.getInstance(ctx).refreshUserTimeline(301, TEACHER, 3001, true, r);
		TweetList list = r.get();
		// The signed-in user's own tweet 1 still comes back, but every tweet must be a non-Sina
		// one.
		assertTrue(list.indexOfTweet(1) >= 0);
		for (Tweet t : list) assertFalse(t.isOnlySina());
	}

	@Test
	public void commentsOnASinaStatus() throws Exception {
		Result r = new Result();
		manager.refreshUserTimeline(301, TEACHER, 3001, true, r);
		long status = 0;
		// status ends as the id of the last Sina-only tweet in the list, and stays 0 if there is
		// none.
		for (Tweet t : r.<TweetList>get()) if (t.isOnlySina()) status = t.getId();

		Result posted = new Result();
		manager.postComment(0, "新浪上的评论", status, 0, true, false, posted);
		Comment comment = posted.get();
		assertTrue(comment.isOnlySina());
		assertEquals(status, comment.getTweetId());

		Result listed = new Result();
		manager.refreshCommentList(status, 0, true, true, listed);
		CommentList comments = listed.get();
		// The comment just posted must come back first in the refreshed list, with the same id and
		// text.
		assertEquals(comment.getId(), comments.get(0).getId());
		assertEquals("新浪上的评论", comments.get(0).getText());
	}
}
