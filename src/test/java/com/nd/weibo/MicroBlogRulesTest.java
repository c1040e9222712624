package com.nd.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.parser.json.TweetParser;
import com.nd.weibo.buss.nd.sdk.NdSocietiesSdk;
import com.nd.weibo.buss.nd.sdk.NdTweetSdk;
import com.nd.weibo.buss.nd.sdk.NdUserSdk;
import com.nd.weibo.buss.type.AttentionUserInfo;
import com.nd.weibo.buss.type.BlackListPerson;
import com.nd.weibo.buss.type.GeoInfo;
import com.nd.weibo.buss.type.MemberInfo;
import com.nd.weibo.buss.type.NdType.MusicNdTweet;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;
import com.weibo.sdk.android.api.WeiboAPI;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules, branches and error paths of the micro-blog data layer. */
@RunWith(RobolectricTestRunner.class)
public class MicroBlogRulesTest extends WeiboTestBase {

	@Test
	public void timelineServesTheCacheUnlessForced() throws Exception {
		// A forced read fills the cache for circle 302, so the next unforced read serves the cache
		// and misses the new post.
		nd().getPublicTweetList(true, 302);
		NdTweet posted = new NdTweetSdk().postTweet(ctx, 302, "家长会改到周六", null, null, null, 0);
		assertEquals(-1, nd().getPublicTweetList(false, 302).indexOfTweet(posted.getId()));
		// A forced read fetches again and finds the new post first, at index 0.
		assertEquals(0, nd().getPublicTweetList(true, 302).indexOfTweet(posted.getId()));
		db().clearPublicTweetList();
		assertEquals(0, nd().getPublicTweetList(false, 302).indexOfTweet(posted.getId())); // empty cache: fetched
	}

	@Test
	public void likingTwiceGivesTheServersMessage() throws Exception {
		assertTrue(nd().likeWeibo(4));
		try {
			// A second like is refused by the server, and its message arrives as the exception's
			// result text.
			nd().likeWeibo(4);
			fail();
		} catch (WeiBoException e) {
			assertEquals("已经赞过了", e.getErrorMsg().getResult());
		}
		// Unliking leaves tweet 4 unliked again.
		assertTrue(nd().notlikeWeibo(4));
	}

	@Test
	public void emptyTextOrAForeignCircleIsNotPosted() throws Exception {
		Result empty = new Result();
		// Text made only of a space is not posted, so the callback gets no tweet.
		Manager.getInstance(ctx).postTweet(301, " ", null, null, null, false, empty);
		assertNull(empty.get());
		signInAs("10000000002"); // the parent is not in the teachers' circle
		assertNull(nd().postTweet(303, "你好", (GeoInfo) null, 0));
	}

	@Test
	public void aTweetGoesAsJsonAndComesBackWhole() throws Exception {
		// The like gives the tweet a praise list and a liked flag for the round trip to carry.
		nd().likeWeibo(1);
		TweetList list = nd().getPublicTweetList(true, 301);
		NdTweet tweet = (NdTweet) list.get(list.indexOfTweet(1));
		// Serialising with toJSONObject and parsing again must keep the text, the praise count and
		// the liked flag.
		NdTweet copy = new TweetParser().parse(new TweetParser().toJSONObject(tweet));
		assertEquals(tweet.getText(), copy.getText());
		assertEquals(tweet.getPraiseList().size(), copy.getPraiseList().size());
		assertTrue(copy.isAttitude());
		nd().notlikeWeibo(1);
	}

	@Test
	public void aRetweetOfADeletedTweetShowsTheHint() throws Exception {
		NdTweet original = new NdTweetSdk().postTweet(ctx, 301, "马上删除", null, null, null, 0);
		Result r = new Result();
		// The retweet goes through Manager and answers via r.
		Manager.getInstance(ctx).repostTweet(301, original.getId(), 0, "//转", WeiboAPI.COMMENTS_TYPE.NONE, r);
		Tweet retweet = r.get();
		assertTrue(nd().deleteTweet(original.getId()));
		TweetList list = nd().getPublicTweetList(true, 301);
		Tweet root = list.get(list.indexOfTweet(retweet.getId())).getRetweet();
		// With the original deleted, the retweet's root is shown as a system user with id 0 and a
		// fixed name.
		assertEquals(0, root.getUser().getId());
		assertEquals("微博小秘", root.getUser().getName());
	}

	@Test
	public void blacklistRefreshFetchesEntriesAddedElsewhere() throws Exception {
		nd().updateMyBlackListFromNet();
		ArrayList<BlackListPerson> added = new ArrayList<BlackListPerson>();
		BlackListPerson p = new BlackListPerson();
		p.uid = STUDENT;
		added.add(p);
		// NdUserSdk changes only the server, so the check passes only because the second refresh
		// brings the entry into the local list.
		new NdUserSdk().addToBlackList(ctx, added, 0, new ArrayList<Integer>()); // from another device
		nd().updateMyBlackListFromNet();
		assertTrue(nd().checkUidIsBlackList(STUDENT));
		assertTrue(nd().delFromBlackList(STUDENT, 0));
	}

	@Test
	public void aNewCommentIsUnreadUntilMessagesAreRead() throws Exception {
		assertFalse(nd().hasNewReply());
		signInAs("910000000002");
		// The student comments on tweet 1; once signed back in as 10000000001, loading that
		// tweet's comments flags a new reply.
		nd().postComment(0, 1, "老师好", 0);
		signInAs("10000000001");
		nd().getNewCommentList(1); // the tweet's comment screen loads them
		assertTrue(nd().hasNewReply());
		nd().setAllMessageRead();
		assertFalse(nd().hasNewReply());
	}

	@Test
	public void aSongWhoseIdEndsInZeroIsStillMusic() throws Exception {
		TweetList list = nd().getPublicTweetList(true, 301);
		JSONObject json = new TweetParser().toJSONObject((NdTweet) list.get(list.indexOfTweet(1)));
		// A musicid of "10", ending in zero, must still parse as a MusicNdTweet with media id 10
		// and xiami id 1770.
		NdTweet tweet = new TweetParser().parse(json.put("musicid", "10").put("xiami_id", 1770));
		assertTrue(tweet instanceof MusicNdTweet);
		assertEquals(10, tweet.getMediaId());
		assertEquals(1770, ((MusicNdTweet) tweet).getXiamiId());
	}

	@Test
	public void aFollowedUsersLongSinaUidSurvivesTheCache() throws Exception {
		// 2803301701 is larger than Integer.MAX_VALUE (2147483647), so the cached follow list must
		// keep it as a long.
		assertTrue(nd().setSinaUid(2803301701L));
		signInAs("10000000002"); // the parent follows the teacher
		nd().updateMyAttentionUserList(1);
		long sinaUid = 0;
		for (AttentionUserInfo u : nd().getFollowingList()) if (u.uid == TEACHER) sinaUid = u.sinaUid;
		assertEquals(2803301701L, sinaUid);
	}

	@Test
	public void aManagerRemovesSocietyMembers() throws Exception {
		ArrayList<Long> student = new ArrayList<Long>(Arrays.asList(STUDENT));
		// Removing the student must show in getSocietyMembers, and adding the student back
		// restores two members.
		assertTrue(NdSocietiesSdk.delMembersFromSocieties(ctx, 40001, student));
		for (MemberInfo m : nd().getSocietyMembers(40001)) assertTrue(m.getuid() != STUDENT);
		assertTrue(NdSocietiesSdk.addMemberToSocieties(ctx, 40001, student));
		assertEquals(2, nd().getSocietyMembers(40001).size());
	}
}
