/*
 * Robolectric tests of the photo wall, its filter and search, the member and tag walls, and the
 * tag editor, served by StubServer. Each test signs in as a fixed identity and resets
 * PhotoScreenCondition, the singleton that the filter screens write and the wall reads. Members
 * are written straight into the user and unit-relation tables, the way unit sync stores them.
 * Walls load in the background, so assertions poll with waitFor on the set of uids a layout holds
 * or on the texts shown in it, which texts() gathers. The last test signs out, signs back in
 * through the real sign-in screen, and reopens a tag wall to check the names read from the
 * database.
 */
package com.nd.android.u.cloud.activity;

import static com.nd.test.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.view.widge.waterfall.CommonWaterFallLayout;
import com.nd.android.u.cloud.view.widge.waterfall.FlowTag;
import com.nd.android.u.cloud.view.widge.waterfall.MemberFlowView;
import com.nd.android.u.cloud.view.widge.waterfall.WaterFallLayout;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.ui.TweetProfileActivity;
import com.nd.stubs.StubServer;
import com.nd.test.EmbeddedScreens;
import com.nd.test.SignedIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The photo wall (alumni, filter, search, member wall, profile on tap) and the tag screens, as
 * zhangsan (OAP 20004, unit 96160), the tags' people as 孙老师 (20006, unit 96180), against the
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoWallAndTagsTest {
	@After
	public void signOut() {
		// Runs after every test, including the one that signs in a second time through the sign-in
		// screen.
		SignedIn.signOut();
		// the sign-in screen's check at the bind service, kept by GlobalVariable past clear(); a new process starts without it
		GlobalVariable.getInstance().setHasCheckPreSid(false);
	}

	/**
	 * The OAP id of the signed-in identity, used as the owner uid of every row these tests store.
	 */
	private static final long ME = 20004;

	@BeforeClass
	public static void stubs() throws Exception {
		StubServer.ensureStarted();
	}

	@Before
	public void signIn() {
		SignedIn.asIdentity(10004, ME);
		// reInitValue clears any gender or department choice a previous test left in the
		// singleton.
		PhotoScreenCondition.getInstance().reInitValue();
	}

	/** Unit members as the unit sync stores them for the signed-in user. */
	private static void storeMember(long fid, String name, int gender) {
		// Two rows are written: the user row holds the name and gender, and the relation row links
		// the fid to unit 96160 under ME.
		OapUser u = new OapUser();
		u.setUid(ME);
		u.setFid(fid);
		u.setUnitid(96160);
		u.setUsername(name);
		u.setGender(gender);
		u.setSysavatar(0);
		DaoFactory.getInstance().getOapUserDao().insertUser(u);
		OapUnitRelation r = new OapUnitRelation();
		r.setUid(ME);
		r.setFid(fid);
		r.setUnitid(96160);
		DaoFactory.getInstance().getOapUnitRelationDao().insertUnitRelation(r);
	}

	private static HashSet<Long> set(List<Long> list) {
		// A null list gives an empty set, so a wall that has not loaded yet compares unequal
		// instead of throwing.
		return list == null ? new HashSet<Long>() : new HashSet<Long>(list);
	}

	private static HashSet<Long> set(Long... uids) {
		// Comparing as sets ignores the order in which the wall lists its members.
		return new HashSet<Long>(Arrays.asList(uids));
	}

	@Test
	public void alumniWallFiltersByGenderSearchesByNameAndOpensProfile() throws Exception {
		storeMember(20001, "王老师", 1);
		storeMember(20002, "陈家长", 2);
		storeMember(20003, "陈小明", 2);
		// the wall opens from the app centre
		WaterFallActivity wall = Robolectric.buildActivity(WaterFallActivity.class, AppCenterTest.tapOnSelectTab("综合应用", 14)).setup().get();
		// The alumni layout is found inside the container by the tag the activity gives it.
		final WaterFallLayout alumni = (WaterFallLayout) wall.findViewById(R.id.container)
				.findViewWithTag(WaterFallActivity.SECOND_INTENT_TAG);
		waitFor(() -> set(alumni.getUserList()).equals(set(20001L, 20002L, 20003L)));

		wall.findViewById(R.id.header_btn_filter).performClick();
		// The filter dialog is an AlertDialog. After the female choice is clicked, its negative
		// button closes it with that choice applied, leaving the two members stored with gender 2.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.findViewById(R.id.photoscreen_btn_schoolmate_female).performClick();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> set(alumni.getUserList()).equals(set(20002L, 20003L)));

		wall.findViewById(R.id.header_btn_search).performClick();
		((EditText) wall.findViewById(R.id.header_text_search)).setText("小明");
		// Idling the main looper before and after a short real sleep lets both the immediate and
		// the timed work of typing run before the search control is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		wall.findViewById(R.id.header_btn_search_control).performClick();
		// Only the member whose name contains the typed text remains.
		waitFor(() -> set(alumni.getUserList()).equals(set(20003L)));

		wall.findViewById(R.id.header_bt_switch_view).performClick();
		// idleFor advances the main looper's clock, so work the switch posted with a delay has run
		// before visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, wall.findViewById(R.id.waterfall_layout_grid_pager).getVisibility());
		assertEquals(View.GONE, wall.findViewById(R.id.waterfall_layout_pager).getVisibility());
		wall.findViewById(R.id.header_bt_switch_view).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, wall.findViewById(R.id.waterfall_layout_pager).getVisibility());

		// The item image exists only once the page's items are built. Clicking it starts the
		// profile with that member's uid as the uid extra.
		waitFor(() -> alumni.findViewById(R.id.flowview_item_image) != null);
		alumni.findViewById(R.id.flowview_item_image).performClick();
		Intent profile = shadowOf(wall).getNextStartedActivity();
		assertEquals(TweetProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(20003L, profile.getLongExtra("uid", 0));
	}

	@Test
	public void filterPicksADepartmentOfTheUnit() throws Exception {
		// One unit row and two department rows are stored, so the picker's tree has three rows:
		// the unit node plus two department nodes.
		OapUnit unit = new OapUnit();
		unit.setUid(ME);
		unit.setUnitid(96160);
		unit.setName("示例实验学校");
		DaoFactory.getInstance().getOapUnitDao().insertUnit(unit);
		ArrayList<OapDepart> departs = new ArrayList<OapDepart>();
		for (int id = 1; id <= 2; id++) {
			OapDepart d = new OapDepart();
			d.setUid(ME);
			d.setUnitid(96160);
			d.setDeptid(id);
			d.setDeptname(id == 1 ? "教务处" : "初一年级");
			departs.add(d);
		}
		DaoFactory.getInstance().getOapDepartDao().insertDepart(departs);
		PhotoScreenUnitActivity pick = Robolectric.buildActivity(PhotoScreenUnitActivity.class,
				new Intent().putExtra("unitid", 96160).putExtra("deptid", 0)).setup().get();
		ListView rows = (ListView) pick.findViewById(R.id.photoscreen_unit_listview);
		assertEquals(3, rows.getAdapter().getCount());
		// Row 2 is the second department. Clicking its checkbox picks it and finishes the picker,
		// writing department id 2 and its name into PhotoScreenCondition.
		View grade = rows.getAdapter().getView(2, null, rows);
		assertEquals("初一年级", ((TreeNode) rows.getAdapter().getItem(2)).getNodeName());
		grade.findViewById(R.id.singleselect_unit_item_checkbox).performClick();
		assertTrue(pick.isFinishing());
		assertEquals(2, PhotoScreenCondition.getInstance().getNewStatusDeitid());
		assertEquals("初一年级", PhotoScreenCondition.getInstance().getNewStatusSelectedNodeName());
	}

	@Test
	public void schoolMemberWallListsTheUnit() throws Exception {
		storeMember(20001, "王老师", 1);
		storeMember(20002, "陈家长", 2);
		storeMember(20003, "陈小明", 2);
		MemberWaterFallActivity wall = Robolectric.buildActivity(MemberWaterFallActivity.class,
				new Intent().putExtra("classid", 0)).setup().get();
		final ViewGroup columns = (ViewGroup) wall.findViewById(R.id.waterfall_container);
		// Members are spread over two columns, so the children of both columns are summed to count
		// the three stored members.
		waitFor(() -> ((ViewGroup) columns.getChildAt(0)).getChildCount() + ((ViewGroup) columns.getChildAt(1)).getChildCount() == 3);
		wall.findViewById(R.id.ivBack).performClick();
		assertTrue(wall.isFinishing());
	}

	@Test
	public void aWallItemOfAUserNotYetKnownShowsNoName() {
		// Uid 424242 has no stored user, so loadImage leaves the name empty rather than failing.
		MemberFlowView item = new MemberFlowView(Robolectric.buildActivity(Activity.class).setup().get(), 240);
		FlowTag tag = new FlowTag();
		tag.setUid(424242);
		item.setFlowTag(tag);
		item.loadImage();
		assertEquals("", ((TextView) item.findViewById(R.id.flowview_item_text_name)).getText().toString());
	}

	@Test
	public void aListSetWhileAPageLoadsIsShownWhenThatLoadEnds() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The layout is attached to a screen, and the looper is idled, before any list is set.
		CommonWaterFallLayout wall = new CommonWaterFallLayout(screen, 720, 3, "", null);
		screen.setContentView(wall);
		shadowOf(Looper.getMainLooper()).idle();
		wall.setmMemberInfoList(new ArrayList<Long>(Arrays.asList(20001L, 20002L)));
		// the first list's page is still loading when the search result replaces it
		wall.setmMemberInfoList(new ArrayList<Long>(Arrays.asList(20003L, 20004L, 20005L, 20006L)));
		final ViewGroup columns = (ViewGroup) wall.findViewById(R.id.waterfall_container);
		// Both lists would give 2 + 4 = 6 items over the three columns. Exactly 4 means only the
		// second list was laid out.
		waitFor(() -> ((ViewGroup) columns.getChildAt(0)).getChildCount() + ((ViewGroup) columns.getChildAt(1)).getChildCount()
				+ ((ViewGroup) columns.getChildAt(2)).getChildCount() == 4);
	}

	@Test
	public void tagsAreKeptWhenTheServerRefusesTheChange() throws Exception {
		// a session the server no longer knows
		GlobalVariable.getInstance().getSysconfiguration().setSessionId("gone");
		// Only tag id 1 is offered as the new choice. The number of stored tags is taken before
		// saving, for comparison afterwards.
		TagInfo basketball = new TagInfo();
		basketball.setTagid(1);
		ArrayList<TagInfo> chosen = new ArrayList<TagInfo>();
		chosen.add(basketball);
		TagManagerActivity editor = Robolectric.buildActivity(TagManagerActivity.class,
				new Intent().putExtra("tag_list", chosen)).setup().get();
		int before = DaoFactory.getInstance().getTagDao().findTag(ME).size();
		// Saving with the unknown session shows the failure toast, the editor stays open, and the
		// stored tags keep their count.
		editor.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();
		waitFor(() -> "保存失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertTrue(!editor.isFinishing());
		assertEquals(before, DaoFactory.getInstance().getTagDao().findTag(ME).size());
	}

	@Test
	public void ownTagsArePickedFromTheCatalogueShownByNameAndListTheirPeople() throws Exception {
		// 孙老师 of the other unit, signed in as the sign-in screen does: the tags' people are none of his contacts
		SignedIn.signOut();
		// signIn goes through the sign-in flow rather than asIdentity, so the session is made the
		// way the sign-in screen makes it.
		SignedIn.signIn("sunls", "sun12345");
		TagDetailActivity detail = Robolectric.buildActivity(TagDetailActivity.class,
				new Intent().putExtra("OAP_ID", 20006L)).setup().get();
		// The right header area starts the editor for a result. That intent is used to build a
		// real TagManagerActivity.
		detail.findViewById(com.nd.weibo.R.id.header_layout_right).performClick();
		Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
		final TagManagerActivity editor = Robolectric.buildActivity(TagManagerActivity.class, edit).setup().get();
		// Each row holds a tag name, then two texts that the tag's wall must show.
		String[][] walls = {{"书法", "王老师", "教书育人"}, {"篮球", "张三", "张三在此"}};
		for (int page = 0; page < 2; page++) {
			// Each catalogue page is one GridView child of the flow view. The tag is found there
			// by its text and clicked by its position.
			GridView catalogue = (GridView) ((ViewGroup) editor.findViewById(R.id.tag_manager_viewflow)).getChildAt(page);
			@SuppressWarnings("unchecked")
			int at = ((ArrayAdapter<String>) catalogue.getAdapter()).getPosition(walls[page][0]);
			catalogue.performItemClick(catalogue.getAdapter().getView(at, null, catalogue), at, at);
		}
		editor.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();
		waitFor(() -> editor.isFinishing());
		// receiveResult hands the editor's result intent back to the detail screen, as returning
		// from startActivityForResult would.
		shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

		// each card reads its tag's name, and its wall shows the people the stand-in holds with it
		GridView grid = (GridView) detail.findViewById(R.id.tag_manager_layout_grid);
		for (int i = 0; i < walls.length; i++) {
			View card = grid.getAdapter().getView(i, null, grid);
			assertEquals(walls[i][0], ((TextView) card.findViewById(R.id.tag_card_item_name)).getText().toString());
			// Clicking a card starts the tag wall. The wall is built from that intent and polled
			// until both expected texts appear.
			grid.performItemClick(card, i, i);
			Intent people = shadowOf(detail).getNextStartedActivity();
			assertEquals(TagWaterFallActivity.class.getName(), people.getComponent().getClassName());
			TagWaterFallActivity wall = Robolectric.buildActivity(TagWaterFallActivity.class, people).setup().get();
			List<String> shown = Arrays.asList(walls[i][1], walls[i][2]);
			waitFor(() -> texts(wall.findViewById(R.id.tag_waterfall_layout_contain)).containsAll(shown));
		}

		// 设置 › 注销 and in again on the sign-in screen: the 书法 wall's people, now read from his database, keep their names
		EmbeddedScreens.allow();
		MainFrameActivty frame = Robolectric.buildActivity(MainFrameActivty.class).setup().get();
		frame.findViewById(R.id.main_foot_layout_set).performClick();
		// The settings tab's current embedded screen holds the log-off row. Clicking it starts the
		// sign-in screen, which is built from that intent.
		frame.getLocalManager().getCurrentActivity().findViewById(R.id.logoff_layout).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(frame).getNextStartedActivity()).setup().get();
		((TextView) login.findViewById(com.nd.weibo.R.id.etAccount)).setText("sunls");
		((TextView) login.findViewById(com.nd.weibo.R.id.etPassword)).setText("sun12345");
		login.findViewById(com.nd.weibo.R.id.login).performClick();
		// A started activity means the sign-in completed.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		detail = Robolectric.buildActivity(TagDetailActivity.class, new Intent().putExtra("OAP_ID", 20006L)).setup().get();
		grid = (GridView) detail.findViewById(R.id.tag_manager_layout_grid);
		// Card 0 is the first tag saved above.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		TagWaterFallActivity again = Robolectric.buildActivity(TagWaterFallActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		waitFor(() -> texts(again.findViewById(R.id.tag_waterfall_layout_contain)).containsAll(Arrays.asList("王老师", "孙老师")));
		// the sign-in screen masks the typed password a second later, on a timer: here, not in the next test
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts the view's shown text views hold. */
	static List<String> texts(View v) {
		// Walks the tree depth first, taking a view's own text before its children's, in child
		// order. A view inside a hidden ancestor is still visited but adds nothing, since isShown
		// is false for it.
		List<String> texts = new ArrayList<String>();
		if (v instanceof TextView && v.isShown()) {
			texts.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return texts;
	}
}
