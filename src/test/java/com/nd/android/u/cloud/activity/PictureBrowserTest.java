/*
 * Robolectric tests of PictureFragmentActivity and PhotoCommentActivity over photos the tests
 * upload to the signed-in user's default album on StubServer. upload() draws a single-colour PNG,
 * uploads it through PhotoUpload and reads it back as an Image. browse() opens the browser on that
 * photo and waits for both the cached picture file and the info layout, which the more menu
 * depends on. Two private fields of the activity, the cached file path and the popup, are read by
 * reflection, and more() picks a popup entry by its position. Results are also checked on the
 * server side: the shared tweet, the saved file, the uploaded face and the album after a deletion.
 */
package com.nd.android.u.cloud.activity;

import static com.nd.test.SignedIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.com.AlbumCom;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.PhotoUpload;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.oap.zxedu.R;
import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.stubs.Accounts;
import com.nd.stubs.StubServer;
import com.nd.test.SignedIn;
import com.nd.weibo.buss.nd.sdk.NdTweetSdk;
import com.nd.weibo.buss.type.NdType.ImageNdTweet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The picture browser over the signed-in user's own photos: info, likes, comments, share, save, head image, delete. */
@RunWith(RobolectricTestRunner.class)
public class PictureBrowserTest {
	@After
	public void signOut() {
		SignedIn.signOut();
	}

	/**
	 * The OAP id of the identity that is signed in with account 10004.
	 */
	private static final long ME = 20004;

	@BeforeClass
	public static void stubs() throws Exception {
		StubServer.ensureStarted();
	}

	@Before
	public void signIn() {
		SignedIn.asIdentity(10004, ME);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // pictures are kept on the SD card
	}

	/** A photo put in the user's album the way the album screen uploads it. */
	private static Image upload(int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
		byte[] bytes = out.toByteArray();
		String albumId = AlbumCom.getInstance().getDefaultAlbumId(10004);
		// The MD5 of the encoded bytes is passed as the photo's hash, so different colours give
		// different uploads.
		long pid = PhotoUpload.upoadPhotoByte(Utils.getMD5OfBytes(bytes), bytes, albumId, "p.png").getLong("pic_id");
		// The photo is read back from the album by its id, so the returned Image carries the
		// server's fields.
		return AlbumCom.getInstance().getFixPhoto(10004, 0, 1, 0, pid, 0, 0, 0).get(0);
	}

	/** The browser on one freshly uploaded photo of the signed-in user, once its 480 file is cached and its info shown. */
	private static PictureFragmentActivity browse(Image photo, long owner, long qid) throws Exception {
		ArrayList<Image> album = new ArrayList<Image>();
		album.add(photo);
		// owner is passed as oap_id, and qid names the circle that a share posts to. Tests that do
		// not share pass 0.
		final PictureFragmentActivity browser = Robolectric.buildActivity(PictureFragmentActivity.class, new Intent()
				.putExtra("albumlist", album).putExtra("position", 0).putExtra("oap_id", owner).putExtra("qid", qid)).setup().get();
		// the picture's info shown too: the more button's menu depends on it
		waitFor(() -> new File(imgPath(browser)).exists() && browser.findViewById(R.id.browserLayout).getVisibility() == View.VISIBLE);
		return browser;
	}

