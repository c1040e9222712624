/*
 * Drives the caches the app shows images with. SimpleHeadImageLoader and
 * ProfileHeadImageCacheManager handle head faces and app and type icons,
 * ProfileUserShowImageCacheManager handles show photos, and SimpleGroupHeadImageLoader handles
 * group faces. Before each test, external storage is mounted and two friends of user 20001 are
 * cached: male 20004 with a seeded face and female 20003 without one. tearDown clears the user
 * cache and the current user. Fetched images reach views through the main looper, so waitFor idles
 * it until a condition holds, and images are told apart by width and centre colour.
 */
package com.nd.android.u.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.oap.zxedu.R;
import com.nd.stubs.ImageApi;
import com.nd.stubs.StubServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Head images, icons and show photos as the app shows them, fetched from the image stand-in
 * (seeded faces: 20001 and 20004; show photo: 20001).
 */
@RunWith(RobolectricTestRunner.class)
public class HeadImageTest {
	/**
	 * Apart from ZHANG, these users have no face on the server unless a test puts one: NOFACE
	 * never gets one, and ME, LATER, FILED and REUSED each get theirs from ImageApi.putFace in
	 * their own test.
	 */
	private static final long ZHANG = 20004, NOFACE = 20003, ME = 20005, LATER = 20006, FILED = 20007, REUSED = 20008;
	/**
	 * Centre colour of ZHANG's seeded face, which is 100 pixels wide.
	 */
	private static final int ZHANG_COLOR = Color.parseColor("#d9534f");
	private ProfileHeadImageCacheManager heads;

	@BeforeClass
	public static void startStandIns() throws Exception {
		StubServer.ensureStarted();
	}

	/** Two friends of a signed-in user (uid 20001), known to the app with their own faces. */
	@Before
	public void setUp() {
		// Faces are written to and read from external storage; one test unmounts it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		heads = OapApplication.getmProfileHeadImageCacheManager();
		UserCacheManager.getInstance().clear();
		// Gender 1 gives the male placeholder and 2 the female one, as the placeholder assertions
		// show.
		friend(ZHANG, 1);
		friend(NOFACE, 2);
	}

	@After
	public void tearDown() {
		UserCacheManager.getInstance().clear();
		GlobalVariable.getInstance().setCurrentUser(null);
	}

	/**
	 * Caches a friend of user 20001 under fid in UserCacheManager, where the loaders look up the
	 * gender.
	 */
	private static OapUser friend(long fid, int gender) {
		OapUser user = new OapUser();
		user.setUid(20001);
		user.setFid(fid);
		user.setGender(gender);
		UserCacheManager.getInstance().putCache(fid, user);
		return user;
	}

	/**
	 * Tries up to 500 times, idling the main looper and sleeping 10 ms each time, so about five
	 * seconds at most, then fails with "timed out" if the condition is still false.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	static Bitmap shown(ImageView view) {
		// The cast expects the loaders to have set a BitmapDrawable.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static int centre(Bitmap bitmap) {
		// One centre pixel suffices because every test image is a single solid colour.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/**
	 * Encodes a size-by-size PNG of one colour, so a face can be recognised by its width and
	 * centre pixel.
	 */
	private static byte[] png(int size, java.awt.Color color) throws Exception {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) img.setRGB(x, y, color.getRGB());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	@Test
	public void displayShowsPlaceholderThenFetchedFaceKeptInMemoryAndOnFile() throws Exception {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		SimpleHeadImageLoader.display(view, ZHANG);
		// The view is tagged with the face URL, which later decides whether a late result still
		// belongs to it.
		assertEquals(OapImageSupportCom.getFaceurl(ZHANG), view.getTag());
		assertEquals(16, shown(view).getWidth()); // the male default
		// Waits for the 100-pixel seeded face to replace the 16-pixel placeholder.
		waitFor(() -> shown(view).getWidth() == 100);
		assertEquals(ZHANG_COLOR, centre(shown(view)));
		HeadImageManager manager = heads.getHeadImageManager();
		// The face is kept in memory, its update time is recorded, and its PNG is written under
		// Configuration.PATH/head as head_<uid>.png.
		assertTrue(manager.isContains(new HeadImage(ZHANG, false)));
		assertTrue(manager.isContainUpdateTime(ZHANG));
		assertTrue(new File(Environment.getExternalStorageDirectory(), Configuration.PATH + "/head/head_" + ZHANG + ".png").exists());
		// shown again from memory, no placeholder
		ImageView again = new ImageView(RuntimeEnvironment.getApplication());
		SimpleHeadImageLoader.display(again, ZHANG);
		assertEquals(ZHANG_COLOR, centre(shown(again)));
	}

