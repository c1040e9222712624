/*
 * Walks through the first sign-in wizard inside Robolectric: login leads to the portrait step,
 * then the detail, tag and follow pages, and the flow ends on the main frame. Each page is started
 * through the base class, filled by clicks or by calling its setters, and followed to the next
 * page through next or started. The pages share state through the FirstLoginOptionData singleton,
 * which holds the portrait and the tag data, and results are checked at the server through
 * NdWeiboManager and TagCom. Several tests recreate an activity between starting the camera and
 * receiving its result, to check that the pending capture path and the fetched details survive the
 * recreation.
 */
package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.com.TagCom;
import com.nd.android.u.cloud.data.FirstLoginOptionData;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.oap.zxedu.R;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.PersonThirdInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The first sign-in: the wizard (portrait, my details, tags, people to follow), then the main frame. */
@RunWith(RobolectricTestRunner.class)
public class FirstLoginWizardTest extends StartTestBase {

	/**
	 * Writes a 300×400 PNG to a temporary file and closes the stream before returning. Callers
	 * rename this file onto the camera's output path, or pass it as an album pick.
	 */
	private static File photo() throws Exception {
		File file = File.createTempFile("photo", ".png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Waits for a screen's background task: its progress dialog closed. */
	private static void settle() throws InterruptedException {
		// Returns as well when no dialog exists yet, which happens when a page starts no
		// background work.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void firstSignInOpensTheWizard() throws Exception {
		// a teacher's identity the micro-blog has never seen
		String name = newAccount();
		bind(name, 1, "林老师");
		LoginActivity screen = start(LoginActivity.class, new Intent(ctx, LoginActivity.class));
		type(screen, com.nd.weibo.R.id.etAccount, name);
		type(screen, com.nd.weibo.R.id.etPassword, "pass1234");
		screen.findViewById(com.nd.weibo.R.id.login).performClick();
		waitFor(() -> started(screen, FirstSetMyPortrait.class));
	}

	@Test
	public void wizardSendsDetailsFollowsAndEndsOnTheMainFrame() throws Exception {
		signIn(boundAccount("0"), "pass1234");
		long uid = GlobalVariable.getInstance().getUid();
		FirstSetMyPortrait portrait = start(FirstSetMyPortrait.class, new Intent(ctx, FirstSetMyPortrait.class));
		portrait.findViewById(R.id.take_photo).performClick();
		Intent capture = shadowOf(portrait).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// A camera app is simulated: the PNG is moved to the Uri the page put in EXTRA_OUTPUT, and
		// then a RESULT_OK is sent with no data, so the page must read the photo from that path.
		assertTrue(photo().renameTo(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())));
		shadowOf(portrait).receiveResult(capture, Activity.RESULT_OK, null);
		// The 300-pixel-wide photo ends up as a 100-pixel-wide portrait.
		assertEquals(100, FirstLoginOptionData.getInstance().getPortraitBitmap().getWidth());
		portrait.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();

		FirstSetMyDetail detail = next(portrait, FirstSetMyDetail.class);
		settle();
		detail.findViewById(R.id.my_contact_rl_birtyday).performClick();
		Dialog birthday = ShadowDialog.getLatestDialog();
		// Each picker's set button accepts the picker's preset value, so no date or place is
		// typed.
		birthday.findViewById(R.id.button_set).performClick();
		detail.findViewById(R.id.my_contact_rl_native_place).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_set).performClick();
		// The view with id 2 is clicked, and the gender read back from the server below is 2.
		detail.findViewById(2).performClick();
		String bday = ((TextView) detail.findViewById(R.id.my_contact_tx_birtyday)).getText().toString();
		assertFalse(bday.isEmpty());
		detail.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();
		waitFor(() -> started(detail, PersonalityTag.class));

		PersonThirdInfo info = NdWeiboManager.getInstance(ctx).getPersonThirdInfo(uid);
		assertEquals(bday, info.getBirthDay());
		assertEquals(2, info.getGender());
		assertFalse(info.getProvince().isEmpty());
		StringBuilder version = new StringBuilder();
		// After the details are stored, loginSid must write "1" into the builder and report
		// success.
		assertTrue(NdWeiboManager.getInstance(ctx).loginSid(version));
		assertEquals("1", version.toString());

		PersonalityTag tags = next(detail, PersonalityTag.class);
		tags.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();
		ConcernFriends friends = next(tags, ConcernFriends.class);
		GridView grid = (GridView) friends.findViewById(R.id.image_grid_layout);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		friends.findViewById(R.id.btn_finish).performClick();
		waitFor(() -> started(friends, MainFrameActivty.class));
		// One card was tapped before finishing. The server's recommendation list must then be one
		// shorter than the grid.
		assertEquals(grid.getAdapter().getCount() - 1, NdWeiboManager.getInstance(ctx).getRecommend().size());
	}