	private static String imgPath(PictureFragmentActivity browser) {
		try {
			// imgPath is private, so it is read by reflection. Tests use the path to wait for the
			// cached file and to compare its bytes.
			Field path = PictureFragmentActivity.class.getDeclaredField("imgPath");
			path.setAccessible(true);
			return (String) path.get(browser);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void more(PictureFragmentActivity browser, int item) throws Exception {
		browser.findViewById(R.id.header_right_more).performClick();
		// The popup field is read only after the click that shows the popup. item is the position
		// of the menu row to click.
		Field popup = PictureFragmentActivity.class.getDeclaredField("mPopWindow");
		popup.setAccessible(true);
		((ListView) ((PopupWindow) popup.get(browser)).getContentView().findViewById(R.id.lvMore)).performItemClick(null, item, item);
	}

	@Test
	public void aTurnedScreenStillLikesThePhoto() throws Exception {
		ArrayList<Image> album = new ArrayList<Image>();
		album.add(upload(0xFF808080));
		org.robolectric.android.controller.ActivityController<PictureFragmentActivity> c = Robolectric.buildActivity(
				PictureFragmentActivity.class, new Intent().putExtra("albumlist", album).putExtra("position", 0).putExtra("oap_id", ME)).setup();
		waitFor(() -> c.get().findViewById(R.id.browserLayout).getVisibility() == View.VISIBLE);
		// recreate rebuilds the activity as a configuration change would. The rebuilt screen must
		// still show 0 likes, and its like click must reach the server.
		PictureFragmentActivity turned = c.recreate().get();
		final TextView likes = (TextView) turned.findViewById(R.id.parseNum);
		assertEquals("0", likes.getText().toString());
		turned.findViewById(R.id.parse).performClick();
		waitFor(() -> "1".equals(likes.getText().toString()));
	}

	@Test
	public void sharesThePhotoToTheCircle() throws Exception {
		// the circle (303, which 20004 is in) is posted to with the sign-in library's session
		NdLoginConst.setUserInfo(GlobalVariable.getInstance().getSysconfiguration());
		try {
			PictureFragmentActivity browser = browse(upload(0xFFFF0000), ME, 303);
			browser.findViewById(R.id.header_right_share).performClick();
			waitFor(() -> "分享图片到微博操作成功！".equals(ShadowToast.getTextOfLatestToast()));
			// The circle's newest public tweet is read back: it is this share, carrying one image.
			ImageNdTweet shared = (ImageNdTweet) new NdTweetSdk().getPublicTweetList(browser, 303, Long.MAX_VALUE).get(0);
			assertEquals("分享图片", shared.getText());
			assertEquals(ME, shared.getUser().getId());
			assertEquals(1, shared.getImage().size());
		} finally {
			Field user = NdLoginConst.class.getDeclaredField("curUser");
			user.setAccessible(true);
			user.set(null, null);
		}
	}

	@Test
	public void savesThePhotoToTheCameraFolder() throws Exception {
		PictureFragmentActivity browser = browse(upload(0xFFFFFF00), ME, 0);
		// The folder is created first, and the Gallery provider is registered, so the save has
		// somewhere to write and its media insert is recorded.
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/camera");
		camera.mkdirs();
		Gallery gallery = new Gallery();
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
		more(browser, 0);
		assertEquals("保存图片成功！", ShadowToast.getTextOfLatestToast());
		File[] saved = camera.listFiles();
		assertEquals(1, saved.length);
		// The saved file matches the cached picture byte for byte, and the gallery row names that
		// file in its DATA column.
		assertArrayEquals(Files.readAllBytes(new File(imgPath(browser)).toPath()), Files.readAllBytes(saved[0].toPath()));
		assertEquals(saved[0].toString(), gallery.row.getAsString(MediaStore.Images.Media.DATA));
	}

	/** The gallery as the platforms the app was written for keep it (the newer one refuses a row naming its file). */
	public static class Gallery extends ContentProvider {
		/**
		 * The values passed to the last insert, kept for the test to read.
		 */
		ContentValues row;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		/**
		 * insert keeps the values and returns the Uri it was given. The other methods return null,
		 * 0 or true and store nothing.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { row = values; return uri; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void setsThePhotoAsHeadImage() throws Exception {
		// a face of its own: the seeded faces are what the head image tests expect
		Accounts.Session other = Accounts.get().newSession(Accounts.get().users.get(10004L), null);
		other.oapUid = 29904;
		GlobalVariable.getInstance().getSysconfiguration().setSessionId(other.sid);
		GlobalVariable.getInstance().getSysconfiguration().setOapUid(other.oapUid);
		GlobalVariable.getInstance().getCurrentUser().setUid(other.oapUid);
		PictureFragmentActivity browser = browse(upload(0xFF00FFFF), other.oapUid, 0);
		more(browser, 2);
		waitFor(() -> "头像上传成功!".equals(ShadowToast.getTextOfLatestToast()));
		Bitmap face = BitmapFactory.decodeStream(new URL(OapImageSupportCom.getFaceurl(other.oapUid)).openStream());
		// The served face is scaled so that its longer side is 100, and it keeps the uploaded
		// colour.
		assertEquals(100, Math.max(face.getWidth(), face.getHeight()));
		assertEquals(0xFF00FFFF, face.getPixel(0, 0));
	}

	@Test
	public void browsesLikesCommentsAndDeletesOwnPhotos() throws Exception {
		ArrayList<Image> album = new ArrayList<Image>();
		album.add(upload(0xFF00FF00));
		album.add(upload(0xFF0000FF));
		final PictureFragmentActivity browser = Robolectric.buildActivity(PictureFragmentActivity.class,
				new Intent().putExtra("albumlist", album).putExtra("position", 1).putExtra("oap_id", ME)).setup().get();
		final TextView index = (TextView) browser.findViewById(R.id.pic_index);
		waitFor(() -> "2/2".equals(index.getText().toString()));
		((ViewPager) browser.findViewById(R.id.picture_pager)).setCurrentItem(0);
		waitFor(() -> "1/2".equals(index.getText().toString()));

		final TextView likes = (TextView) browser.findViewById(R.id.parseNum);
		// Two clicks toggle the like on and then off again, taking the count from 0 to 1 and back.
		browser.findViewById(R.id.parse).performClick();
		waitFor(() -> "1".equals(likes.getText().toString()));
		browser.findViewById(R.id.parse).performClick();
		waitFor(() -> "0".equals(likes.getText().toString()));

		browser.findViewById(R.id.commentLayout).performClick();
		Intent toComments = shadowOf(browser).getNextStartedActivity();
		assertEquals(album.get(0).getImageId(), ((Image) toComments.getSerializableExtra("Image")).getImageId());
		final PhotoCommentActivity comments = Robolectric.buildActivity(PhotoCommentActivity.class, toComments).setup().get();
		((EditText) comments.findViewById(R.id.comment_content)).setText("  ");
		comments.findViewById(R.id.send).performClick();
		assertEquals("请输入要评论的内容！", ShadowToast.getTextOfLatestToast());
		((EditText) comments.findViewById(R.id.comment_content)).setText("好看");
		comments.findViewById(R.id.send).performClick();
		final ListView list = ((PullToRefreshListView) comments.findViewById(R.id.comment_list)).getRefreshableView();
		// the header and the footer are rows of the list too
		waitFor(() -> list.getAdapter().getCount() == 3);
		// A fresh comment screen on the same intent loads from the server and also lists the one
		// comment.
		PhotoCommentActivity again = Robolectric.buildActivity(PhotoCommentActivity.class, toComments).setup().get();
		final ListView listed = ((PullToRefreshListView) again.findViewById(R.id.comment_list)).getRefreshableView();
		waitFor(() -> listed.getAdapter().getCount() == 3);

		Field path = PictureFragmentActivity.class.getDeclaredField("imgPath");
		path.setAccessible(true);
		// Menu row 3 uploads the cached picture file, so the test waits until that file exists.
		waitFor(() -> {
			try {
				return new java.io.File((String) path.get(browser)).exists();
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
		browser.findViewById(R.id.header_right_more).performClick();
		Field popup = PictureFragmentActivity.class.getDeclaredField("mPopWindow");
		popup.setAccessible(true);
		ListView menu = (ListView) ((PopupWindow) popup.get(browser)).getContentView().findViewById(R.id.lvMore);
		menu.performItemClick(null, 3, 3);
		waitFor(() -> "形象照上传成功!".equals(ShadowToast.getTextOfLatestToast()));

		long shown = album.get(0).getImageId();
		browser.findViewById(R.id.header_right_more).performClick();
		// Row 1 deletes the photo once the dialog's positive button is clicked. The browser drops
		// that page, leaving 1/1, and the album no longer lists the deleted id.
		menu.performItemClick(null, 1, 1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "1/1".equals(index.getText().toString()));
		for (Image left : AlbumCom.getInstance().getAllphotoInfo(10004, 0, 0, 1, 0, 0, 0, 0)) {
			assertTrue(left.getImageId() != shown);
		}
	}

	@Test
	public void commentScreenShowsTheLikeCountAndItsChange() throws Exception {
		PictureFragmentActivity browser = browse(upload(0xFF404040), ME, 0);
		browser.findViewById(R.id.commentLayout).performClick();
		PhotoCommentActivity comments = Robolectric.buildActivity(PhotoCommentActivity.class,
				shadowOf(browser).getNextStartedActivity()).setup().get();
		final TextView likes = (TextView) comments.findViewById(R.id.like_count);
		// For a new photo the comment screen shows the like count with its prefix, starting at 0.
		// The screen's own like button raises it to 1.
		assertEquals("赞 0", likes.getText().toString());
		comments.findViewById(R.id.like).performClick();
		waitFor(() -> "赞 1".equals(likes.getText().toString()));
	}
}
