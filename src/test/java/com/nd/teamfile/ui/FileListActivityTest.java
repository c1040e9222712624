/*
 * Robolectric tests that drive the team file list screen end to end against the test server. Each
 * test signs in, and then open() builds a real FileService, binds it into the shadow application
 * and launches the screen with the group, owner, title, category and circle extras. Rows are
 * reached through the ListView, offset by its header views, and dialogs and toasts are read back
 * from Robolectric shadows. Work the screen hands to the service runs only when deliverToService
 * passes it on. The fields service, activity, list and adapter are set by open() and read by every
 * helper afterwards, so open() must run before any of them.
 */
package com.nd.teamfile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.teamfile.R;
import com.nd.teamfile.sdk.type.FileInfo;
import com.nd.teamfile.service.FileService;
import com.nd.weibo.WeiboTestBase;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.NdType.NdTweet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The team-file screen as the circle timeline opens it, against the team-file stand-in: group 7001
 * (founder 20001, the teacher) holds files, group 7002 has a quota of 1 KB and none.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest extends WeiboTestBase {
	/**
	 * Sign-in names of the three accounts the tests switch between; which one is signed in decides
	 * delete rights and the creator expected on uploads.
	 */
	private static final String TEACHER_NAME = "10000000001";
	private static final String PARENT_NAME = "10000000002";
	private static final String STUDENT_NAME = "910000000002";

	/**
	 * Null until open() runs, so a helper called before it throws NullPointerException.
	 */
	private FileService service;
	private Activity activity;
	private ListView list;
	private FileListAdapter adapter;

	/**
	 * Signs in through the base class and returns the session id of user slot 1, so uploadAs can
	 * still act as this account after another account signs in.
	 */
	private String signIn(String name) {
		signInAs(name);
		return NdLoginConst.getUserInfo(1, ctx).getSessionId();
	}

	/** Opens the screen as TweetListActivity's file-share entry does, and waits for the list. */
	private void open(long gid, int category) throws Exception {
		// The service is created directly rather than started by the system, so its onStartCommand
		// runs only when a test calls deliverToService.
		service = Robolectric.buildService(FileService.class).create().get();
		// Registers this service's binder for the component, so the screen's bindService connects
		// to this very instance.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(ctx, FileService.class), service.onBind(null));
		// qid 301 is the circle that the share test later reads its tweet back from.
		Intent intent = new Intent(ctx, FileListActivity.class).putExtra("gid", gid).putExtra("ownerid", 20001L)
				.putExtra("title", "共享").putExtra("category", category).putExtra("qid", 301L);
		activity = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
		list = (ListView) activity.findViewById(R.id.file_list_view);
		// The list has header views, so the adapter is unwrapped from HeaderViewListAdapter and
		// the row numbers used below are adapter positions, not list positions.
		adapter = (FileListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The capacity label is filled once the group info loads, and a failed load finishes the
		// activity instead, so either case ends the wait, as unreadableGroupClosesTheScreen relies
		// on.
		waitFor(() -> text(R.id.capacity_usage).length() > 0 || activity.isFinishing());
		// the binding is recorded as a started service too
		while (shadowOf(activity).getNextStartedService() != null);
	}

	/** Hands the service the intent the screen started it with, as the system would. */
	private void deliverToService() {
		// Takes the oldest start intent not yet consumed; open() drained the binding's entry, so
		// this is the one a user action caused.
		Intent next = shadowOf(activity).getNextStartedService();
		assertNotNull(next);
		// Flags 0 and startId 1; this runs the queued upload or download on the service as the
		// system would.
		service.onStartCommand(next, 0, 1);
	}

	/**
	 * Linear search by file name; the result -1 is what tests use to show a file is absent or
	 * gone.
	 */
	private int row(String name) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getName().equals(name)) return i;
		}
		return -1;
	}

	private void click(int row) {
		// ListView positions count the header views first, so with one header, row 0 is clicked at
		// position 1.
		int pos = row + list.getHeaderViewsCount();
		list.performItemClick(null, pos, 0);
	}

	private void longClick(int row) {
		int pos = row + list.getHeaderViewsCount();
		// There is no long-press counterpart of performItemClick, so the listener is called
		// directly and gets a null view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, 0);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static File localFile(String name, String content) throws IOException {
		// Robolectric's external storage directory; mkdirs makes sure it exists before the write.
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		File file = new File(dir, name);
		// Content is written as UTF-8 bytes, so an empty string gives the zero-length file that
		// the empty-file check needs.
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	/** Another member uploads a file, as their own app would. */
	private static void uploadAs(String sid, long gid, String name, String content) throws IOException {
		// The host comes from the nd.server system property, which must be set; gid and sid travel
		// as query parameters.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("nd.server")
				+ "/file/team/upload?gid=" + gid + "&sid=" + sid).openConnection();
		c.setDoOutput(true);
		// The boundary xx must match the delimiters written below; the body holds one part named
		// file with the given filename.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
		OutputStream out = c.getOutputStream();
		out.write(("--xx\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n" + content
				+ "\r\n--xx--\r\n").getBytes("UTF-8"));
		out.close();
		// Reading the response code sends the request, and anything but 200 fails the test at
		// once.
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void opensGroupFilesWithQuota() throws Exception {
		signIn(TEACHER_NAME);
		open(7001, 5);
		assertEquals("共享", text(R.id.tvTitle));
		assertTrue(row("课程表.txt") >= 0);
		assertTrue(row("读书笔记.doc") >= 0);
		// Only the quota side is checked, because the used part changes as other tests upload to
		// group 7001.
		assertTrue(text(R.id.capacity_usage).endsWith("/10MB"));
		assertEquals(View.GONE, activity.findViewById(R.id.no_file).getVisibility());
	}

	@Test
	public void emptyGroupShowsNoFileRow() throws Exception {
		signIn(PARENT_NAME);
		open(7002, 6);
		assertEquals(0, adapter.getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_file).getVisibility());
		// With no files, the label shows zero used out of the 1 KB quota.
		assertEquals("0B/1KB", text(R.id.capacity_usage));
	}

	@Test
	public void pullToRefreshShowsAnotherMembersUpload() throws Exception {
		String student = signIn(STUDENT_NAME);
		signIn(TEACHER_NAME);
		open(7001, 5);
		// The uptimeMillis suffix keeps the name unique on a server shared by every test, so
		// row(name) cannot match an earlier upload.
		String name = "refresh-" + SystemClock.uptimeMillis() + ".txt";
		uploadAs(student, 7001, name, "new notes");
		// The screen does not see the upload until it refreshes.
		assertEquals(-1, row(name));

		long t = SystemClock.uptimeMillis();
		// A drag from y 10 to y 2000 over 200 ms pulls the list far enough down that the release
		// starts a refresh.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 2000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 2000, 0));
		waitFor(() -> row(name) >= 0);
		// The creator is the student whose session did the upload, not the signed-in teacher.
		assertEquals("陈小明", adapter.getItem(row(name)).getCreaterName());
	}

	/** Picks a file the way the screen does: its add button, then a tap in FileExplorer. */
	private void pick(File file) {
		// The add button must start FileExplorer; the explorer is then built by hand and its
		// result passed back through receiveResult.
		activity.findViewById(R.id.add_upload_file).performClick();
		Intent pickIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FileExplorer.class.getName(), pickIntent.getComponent().getClassName());
		Activity explorer = Robolectric.buildActivity(FileExplorer.class, pickIntent).setup().get();
		ListView files = (ListView) explorer.findViewById(R.id.file_list);
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			// Items are compared with the File itself, so the explorer's adapter must hold File
			// objects for the storage directory.
			if (file.equals(files.getAdapter().getItem(i))) files.performItemClick(null, i, i);
		}
		// Tapping a file finishes the explorer, and its result code and intent become the screen's
		// activity result.
		assertTrue(explorer.isFinishing());
		shadowOf(activity).receiveResult(pickIntent, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
	}

	@Test
	public void addedFileUploadsWithProgressAndShows() throws Exception {
		signIn(STUDENT_NAME);
		open(7001, 5);
		File file = localFile("upload-" + SystemClock.uptimeMillis() + ".txt", "my homework");
		pick(file);
		int row = row(file.getName());
		// Before the service runs, the picked file is already a row in the uploading state, with
		// its progress bar shown.
		assertEquals(FileInfo.STATE_UPLOADING, adapter.getItem(row).getState());
		View item = adapter.getView(row, null, list);
		assertEquals(View.VISIBLE, item.findViewById(R.id.upload_download_progress_bar).getVisibility());

		deliverToService();
		// The service tracks progress under the file's key id as a string; the entry exists while
		// the upload runs and is gone once it ends, as checked below.
		assertTrue(service.getMapUploadProgress().containsKey(adapter.getItem(row).getKeyId() + ""));
		waitFor(() -> row(file.getName()) >= 0 && adapter.getItem(row(file.getName())).getState() == FileInfo.STATE_UPLOADED);
		FileInfo uploaded = adapter.getItem(row(file.getName()));
		// A non-empty server id shows the upload reached the server.
		assertFalse(uploaded.getId().isEmpty());
		assertEquals("陈小明", uploaded.getCreaterName());
		assertTrue(service.getMapUploadProgress().isEmpty());
	}

	@Test
	public void uploadOverQuotaIsRefused() throws Exception {
		signIn(PARENT_NAME);
		open(7002, 6);
		StringBuilder big = new StringBuilder();
		// 200 ten-character chunks make 2000 bytes, more than group 7002's 1 KB quota.
		for (int i = 0; i < 200; i++) big.append("0123456789");
		File file = localFile("big-" + SystemClock.uptimeMillis() + ".txt", big.toString());
		pick(file);
		// The oversized file is listed locally until the service's refusal removes it.
		assertEquals(1, adapter.getCount());
		deliverToService();
		waitFor(() -> adapter.getCount() == 0);
		assertEquals("上传文件失败: 群共享空间不足", ShadowToast.getTextOfLatestToast());
		// The manager's list for group 7002 in category 6 stays empty, so nothing was stored.
		assertTrue(com.nd.teamfile.manager.TeamFileManager.getInstance(ctx).getFileInfoList(7002, true, 6).isEmpty());
	}

	@Test
	public void tappedFileDownloadsWithProgressThenOpens() throws Exception {
		signIn(PARENT_NAME);
		open(7001, 5);
		int row = row("课程表.txt");
		FileInfo info = adapter.getItem(row);
		// Deleting any cached copy makes the tap download rather than open.
		new File(info.getLocalCachePath()).delete();
		click(row);
		// The tap only marks the file as downloading; the transfer starts once the service gets
		// its intent.
		assertTrue(info.isDownloading());
		assertEquals(View.VISIBLE, adapter.getView(row, null, list).findViewById(R.id.upload_download_progress_bar).getVisibility());

		deliverToService();
		waitFor(() -> info.isDownloaded() && !info.isDownloading());
		// The cached file must hold the server's content byte for byte, decoded as UTF-8.
		assertEquals("周一 语文 数学 英语\n周二 数学 物理 体育\n", new String(Files.readAllBytes(new File(info.getLocalCachePath()).toPath()), "UTF-8"));
		// After the download, the screen opens the file with ACTION_VIEW, type text/plain for the
		// .txt name, and a URI whose path is the cache path.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals(info.getLocalCachePath(), view.getData().getPath());
	}

	@Test
	public void downloadedFileOpensAtOnce() throws Exception {
		signIn(PARENT_NAME);
		open(7001, 5);
		FileInfo info = adapter.getItem(row("课程表.txt"));
		File local = new File(info.getLocalCachePath());
		// A file already at the cache path counts as downloaded, so the tap starts no service and
		// opens the local copy.
		local.getParentFile().mkdirs();
		Files.write(local.toPath(), "cached".getBytes("UTF-8"));
		click(row("课程表.txt"));
		assertNull(shadowOf(activity).getNextStartedService());
		assertEquals(local.getPath(), shadowOf(activity).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void uploaderDeletesOwnFile() throws Exception {
		String name = "mine-" + SystemClock.uptimeMillis() + ".txt";
		// signIn leaves the student signed in, so the same session uploads the file and then
		// deletes it.
		uploadAs(signIn(STUDENT_NAME), 7001, name, "draft");
		open(7001, 5);
		longClick(row(name));
		// Item 0 of the long-press dialog is the delete action.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Also waits for the dialog to close, so the delete has finished on the screen before the
		// server list is read.
		waitFor(() -> row(name) < 0 && !ShadowAlertDialog.getLatestDialog().isShowing());
		// The file must be gone from the manager's list as well, not only from the screen.
		for (FileInfo f : com.nd.teamfile.manager.TeamFileManager.getInstance(ctx).getFileInfoList(7001, true, 5)) {
			assertFalse(f.getName().equals(name));
		}
	}

	@Test
	public void founderDeletesAMembersFile() throws Exception {
		String name = "member-" + SystemClock.uptimeMillis() + ".txt";
		uploadAs(signIn(STUDENT_NAME), 7001, name, "draft");
		signIn(TEACHER_NAME);
		open(7001, 5);
		// The teacher did not upload this file but may still delete it.
		longClick(row(name));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> row(name) < 0);
	}

	@Test
	public void othersCannotDeleteAFile() throws Exception {
		signIn(PARENT_NAME);
		open(7001, 5);
		// Clears dialogs left by earlier tests, so a null latest dialog proves that none was
		// shown.
		ShadowAlertDialog.reset();
		longClick(row("课程表.txt"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A member who neither uploaded the file nor founded the group gets a toast instead of the
		// dialog.
		assertEquals("对不起，您无权删除该文件!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fileStillUploadingCannotBeDeleted() throws Exception {
		signIn(STUDENT_NAME);
		open(7001, 5);
		File file = localFile("slow-" + SystemClock.uptimeMillis() + ".txt", "pending");
		pick(file);
		deliverToService();
		ShadowAlertDialog.reset();
		// No main-looper work has run since the service got the intent, so the row is still
		// uploading when it is long-pressed.
		longClick(row(file.getName()));
		assertEquals("对不起，该文件正在上传，无法删除!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Waits for the upload to reach the uploaded state before the test ends.
		waitFor(() -> adapter.getItem(row(file.getName())).getState() == FileInfo.STATE_UPLOADED);
	}

	@Test
	public void sharesFileToTheCircleAsTweetWithAttachment() throws Exception {
		signIn(TEACHER_NAME);
		open(7001, 5);
		int row = row("课程表.txt");
		File local = new File(adapter.getItem(row).getLocalCachePath());
		local.getParentFile().mkdirs();
		Files.write(local.toPath(), "周一 语文".getBytes("UTF-8"));
		// The share button lives in the row view, so a fresh row view is made and its button
		// clicked.
		adapter.getView(row, null, list).findViewById(R.id.share).performClick();
		// Idling lets the start toast appear before the completion toast replaces it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("开始分享文件...", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "分享文件到微博操作成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A forced fetch of circle 301 puts the shared post first, carrying the file as its first
		// attachment.
		NdTweet tweet = (NdTweet) NdWeiboManager.getInstance(ctx).getPublicTweetList(true, 301).get(0);
		assertEquals("分享文件 : ", tweet.getText());
		assertEquals("课程表.txt", tweet.getAttachList().get(0).getAttachName());
	}

	@Test
	public void unreadableGroupClosesTheScreen() throws Exception {
		signIn(TEACHER_NAME);
		// Loading group 9999 fails, and open()'s wait ends because the activity finishes.
		open(9999, 5);
		assertEquals("对不起，获取群共享信息失败，请重试~", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyOrSameNamedFilesAreNotUploaded() throws Exception {
		signIn(STUDENT_NAME);
		open(7001, 5);
		pick(localFile("empty.txt", ""));
		assertEquals("对不起，不能上传内容为空的文件!", ShadowToast.getTextOfLatestToast());
		// A local file named like an existing row is refused as well.
		pick(localFile("课程表.txt", "another timetable"));
		assertEquals("对不起，暂不支持上传同名文件!", ShadowToast.getTextOfLatestToast());
		// Neither refused pick started the service.
		assertNull(shadowOf(activity).getNextStartedService());
		assertEquals(-1, row("empty.txt"));
	}

	@Test
	public void downloadOfAFileGoneFromTheServerFails() throws Exception {
		String name = "gone-" + SystemClock.uptimeMillis() + ".txt";
		uploadAs(signIn(STUDENT_NAME), 7001, name, "soon deleted");
		open(7001, 5);
		FileInfo info = adapter.getItem(row(name));
		// The file is deleted on the server behind the screen's back, so the later download gets
		// an error.
		assertTrue(com.nd.teamfile.manager.TeamFileManager.getInstance(ctx).deleteFile(info));
		click(row(name));
		deliverToService();
		waitFor(() -> !info.isDownloading());
		assertEquals("下载文件失败: no such file", ShadowToast.getTextOfLatestToast());
		// After the failed download, the file is neither downloading nor downloaded.
		assertFalse(info.isDownloaded());
	}

	@Test
	public void unknownKindOfFileIsNotOpened() throws Exception {
		// The .xyz extension maps to no known type, so tapping the cached copy opens nothing and
		// shows a toast.
		String name = "data-" + SystemClock.uptimeMillis() + ".xyz";
		uploadAs(signIn(STUDENT_NAME), 7001, name, "raw");
		open(7001, 5);
		FileInfo info = adapter.getItem(row(name));
		File local = new File(info.getLocalCachePath());
		local.getParentFile().mkdirs();
		Files.write(local.toPath(), "raw".getBytes("UTF-8"));
		click(row(name));
		assertEquals("无法打开此类型的文件", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
