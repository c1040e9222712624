/*
 * Tests the app centre's desk of "my apps" and its select tab against the stub server, as the
 * teacher with uid 20001. Before each test the server's saved desk for that uid (a private map in
 * OapData, reached by reflection), the local uu_myapp rows and the cached app list are all
 * cleared, so every test starts from the unit's default desk. Most tests open the centre through
 * open(), which builds the activity, runs the app-info handler and waits for the progress bar to
 * hide. The tests read the desk from the activity's private channel list and compare it, and the
 * server's copy, as strings. Packages are installed and removed through Robolectric's package
 * manager, together with the matching broadcast.
 */
package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.bean.OapAppChannel;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.oap.zxedu.R;
import com.nd.stubs.OapData;
import com.nd.stubs.StubServer;
import com.nd.test.EmbeddedScreens;
import com.nd.test.SignedIn;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app centre (tab 3 of the main frame) of the signed-in teacher (OAP uid 20001). */
@RunWith(RobolectricTestRunner.class)
public class AppCenterTest {
	/**
	 * The teacher's uid; the SQL in signIn repeats it as a literal, so the two must change
	 * together.
	 */
	private static final long ME = 20001;
	private AppCenterActivity centre;
	/**
	 * Null when a test never opens the centre through open() or by hand, which signOut checks
	 * before tearing it down.
	 */
	private org.robolectric.android.controller.ActivityController<AppCenterActivity> screen;

	@BeforeClass
	public static void startStandIns() throws Exception {
		StubServer.ensureStarted();
	}

	@Before
	public void signIn() throws Exception {
		EmbeddedScreens.allow();
		// Removes the server's saved desk first, so each test sees no saved desk for this uid.
		userconf().remove(ME);
		SignedIn.signIn(SignedIn.TEACHER, SignedIn.PASSWORD);
		// Both local copies are cleared as well, so neither the database nor the cached list
		// carries a desk into the next test.
		UDatabase.getDb(true).execSQL("delete from uu_myapp where uid = 20001");
		GlobalVariable.getInstance().setAppList(null);
	}

	@After
	public void signOut() {
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		// Cleared again afterwards, because the stub server started in startStandIns is shared by
		// every test in the class.
		userconf().remove(ME);
		SignedIn.signOut();
	}

