/*
 * Tests the micro-blog screens and services under Robolectric, some through nd() and the download
 * tests through serveOnce. serveOnce runs a loopback HTTP server for a single request on a daemon
 * thread. It can hold back part of the body on a latch, so a test can pause, destroy or break a
 * download in the middle. DownloadRecord gathers listener callbacks from download threads in
 * synchronized lists, and the class's own await polls them while idling the main looper. Service
 * tests build FileDownloadService by hand, register its binder for bindService, and pass it the
 * start intent the screen sends, because Robolectric runs no service by itself.
 */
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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The micro-blog screens and services that are in the build, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WeiboScreensTest extends WeiboTestBase {

	/** Runs the main looper until done; background work (HTTP to the stand-ins) gets 30 s on a busy machine. */
	private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Each round idles the main looper so callbacks posted from background threads run, then
		// sleeps 10 ms; the final assert checks once more, so a success right at the deadline
		// still passes.
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * Answers one request on a loopback port with head, the first holdAt bytes of body, and the
	 * rest of body once hold is counted down, then hangs up. Returns the address to fetch.
	 */
	private static String serveOnce(final String head, final byte[] body, final int holdAt, final CountDownLatch hold) throws IOException {
		// Port 0 lets the system choose a free port; backlog 1 on the loopback address takes just
		// one local connection.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			// try-with-resources closes both sockets once the answer is written or anything fails,
			// and that close ends the body for a response with no Content-Length.
			try (ServerSocket s = server; Socket client = s.accept()) {
				InputStream in = client.getInputStream();
				StringBuilder request = new StringBuilder();
				// Bytes are read one at a time until the blank line that ends the request head, or
				// end of stream; any request body is left unread.
				for (int b; request.indexOf("\r\n\r\n") < 0 && (b = in.read()) != -1;) {
					request.append((char) b);
				}
				OutputStream out = client.getOutputStream();
				// ISO-8859-1 writes each char of the head as one byte.
				out.write(head.getBytes("ISO-8859-1"));
				out.write(body, 0, holdAt);
				// The first holdAt bytes are flushed before the wait, so the client has them while
				// the rest is held; a latch made with count 0 never waits.
				out.flush();
				hold.await();
				// When holdAt equals body.length this writes nothing, and closing the socket is
				// all that is left.
				out.write(body, holdAt, body.length - holdAt);
				out.flush();
			} catch (Exception e) {
				// the downloader hung up first
			}
		});
		thread.setDaemon(true);
		thread.start();
		return "http://127.0.0.1:" + server.getLocalPort() + "/file";
	}

	/**
	 * Content-Length gives the downloader the total; the unknown-length test writes its own head
	 * without it.
	 */
	private static String okHead(int length) {
		return "HTTP/1.1 200 OK\r\nContent-Length: " + length + "\r\n\r\n";
	}

	/** Keeps what a downloader tells its listener. */
	private static class DownloadRecord implements PauseableFileDownloader.IDownloadListener {
		/**
		 * Both lists are synchronized because the listener is called on download threads while the
		 * test reads on the main thread.
		 */
		final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
		final List<String> finished = Collections.synchronizedList(new ArrayList<String>());

		public void updateStatus(String url, int percentage, long downloadedLength) {
			progress.add(percentage);
		}

		public void finish(String url, String path) {
			finished.add(path);
		}
	}

	private static PauseableFileDownloader downloader(DownloadRecord record) {
		PauseableFileDownloader downloader = new PauseableFileDownloader();
		downloader.setDownloadListener(record);
		return downloader;
	}

	@Test
	public void postTweetServiceRepostsWithTheReason() throws Exception {
		Intent intent = new Intent(ctx, PostTweetService.class).putExtra("qid", 301L).putExtra("retweet_id", 1L)
				.putExtra("content", "请家长们注意");
		// startCommand hands over the intent: qid 301, the tweet to repost (1) and the reason as
		// content.
		final PostTweetService service = Robolectric.buildService(PostTweetService.class, intent).create().startCommand(0, 1).get();
		// Polling waits until the newest public tweet in circle 301 has the reason as its text.
		await(() -> "请家长们注意".equals(nd().getPublicTweetList(true, 301).get(0).getText()));
		Tweet repost = nd().getPublicTweetList(false, 301).get(0);
		assertEquals(1, repost.getRetweet().getId());
		// After posting, the service must stop itself.
		await(() -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void pictureViewerShowsThePictureAndClosesOnTap() throws Exception {
		// The image address is built from the "nd.server" system property.
		String url = "http://" + System.getProperty("nd.server") + "/oap/app/typeicon?code=7";
		Intent intent = new Intent(ctx, TweetSourceImageActivity.class).putExtra("url", url).putExtra("thumbnail", url);
		ActivityController<TweetSourceImageActivity> controller = Robolectric.buildActivity(TweetSourceImageActivity.class, intent).setup();
		final ImageView view = (ImageView) ((android.view.ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		// A BitmapDrawable whose bitmap has width above 0 means the picture was loaded and
		// decoded, not just a placeholder.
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
		// Row 0 is the current-position label, so more than one row means nearby places arrived.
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
		// The place comes back as JSON in "geo", which GeoInfo parses to reach its name.
		geo.parseJsonString(result.getStringExtra("geo"));
		assertEquals("西湖公园", geo.getMore());
	}

	@Test
	public void locationDeleteTurnsAutoLocateOff() {
		// Auto-locate is turned on first, so turning it off can be seen after the delete.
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
		// Row 2 of the preset list gives "#活动#" as the result.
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
		// 2 MiB of 'y' bytes are written to the cache and posted as the tweet's attachment, whose
		// URL and size the screen gets.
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
		// This makes the screen's bindService connect to the hand-made service's binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(ctx, FileDownloadService.class), service.onBind(null));
		Intent intent = new Intent(ctx, AttachmentDownloadActivity.class).putExtra("url", attachment.getAttachUrl())
				.putExtra("name", "plan.txt").putExtra("size", attachment.getAttachSize());
		final AttachmentDownloadActivity activity = Robolectric.buildActivity(AttachmentDownloadActivity.class, intent).setup().get();
		final String url = attachment.getAttachUrl();
		shadowOf(Looper.getMainLooper()).idle(); // the service connects

		activity.findViewById(R.id.start_pause).performClick();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Other services the app starts are skipped until the download intent turns up.
		while (start != null && !FileDownloadService.ACTION_DOWNLOAD_FILE.equals(start.getAction())) {
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // the app's own start services
		}
		assertEquals(url, start.getStringExtra("url"));
		// The service is handed the intent by hand; nothing else would deliver it.
		service.onStartCommand(start, 0, 1);
		activity.findViewById(R.id.start_pause).performClick(); // pause
		// The pause is confirmed only when the service reports SUSPENDING for this URL and name.
		await(() -> service.getStatus(url, "plan.txt") == PauseableFileDownloader.SelfStatus.SUSPENDING);
		activity.findViewById(R.id.start_pause).performClick(); // resume
		// After the resume the screen finishes on its own once the file is complete, and its last
		// act is opening the file.
		await(() -> activity.isFinishing());
		// The saved file has all 2 MiB, so the pause and resume lost no bytes.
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
	@Test
	public void aFinishedDownloadLeavesNoFileOpen() throws Exception {
		DownloadRecord record = new DownloadRecord();
		byte[] body = new byte[3000];
		// A latch with count 0 lets the whole 3000-byte body go out at once.
		downloader(record).downloadFile(serveOnce(okHead(body.length), body, body.length, new CountDownLatch(0)), "notes.txt");
		await(() -> !record.finished.isEmpty());
		// toRealPath resolves links, so the path has the same form as the targets the kernel shows
		// under /proc/self/fd.
		String saved = new File(record.finished.get(0)).toPath().toRealPath().toString();
		// Every open descriptor of the process is listed on Linux; none may point at the saved
		// file after the finish callback.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			String target;
			try {
				target = Files.readSymbolicLink(fd.toPath()).toString();
			} catch (IOException e) {
				continue; // closed meanwhile
			}
			assertFalse(target, target.startsWith(saved));
		}
	}

	@Test
	public void aBrokenOffDownloadKeepsTheEarlierFileAndDropsItsPart() throws Exception {
		DownloadRecord record = new DownloadRecord();
		PauseableFileDownloader downloader = downloader(record);
		byte[] earlier = "complete".getBytes("UTF-8");
		// The first download completes, so report.txt exists with "complete" before the broken one
		// starts.
		downloader.downloadFile(serveOnce(okHead(earlier.length), earlier, earlier.length, new CountDownLatch(0)), "report.txt");
		await(() -> record.finished.size() == 1);
		File saved = new File(record.finished.get(0));
		// The unfinished data is written to the name plus ".tmp", beside the finished file.
		final File part = new File(saved.getPath() + ".tmp");

		CountDownLatch hangUp = new CountDownLatch(1);
		// The head claims 100 bytes but the body has 10, all sent at once; after the latch nothing
		// more comes and the socket closes.
		downloader.downloadFile(serveOnce(okHead(100), new byte[10], 10, hangUp), "report.txt");
		await(() -> part.exists());
		hangUp.countDown(); // the server hangs up 90 bytes short
		await(() -> !part.exists());
		// The broken download must leave the earlier finished file with its old contents.
		assertEquals("complete", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
	}

	@Test
	public void destroyingTheDownloadServiceStopsItsRunningAndPausedDownloads() throws Exception {
		ServiceController<FileDownloadService> controller = Robolectric.buildService(FileDownloadService.class).create();
		FileDownloadService service = controller.get();
		byte[] body = new byte[64 * 1024];
		File dir = new File(PauseableFileDownloader.getDownloadCacheDir());
		// Each server sends 4096 of 64 KiB and then waits on its own latch, so both downloads are
		// held mid-file.
		CountDownLatch runningHold = new CountDownLatch(1), pausedHold = new CountDownLatch(1);
		String running = serveOnce(okHead(body.length), body, 4096, runningHold);
		String paused = serveOnce(okHead(body.length), body, 4096, pausedHold);
		service.onStartCommand(new Intent(FileDownloadService.ACTION_DOWNLOAD_FILE).putExtra("url", running).putExtra("name", "running.bin"), 0, 1);
		// Both start intents go in by hand with different start ids, so two downloads run at once.
		service.onStartCommand(new Intent(FileDownloadService.ACTION_DOWNLOAD_FILE).putExtra("url", paused).putExtra("name", "paused.bin"), 0, 2);
		final File runningPart = new File(dir, "running.bin.tmp"), pausedPart = new File(dir, "paused.bin.tmp");
		await(() -> runningPart.length() == 4096 && pausedPart.length() == 4096);
		service.setPause(paused, true);
		// Releasing the paused one's hold lets its thread carry on to where it honours the pause.
		pausedHold.countDown();
		await(() -> service.getStatus(paused, "paused.bin") == PauseableFileDownloader.SelfStatus.SUSPENDING);

		controller.destroy();
		runningHold.countDown(); // the running one gets its next bytes
		// After destroy, both .tmp parts must be gone and neither final file made, whether the
		// download was running or paused.
		await(() -> !runningPart.exists() && !pausedPart.exists());
		assertFalse(new File(dir, "running.bin").exists());
		assertFalse(new File(dir, "paused.bin").exists());
	}

	@Test
	public void aDownloadOfUnknownLengthReportsNoNegativeProgress() throws Exception {
		DownloadRecord record = new DownloadRecord();
		byte[] body = new byte[5000];
		// No Content-Length and "Connection: close": the body ends only when the server closes, so
		// the total is unknown while reading.
		downloader(record).downloadFile(serveOnce("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n", body, body.length, new CountDownLatch(0)), "stream.bin");
		await(() -> !record.finished.isEmpty());
		assertFalse(record.progress.isEmpty());
		// There was at least one report, and every one of them was 0.
		assertEquals(Collections.nCopies(record.progress.size(), 0), record.progress);
	}

	@Test
	public void aDownloadIntoAnotherCacheDirectoryIsReportedFinished() throws Exception {
		DownloadRecord record = new DownloadRecord();
		PauseableFileDownloader downloader = downloader(record);
		File dir = new File(ctx.getCacheDir(), "attachments");
		dir.mkdirs();
		// The cache directory is changed before the download, so the file and the finish path must
		// use the new directory.
		downloader.setCacheDir(dir.getPath());
		byte[] body = "week 1".getBytes("UTF-8");
		String url = serveOnce(okHead(body.length), body, body.length, new CountDownLatch(0));
		downloader.downloadFile(url, "timetable.txt");
		await(() -> !record.finished.isEmpty());
		assertEquals(new File(dir, "timetable.txt").getPath(), record.finished.get(0));
		assertEquals(PauseableFileDownloader.SelfStatus.FINISHED, downloader.getStatus(url, "timetable.txt"));
	}

	@Test
	public void aDownloadThatCannotConnectCanBeStartedAgain() throws Exception {
		// The port was bound and then closed, so a connection to it is refused.
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final String url = "http://127.0.0.1:" + gone.getLocalPort() + "/file";
		gone.close(); // nothing listens there any more
		final PauseableFileDownloader downloader = downloader(new DownloadRecord());
		downloader.downloadFile(url, "lost.txt");
		// Right after downloadFile returns the status is PENDING; once the attempt fails it turns
		// null.
		assertEquals(PauseableFileDownloader.SelfStatus.PENDING, downloader.getStatus(url, "lost.txt"));
		// null is what the attachment screen takes as "not downloaded": its button starts the download
		await(() -> downloader.getStatus(url, "lost.txt") == null);
	}

	@Test
	public void theAttachmentScreenShowsTheBytesDoneWhenItComesBack() throws Exception {
		byte[] body = new byte[64 * 1024];
		// The server sends 4096 of 64 KiB and then waits, so the download stays in the middle
		// until the latch drops.
		CountDownLatch hold = new CountDownLatch(1);
		final String url = serveOnce(okHead(body.length), body, 4096, hold);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		final FileDownloadService service = Robolectric.buildService(FileDownloadService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(ctx, FileDownloadService.class), service.onBind(null));
		Intent intent = new Intent(ctx, AttachmentDownloadActivity.class).putExtra("url", url)
				.putExtra("name", "slides.bin").putExtra("size", "64KB");
		ActivityController<AttachmentDownloadActivity> controller = Robolectric.buildActivity(AttachmentDownloadActivity.class, intent).setup();
		AttachmentDownloadActivity activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle(); // the service connects

		activity.findViewById(R.id.start_pause).performClick();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!FileDownloadService.ACTION_DOWNLOAD_FILE.equals(start.getAction())) {
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // the app's own start services
		}
		service.onStartCommand(start, 0, 1);
		final File part = new File(PauseableFileDownloader.getDownloadCacheDir(), "slides.bin.tmp");
		// The part file reaching 4096 bytes shows the first held bytes are on disk before the
		// pause.
		await(() -> part.length() == 4096);
		activity.findViewById(R.id.start_pause).performClick(); // pause
		// The hold is released after the pause, so the thread reads on and reaches the suspended
		// state.
		hold.countDown();
		await(() -> service.getStatus(url, "slides.bin") == PauseableFileDownloader.SelfStatus.SUSPENDING);
		// Idling delivers the last progress update posted before the suspend.
		shadowOf(Looper.getMainLooper()).idle(); // the last progress

		controller.pause().resume(); // the screen leaves and comes back: it binds again
		shadowOf(Looper.getMainLooper()).idle();
		// The text is the size of the bytes on disk, as Utils.getSize formats it, then "/" and the
		// "size" extra given to the screen.
		assertEquals(com.nd.android.u.weibo.util.Utils.getSize(part.length()) + "/64KB",
				((TextView) activity.findViewById(R.id.progress_text)).getText().toString());
		service.setPause(url, false); // the download goes on to its end
	}
}