	@Test
	public void tappedTagCardIsDroppedAndTheRestSent() throws Exception {
		signIn(boundAccount("0"), "pass1234");
		long uid = GlobalVariable.getInstance().getUid();
		ArrayList<TagInfo> mine = new ArrayList<TagInfo>();
		for (int id : new int[] { 7101, 7102 }) {
			TagInfo tag = new TagInfo();
			tag.setUid(uid);
			tag.setTagid(id);
			tag.setTagname("标签" + id);
			mine.add(tag);
		}
		// Two tags are stored locally for the user, and initData reloads the wizard's singleton
		// from the database. This gives the tag page exactly two cards.
		DaoFactory.getInstance().getTagDao().insertTagList(mine);
		FirstLoginOptionData.getInstance().initData();
		PersonalityTag tags = start(PersonalityTag.class, new Intent(ctx, PersonalityTag.class));
		GridView cards = (GridView) tags.findViewById(R.id.tag_manager_layout_grid);
		assertEquals(2, cards.getAdapter().getCount());
		cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
		assertEquals(1, cards.getAdapter().getCount());
		// Tapping a card removes it, so one card remains, and the counter shows 1 against its
		// limit of 20.
		assertEquals("已选择(1/20)个标签", ((TextView) tags.findViewById(R.id.tag_text_number)).getText().toString());
		tags.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();

		ConcernFriends friends = next(tags, ConcernFriends.class);
		settle();
		friends.findViewById(R.id.btn_finish).performClick();
		waitFor(() -> started(friends, MainFrameActivty.class));
		ArrayList<Long> with = new ArrayList<Long>(), without = new ArrayList<Long>();
		// searchTagUserCount fills the list with the users holding a tag. The kept tag must
		// include this user and the dropped one must not, and locally only one tag remains.
		new TagCom().searchTagUserCount(7102, 0, with);
		new TagCom().searchTagUserCount(7101, 0, without);
		assertTrue(with.contains(uid));
		assertFalse(without.contains(uid));
		assertEquals(1, DaoFactory.getInstance().getTagDao().findTag(uid).size());
	}