	@Test
	public void aFetchedFaceIsTakenFromItsFileUntilValidatedAgain() throws Exception {
		friend(FILED, 1);
		// The first face is red and 50 wide; the second, put after it is fetched, is green and 70
		// wide.
		ImageApi.putFace(FILED, png(50, java.awt.Color.RED));
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		SimpleHeadImageLoader.display(view, FILED);
		waitFor(() -> shown(view).getWidth() == 50);

		ImageApi.putFace(FILED, png(70, java.awt.Color.GREEN));
		heads.getHeadImageManager().clear(); // memory lost, as on a new start
		SimpleHeadImageLoader.display(view, FILED);
		// Waits for anything but the 16-pixel placeholder, then expects the red 50-pixel face from
		// the file rather than the newer one on the server, since the update time was not
		// validated again.
		waitFor(() -> shown(view).getWidth() != 16);
		assertEquals(50, shown(view).getWidth());
		assertEquals(Color.RED, centre(shown(view)));
	}

	/** A list row reused for another user keeps that user's face when the first one arrives late. */
	@Test
	public void aReusedViewShowsOnlyTheLastUsersFace() throws Exception {
		friend(REUSED, 1);
		ImageApi.putFace(REUSED, png(30, java.awt.Color.YELLOW));
		ImageView row = new ImageView(RuntimeEnvironment.getApplication());
		SimpleHeadImageLoader.display(row, REUSED);
		waitFor(() -> shown(row).getWidth() == 30);
		// ZHANG's face is not in memory yet, so it is fetched in the background; REUSED's is, so
		// it shows at once.
		SimpleHeadImageLoader.display(row, ZHANG); // fetched in the background
		SimpleHeadImageLoader.display(row, REUSED); // from memory at once
		HeadImageManager manager = heads.getHeadImageManager();
		// Once ZHANG's face is cached, the looper is idled so its result reaches the row; the tag
		// still names REUSED, so the yellow face stays.
		waitFor(() -> manager.isContains(new HeadImage(ZHANG, false)));
		Thread.sleep(50); // its message
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(OapImageSupportCom.getFaceurl(REUSED), row.getTag());
		assertEquals(Color.YELLOW, centre(shown(row)));
	}

	@Test
	public void grayFaceIsCachedApartAndFailedFetchGivesTheDefault() throws Exception {
		final Bitmap[] got = new Bitmap[2];
		// A gray request returns the gray male placeholder at once and later calls back with the
		// fetched 100-pixel face.
		Bitmap placeholder = heads.get(ZHANG, 0, true, (url, gray, bitmap) -> got[0] = bitmap);
		assertSame(HeadImageCache.mDefaultMaleGrayBitmap, placeholder);
		waitFor(() -> got[0] != null);
		assertEquals(100, got[0].getWidth());
		// Gray and normal faces are separate entries, told apart by HeadImage's gray flag.
		assertSame(got[0], heads.getHeadImageManager().get(new HeadImage(ZHANG, true)));
		assertNotSame(got[0], heads.getHeadImageManager().get(new HeadImage(ZHANG, false)));

		// no face on the server: the woman's default first, then the default picture
		assertSame(HeadImageCache.mDefaultFemaleBitmap, heads.get(NOFACE, 0, false, (url, gray, bitmap) -> got[1] = bitmap));
		waitFor(() -> got[1] != null);
		// For a face the server lacks, the callback gets mDefaultBitmap, not the female
		// placeholder returned first.
		assertSame(HeadImageCache.mDefaultBitmap, got[1]);
	}

	@Test
	public void withoutSdCardOrUidTheDefaultIsShownAndNothingFetched() throws Exception {
		// Uid 0 returns the male default without a callback.
		assertSame(HeadImageCache.mDefaultMaleBitmap, heads.get(0, 0, false, null));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// With storage unmounted, the gender default is returned, gray or not as asked.
		assertSame(HeadImageCache.mDefaultFemaleGrayBitmap, heads.get(NOFACE, 0, true, null));
		friend(20001, 1);
		final Bitmap[] got = new Bitmap[1];
		assertSame(HeadImageCache.mDefaultMaleBitmap, heads.get(20001, 0, false, (url, gray, bitmap) -> got[0] = bitmap));
		// Gives any fetch time to run; a callback that stays null and no recorded update time show
		// none happened.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, got[0]);
		assertFalse(heads.getHeadImageManager().isContainUpdateTime(20001));
	}

	/**
	 * As the portrait screen does: the upload of a new face, the wait for the server's new time,
	 * then changeUserImage with the uploaded picture (PictureFragmentActivity).
	 */
	@Test
	public void changeUserImageReplacesTheSystemAvatarByTheUploadedFace() throws Exception {
		BindUser me = new BindUser();
		me.setUid(ME);
		me.setSysavatar(2);
		GlobalVariable.getInstance().setCurrentUser(me);
		// Stored in the database too, so the reset of sysavatar can be checked there as well.
		DaoFactory.getInstance().getUserInfoDAO().insertUserInfo(me);
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		SimpleHeadImageLoader.display(view, ME);
		assertEquals(16, shown(view).getWidth()); // a system avatar: the default, nothing fetched

		ImageApi.putFace(ME, png(60, java.awt.Color.BLUE));
		// The first validation records the new time after the upload; the second finds nothing
		// new.
		assertTrue(heads.getHeadImageManager().validateUpdateTime(ME));
		assertFalse(heads.getHeadImageManager().validateUpdateTime(ME));
		Bitmap mine = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		mine.eraseColor(Color.BLUE);
		// changeUserImage sets sysavatar to 0 in memory and in the database and puts the bitmap in
		// memory and in the face file.
		heads.changeUserImage(ME, mine);
		assertEquals(0, me.getSysavatar());
		assertEquals(0, DaoFactory.getInstance().getUserInfoDAO().findUserInfo(ME).getSysavatar());
		SimpleHeadImageLoader.display(view, ME);
		assertEquals(60, shown(view).getWidth());
		assertEquals(Color.BLUE, centre(shown(view)));
		assertEquals(Color.BLUE, centre(heads.getHeadImageManager().lookupFile(new HeadImage(ME, false).getFileName())));
	}