	@SuppressWarnings("unchecked")
	private static Map<Long, String> userconf() {
		try {
			Field f = OapData.class.getDeclaredField("userconf");
			f.setAccessible(true);
			return (Map<Long, String>) f.get(OapData.get());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void install(String pkg) {
		// Registers a PackageInfo with only its package name set in the shadow package manager.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Opens the centre and lets it fetch the unit's apps and the user's desk (IM's GETAPPINFO). */
	private AppCenterActivity open() throws Exception {
		screen = Robolectric.buildActivity(AppCenterActivity.class).setup();
		centre = screen.get();
		// Calls the handler that IM's GETAPPINFO would run, then waits for the progress bar to
		// hide, which marks that the fetch has been applied.
		centre.handler_CMD_GETAPPINFO();
		View progress = centre.findViewById(R.id.appcenter_progressbar);
		SignedIn.waitFor(() -> progress.getVisibility() == View.GONE);
		return centre;
	}

	@SuppressWarnings("unchecked")
	private List<OapAppChannel> desk() {
		try {
			Field f = AppCenterActivity.class.getDeclaredField("lstMyAppChannel");
			f.setAccessible(true);
			return (List<OapAppChannel>) f.get(centre);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Flattens the desk into "channel:app app channel:app", e.g. the default desk gives "教务助手:短信群发
	 * 成绩查询"; a second channel follows the first one's trailing space, and trim removes the final
	 * space.
	 */
	private String deskNames() {
		StringBuilder s = new StringBuilder();
		for (OapAppChannel c : desk()) {
			s.append(c.getName()).append(':');
			for (OapApp app : c.getAppList()) {
				s.append(app.getName()).append(' ');
			}
		}
		return s.toString().trim();
	}

	/** The row of a select-app channel, as its list shows it. */
	private static View channelRow(AppCenterActivity centre, String name) {
		ListView list = (ListView) centre.findViewById(R.id.appcenter_lv_selectapp);
		// Starts after the header rows so headers are never compared by name; if no channel
		// matches, the test fails with the channel's name.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((android.widget.TextView) row.findViewById(R.id.appchannel_tv_name)).getText().toString().equals(name)) {
				return row;
			}
		}
		throw new AssertionError("no channel " + name);
	}

	/** What a tap on the app, in its channel of a freshly opened centre's select tab, starts. */
	static Intent tapOnSelectTab(String channel, int appid) throws Exception {
		// Uses its own controller and centre rather than the instance fields, and waits on the
		// progress bar without calling the fetch handler.
		org.robolectric.android.controller.ActivityController<AppCenterActivity> screen = Robolectric.buildActivity(AppCenterActivity.class).setup();
		AppCenterActivity centre = screen.get();
		SignedIn.waitFor(() -> centre.findViewById(R.id.appcenter_progressbar).getVisibility() == View.GONE);
		// The app is looked up in the select tab's channel rows, so that tab is switched on first.
		centre.findViewById(R.id.appcenter_rbtn_selectapp).performClick();
		tapApp((GridView) channelRow(centre, channel).findViewById(R.id.appchannel_gv_app), appid);
		screen.pause(); // under the screen it starts (which parks its ads' wheel)
		// Returns null if the tap started nothing.
		return shadowOf(centre).getNextStartedActivity();
	}

	private static void tapApp(GridView grid, int appid) {
		// Matches on appid rather than on position; if no app matches, the test fails with the
		// appid.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((OapApp) grid.getAdapter().getItem(i)).getAppid() == appid) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return;
			}
		}
		throw new AssertionError("no app " + appid);
	}

	private static String serverDesk() {
		String conf = userconf().get(ME);
		StringBuilder s = new StringBuilder();
		try {
			// A missing saved desk counts as an empty array, giving "", otherwise each entry's
			// appid in order, e.g. "11 12 13".
			JSONArray a = new JSONArray(conf == null ? "[]" : conf);
			for (int i = 0; i < a.length(); i++) {
				s.append(a.getJSONObject(i).getInt("appid")).append(' ');
			}
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		return s.toString().trim();
	}

	@Test
	public void myAppsAddedFromAChannelAndRemovedAreSavedToTheServer() throws Exception {
		// The package is installed before opening, so tapping the card app launches it by package
		// and also puts it on the desk.
		install("com.example.card");
		open();
		// Starting desk: one channel holding the unit's two apps.
		assertEquals("教务助手:短信群发 成绩查询", deskNames());
		((android.widget.RadioButton) centre.findViewById(R.id.appcenter_rbtn_selectapp)).performClick();
		tapApp((GridView) channelRow(centre, "综合应用").findViewById(R.id.appchannel_gv_app), 13);
		assertEquals("com.example.card", shadowOf(centre).getNextStartedActivity().getPackage());
		// The desk changes in the background; the new app lands in a channel of its own at the
		// end.
		SignedIn.waitFor(() -> deskNames().endsWith("综合应用:校园卡"));
		// The server's saved desk now lists the two default appids plus 13.
		assertEquals("11 12 13", serverDesk());

		// removed from the phone: off the desk, and the server's desk follows
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.card");
		// The deletion is followed by the PACKAGE_REMOVED broadcast, with the package as its data
		// URI.
		centre.sendBroadcast(new Intent("android.intent.action.PACKAGE_REMOVED", Uri.parse("package:com.example.card")));
		// The server copy and the local desk are each waited for, since both change in the
		// background.
		SignedIn.waitFor(() -> "11 12".equals(serverDesk()));
		SignedIn.waitFor(() -> deskNames().equals("教务助手:短信群发 成绩查询"));
	}

	/** The desk's grid of a channel, as its expandable list shows it. */
	private GridView deskGrid(int group) {
		// Builds child 0 of the given group, which holds that channel's grid of apps.
		ExpandableListView elv = (ExpandableListView) centre.findViewById(R.id.appcenter_elv_myapp);
		return (GridView) elv.getExpandableListAdapter().getChildView(group, 0, true, null, elv)
				.findViewById(R.id.appcenter_elvitem_child_gv_app);
	}

	@Test
	public void uninstallModeOffersToUninstallAnInstalledApp() throws Exception {
		install("com.example.card");
		// Saves app 13 on the server's desk before opening, so the centre loads it without any
		// tap.
		userconf().put(ME, "[{\"appid\":13,\"code\":\"card\",\"name\":\"校园卡\",\"menutype\":\"life\","
				+ "\"packet_name\":\"pkg=com.example.card&view=com.example.card.Main\",\"display\":0,\"seq\":3}]");
		open();
		SignedIn.waitFor(() -> deskNames().endsWith("综合应用:校园卡"));
		CheckBox uninstall = (CheckBox) centre.findViewById(R.id.appcenter_chb_uninstall);
		uninstall.performClick();
		assertTrue(uninstall.isChecked());
		GridView grid = deskGrid(1);
		View card = grid.getAdapter().getView(0, null, grid);
		View delete = card.findViewById(R.id.item_myapp_iv_delete);
		// In uninstall mode the installed app on the desk shows the delete badge.
		assertEquals(View.VISIBLE, delete.getVisibility());
		// the unit's own sms app stays
		assertEquals(View.GONE, deskGrid(0).getAdapter().getView(0, null, grid).findViewById(R.id.item_myapp_iv_delete).getVisibility());
		// Deleting asks for confirmation; the neutral button confirms, and idling the main looper
		// lets the dialog's action run before the intent is read.
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent next = shadowOf(centre).getNextStartedActivity();
		// Confirmation hands over to the system uninstaller, with the package URI as data.
		assertEquals(Intent.ACTION_DELETE, next.getAction());
		assertEquals("package:com.example.card", next.getDataString());
	}

	@Test
	public void uninstallModeWithNothingInstalledSaysSoAndUnchecks() throws Exception {
		// Nothing is installed here, so uninstall mode has no app to offer.
		open();
		CheckBox uninstall = (CheckBox) centre.findViewById(R.id.appcenter_chb_uninstall);
		uninstall.performClick();
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("暂时没有可以缷载的应用！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Dismissing the dialog leaves the checkbox unchecked.
		assertFalse(uninstall.isChecked());
	}

	@Test
	public void moreOpensTheChannelWithAllItsApps() throws Exception {
		open();
		((android.widget.RadioButton) centre.findViewById(R.id.appcenter_rbtn_selectapp)).performClick();
		// the photo wall is one of the unit's own screens
		tapApp((GridView) channelRow(centre, "综合应用").findViewById(R.id.appchannel_gv_app), 14);
		// The photo wall opens as an activity of this app, not as an outside package.
		assertEquals(WaterFallActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		// The channel row's "more" button opens the full channel list.
		channelRow(centre, "综合应用").findViewById(R.id.appchannel_ibtn_more).performClick();
		Intent next = shadowOf(centre).getNextStartedActivity();
		assertEquals(AppChannelActivity.class.getName(), next.getComponent().getClassName());
		AppChannelActivity channel = Robolectric.buildActivity(AppChannelActivity.class, next).setup().get();
		ListView list = (ListView) channel.findViewById(R.id.appchannel_listview);
		// The channel holds two apps, the card and the photo wall.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("校园卡", ((android.widget.TextView) row.findViewById(R.id.item_appchannel_tv_appname)).getText().toString());
		// The card is not installed in this test, so its button offers a download; compare
		// anInstalledAppOfAChannelOpensFromItsList.
		assertEquals("下载", ((android.widget.Button) row.findViewById(R.id.item_appchannel_btn_download)).getText().toString());
		// Finished directly because screen does not track this activity.
		channel.finish();
	}

	@Test
	public void adsFromTheServerTurnOnTheSelectTab() throws Exception {
		open();
		ViewPager pager = (ViewPager) centre.findViewById(R.id.selectapp_header_viewpager);
		// The server's ads fill the pager with two pages.
		SignedIn.waitFor(() -> pager.getAdapter().getCount() == 2);
		((android.widget.RadioButton) centre.findViewById(R.id.appcenter_rbtn_selectapp)).performClick();
		Field pics = AppCenterActivity.class.getDeclaredField("lstAdPics");
		pics.setAccessible(true);
		com.nd.android.u.image.asyncImageView.AsyncImageView first =
				(com.nd.android.u.image.asyncImageView.AsyncImageView) ((List<?>) pics.get(centre)).get(0);
		// Waits for the first ad picture, read from the activity's private list, to have a bitmap
		// before watching the pager.
		SignedIn.waitFor(() -> first.getBitmap() != null);
		// Polls up to 700 times with 10 ms sleeps, about 7 seconds plus idling, for the pager to
		// advance by itself; idling the main looper each round runs its posted steps.
		for (int i = 0; i < 700 && pager.getCurrentItem() == 0; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void myAppsTypeEntryOpensTheCategoryListWhoseAppOpens() throws Exception {
		// Loads the unit's apps for the uid and puts the stored ones into the global list; the
		// type list is emptied before the screen is built.
		com.nd.android.u.cloud.business.SynOapApp.initAppInfo(ME);
		GlobalVariable.getInstance().setAppList(com.nd.android.u.cloud.db.DaoFactory.getInstance().getOapAppDao().searchOapApps(ME));
		GlobalVariable.getInstance().getAppAndTypeList().clear();
		MainAppActivity mine = Robolectric.buildActivity(MainAppActivity.class).setup().get();
		GridView types = (GridView) mine.findViewById(R.id.mainapp_grid);
		int edu = -1;
		// Keeps the last entry whose menutype is "edu"; if none matches, edu stays -1 and the
		// click targets an invalid position.
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			if ("edu".equals(((OapApp) types.getAdapter().getItem(i)).getMenutype())) {
				edu = i;
			}
		}
		// The click carries no view, only the position and id.
		types.performItemClick(null, edu, edu);
		Intent next = shadowOf(mine).getNextStartedActivity();
		assertEquals(MainAppListActivity.class.getName(), next.getComponent().getClassName());
		MainAppListActivity list = Robolectric.buildActivity(MainAppListActivity.class, next).setup().get();
		// The list screen's title is the name of the edu category.
		assertEquals("教务助手", ((android.widget.TextView) list.findViewById(R.id.app_text_title)).getText().toString());
		GridView apps = (GridView) list.findViewById(R.id.appsplug_grid);
		assertEquals(2, apps.getAdapter().getCount());
		// App 12 opens in WebViewActivity.
		tapApp(apps, 12);
		Intent page = shadowOf(list).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// the web app's page is opened with the user's session
		assertEquals("http://127.0.0.1/score?sid=" + GlobalVariable.getInstance().getSysconfiguration().getSessionId() + "&uid=20001",
				page.getStringExtra(WebViewActivity.EXTARS_WEBVIEW_URL));
	}

	@Test
	public void anAppOfAChannelInstalledMeanwhileGoesOnTheDeskMarkedNew() throws Exception {
		open();
		// The package is installed only after the centre has loaded, so the desk must react to the
		// PACKAGE_ADDED broadcast.
		install("com.example.card");
		centre.sendBroadcast(new Intent("android.intent.action.PACKAGE_ADDED", Uri.parse("package:com.example.card")));
		SignedIn.waitFor(() -> deskNames().endsWith("综合应用:校园卡"));
		assertEquals("11 12 13", serverDesk());
		GridView grid = deskGrid(1);
		// An app added this way shows the "new" badge.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_myapp_iv_new).getVisibility());
	}

	@Test
	public void anInstalledAppOfAChannelOpensFromItsList() throws Exception {
		install("com.example.card");
		// Loads the app info without opening the centre; the channel screen is opened directly,
		// with the channel's name and code as extras.
		com.nd.android.u.cloud.business.SynOapApp.initAppInfo(ME);
		AppChannelActivity channel = Robolectric.buildActivity(AppChannelActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				AppChannelActivity.class).putExtra("channel_name", "综合应用").putExtra("channel_code", "life")).setup().get();
		ListView list = (ListView) channel.findViewById(R.id.appchannel_listview);
		android.widget.Button open = (android.widget.Button) list.getAdapter().getView(0, null, list).findViewById(R.id.item_appchannel_btn_download);
		// Installed this time, so the same button offers to open the app and launches its package.
		assertEquals("打开", open.getText().toString());
		open.performClick();
		assertEquals("com.example.card", shadowOf(channel).getNextStartedActivity().getPackage());
	}

	@Test
	public void backTwiceQuicklyLeavesTheApp() throws Exception {
		open();
		// The first back press only shows the "press again to exit" toast and leaves the centre
		// open.
		centre.onBackPressed();
		assertEquals("再按一次将退出", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(centre.isFinishing());
		centre.onBackPressed();
		assertTrue(centre.isFinishing());
	}

	@Test
	public void aFetchThatFailedBeforeIsRetriedWhenTheCentreOpens() throws Exception {
		com.nd.android.u.cloud.helper.SharedPreferenceHelper prefs =
				com.nd.android.u.cloud.helper.SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
		// Marks a fetch as pending, so the centre runs it on setup without handler_CMD_GETAPPINFO
		// being called.
		prefs.saveBooleanKey("isgetappinfo", true);
		screen = Robolectric.buildActivity(AppCenterActivity.class).setup();
		centre = screen.get();
		View progress = centre.findViewById(R.id.appcenter_progressbar);
		SignedIn.waitFor(() -> progress.getVisibility() == View.GONE);
		// The flag is read with a default of true, so false proves it was actually rewritten to
		// false.
		assertFalse(prefs.loadBooleanKey("isgetappinfo", true));
		assertEquals("教务助手:短信群发 成绩查询", deskNames());
	}

	@Test
	public void aDeskAppShowsItsNewMessagesCount() throws Exception {
		open();
		GridView grid = deskGrid(0);
		// Each poll builds a fresh row view, so the latest count is read.
		SignedIn.waitFor(() -> "2".equals(((android.widget.TextView) grid.getAdapter().getView(0, null, grid)
				.findViewById(R.id.item_myapp_tv_count)).getText().toString()));
		View sms = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, sms.findViewById(R.id.item_myapp_tv_count).getVisibility());
		// The sms app shows its count and no "new" badge.
		assertEquals(View.GONE, sms.findViewById(R.id.item_myapp_iv_new).getVisibility());
	}
}
