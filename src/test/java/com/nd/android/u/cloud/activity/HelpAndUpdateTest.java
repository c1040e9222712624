/*
 * Robolectric tests that drive the settings tab's update check against the version service stub,
 * and that cover the help screen, the about screen and the account-clearing dialog.
 * installAheadOfNewest sets the installed package's version code relative to the newest version
 * the service reports, so each update test chooses whether it expects an offer or a "newest"
 * toast. settingsTab opens the main frame on its settings tab and returns that tab's child
 * activity. ctx, user, openFrame, waitFor and started come from the base class. The failure test
 * swaps a static field of VersionApi and restores it in finally, so later tests see the published
 * versions again.
 */
package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.ui.dialog.ClearAccountDialog;
import com.nd.android.u.oap.zxedu.R;
import com.nd.rj.common.login.LoginPro;
import com.nd.stubs.VersionApi;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Check for updates, the help and about screens, clearing the account data. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndUpdateTest extends FrameTestBase {

	/** Sets the installed build's version code, against the newest the version service knows. */
	private int installAheadOfNewest(int ahead) throws Exception {
		// Asks the version service, through OapRequestProcessImpl, for the newest version code of
		// this app id and product.
		int newest = OapRequestProcessImpl.getInstance().getAppByAppid(Configuration.MYAPPID, Configuration.MYPRODUCT).getVer();
		// Example: with newest 5, ahead -1 installs 4, so an offer is expected, while ahead 0
		// installs 5, so the check reports the newest.
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionCode = newest + ahead;
		return newest;
	}

	private SettingActivity settingsTab() {
		// The frame hosts each tab as a child activity in its local manager, and the settings
		// child is the one that owns helpupdate_layout.
		return (SettingActivity) openFrame(MainFrameActivty.SETTAB).getLocalManager().getCurrentActivity();
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
		installAheadOfNewest(-1);
		SettingActivity tab = settingsTab();
		tab.findViewById(R.id.helpupdate_layout).performClick();
		// The check shows a ProgressDialog first, so waiting until the latest dialog is something
		// else means the result dialog has replaced it.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本更新", shadowOf(offer).getTitle().toString());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.newver_image).getVisibility());
		assertTrue(PubFunction.isNewVersion(ctx));

		// The download writes to external storage, so the storage is marked mounted before the
		// offer is accepted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 10001 is the one the download updates, and its text reaching "下载完成" marks
		// the end of the asynchronous download.
		waitFor(() -> shadowOf(nm).getNotification(10001) != null
				&& "下载完成".equals(shadowOf(nm).getNotification(10001).extras.getString("android.text")));
		File apk = new File(Environment.getExternalStorageDirectory(), Configuration.PATH + "/download/"
				+ ctx.getString(com.nd.weibo.R.string.app_name) + ".apk");
		// The stubbed download body starts with the product name and a space, which ties the file
		// to this product.
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith(Configuration.MYPRODUCT + " "));
	}

	@Test
	public void theSameVersionIsTheNewest() throws Exception {
		installAheadOfNewest(0);
		SettingActivity tab = settingsTab();
		tab.findViewById(R.id.helpupdate_layout).performClick();
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// In the equal case no offer dialog follows, so the latest dialog is still the progress
		// dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertEquals(View.GONE, tab.findViewById(R.id.newver_image).getVisibility());
	}

	@Test
	public void aFailedCheckIsReportedNotTakenForTheNewest() throws Exception {
		Field versions = VersionApi.class.getDeclaredField("versions");
		versions.setAccessible(true);
		Object published = versions.get(null);
		// The replacement is built with the no-argument constructor of the field's declared type,
		// so that type must have one.
		versions.set(null, versions.getType().getConstructor().newInstance()); // the version service knows no product
		try {
			settingsTab().findViewById(R.id.helpupdate_layout).performClick();
			// An empty lookup must surface as the "cannot connect to server" toast, not as the
			// newest-version toast.
			waitFor(() -> "无法连接服务器".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restoring in finally keeps the static state intact for other tests even when the
			// wait fails.
			versions.set(null, published);
		}
	}

	@Test
	public void helpShowsTheNewMarkAndOpensFeedback() {
		// The flag is stored before HelpActivity is created so that the screen shows the
		// new-version mark on setup.
		PubFunction.saveNewVersion(ctx);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals("帮助", ((TextView) help.findViewById(com.nd.weibo.R.id.header_text_title)).getText().toString());
		assertEquals(View.VISIBLE, help.findViewById(R.id.newver_image).getVisibility());
		help.findViewById(R.id.help_suggestsubitopinion_layout).performClick();
		assertEquals(SuggestSubitopinionActivity.class.getName(), started(help));
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheSiteAndFeedback() {
		HelpUpdateActivity about = Robolectric.buildActivity(HelpUpdateActivity.class).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.versionnum_value)).getText().toString());
		about.findViewById(R.id.officialwebsite).performClick();
		// getNextStartedActivity consumes this intent, so the next started intent read afterwards
		// is the feedback one.
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(Configuration.OFFICIALWEBSITE_URL, site.getDataString());
		about.findViewById(R.id.feedback).performClick();
		assertEquals(SuggestSubitopinionActivity.class.getName(), started(about));
	}

	@Test
	public void clearAccountDataRemovesAccountsRecordsAndFiles() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), Configuration.PATH);
		// mkdirs returns true only when it creates the directory, so the folder is new here, and
		// its removal is checked at the end.
		assertTrue(new File(dir, "download").mkdirs());
		assertFalse(LoginPro.getInstance(ctx).getUserList().isEmpty());
		assertTrue(DaoFactory.getInstance().getUserInfoDAO().findUserInfo(user.getOapUid()) != null);
		// The single-element array lets the anonymous handler record the message it received.
		final int[] done = new int[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				done[0] = msg.what;
			}
		};
		// ClearAccountDialog is shown over a plain, set-up Activity and reports completion through
		// the handler.
		AlertDialog dialog = new ClearAccountDialog(Robolectric.buildActivity(android.app.Activity.class).setup().get(), handler).show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper delivers any message queued to the handler before the assertions
		// read done.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, done[0]);
		assertTrue(LoginPro.getInstance(ctx).getUserList().isEmpty());
		assertNull(DaoFactory.getInstance().getUserInfoDAO().findUserInfo(user.getOapUid()));
		assertFalse(dir.exists());
	}
}
