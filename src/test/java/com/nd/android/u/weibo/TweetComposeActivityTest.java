/*
 * Walks TweetComposeActivity from the timeline's compose button through the smiley grid, topic,
 * mention, album picture, attachment and place inputs, then runs the PostTweetService the send
 * button starts and checks the post shows in the open timeline. Most pickers are not run: the
 * request is read from the shadow and an answer is handed back with receiveResult, while
 * InsertTopicActivity is built and clicked for a real result. Other tests cover the send checks
 * for empty, blank, over-long and retweet posts, the mention picker on its own, and
 * PostTweetService started directly to see it stop itself on a bad picture or a refused circle.
 */
package com.nd.android.u.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.bean.SmileyMap;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.buss.PostTweetService;
import com.nd.android.u.weibo.ui.ContactListActivity;
import com.nd.android.u.weibo.ui.InsertTopicActivity;
import com.nd.android.u.weibo.ui.LocationSearchActivity;
import com.nd.android.u.weibo.ui.TweetComposeActivity;
import com.nd.android.u.weibo.ui.TweetListActivity;
import com.nd.teamfile.ui.FileExplorer;
import com.nd.weibo.buss.type.GeoInfo;
import com.nd.weibo.buss.type.NdType.ImageNdTweet;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.Tweet;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Composing a tweet (TweetComposeActivity, then PostTweetService) against the micro-blog stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TweetComposeActivityTest extends WeiboUiTestBase {

	/**
	 * Drains the application's queue of started services, skipping others, and returns the first
	 * PostTweetService intent or null once the queue is empty; intents it reads are consumed.
	 */
	private static Intent nextService() {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (PostTweetService.class.getName().equals(next.getComponent().getClassName())) return next;
		}
		return null;
	}

	/** Runs the picker the screen asked for and hands its answer back. */
	private static IntentForResult asked(Activity activity, Class<?> picker) {
		// Pops the next started-for-result request and fails unless it targets the given picker.
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(picker.getName(), request.intent.getComponent().getClassName());
		return request;
	}

	@Test
	public void postsTextSmileyTopicMentionPicturePlaceAndAttachmentShownInTheTimeline() throws Exception {
		final TweetListActivity timeline = TweetListActivityTest.launch();
		TweetListActivityTest.switchCircle(timeline, 301);
		timeline.findViewById(R.id.compose).performClick();
		// Compose is built from the intent the timeline started, so it carries the timeline's
		// circle.
		TweetComposeActivity compose = Robolectric.buildActivity(TweetComposeActivity.class,
				shadowOf(timeline).getNextStartedActivity()).setup().get();
		EditText text = (EditText) compose.findViewById(R.id.content);
		text.setText("春游通知");
		// The caret at the end makes the smiley and mention land after the text.
		text.setSelection(text.length());

		compose.findViewById(R.id.smiley).performClick();
		GridView smileys = (GridView) compose.findViewById(R.id.smiley_grid_view);
		shadowOf(smileys).performItemClick(0);
		// Grid items are Integer keys into SmileyMap, whose value is the text the tap inserts.
		String smiley = SmileyMap.SMILEY_MAP.get((Integer) smileys.getAdapter().getItem(0));
		assertEquals("春游通知" + smiley, text.getText().toString());

		compose.findViewById(R.id.topic).performClick();
		IntentForResult topicRequest = asked(compose, InsertTopicActivity.class);
		InsertTopicActivity topics = Robolectric.buildActivity(InsertTopicActivity.class, topicRequest.intent).setup().get();
		// Row 2 of the topic list is picked and its real result intent is handed back.
		shadowOf((ListView) topics.findViewById(R.id.lvTopic)).performItemClick(2);
		shadowOf(compose).receiveResult(topicRequest.intent, Activity.RESULT_OK, shadowOf(topics).getResultIntent());

		compose.findViewById(R.id.at).performClick();
		IntentForResult atRequest = asked(compose, ContactListActivity.class);
		assertEquals(5, atRequest.intent.getIntExtra("classType", 0));
		shadowOf(compose).receiveResult(atRequest.intent, Activity.RESULT_OK, new Intent().putExtra("name", "@陈小明 "));
		// The topic goes in front of the text, while the mention lands at the caret.
		assertEquals("#活动#春游通知" + smiley + "@陈小明 ", text.getText().toString());

		File picture = new File(ctx.getCacheDir(), "spring.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		compose.findViewById(R.id.photo).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // from the album
		IntentForResult album = shadowOf(compose).getNextStartedActivityForResult();
		// The album request uses ACTION_PICK, and the answer carries the picture's file Uri.
		assertEquals("android.intent.action.PICK", album.intent.getAction());
		shadowOf(compose).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		File plan = new File(ctx.getCacheDir(), "路线.txt");
		try (FileOutputStream out = new FileOutputStream(plan)) {
			out.write("公园".getBytes("UTF-8"));
		}
		compose.findViewById(R.id.affix).performClick();
		IntentForResult file = asked(compose, FileExplorer.class);
		shadowOf(compose).receiveResult(file.intent, Activity.RESULT_OK, new Intent().putExtra("path", plan.getPath()));
		// The attachment label shows only the file name from the returned path.
		assertEquals("路线.txt", ((TextView) compose.findViewById(R.id.tvAffix)).getText().toString());

		compose.findViewById(R.id.tvLocation).performClick();
		IntentForResult place = asked(compose, LocationSearchActivity.class);
		GeoInfo geo = new GeoInfo();
		geo.setLatitude(26.08);
		geo.setLongitude(119.3);
		geo.setMore("西湖公园");
		shadowOf(compose).receiveResult(place.intent, Activity.RESULT_OK,
				new Intent().putExtra("action", LocationSearchActivity.ACTION_SELECTLOC).putExtra("geo", geo.toJsonString()));
		assertEquals("西湖公园", ((TextView) compose.findViewById(R.id.tvLocation)).getText().toString());

		// Kept before send, since the screen finishes on send.
		final String sent = text.getText().toString();
		compose.findViewById(R.id.send).performClick();
		// Send closes the screen at once; the post itself goes through PostTweetService.
		assertTrue(compose.isFinishing());
		Intent post = nextService();
		assertEquals(301, post.getLongExtra("qid", 0));
		// Robolectric only records startService, so the service is built and started by hand with
		// the recorded intent.
		final PostTweetService svc = Robolectric.buildService(PostTweetService.class, post).create().startCommand(0, 1).get();
		// The service stops itself once the post is through.
		await(() -> shadowOf(svc).isStoppedBySelf());
		// the status-bar notice is taken down once the post is through
		assertEquals(0, shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).size());

		// The open timeline must list the sent text.
		await(() -> TweetListActivityTest.shows(timeline, sent));
		NdTweet tweet = null;
		for (Tweet t : TweetListActivityTest.shown(timeline)) if (sent.equals(t.getText())) tweet = (NdTweet) t;
		// A post with a picture comes back as an ImageNdTweet, with the attachment and place kept.
		assertTrue(tweet instanceof ImageNdTweet);
		assertEquals("路线.txt", tweet.getAttachList().get(0).getAttachName());
		assertEquals("西湖公园", tweet.getGeo().getMore());
	}

	@Test
	public void emptyOrBlankTweetIsRefused() throws Exception {
		TweetComposeActivity compose = Robolectric.buildActivity(TweetComposeActivity.class,
				new Intent(ctx, TweetComposeActivity.class).putExtra("qid", 301L)).setup().get();
		compose.findViewById(R.id.send).performClick();
		// An empty box shows the toast.
		assertEquals("不能发表空的微博，请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) compose.findViewById(R.id.content)).setText("   ");
		compose.findViewById(R.id.send).performClick();
		// Three spaces are refused too: the screen stays open and no service is started.
		assertFalse(compose.isFinishing());
		assertNull(nextService());
	}

	@Test
	public void overLongTweetIsRefusedAndTheCounterGoesNegative() throws Exception {
		TweetComposeActivity compose = Robolectric.buildActivity(TweetComposeActivity.class,
				new Intent(ctx, TweetComposeActivity.class).putExtra("qid", 301L)).setup().get();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 145; i++) text.append('字');
		((EditText) compose.findViewById(R.id.content)).setText(text);
		// The counter is 140 minus the length, so 145 characters give -5.
		assertEquals("-5", ((TextView) compose.findViewById(R.id.words_tip)).getText().toString());
		compose.findViewById(R.id.send).performClick();
		// Over 140 characters send shows this toast and starts no service.
		assertEquals("超过140个字的限制了哦，整理后再发吧", ShadowToast.getTextOfLatestToast());
		assertNull(nextService());
	}

	@Test
	public void retweetHidesPictureAndAttachmentAndSendsTheRetweetId() throws Exception {
		TweetComposeActivity compose = Robolectric.buildActivity(TweetComposeActivity.class,
				new Intent(ctx, TweetComposeActivity.class).putExtra("qid", 301L).putExtra("retweet_id", 1L)).setup().get();
		// A retweet hides the picture area.
		assertEquals(android.view.View.GONE, compose.findViewById(R.id.photo_content).getVisibility());
		((EditText) compose.findViewById(R.id.content)).setText("转发给大家");
		compose.findViewById(R.id.send).performClick();
		Intent post = nextService();
		assertEquals(1, post.getLongExtra("retweet_id", 0));
		// The retweet_id reaches the service and no file_path is sent.
		assertNull(post.getStringExtra("file_path"));
	}

	@Test
	public void mentionPickerListsTheUnitAndReturnsThePick() throws Exception {
		new com.nd.android.u.cloud.business.SynOapUnitPro().loadOapUnit(); // the start's unit sync
		// As compose in the school circle opens it: no class, so the whole unit.
		Intent intent = new Intent(ctx, ContactListActivity.class).putExtra("classId", 0L).putExtra("classType", 0);
		final ContactListActivity picker = Robolectric.buildActivity(ContactListActivity.class, intent).setup().get();
		final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) picker.findViewById(R.id.people_search_result_list)).getRefreshableView();
		// More than three rows, headers included, means the unit's contacts have loaded.
		await(() -> list.getAdapter().getCount() > 3);
		((EditText) picker.findViewById(R.id.keyword)).setText("小明");
		// Typing filters the wrapped adapter down to a single contact.
		await(() -> ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
		// The first row after the headers is that contact.
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The result is "@" plus the name and a trailing space, ready to drop into the text.
		assertEquals("@陈小明 ", shadowOf(picker).getResultIntent().getStringExtra("name"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a real decoder, which gives null for a file that is no image
	public void aPictureThatIsNoImageFailsThePostInsteadOfCrashingIt() throws Exception {
		// The bytes are not an image, so decoding it gives null.
		File broken = new File(ctx.getCacheDir(), "broken.jpg");
		try (FileOutputStream out = new FileOutputStream(broken)) {
			out.write("no picture".getBytes("UTF-8"));
		}
		Intent intent = new Intent(ctx, PostTweetService.class).putExtra("qid", 301L).putExtra("content", "坏图")
				.putExtra("file_path", broken.getPath());
		final PostTweetService service = Robolectric.buildService(PostTweetService.class, intent).create().startCommand(0, 1).get();
		// Passes once the service stops itself instead of dying on the null picture.
		await(() -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void aPostTheCircleRefusesIsNotReportedAsSent() throws Exception {
		switchTo("910000000002"); // the student is no member of the parents' circle
		// Set by the receiver if a post is announced as sent.
		final boolean[] posted = new boolean[1];
		android.support.v4.content.LocalBroadcastManager.getInstance(ctx).registerReceiver(new android.content.BroadcastReceiver() {
			public void onReceive(android.content.Context context, Intent intent) {
				posted[0] = true;
			}
		}, new android.content.IntentFilter("action_post_tweet"));
		// Circle 302 is the one this account is no member of.
		Intent intent = new Intent(ctx, PostTweetService.class).putExtra("qid", 302L).putExtra("content", "我也想进家长圈");
		final PostTweetService service = Robolectric.buildService(PostTweetService.class, intent).create().startCommand(0, 1).get();
		await(() -> shadowOf(service).isStoppedBySelf());
		// Idling delivers any broadcast already sent, so an unset flag means none was.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(posted[0]);
	}
}
