/*
 * Calls SynOapApp's static methods for the teacher signed in before each test and reads the
 * results back from uu_app and uu_myapp. The teacher's session id is kept in sid to check what
 * launched apps receive. initAppInfo stores the unit's apps and starts a thread that writes their
 * versions later, so every test that calls it ends with awaitVersions. jumpActivity is checked
 * through the intents Robolectric records on a plain Activity. An installed package is started
 * with the user's data, a missing one brings up a download dialog, and a web app opens
 * WebViewActivity.
 */
package com.nd.android.u.cloud.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;

import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.stubs.StubServer;
import com.nd.test.SignedIn;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app centre's calls (SynOapApp) for the signed-in teacher (OAP uid 20001). */
@RunWith(RobolectricTestRunner.class)
public class SynOapAppTest {
	private static final long ME = 20001;
	private String sid;

	@BeforeClass
	public static void startStandIns() throws Exception {
		StubServer.ensureStarted();
	}

	@Before
	public void signIn() throws Exception {
		sid = SignedIn.signIn(SignedIn.TEACHER, SignedIn.PASSWORD).getSessionId();
	}

	@After
	public void signOut() {
		SignedIn.signOut();
	}

	private static String text(String sql) {
		// Returns the first column of the first row as text, or null when the query returns no
		// row.
		Cursor c = UDatabase.getDb(false).rawQuery(sql, null);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	/** initAppInfo's version thread is done (else it writes into the next test's database). */
	private static void awaitVersions() throws InterruptedException {
		// Version 1.5 of app 13 is the value that thread writes, so seeing it means the thread has
		// got that far.
		SignedIn.waitFor(() -> "1.5".equals(text("select vername from uu_app where appid = 13")));
	}

	@Test
	public void unitAppsGetTheirVersionsAndDropTheRemovedOnes() throws Exception {
		// App 99 exists only in the local table. After initAppInfo the teacher has 4 apps without
		// it, so it was removed.
		UDatabase.getDb(true).execSQL("insert into uu_app (uid, appid, code, name) values (20001, 99, 'old', '旧应用')");
		assertTrue(SynOapApp.initAppInfo(ME));
		assertEquals("4", text("select count(*) from uu_app where uid = 20001"));
		assertEquals("教务助手", text("select typename from uu_app_type where typecode = 'edu'"));
		awaitVersions();
		assertEquals("2", text("select ver from uu_app where appid = 12"));
		// The download address is pkg/<appid>-<ver>.apk, so app 13 at version 5 gives 13-5.apk.
		assertTrue(text("select downurl from uu_app where appid = 13").endsWith("/oap/app/ver/pkg/13-5.apk"));
		assertEquals(Integer.valueOf(5), DaoFactory.getInstance().getOapAppDao().getOapAppVer(ME, 13, "card"));
		// The dropped app's version lookup gives -1.
		assertEquals(Integer.valueOf(-1), DaoFactory.getInstance().getOapAppDao().getOapAppVer(ME, 99, "old"));
	}

	@Test
	public void ownDeskIsTakenFromTheServerAndUnsyncedAppsAreSentBack() throws Exception {
		// The first desk sync takes 2 apps from the server.
		assertTrue(SynOapApp.initUserConf(ME));
		assertEquals(2, DaoFactory.getInstance().getMyAppDao().searchOapApps(ME).size());
		// A local app row with syncflag 1 survives the next sync, which makes 3.
		UDatabase.getDb(true).execSQL("insert into uu_myapp (uid, appid, code, name, packet_name, syncflag) values"
				+ " (20001, 13, '', '校园卡', 'pkg=com.example.card&view=com.example.card.Main', 1)");
		assertTrue(SynOapApp.initUserConf(ME));
		assertEquals(3, DaoFactory.getInstance().getMyAppDao().searchOapApps(ME).size());
		// A later sync (another phone) reads the desk the first one sent.
		UDatabase.getDb(true).execSQL("delete from uu_myapp");
		// With the local table emptied, the desk can come only from the server. App 13 is in it
		// under its name, so the earlier sync sent it up.
		assertTrue(SynOapApp.initUserConf(ME));
		assertEquals("校园卡", text("select name from uu_myapp where appid = 13"));
	}

	@Test
	public void iconAddressesNameTheUnitOrTheOwnApp() throws Exception {
		// The menu icon address carries unit_id=96160.
		assertTrue(SynOapApp.getMenuIconUrl(11, "sms", "f64").contains("unit_id=96160"));
		// An app of the user's own (no menu code) has its icon under appicon.
		assertTrue(SynOapApp.getMenuOrAppUrl(13, "", "f64").endsWith("/app/appicon?appid=13&size=f64"));
	}

	@Test
	public void installedPackageIsStartedWithTheSignedInUser() throws Exception {
		// Fills uu_app from the server before the jump. The missing-package tests write app 13's
		// row by hand instead.
		SynOapApp.initAppInfo(ME);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// A package with the one activity com.example.card.Main is installed in Robolectric's
		// package manager, so the jump finds it.
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = "com.example.card";
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = pkg.packageName;
		ActivityInfo main = new ActivityInfo();
		main.packageName = pkg.packageName;
		main.name = "com.example.card.Main";
		main.applicationInfo = pkg.applicationInfo;
		pkg.activities = new ActivityInfo[] {main};
		shadowOf(screen.getPackageManager()).installPackage(pkg);

		SynOapApp.jumpActivity(13, "card", "b1", screen, false);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.example.card.Main", intent.getComponent().getClassName());
		// The started activity gets a JSON extra "callFrom91U" with the session id, the OAP uid,
		// the business id passed in, and the app's name as comm_src.
		JSONObject call = new JSONObject(intent.getExtras().getString("callFrom91U"));
		assertEquals(sid, call.getString("sid"));
		assertEquals(20001, call.getLong("oap_uid"));
		assertEquals("b1", call.getString("bussid"));
		assertEquals(screen.getString(com.nd.weibo.R.string.app_name), call.getString("comm_src"));
		// Lets the version thread started by initAppInfo finish before sign-out.
		awaitVersions();
	}

	@Test
	public void missingPackageOffersItsDownload() throws Exception {
		// Same package string as the server's app 13, but nothing is installed.
		UDatabase.getDb(true).execSQL("insert into uu_app (uid, appid, code, name, packet_name, product_code) values"
				+ " (20001, 13, 'card', '校园卡', 'pkg=com.example.card&view=com.example.card.Main', 'card')");
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		SynOapApp.jumpActivity(13, "card", null, screen, false);
		// Nothing is started. Instead a dialog, naming the app from its row, asks whether to
		// download it.
		assertTrue(shadowOf(screen).getNextStartedActivity() == null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("暂未安装\"校园卡\"，是否现在下载!", shadowOf(dialog).getMessage().toString());
		// The neutral button starts the download into zxedu/download under the app's name.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		File apk = new File(Environment.getExternalStorageDirectory(), "zxedu/download/校园卡.apk");
		// Waits both for the file and for DownloadModule's task map to lose key 13 before the
		// whole content is read.
		SignedIn.waitFor(() -> apk.exists() && !com.nd.android.u.cloud.helper.DownloadModule.getDownTaskMap().containsKey(13));
		assertEquals("card 1.5", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void packageStringWithAnEmptyFuncStillOffersTheDownload() throws Exception {
		UDatabase.getDb(true).execSQL("insert into uu_app (uid, appid, code, name, packet_name, product_code) values"
				+ " (20001, 13, 'card', '校园卡', 'pkg=com.example.card&view=com.example.card.Main&func=', 'card')");
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// A trailing empty func= still leaves the package treated as missing.
		SynOapApp.jumpActivity(13, "card", null, screen, false);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("暂未安装\"校园卡\"，是否现在下载!", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void storedAppsAreListedByTypeAndFoundAgain() throws Exception {
		SynOapApp.initAppInfo(ME);
		// Loads the stored apps into GlobalVariable: 4 apps, listed as 2 entries because apps of a
		// known type share one entry.
		SynOapApp.getAppInfoByDB();
		assertEquals(4, GlobalVariable.getInstance().getAppList().size());
		// Apps of a known type are shown as one entry per type.
		assertEquals(2, GlobalVariable.getInstance().getAppAndTypeList().size());
		assertEquals("成绩查询", SynOapApp.getApplistById(12).get(0).getName());
		// getApplistById(12) gives the app itself first and then an entry with appid -1.
		assertEquals(-1, SynOapApp.getApplistById(12).get(1).getAppid());
		// Even with the in-memory list emptied, getOapApp still finds app 12 by its id and code.
		GlobalVariable.getInstance().getAppList().clear();
		assertEquals("成绩查询", SynOapApp.getOapApp(12, "score").getName());
		awaitVersions();
	}

	@Test
	public void businessAddressIsOpenedOnlyForABusinessItem() throws Exception {
		UDatabase.getDb(true).execSQL("insert into uu_app (uid, appid, code, name, url, bussurl) values (20001, 14, 'notice',"
				+ " '通知', 'http://127.0.0.1/notice', 'http://127.0.0.1/notice/item?sid={SID}&id={BUSSID}')");
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		SynOapApp.jumpActivity(14, "notice", "n7", screen, false);
		// With bussid n7, both marks are filled: {SID} with the signed-in session id and {BUSSID}
		// with n7. getNextStartedActivity takes each intent off Robolectric's queue, so each jump
		// is checked on its own.
		assertEquals("http://127.0.0.1/notice/item?sid=" + sid + "&id=n7",
				shadowOf(screen).getNextStartedActivity().getStringExtra(WebViewActivity.EXTARS_WEBVIEW_URL));
		SynOapApp.jumpActivity(14, "notice", null, screen, false);
		// Without a bussid, the plain url is opened.
		assertEquals("http://127.0.0.1/notice", shadowOf(screen).getNextStartedActivity().getStringExtra(WebViewActivity.EXTARS_WEBVIEW_URL));
		// The clear-messages entry and an app without its code open nothing.
		SynOapApp.jumpActivity(-1, "notice", null, screen, false);
		SynOapApp.jumpActivity(14, "", null, screen, false);
		// Neither of the two jumps above queued an intent.
		assertTrue(shadowOf(screen).getNextStartedActivity() == null);
	}
}