	@Test
	public void detailsMustAllBeSetAndTheBirthdayNotLater() throws Exception {
		signIn(boundAccount("0"), "pass1234");
		FirstSetMyDetail detail = start(FirstSetMyDetail.class, new Intent(ctx, FirstSetMyDetail.class));
		settle();
		// With nothing set, the checks report the birthday first, then the hometown, then the
		// gender. Each submit below fixes one field and moves the error to the next.
		detail.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();
		assertEquals(ctx.getString(R.string.err_msg_set_birthday), ShadowToast.getTextOfLatestToast());
		// A date in next year is refused with a toast and leaves the field empty, so the next
		// submit still complains about the birthday until a valid date is given.
		detail.GetDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 1, 1);
		assertEquals("生日大于当前日期", ShadowToast.getTextOfLatestToast());
		detail.GetDate(2001, 3, 7);
		// GetDate(2001, 3, 7) is shown zero-padded as 2001-03-07, with the month passed as given.
		assertEquals("2001-03-07", ((TextView) detail.findViewById(R.id.my_contact_tx_birtyday)).getText().toString());
		detail.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();
		assertEquals(ctx.getString(R.string.err_msg_set_hometown), ShadowToast.getTextOfLatestToast());
		detail.GetNativePlace("福建", "福州");
		detail.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();
		assertEquals(ctx.getString(R.string.err_msg_set_gender), ShadowToast.getTextOfLatestToast());
		assertFalse(started(detail, PersonalityTag.class));
	}

	@Test
	public void albumPhotoBecomesThePortrait() throws Exception {
		signIn(boundAccount("0"), "pass1234");
		FirstSetMyPortrait portrait = start(FirstSetMyPortrait.class, new Intent(ctx, FirstSetMyPortrait.class));
		portrait.findViewById(R.id.select_image).performClick();
		Intent pick = shadowOf(portrait).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The album result carries the PNG's file Uri as data. The 300×400 source gives a portrait
		// 100 pixels high and a display picture 150 pixels wide.
		shadowOf(portrait).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		Bitmap face = FirstLoginOptionData.getInstance().getPortraitBitmap();
		assertEquals(100, face.getHeight());
		assertEquals(150, FirstLoginOptionData.getInstance().getShowPicture().getWidth());
	}

	@Test
	public void cameraPhotoIsFoundAfterTheScreenWasRecreated() throws Exception {
		signIn(boundAccount("0"), "pass1234");
		ActivityController<FirstSetMyPortrait> controller = Robolectric.buildActivity(FirstSetMyPortrait.class,
				new Intent(ctx, FirstSetMyPortrait.class)).setup();
		controller.get().findViewById(R.id.take_photo).performClick();
		Intent capture = shadowOf(controller.get()).getNextStartedActivity();
		// the camera writes its file while the step waits behind it
		assertTrue(photo().renameTo(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())));
		// recreate() destroys the page and builds a new one from its saved state. The result then
		// goes to the new instance, which must still know the capture path.
		controller.recreate();
		shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, null);
		assertNotNull(FirstLoginOptionData.getInstance().getPortraitBitmap());
	}

	@Test
	public void fetchedBirthdayIsKeptWhenTheDetailsPageIsRecreated() throws Exception {
		signIn(boundAccount("0"), "pass1234");
		JSONObject third = new JSONObject();
		third.put("thirdinfo[bday]", "1990-05-06");
		third.put("thirdinfo[home_province]", "福建");
		third.put("thirdinfo[home_city]", "福州");
		third.put("thirdinfo[gender]", "1");
		// The details are stored at the server using the same form keys the wizard sends. The page
		// must then load and show the birthday it fetches.
		assertTrue(NdWeiboManager.getInstance(ctx).changePersonThirdInfo(third));
		ActivityController<FirstSetMyDetail> controller = Robolectric.buildActivity(FirstSetMyDetail.class,
				new Intent(ctx, FirstSetMyDetail.class)).setup();
		settle();
		assertEquals("1990-05-06", ((TextView) controller.get().findViewById(R.id.my_contact_tx_birtyday)).getText().toString());
		controller.recreate();
		settle();
		assertEquals("1990-05-06", ((TextView) controller.get().findViewById(R.id.my_contact_tx_birtyday)).getText().toString());
	}

	@Test
	public void cameraPhotoTakenBeforeTheDetailsPageWasRecreatedIsUsed() throws Exception {
		signIn(boundAccount("0"), "pass1234");
		ActivityController<FirstSetMyDetail> controller = Robolectric.buildActivity(FirstSetMyDetail.class,
				new Intent(ctx, FirstSetMyDetail.class)).setup();
		settle();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the page asks for an SD card
		controller.get().findViewById(R.id.imageMask).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent capture = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera wrote its file while the page waited behind it
		assertTrue(photo().renameTo(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())));
		// Clearing the shared portrait makes the final check prove that the recreated page loaded
		// the photo itself, rather than finding an earlier one left in the singleton.
		FirstLoginOptionData.getInstance().setPortraitBitmap(null);
		controller.recreate();
		settle();
		shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, null);
		assertNotNull(FirstLoginOptionData.getInstance().getPortraitBitmap());
	}
}
