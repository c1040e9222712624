/*
 * Drives CommentListActivity under Robolectric against the server reached through
 * WeiboUiTestBase's nd() client. Each test posts tweets and comments with nd(), using switchTo to
 * act as another account, then opens the screen with the extras the timeline's row tap sends.
 * Helpers dig the comment adapter out of the pull-to-refresh list's header wrapper and fire long
 * presses straight at the list's listener. Comments and server changes arrive asynchronously, so
 * assertions on them go through await, while broadcasts and dialog clicks are settled by idling
 * the main looper.
 */
package com.nd.android.u.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.ui.AttachmentDownloadActivity;
import com.nd.android.u.weibo.ui.CommentListActivity;
import com.nd.android.u.weibo.ui.CommentListAdapter;
import com.nd.android.u.weibo.ui.TweetComposeActivity;
import com.nd.android.u.weibo.ui.TweetSourceImageActivity;
import com.nd.weibo.buss.nd.parser.json.TweetParser;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.Tweet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A tweet and its comments (CommentListActivity) against the micro-blog stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest extends WeiboUiTestBase {

	/** Opens a tweet as the timeline's row tap does. */
	private CommentListActivity open(Tweet tweet) throws Exception {
		// The tweet travels as a JSON string made by TweetParser, so the screen renders a parsed
		// copy, not the posted object.
		Intent intent = new Intent(ctx, CommentListActivity.class)
				.putExtra("tweet", new TweetParser().toJSONObject((NdTweet) tweet).toString())
				.putExtra("tweet_from_sina_only", tweet.isOnlySina()).putExtra("tweet_type", 0);
		// setup() takes the activity through create, start and resume, so its first load has been
		// started.
		return Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
	}

	private static ListView list(CommentListActivity activity) {
		// The PullToRefreshListView wraps the real ListView, which getRefreshableView returns.
		return ((PullToRefreshListView) activity.findViewById(R.id.comment_list)).getRefreshableView();
	}

	private static CommentListAdapter comments(CommentListActivity activity) {
		// The ListView wraps the adapter for its header, so list positions count the header: in
		// the long presses below position 0 is the tweet and 1 the first comment.
		return (CommentListAdapter) ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
	}

	private static boolean hasComment(CommentListActivity activity, String text) {
		CommentListAdapter adapter = comments(activity);
		// Reads only what the adapter holds now and returns false while comments still load, which
		// is why callers wrap it in await.
		for (int i = 0; i < adapter.getCount(); i++) if (text.equals(adapter.getItem(i).getText())) return true;
		return false;
	}

	private static void longPress(CommentListActivity activity, int position) {
		ListView list = list(activity);
		// Calls the listener directly with a null view and id 0, skipping touch handling entirely.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
	}

	private int praises(Tweet tweet) {
		try {
			// Any failure from the server call is rethrown as AssertionError so it fails the test.
			return nd().getPraiseLatest3list(ctx, tweet.getId()).size();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Posts a tweet in circle 301 as the signed-in teacher. */
	private Tweet post(String text) {
		return nd().postTweet(301, text, null, 0);
	}

	@Test
	public void showsTheTweetAndItsComments() throws Exception {
		Tweet tweet = post("明天春游，记得带水");
		// The comment comes from another account, then the viewer account is restored before
		// opening.
		switchTo("10000000002");
		nd().postComment(301, tweet.getId(), "好的，谢谢老师", 0);
		switchTo("10000000001");
		final CommentListActivity activity = open(tweet);
		// The body comes from the intent's JSON, so it is checked at once; comments load later and
		// need await.
		assertEquals("明天春游，记得带水", ((TextView) activity.findViewById(R.id.content)).getText().toString());
		await(() -> hasComment(activity, "好的，谢谢老师"));
	}

	@Test
	public void sendsACommentAndShowsIt() throws Exception {
		Tweet tweet = post("谁来帮忙搬桌子");
		final CommentListActivity activity = open(tweet);
		((EditText) activity.findViewById(R.id.comment_content)).setText("我来");
		activity.findViewById(R.id.send).performClick();
		await(() -> hasComment(activity, "我来"));
		// A successful send clears the input box.
		assertEquals("", ((EditText) activity.findViewById(R.id.comment_content)).getText().toString());
		// Index 0 of the server's newest comments is the one just sent.
		assertEquals("我来", nd().getNewCommentList(tweet.getId()).get(0).getText());
	}

	@Test
	public void emptyCommentIsRefused() throws Exception {
		final CommentListActivity activity = open(post("空评论"));
		// Sending with an empty box only shows the toast.
		activity.findViewById(R.id.send).performClick();
		assertEquals("评论内容不能为空, 请输入内容", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void likesAndUnlikes() throws Exception {
		final Tweet tweet = post("点个赞吧");
		// A one-element array lets the anonymous receiver write a result the test can read.
		final boolean[] liked = new boolean[1];
		// The receiver is registered before the screen opens so no like broadcast is missed.
		LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				liked[0] = intent.getBooleanExtra("like", false);
			}
		}, new IntentFilter("action_like_unlike"));
		CommentListActivity activity = open(tweet);
		activity.findViewById(R.id.like).performClick();
		// LocalBroadcastManager delivers through a main-looper handler, so the looper is idled
		// before reading the flag.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(liked[0]);
		await(() -> praises(tweet) == 1);
		// A second tap toggles back: the broadcast carries false and the server's praise count
		// returns to 0.
		activity.findViewById(R.id.like).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(liked[0]);
		await(() -> praises(tweet) == 0);
	}

	@Test
	public void retweetOpensComposeWithTheTweet() throws Exception {
		Tweet tweet = post("转发这条");
		CommentListActivity activity = open(tweet);
		activity.findViewById(R.id.retweet).performClick();
		Intent compose = shadowOf(activity).getNextStartedActivity();
		assertEquals(TweetComposeActivity.class.getName(), compose.getComponent().getClassName());
		// The compose intent carries the tweet's id as retweet_id and circle 301 as qid.
		assertEquals(tweet.getId(), compose.getLongExtra("retweet_id", 0));
		assertEquals(301, compose.getLongExtra("qid", 0));
	}

	@Test
	public void ownerDeletesTheTweetFromItsMenu() throws Exception {
		final Tweet tweet = post("发错了，删掉");
		CommentListActivity activity = open(tweet);
		longPress(activity, 0);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// The owner's tweet menu has four items with delete last, at index 3; another user's tweet
		// gets three (see the last long-press test).
		assertEquals(4, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(3);
		// The screen finishes at once, while the server-side delete is only confirmed by polling
		// circle 301's public list below.
		assertTrue(activity.isFinishing());
		await(() -> { for (Tweet t : nd().getPublicTweetList(true, 301)) if (t.getId() == tweet.getId()) return false; return true; });
	}

	@Test
	public void ownerDeletesAComment() throws Exception {
		Tweet tweet = post("评论后再删");
		// The comment is the signed-in account's own, so its menu offers delete.
		final Comment comment = nd().postComment(301, tweet.getId(), "多余的评论", 0);
		final CommentListActivity activity = open(tweet);
		await(() -> hasComment(activity, "多余的评论"));
		longPress(activity, 1);
		// Index 1 of the owner's comment menu is delete.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		// The row leaves the adapter at once, before the server has confirmed.
		assertFalse(hasComment(activity, "多余的评论"));
		// Either a null or an empty list counts as the comment being gone.
		await(() -> nd().getNewCommentList(tweet.getId()) == null || nd().getNewCommentList(tweet.getId()).isEmpty());
	}

	@Test
	public void opensThePictureAndTheAttachment() throws Exception {
		// A real 20x20 PNG and a small text file give postTweet a picture and an attachment to
		// upload.
		File pic = new File(ctx.getCacheDir(), "p.png");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		File doc = new File(ctx.getCacheDir(), "作业.txt");
		try (FileOutputStream out = new FileOutputStream(doc)) {
			out.write("1+1".getBytes("UTF-8"));
		}
		// The first list holds picture paths, the second attachment paths.
		Tweet tweet = nd().postTweet(301, "作业和照片", new ArrayList<String>(Arrays.asList(pic.getPath())),
				new ArrayList<String>(Arrays.asList(doc.getPath())), null, 0);
		CommentListActivity activity = open(tweet);
		activity.findViewById(R.id.image_cover).performClick();
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(TweetSourceImageActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer gets the picture's URL, which the server serves under /pic/.
		assertTrue(viewer.getStringExtra("url").contains("/pic/"));
		Button attachment = (Button) activity.findViewById(R.id.file_attachment);
		// The attachment button is labelled with the file name.
		assertEquals("作业.txt", attachment.getText().toString());
		attachment.performClick();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(AttachmentDownloadActivity.class.getName(), download.getComponent().getClassName());
		assertEquals("作业.txt", download.getStringExtra("name"));
	}

	@Test
	public void repliesToAnotherUsersCommentFromItsMenu() throws Exception {
		Tweet tweet = post("周末作业");
		// The comment comes from another account, so the viewer is not its author.
		switchTo("910000000002");
		nd().postComment(301, tweet.getId(), "第三题不会", 0);
		switchTo("10000000001");
		final CommentListActivity activity = open(tweet);
		await(() -> hasComment(activity, "第三题不会"));
		longPress(activity, 1);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, menu.getListView().getAdapter().getCount()); // not the author's: reply only
		shadowOf(menu).clickOnItem(0);
		EditText input = (EditText) activity.findViewById(R.id.comment_content);
		// Choosing reply fills the box with a reply prefix naming the comment's author.
		assertEquals("回复 陈小明:", input.getText().toString());
		activity.findViewById(R.id.send).performClick(); // the prefix alone is empty
		assertEquals("评论内容不能为空, 请输入内容", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// append keeps the prefix, yet hasComment matches the typed text exactly, so the comment
		// is stored and shown without the prefix.
		input.append("看课本例题");
		activity.findViewById(R.id.send).performClick();
		await(() -> hasComment(activity, "看课本例题"));
	}

	@Test
	public void anotherUsersTweetHasNoDeleteInItsMenu() throws Exception {
		// Another account posts, so the viewer is not the tweet's owner.
		switchTo("10000000002");
		Tweet tweet = post("家长的提问");
		switchTo("10000000001");
		CommentListActivity activity = open(tweet);
		longPress(activity, 0);
		// A tweet the viewer does not own gets a three-item menu with no delete.
		assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
	}

	@Test
	public void anUnreadableTweetClosesTheScreen() {
		Intent intent = new Intent(ctx, CommentListActivity.class).putExtra("tweet", "{").putExtra("tweet_type", 0);
		// "{" does not parse as a tweet, and create() alone is enough for the screen to finish
		// itself.
		assertTrue(Robolectric.buildActivity(CommentListActivity.class, intent).create().get().isFinishing());
	}

	@Test
	public void deletingInTheDetailRemovesTheRowFromTheOpenTimeline() throws Exception {
		final Tweet tweet = post("马上删除的通知");
		// TweetListActivityTest's helpers open the timeline on circle 301 and wait until the tweet
		// is listed there.
		final com.nd.android.u.weibo.ui.TweetListActivity timeline = TweetListActivityTest.launch();
		TweetListActivityTest.switchCircle(timeline, 301);
		await(() -> TweetListActivityTest.shows(timeline, "马上删除的通知"));
		CommentListActivity activity = open(tweet);
		longPress(activity, 0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
		// Idling delivers the delete notice to the open timeline, which drops the row with no
		// further wait.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(TweetListActivityTest.shows(timeline, "马上删除的通知"));
	}

	@Test
	public void thePlaceOpensTheMap() throws Exception {
		com.nd.weibo.buss.type.GeoInfo geo = new com.nd.weibo.buss.type.GeoInfo();
		geo.setLatitude(26.08);
		geo.setLongitude(119.3);
		geo.setMore("西湖公园");
		// The GeoInfo's label and coordinates travel with the tweet.
		CommentListActivity activity = open(nd().postTweet(301, "在公园集合", geo, 0));
		Button place = (Button) activity.findViewById(R.id.btn_location);
		assertEquals("西湖公园", place.getText().toString());
		place.performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(com.nd.android.u.weibo.ui.MapLocationActivity.class.getName(), map.getComponent().getClassName());
		// Doubles are compared within 1e-6.
		assertEquals(26.08, map.getDoubleExtra("latitude", 0), 1e-6);
	}
}
