/*
 * Runs a circle's album screen end to end under Robolectric. It signs in as a fixed identity
 * against a local stub server and opens the album, which starts empty. It then feeds the album a
 * picked image through its result callback and checks three things: the day-grouped list, the
 * browser intent that a thumbnail tap starts, and the like counter. Screens opened through open
 * are kept so that signOut can take each one down, and every asynchronous step is awaited by
 * polling with waitFor.
 */
package com.nd.android.u.cloud.activity;

import static com.nd.test.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.business.PickedCameraPhoto;
import com.nd.android.u.oap.zxedu.R;
import com.nd.stubs.StubServer;
import com.nd.test.SignedIn;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** A circle's album: a photo picked from the library is uploaded, listed by day, opened and liked. */
@RunWith(RobolectricTestRunner.class)
public class GroupAlbumTest {
	/**
	 * The OAP uid passed as the second argument of asIdentity for every test here.
	 */
	private static final long ME = 20004;

	@BeforeClass
	public static void stubs() throws Exception {
		// Runs once before any test in the class, so the album and like requests below have a
		// server to reach.
		StubServer.ensureStarted();
	}

	@Before
	public void signIn() {
		SignedIn.asIdentity(10004, ME);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // pictures are kept on the SD card
	}

	/** The screens the test opened, closed before the sign-out: work they started finds no window then. */
	private final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<ActivityController<?>>();

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup takes the screen through create, start, resume and visible, so its views exist and
		// are laid out when the test reads them.
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	@After
	public void signOut() {
		// Each controller goes through pause, stop and destroy in the order it was opened; @After
		// runs even when the test failed part-way.
		for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
		SignedIn.signOut();
	}

	@Test
	public void pickedPhotoIsUploadedListedOpenedAndLiked() throws Exception {
		// gid and qid are both 30002, and the browser intent below is checked to carry the same
		// qid.
		GroupAlbumActivity album = open(GroupAlbumActivity.class,
				new Intent().putExtra("gid", 30002L).putExtra("qid", 30002L).putExtra("category", 1));
		final ListView days = (ListView) album.findViewById(R.id.group_album_list);
		final TextView noData = (TextView) album.findViewById(com.nd.weibo.R.id.no_data);
		// The empty-state view shows first, so the list count of 2 awaited later can only come
		// from the upload.
		waitFor(() -> noData.getVisibility() == View.VISIBLE);

		File file = new File(album.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		// A 40×30 ARGB bitmap is written as PNG; for lossless PNG the quality argument of 100 has
		// no effect.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// onActivityResult is protected, so it is reached by reflection; getDeclaredMethod finds
		// it only because GroupAlbumActivity declares its own override.
		Method result = GroupAlbumActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		result.setAccessible(true);
		result.invoke(album, PickedCameraPhoto.REQUEST_LIBRARY, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// a year header and today's group
		waitFor(() -> days.getVisibility() == View.VISIBLE && days.getAdapter().getCount() == 2);

		// Position 1 is today's group, because position 0 is the year header; passing a null
		// convertView builds a fresh row.
		View today = days.getAdapter().getView(1, null, days);
		assertEquals("今天", ((TextView) today.findViewById(R.id.album_grid_label)).getText().toString());
		GridView thumbs = (GridView) today.findViewById(R.id.album_grid_view);
		assertEquals(1, thumbs.getAdapter().getCount());
		// A null view with position 0 and id 0 is enough for the grid's item listener to start the
		// browser for the first photo.
		thumbs.performItemClick(null, 0, 0);
		Intent open = shadowOf(album).getNextStartedActivity();
		assertEquals(PictureFragmentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(30002L, open.getLongExtra("qid", 0));
		assertEquals(1, ((ArrayList<?>) open.getSerializableExtra("albumlist")).size());

		// The browser is opened with the exact intent the album built, so its qid and album list
		// are the ones asserted above.
		PictureFragmentActivity browser = open(PictureFragmentActivity.class, open);
		final TextView likes = (TextView) browser.findViewById(R.id.parseNum);
		// A new photo starts with 0 likes, and one tap on the like button must raise the count to
		// 1.
		waitFor(() -> "0".equals(likes.getText().toString()));
		browser.findViewById(R.id.parse).performClick();
		waitFor(() -> "1".equals(likes.getText().toString()));
		assertEquals(30002L, ((Image) ((ArrayList<?>) open.getSerializableExtra("albumlist")).get(0)).getGid());
	}
}
