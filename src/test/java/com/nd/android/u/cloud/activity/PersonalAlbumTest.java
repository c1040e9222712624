/*
 * Robolectric tests of AlbumBrowserActivity over the signed-in user's own album, served by
 * StubServer. Photos reach the server in two ways: through PhotoUpload, as another device would
 * send them, or through pick(). pick() writes a PNG into the cache and feeds it to the screen's
 * onActivityResult as a library pick. Each screen opened with open() is recorded in screens and
 * torn down in signOut before SignedIn.signOut runs. The album list is read through day(), which
 * takes the adapter's second row as the day's photos. A second start of the screen checks what it
 * shows after it reads its cache and fetches what changed.
 */
package com.nd.android.u.cloud.activity;

import static com.nd.test.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.nd.android.u.cloud.bean.GroupImageList;
import com.nd.android.u.cloud.business.PickedCameraPhoto;
import com.nd.android.u.cloud.com.AlbumCom;
import com.nd.android.u.cloud.helper.PhotoUpload;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.oap.zxedu.R;
import com.nd.stubs.Accounts;
import com.nd.stubs.StubServer;
import com.nd.test.SignedIn;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The personal album from a user's page: full and incremental fetch, a picked photo uploaded. */
@RunWith(RobolectricTestRunner.class)
public class PersonalAlbumTest {
	/**
	 * The OAP identity signed in together with the account's uap uid.
	 */
	private static final long ME = 20004;
	/** A fresh account of its own, so photos other tests upload for 10004 do not show here. */
	private static int uap;

	@BeforeClass
	public static void stubs() throws Exception {
		StubServer.ensureStarted();
	}

	@Before
	public void signIn() {
		// uap is static, so the account is created on the first test of the class run and reused
		// by later tests. The nanoTime suffix keeps its name unique.
		if (uap == 0) uap = (int) Accounts.get().add(0, "album" + System.nanoTime(), "album", null, 0).uid;
		SignedIn.asIdentity(uap, ME);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // pictures are kept on the SD card
	}

	/** The screens the test opened, closed before the sign-out: work they started finds no window then. */
	private final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<ActivityController<?>>();

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup drives the screen through create, start and resume, so its fetch begins at once.
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	@After
	public void signOut() {
		// Each recorded screen is paused, stopped and destroyed, in the order it was opened.
		for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
		SignedIn.signOut();
	}

	private static void pick(Activity screen, int color) throws Exception {
		// The colour is part of the file name, so two picks of different colours in one test write
		// separate files.
		File file = new File(screen.getCacheDir(), "picked" + color + ".png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// onActivityResult is protected, so reflection is used to reach it. REQUEST_LIBRARY with
		// RESULT_OK and a file Uri is the result a library pick delivers.
		Method result = AlbumBrowserActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		result.setAccessible(true);
		result.invoke(screen, PickedCameraPhoto.REQUEST_LIBRARY, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** A photo uploaded from elsewhere (another phone) through the app's own upload. */
	private static long uploadElsewhere(String name) throws Exception {
		// The MD5 of the name is passed as the photo's hash and the name's UTF-8 bytes as its
		// content. The pic_id of the upload's result is returned.
		String albumId = AlbumCom.getInstance().getDefaultAlbumId(uap);
		return PhotoUpload.upoadPhotoByte(Utils.md5(name), name.getBytes("UTF-8"), albumId, name).getLong("pic_id");
	}

	private static GroupImageList day(ListView days) {
		// Position 1 holds a GroupImageList. The tests upload all their photos on a single day, so
		// that one entry holds all of them.
		return (GroupImageList) days.getAdapter().getItem(1);
	}

	@Test
	public void ownAlbumIsFetchedTakesAPickedPhotoFirstAndFetchesWhatIsNewSince() throws Exception {
		long elsewhere = uploadElsewhere("first" + uap);
		Intent own = new Intent().putExtra("OAP_ID", ME).putExtra("UAP_ID", uap);
		AlbumBrowserActivity album = open(AlbumBrowserActivity.class, own);
		final ListView days = (ListView) album.findViewById(R.id.group_album_list);
		// full fetch: the year's header, then the day's photos
		waitFor(() -> days.getVisibility() == View.VISIBLE && days.getAdapter().getCount() == 2);
		// A day's photos are listed newest first, so the single uploaded photo sits at index 0.
		assertEquals(elsewhere, day(days).imageList.get(0).getImageId());
		// layout_self is shown here because the OAP_ID and UAP_ID extras name the signed-in user.
		assertEquals(View.VISIBLE, album.findViewById(R.id.layout_self).getVisibility());

		pick(album, 0xFF00FF00);
		waitFor(() -> day(days).imageList.size() == 2);
		long picked = day(days).imageList.get(0).getImageId();
		// The picked photo is uploaded after the first, so it gets a larger id and is listed ahead
		// of it.
		assertTrue(picked > elsewhere);

		// another start reads the cache and fetches only what is new since
		long later = uploadElsewhere("later" + uap);
		AlbumBrowserActivity again = open(AlbumBrowserActivity.class, own);
		final ListView listed = (ListView) again.findViewById(R.id.group_album_list);
		// Three photos means the two cached ones plus the later upload, still under one header row
		// and one day row.
		waitFor(() -> listed.getVisibility() == View.VISIBLE && day(listed).imageList.size() == 3);
		assertEquals(2, listed.getAdapter().getCount());
		assertEquals(later, day(listed).imageList.get(0).getImageId());
		assertEquals(picked, day(listed).imageList.get(1).getImageId());
		// getView builds the day row so that its thumbnail grid's adapter can be counted.
		GridView thumbs = (GridView) listed.getAdapter().getView(1, null, listed).findViewById(R.id.album_grid_view);
		assertEquals(3, thumbs.getAdapter().getCount());
	}

	@Test
	public void aPhotoDeletedElsewhereLeavesTheListAndTheOthersStay() throws Exception {
		// A separate account keeps these three uploads apart from the class's shared one.
		// asIdentity switches to it, and the @After sign-out still ends the session.
		int mine = (int) Accounts.get().add(0, "album" + System.nanoTime(), "album", null, 0).uid;
		SignedIn.asIdentity(mine, ME);
		String albumId = AlbumCom.getInstance().getDefaultAlbumId(mine);
		long[] ids = new long[3];
		for (int i = 0; i < 3; i++) {
			String name = "gone" + i + "-" + mine;
			ids[i] = PhotoUpload.upoadPhotoByte(Utils.md5(name), name.getBytes("UTF-8"), albumId, name).getLong("pic_id");
		}
		Intent own = new Intent().putExtra("OAP_ID", ME).putExtra("UAP_ID", mine);
		final ListView first = (ListView) open(AlbumBrowserActivity.class, own).findViewById(R.id.group_album_list);
		waitFor(() -> first.getVisibility() == View.VISIBLE && day(first).imageList.size() == 3);

		// the middle one is deleted from another phone; the next start drops it and keeps the others
		AlbumCom.getInstance().delPhoto(ids[1]);
		final ListView again = (ListView) open(AlbumBrowserActivity.class, own).findViewById(R.id.group_album_list);
		waitFor(() -> again.getVisibility() == View.VISIBLE);
		// Only the middle id is gone, and the remaining two keep newest-first order: ids[2], then
		// ids[0].
		assertEquals(2, day(again).imageList.size());
		assertEquals(ids[2], day(again).imageList.get(0).getImageId());
		assertEquals(ids[0], day(again).imageList.get(1).getImageId());
	}
}
