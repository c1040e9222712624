package com.nd.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.sdk.NdTweetSdk;
import com.nd.weibo.buss.type.At;
import com.nd.weibo.buss.type.AtList;
import com.nd.weibo.buss.type.AttentionUserInfo;
import com.nd.weibo.buss.type.BlackListPerson;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.GeoInfo;
import com.nd.weibo.buss.type.NdType.ImageNdTweet;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.NdType.Praise;
import com.nd.weibo.buss.type.PicCommentInfo;
import com.nd.weibo.buss.type.PraiseList;
import com.nd.weibo.buss.type.RecommendPersonInfo;
import com.nd.weibo.buss.type.SocietiesInfo;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;
import com.nd.weibo.buss.type.WeiQunInfo;
import com.nd.weibo.buss.type.WeiQunList;
import com.weibo.sdk.android.api.WeiboAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The micro-blog's jobs through Manager and NdWeiboManager against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MicroBlogJobsTest extends WeiboTestBase {

	@Test
	public void signsInAndSetsVersion() {
		assertTrue(nd().setVersion("3.2"));
		StringBuilder version = new StringBuilder();
		assertTrue(nd().loginSid(version));
		assertEquals("3.2", version.toString());
	}

	@Test
	public void circleTimelineNewestOlderAndCached() throws Exception {
		Result r = new Result();
		Manager.getInstance(ctx).getPublicTimeline(301, true, r);
		TweetList list = r.get();
		assertEquals(Manager.BUSINESSID_GET_TEETLIST_PUBLIC, r.businessId);
		assertTrue(list.indexOfTweet(2) >= 0 && list.indexOfTweet(2) < list.indexOfTweet(1));
		assertEquals(-1, list.indexOfTweet(6)); // comments are not in the timeline
		assertEquals("陈小明", list.get(list.indexOfTweet(2)).getUser().getName());
		assertEquals(list.size(), db().getPublicTweetList(301).size());

		Result older = new Result();
		Manager.getInstance(ctx).getOlderPublicTimeline(301, 1, older);
		TweetList page = older.get();
		assertEquals(1, page.size());
		assertEquals(1, page.get(0).getId());
	}

	@Test
	public void friendsTimelineOfFollowedUsersCached() throws Exception {
		Result r = new Result();
		Manager.getInstance(ctx).refreshFriendsTimeline(true, r);
		TweetList list = r.get();
		assertEquals(Manager.BUSINESSID_GET_TEETLIST_FRIENDS, r.businessId);
		assertTrue(list.indexOfTweet(5) >= 0); // by a followed teacher
		assertTrue(list.indexOfTweet(1) >= 0); // my own
		assertEquals(-1, list.indexOfTweet(4)); // by a parent not followed
		assertEquals(list.size(), db().getTweetList(0, Long.MAX_VALUE).size());
	}

	@Test
	public void myCirclesTakeTheirGroupsFromTheClassList() throws Exception {
		WeiQunList quns = nd().getMyWeiQunList(false, 96160);
		assertEquals(3, quns.size());
		for (WeiQunInfo q : quns) {
			if (q.getQid() == 301) assertEquals(7001, q.getGid());
			if (q.getQid() == 302) assertEquals(7002, q.getGid());
		}
		assertEquals(3, db().getMyWeiQunList().size());
	}

	@Test
	public void postsWithImageAttachmentAndPlace() throws Exception {
		File image = new File(ctx.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		File attach = new File(ctx.getCacheDir(), "plan.txt");
		FileOutputStream a = new FileOutputStream(attach);
		a.write("教学计划".getBytes("UTF-8"));
		a.close();
		GeoInfo geo = new GeoInfo();
		geo.setLatitude(26.08);
		geo.setLongitude(119.3);
		geo.setMore("教学楼");

		Result r = new Result();
		Manager.getInstance(ctx).postTweet(301, "#活动# 春游照片", image.getPath(),
				new ArrayList<String>(Arrays.asList(attach.getPath())), geo, false, r);
		ImageNdTweet tweet = r.get();
		assertEquals(Manager.BUSINESSID_POST_TEET, r.businessId);
		assertEquals(1, tweet.getImage().size());
		assertEquals("plan.txt", tweet.getAttachList().get(0).getAttachName());
		assertEquals("教学楼", tweet.getGeo().getMore());
		assertEquals(TEACHER, tweet.getUser().getId());
		assertTrue(db().getPublicTweetList(301).indexOfTweet(tweet.getId()) >= 0);
		assertEquals(tweet.getId(), db().getTopicTweetList(301, "活动").get(0).getId());
	}

	@Test
	public void retweetsAndDeletes() throws Exception {
		Result r = new Result();
		Manager.getInstance(ctx).repostTweet(301, 2, 0, "//讲得好", WeiboAPI.COMMENTS_TYPE.NONE, r);
		Tweet retweet = r.get();
		assertEquals(2, retweet.getRetweet().getId());
		assertEquals("//讲得好", retweet.getText());

		assertTrue(nd().deleteTweet(retweet.getId()));
		assertEquals(-1, nd().getPublicTweetList(true, 301).indexOfTweet(retweet.getId()));
		assertFalse(nd().deleteTweet(5)); // another user's tweet, in a circle someone else founded
	}

	@Test
	public void commentsListPostReplyDelete() throws Exception {
		Result r = new Result();
		Manager.getInstance(ctx).refreshCommentList(1, 0, true, false, r);
		CommentList comments = r.get();
		assertTrue(comments.indexOfTweet(6) >= 0 && comments.indexOfTweet(7) >= 0);
		assertEquals(1, comments.get(comments.indexOfTweet(6)).getTweetId());
		assertTrue(db().getCommentList(1).indexOfTweet(6) >= 0);

		Result posted = new Result();
		Manager.getInstance(ctx).postComment(0, "请家长们带好孩子", 1, 0, false, false, posted);
		Comment comment = posted.get();
		assertEquals(1, comment.getTweetId());

		Result replied = new Result();
		Manager.getInstance(ctx).replyComment(0, 6, 1, 0, 0, false, "回复 陈家长:谢谢", false, false, replied);
		Comment reply = replied.get();
		assertEquals(6, reply.getReplyComment().getId());
		assertEquals(1, reply.getTweetId());

		Result deleted = new Result();
		Manager.getInstance(ctx).delComment(comment.getId(), 0, false, deleted);
		assertEquals(Boolean.TRUE, deleted.get());
		assertEquals(-1, db().getCommentList(1).indexOfTweet(comment.getId()));
		assertEquals(-1, new NdTweetSdk().getCommentList(ctx, 1, Long.MAX_VALUE).indexOfTweet(comment.getId()));
	}

	@Test
	public void likesAndUnlikesUpdatingTheCache() throws Exception {
		nd().getUserTweetList(301, STUDENT);
		int before = db().getOlderUserTweetList(STUDENT, Long.MAX_VALUE).get(0).getAttitudesCount();
		assertTrue(nd().likeWeibo(2));
		Tweet cached = db().getOlderUserTweetList(STUDENT, Long.MAX_VALUE).get(0);
		assertTrue(cached.isAttitude());
		assertEquals(before + 1, cached.getAttitudesCount());
		assertEquals(TEACHER, nd().getPraiseLatest3list(ctx, 2).get(0).getId());
		assertTrue(nd().notlikeWeibo(2));
		assertFalse(db().getOlderUserTweetList(STUDENT, Long.MAX_VALUE).get(0).isAttitude());
	}

	@Test
	public void mentionsRepliesAndLikesWithUnreadState() throws Exception {
		assertTrue(nd().hasNewAt());
		AtList ats = nd().getAtList(false);
		boolean tweet2 = false, comment7 = false;
		for (At at : ats) {
			tweet2 |= at.getType() == At.AT_IN_TWEET && at.getTweet().getId() == 2;
			comment7 |= at.getType() == At.AT_IN_COMMENT && at.getComment().getId() == 7;
		}
		assertTrue(tweet2 && comment7);

		CommentList replies = nd().getReplyList(true);
		assertTrue(replies.indexOfTweet(6) >= 0);
		assertEquals(1, replies.get(replies.indexOfTweet(6)).getTweet().getId());

		PraiseList likes = nd().getLikeMeWeiboList(true, 20, 1);
		boolean parentLiked = false;
		for (Praise p : likes) parentLiked |= p.getUser().getId() == PARENT && p.getTweet().getId() == 1;
		assertTrue(parentLiked);
		assertTrue(nd().HasNotReadLikeMeList());

		nd().setAllMessageRead();
		assertFalse(nd().HasNotReadAtList());
		assertFalse(nd().HasNotReadLikeMeList());
	}

	@Test
	public void userDetailsTweetsAndProfileChange() throws Exception {
		assertEquals("厦门", nd().getPersonThirdInfo(STUDENT).getCity());
		Result r = new Result();
		Manager.getInstance(ctx).refreshUserTimeline(301, STUDENT, 0, true, r);
		TweetList tweets = r.get();
		for (Tweet t : tweets) assertEquals(STUDENT, t.getUser().getId());
		assertEquals(tweets.size(), db().getOlderUserTweetList(STUDENT, Long.MAX_VALUE).size());

		assertTrue(nd().changePersonThirdInfo(new JSONObject().put("thirdinfo[signature]", "为人师表")));
		assertEquals("为人师表", nd().getPersonThirdInfo(TEACHER).getSignature());
	}

	@Test
	public void followsAndUnfollowsWithTheLists() throws Exception {
		assertTrue(nd().follow(PARENT));
		assertTrue(nd().checkUidIsMyFolling(PARENT));
		boolean listed = false;
		for (AttentionUserInfo u : nd().getAttentionListFromNet(1, TEACHER, 20, 1, 0)) listed |= u.uid == PARENT;
		assertTrue(listed);
		assertTrue(nd().unFollow(PARENT));
		assertFalse(nd().checkUidIsMyFolling(PARENT));

		boolean fan = false;
		for (AttentionUserInfo u : nd().getAttentionListFromNet(2, TEACHER, 20, 1, 0)) fan |= u.uid == STUDENT;
		assertTrue(fan);
	}

	@Test
	public void blacklistAddRemoveRefresh() throws Exception {
		nd().updateMyBlackListFromNet();
		ArrayList<BlackListPerson> local = nd().getMyBlackListFromLocal();
		assertEquals(20005, local.get(local.size() - 1).uid);
		assertTrue(nd().addToBlackList(PARENT, 0));
		assertTrue(nd().checkUidIsBlackList(PARENT));
		assertTrue(nd().delFromBlackList(PARENT, 0));
		assertFalse(nd().checkUidIsBlackList(PARENT));
	}

	@Test
	public void followedTopicTweets() throws Exception {
		TweetList list = nd().getFollowingTopicList(true, 301, "公告", Long.MAX_VALUE);
		assertEquals(1, list.get(list.size() - 1).getId());
		assertEquals(list.size(), db().getTopicTweetList(301, "公告").size());
	}

	@Test
	public void photoInfoAndComments() throws Exception {
		int comments = nd().getPhotoInfo(new ArrayList<String>(Arrays.asList("9001"))).get(0).getCommentCount();
		PicCommentInfo c = nd().addPhotoComment("9001", "拍得真好");
		assertEquals("拍得真好", c.content);
		assertEquals("王老师", nd().getPhotoComment("9001", 20, 1, "", "").get(0).nickname);
		assertEquals(comments + 1, nd().getPhotoInfo(new ArrayList<String>(Arrays.asList("9001"))).get(0).getCommentCount());
	}

	@Test
	public void flowersAndSignIn() throws Exception {
		assertTrue(nd().sign().days >= 1);
		assertEquals(2, nd().getDisCount().size());
		int flowers = nd().buyFlower(10).flowers;
		assertEquals(flowers - 2, nd().sendFlower(STUDENT, 2));
	}

	@Test
	public void societiesListedAndQuit() throws Exception {
		signInAs("910000000002"); // the student, a member of both societies
		nd().updateAllSocietiesFromNet();
		assertEquals(2, nd().getSocietiesFromLocal(1).size());
		assertTrue(nd().quitSocieties(40002));
		ArrayList<SocietiesInfo> joined = nd().getSocietiesFromLocal(1);
		assertEquals(1, joined.size());
		assertEquals("书法社", joined.get(0).nickname);
	}

	@Test
	public void hiddenLove() throws Exception {
		assertTrue(nd().addHiddenLove(OTHER_TEACHER));
		assertEquals(1, nd().getMyHiddenLoveInfos().getInt("total"));
		assertTrue(nd().delHiddenLove(OTHER_TEACHER));
		assertEquals(0, nd().getMyHiddenLoveInfos().getInt("total"));
	}

	@Test
	public void recommendsUsersNotYetFollowed() throws Exception {
		ArrayList<Long> uids = new ArrayList<Long>();
		for (RecommendPersonInfo p : nd().getRecommend()) uids.add(p.uid);
		assertTrue(uids.contains(PARENT));
		assertFalse(uids.contains(OTHER_TEACHER)); // followed already
		assertFalse(uids.contains(TEACHER));
	}
}