	@Test
	public void aFaceUploadedLaterIsFetchedOnceItsTimeIsValidated() throws Exception {
		friend(LATER, 1);
		final Bitmap[] got = new Bitmap[1];
		// LATER has no face yet, so the callback gets mDefaultBitmap.
		heads.get(LATER, 0, false, (url, gray, bitmap) -> got[0] = bitmap);
		waitFor(() -> got[0] != null);
		assertSame(HeadImageCache.mDefaultBitmap, got[0]);

		ImageApi.putFace(LATER, png(60, java.awt.Color.GREEN));
		// Only after validateUpdateTime sees the new time does display fetch the 60-pixel green
		// face instead of the default.
		assertTrue(heads.getHeadImageManager().validateUpdateTime(LATER));
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		SimpleHeadImageLoader.display(view, LATER);
		waitFor(() -> shown(view).getWidth() == 60);
		assertEquals(Color.GREEN, centre(shown(view)));
	}

	@Test
	public void appAndTypeIconsReplaceTheirDefaults() throws Exception {
		ImageView app = new ImageView(RuntimeEnvironment.getApplication());
		// The app icon is fetched from its menu icon URL, with the 16-pixel default_appicon shown
		// meanwhile.
		SimpleHeadImageLoader.display(app, 20001, 11, "notice", SynOapApp.getMenuIconUrl(11, "notice", "f64"));
		assertEquals(16, shown(app).getWidth()); // default_appicon
		waitFor(() -> shown(app).getWidth() == 64);
		assertEquals(Color.parseColor("#f0ad4e"), centre(shown(app)));

		ImageView type = new ImageView(RuntimeEnvironment.getApplication());
		SimpleHeadImageLoader.display(type, "edu", SynOapApp.getMenuTypeIconUrl("edu", "f64"));
		waitFor(() -> shown(type).getWidth() == 64);
		assertEquals(Color.parseColor("#777777"), centre(shown(type)));

		ImageView none = new ImageView(RuntimeEnvironment.getApplication());
		// An empty URL leaves the default in place.
		SimpleHeadImageLoader.display(none, 20001, 12, "x", "");
		assertEquals(16, shown(none).getWidth());
	}

	@Test
	public void showPhotoIsFetchedThenReplacedByAnUploadedOne() throws Exception {
		ProfileUserShowImageCacheManager shows = OapApplication.getmProfileUserShowImageCacheManager();
		final Object[] got = new Object[2];
		// get returns null when the show photo is not in memory, then calls back with the uid as a
		// string and the fetched bitmap.
		assertEquals(null, shows.get(20001, (uid, bitmap) -> { got[0] = uid; got[1] = bitmap; }));
		waitFor(() -> got[1] != null);
		assertEquals("20001", got[0]);
		assertEquals(Color.parseColor("#5cb85c"), centre((Bitmap) got[1]));
		// Once fetched, the same bitmap is returned from memory.
		assertSame(got[1], shows.get(20001, null));

		Bitmap uploaded = Bitmap.createBitmap(150, 200, Bitmap.Config.ARGB_8888);
		// putCache replaces the cached show photo, as after an upload.
		shows.putCache(20001, uploaded);
		assertSame(uploaded, shows.get(20001, null));
		assertNotSame(got[1], shows.get(20001, null));
	}

	@Test
	public void groupFaceFollowsTheGroupMessageSettings() throws Exception {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		// nobody signed in: group messages are off
		SimpleGroupHeadImageLoader.displayGroupHeaderImage(view, "20001-g1");
		// getCreatedFromResId tells which drawable resource the view shows.
		assertEquals(R.drawable.group_maskmsg_big, shadowOf(view.getDrawable()).getCreatedFromResId());

		BindUser me = new BindUser();
		// With a current user who receives group messages and no preference stored for the group,
		// the normal group face is shown.
		me.setReceivegroupmsg(1);
		GlobalVariable.getInstance().setCurrentUser(me);
		SimpleGroupHeadImageLoader.displayGroupHeaderImage(view, "20001-g1");
		assertEquals(com.nd.weibo.R.drawable.group_face, shadowOf(view.getDrawable()).getCreatedFromResId());
		// A false preference stored under the group's key turns messages off again for that group
		// alone.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("20001-g1", false).commit();
		SimpleGroupHeadImageLoader.displayGroupHeaderImage(view, "20001-g1");
		assertEquals(R.drawable.group_maskmsg_big, shadowOf(view.getDrawable()).getCreatedFromResId());
	}
}
