/*
 * Tests everyday micro-blog actions against the test server: the friends timeline through
 * Manager's callback, then follow, blacklist, flower, society and hidden-love calls through nd().
 * Each action is followed by a read that proves it took effect, and several are undone again so
 * that the server state they touch returns to what it was.
 */
package com.nd.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.type.AttentionUserInfo;
import com.nd.weibo.buss.type.SocietiesInfo;
import com.nd.weibo.buss.type.TweetList;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The micro-blog's jobs through Manager and NdWeiboManager against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MicroBlogJobsTest extends WeiboTestBase {

	@Test
	public void friendsTimelineOfFollowedUsersCached() throws Exception {
		// The refresh answers through r, which records the business id along with the list.
		Result r = new Result();
		Manager.getInstance(ctx).refreshFriendsTimeline(true, r);
		TweetList list = r.get();
		assertEquals(Manager.BUSINESSID_GET_TEETLIST_FRIENDS, r.businessId);
		// Tweet 5 appears because its author is followed, and tweet 4 is left out because its
		// author is not.
		assertTrue(list.indexOfTweet(5) >= 0); // by a followed teacher
		assertTrue(list.indexOfTweet(1) >= 0); // my own
		assertEquals(-1, list.indexOfTweet(4)); // by a parent not followed
		// The refreshed timeline is cached whole: across ids 0 to Long.MAX_VALUE, the local store
		// holds as many tweets as came back.
		assertEquals(list.size(), db().getTweetList(0, Long.MAX_VALUE).size());
	}

	@Test
	public void followsAndUnfollowsWithTheLists() throws Exception {
		assertTrue(nd().follow(PARENT));
		assertTrue(nd().checkUidIsMyFolling(PARENT));
		boolean listed = false;
		// Type 1 lists the users the teacher follows; type 2, used below, lists the teacher's
		// fans.
		for (AttentionUserInfo u : nd().getAttentionListFromNet(1, TEACHER, 20, 1, 0)) listed |= u.uid == PARENT;
		assertTrue(listed);
		assertTrue(nd().unFollow(PARENT));
		assertFalse(nd().checkUidIsMyFolling(PARENT));

		boolean fan = false;
		for (AttentionUserInfo u : nd().getAttentionListFromNet(2, TEACHER, 20, 1, 0)) fan |= u.uid == STUDENT;
		assertTrue(fan);
	}

	@Test
	public void blacklistAddAndRemove() throws Exception {
		assertTrue(nd().addToBlackList(PARENT, 0));
		assertTrue(nd().checkUidIsBlackList(PARENT));
		assertTrue(nd().delFromBlackList(PARENT, 0));
		assertFalse(nd().checkUidIsBlackList(PARENT));
	}

	@Test
	public void flowersAndSignIn() throws Exception {
		assertTrue(nd().sign().days >= 1);
		assertEquals(2, nd().getDisCount().size());
		int flowers = nd().buyFlower(10).flowers;
		// sendFlower returns the balance left, so sending 2 after buying 10 must leave 2 fewer
		// than the balance reported by the purchase.
		assertEquals(flowers - 2, nd().sendFlower(STUDENT, 2));
	}

	@Test
	public void societiesListedAndQuit() throws Exception {
		signInAs("910000000002"); // the student, a member of both societies
		nd().updateAllSocietiesFromNet();
		assertEquals(2, nd().getSocietiesFromLocal(1).size());
		// Quitting society 40002 must also update the local list, leaving only the other society.
		assertTrue(nd().quitSocieties(40002));
		ArrayList<SocietiesInfo> joined = nd().getSocietiesFromLocal(1);
		assertEquals(1, joined.size());
		assertEquals("书法社", joined.get(0).nickname);
	}

	@Test
	public void hiddenLove() throws Exception {
		assertTrue(nd().addHiddenLove(OTHER_TEACHER));
		// Adding then removing moves total from 1 back to 0, so the test needs no hidden love set
		// beforehand.
		assertEquals(1, nd().getMyHiddenLoveInfos().getInt("total"));
		assertTrue(nd().delHiddenLove(OTHER_TEACHER));
		assertEquals(0, nd().getMyHiddenLoveInfos().getInt("total"));
	}
}
