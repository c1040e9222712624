package com.nd.android.u.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.buss.FileDownloadService;
import com.nd.android.u.weibo.buss.PauseableFileDownloader;
import com.nd.android.u.weibo.buss.PostTweetService;
import com.nd.android.u.weibo.ui.AttachmentDownloadActivity;
import com.nd.android.u.weibo.ui.InsertTopicActivity;
import com.nd.android.u.weibo.ui.LocationSearchActivity;
import com.nd.android.u.weibo.ui.MapLocationActivity;
import com.nd.android.u.weibo.ui.TweetSourceImageActivity;
import com.nd.android.u.weibo.util.LocManager;
import com.nd.weibo.WeiboTestBase;
import com.nd.weibo.buss.type.GeoInfo;
import com.nd.weibo.buss.type.NdType.NdAttach;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The micro-blog screens and services that are in the build, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WeiboScreensTest extends WeiboTestBase {

	/** Runs the main looper until done; background work (HTTP to the stand-ins) gets 30 s on a busy machine. */
	private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	@Test
	public void postTweetServiceRepostsWithTheReason() throws Exception {
		Intent intent = new Intent(ctx, PostTweetService.class).putExtra("qid", 301L).putExtra("retweet_id", 1L)
				.putExtra("content", "请家长们注意");
		final PostTweetService service = Robolectric.buildService(PostTweetService.class, intent).create().startCommand(0, 1).get();
		await(() -> "请家长们注意".equals(nd().getPublicTweetList(true, 301).get(0).getText()));
		Tweet repost = nd().getPublicTweetList(false, 301).get(0);
		assertEquals(1, repost.getRetweet().getId());
		await(() -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void pictureViewerShowsThePictureAndClosesOnTap() throws Exception {
		String url = "http://" + System.getProperty("nd.server") + "/oap/app/typeicon?code=7";
		Intent intent = new Intent(ctx, TweetSourceImageActivity.class).putExtra("url", url).putExtra("thumbnail", url);
		ActivityController<TweetSourceImageActivity> controller = Robolectric.buildActivity(TweetSourceImageActivity.class, intent).setup();
		final ImageView view = (ImageView) ((android.view.ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		await(() -> view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() > 0);
		view.performClick();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void locationSearchListsNearbyPlacesSearchesAndReturnsThePick() throws Exception {
		ActivityController<LocationSearchActivity> controller = Robolectric.buildActivity(LocationSearchActivity.class).setup();
		final LocationSearchActivity activity = controller.get();
		final ListView list = (ListView) activity.findViewById(R.id.lvlocation);
		await(() -> list.getAdapter().getCount() > 1);
		assertEquals("当前位置", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvlocation)).getText().toString());
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			String name = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvlocation)).getText().toString();
			assertFalse(name, name.equals("北京大学"));
		}

		((EditText) activity.findViewById(R.id.search_text)).setText("西湖");
		await(() -> list.getAdapter().getCount() == 2);
		shadowOf(list).performItemClick(1);
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(LocationSearchActivity.ACTION_SELECTLOC, result.getIntExtra("action", 0));
		GeoInfo geo = new GeoInfo();
		geo.parseJsonString(result.getStringExtra("geo"));
		assertEquals("西湖公园", geo.getMore());
	}

	@Test
	public void locationDeleteTurnsAutoLocateOff() {
		LocManager.saveneedLocation(ctx, true);
		LocationSearchActivity activity = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
		activity.findViewById(R.id.delete).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(LocationSearchActivity.ACTION_DELETELOC, shadowOf(activity).getResultIntent().getIntExtra("action", 0));
		assertFalse(LocManager.isneedLocation(ctx));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void insertTopicReturnsAPresetOrTheTypedTopic() {
		InsertTopicActivity preset = Robolectric.buildActivity(InsertTopicActivity.class).setup().get();
		shadowOf((ListView) preset.findViewById(R.id.lvTopic)).performItemClick(2);
		assertEquals("#活动#", shadowOf(preset).getResultIntent().getStringExtra("topic"));

		InsertTopicActivity typed = Robolectric.buildActivity(InsertTopicActivity.class).setup().get();
		typed.findViewById(R.id.btOK).performClick();
		assertFalse(typed.isFinishing()); // nothing typed: refused
		((EditText) typed.findViewById(R.id.etTopic)).setText("  春游 ");
		typed.findViewById(R.id.btOK).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(typed).getResultCode());
		assertEquals("#春游#", shadowOf(typed).getResultIntent().getStringExtra("topic"));
	}

	@Test
	public void attachmentScreenDownloadsPausesResumesAndOpensTheFile() throws Exception {
		File attach = new File(ctx.getCacheDir(), "plan.txt");
		FileOutputStream out = new FileOutputStream(attach);
		// large enough that the pause below comes while it is still being read
		byte[] data = new byte[2 * 1024 * 1024];
		Arrays.fill(data, (byte) 'y');
		out.write(data);
		out.close();
		NdAttach attachment = ((NdTweet) nd().postTweet(301, "计划", null,
				new ArrayList<String>(Arrays.asList(attach.getPath())), null, 0)).getAttachList().get(0);
		// Robolectric runs no service by itself: the download service is made here and handed
		// the screen's bind and start intents.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // an SD card
		final FileDownloadService service = Robolectric.buildService(FileDownloadService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(ctx, FileDownloadService.class), service.onBind(null));
		Intent intent = new Intent(ctx, AttachmentDownloadActivity.class).putExtra("url", attachment.getAttachUrl())
				.putExtra("name", "plan.txt").putExtra("size", attachment.getAttachSize());
		final AttachmentDownloadActivity activity = Robolectric.buildActivity(AttachmentDownloadActivity.class, intent).setup().get();
		final String url = attachment.getAttachUrl();
		shadowOf(Looper.getMainLooper()).idle(); // the service connects

		activity.findViewById(R.id.start_pause).performClick();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (start != null && !FileDownloadService.ACTION_DOWNLOAD_FILE.equals(start.getAction())) {
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // the app's own start services
		}
		assertEquals(url, start.getStringExtra("url"));
		service.onStartCommand(start, 0, 1);
		activity.findViewById(R.id.start_pause).performClick(); // pause
		await(() -> service.getStatus(url, "plan.txt") == PauseableFileDownloader.SelfStatus.SUSPENDING);
		activity.findViewById(R.id.start_pause).performClick(); // resume
		await(() -> activity.isFinishing());
		assertEquals(data.length, new File(PauseableFileDownloader.getDownloadCacheDir(), "plan.txt").length());
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getData().getPath().endsWith("plan.txt"));
	}

	@Test
	public void mapLocationShowsThePlaceAndHandsItToAMapApp() {
		Intent intent = new Intent(ctx, MapLocationActivity.class).putExtra("latitude", 26.1128).putExtra("longitude", 119.2691);
		MapLocationActivity activity = Robolectric.buildActivity(MapLocationActivity.class, intent).setup().get();
		assertEquals("北纬 26.112800, 东经 119.269100", ((TextView) activity.findViewById(R.id.tvLocation)).getText().toString());
		activity.findViewById(R.id.btn_location).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:26.112800,119.269100?q=26.112800,119.269100", map.getDataString());
	}
}
