/*
 * Exercises album code against the server started by StubServer: personal albums longer than one
 * 30-photo page, thumbnail addresses derived from a photo's file URL, group albums, photo likes
 * through PraiseCom, and flower rankings through WeiBoCom. For group albums the test uploads,
 * lists, likes, unlikes and deletes. Each test signs in through SignedIn, and the @After hook
 * signs out, so tests share only the server. Photos are uploaded by the upload helper, whose
 * content is the UTF-8 bytes of the name and whose key is the name's MD5.
 */
package com.nd.android.u.cloud.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.helper.PhotoUpload;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.stubs.StubServer;
import com.nd.test.SignedIn;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Albums (AlbumCom, PhotoUpload), photo likes (PraiseCom) and flower rankings (WeiBoCom) on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AlbumComTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		// Runs once before any test of the class, so every request below has a server to reach.
		StubServer.ensureStarted();
	}

	@After
	public void signOut() {
		// Runs after every test, failed ones included, so the next test starts with nobody signed
		// in.
		SignedIn.signOut();
	}

	/**
	 * Uploads a photo whose bytes are the UTF-8 name, keyed by the MD5 of that name, and returns
	 * pic_id from the JSON reply; equal names give equal bytes and keys.
	 */
	private static long upload(String albumId, String name) throws Exception {
		byte[] bytes = name.getBytes("UTF-8");
		return PhotoUpload.upoadPhotoByte(Utils.md5(name), bytes, albumId, name).getLong("pic_id");
	}

	/**
	 * Opens the URL and returns its whole body as bytes.
	 */
	private static byte[] read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		byte[] b = in.readAllBytes();
		in.close();
		return b;
	}

	@Test
	public void longAlbumIsFetchedPastItsFirstPage() throws Exception {
		long uap = SignedIn.signIn("910000000002", SignedIn.PASSWORD).getUapUid();
		AlbumCom album = AlbumCom.getInstance();
		String albumId = album.getDefaultAlbumId(uap);
		// Counts the photos already in the default album, so the test works whatever the account
		// holds.
		int before = album.getAllPhoto(uap, 0, 0).size();
		// A page holds 30: the photos past it come in a second request.
		for (int i = 0; i < 31 - before % 30; i++) upload(albumId, "p" + i);
		// The uploads bring the total to one past a multiple of 30. With before = 0, 31 are added;
		// with before = 45, 31 - 15 = 16 are added, giving 61 = 2 * 30 + 1, so the last photo sits
		// alone on a new page.
		int total = before + 31 - before % 30;
		assertEquals(total, album.getAllPhoto(uap, 0, 0).size());
		// getPhotoIds has to reach that last page too to match the total.
		assertEquals(total, album.getPhotoIds(uap).size());
	}

	@Test
	public void photoOnASecureAddressHasItsThumbnailsOnItsHost() throws Exception {
		Image photo = new Image();
		photo.setJsonObject(new JSONObject().put("pic_id", 7).put("file_url", "https://pics.example/album/file/7.jpg"));
		// The thumbnail keeps the https scheme and host of file_url, replaces the path with
		// /thumb/<pic_id>_160.jpg and appends fixed query parameters.
		assertEquals("https://pics.example/thumb/7_160.jpg?NullPic=1&app=lteclass", photo.getUrl_160());
	}

	@Test
	public void groupAlbumPhotosAndLikes() throws Exception {
		SignedIn.signIn(SignedIn.TEACHER, SignedIn.PASSWORD);
		AlbumCom album = AlbumCom.getInstance();
		String gid = "30001";
		// addGAlbum returns the new album's id, which getFirstGAlbumID(gid, 0) is then expected to
		// report.
		long albumId = album.addGAlbum("教研活动", "", gid);
		assertEquals(albumId, album.getFirstGAlbumID(gid, 0));
		long pid = PhotoUpload.upoadGPhotoByte(Utils.md5("g1"), "g1".getBytes("UTF-8"), albumId + "", "g1", gid).getLong("pic_id");

		// The album holds only the photo just uploaded, so exactly one image comes back, carrying
		// that pic_id.
		ArrayList<Image> photos = album.getGPhotoInfo(gid, albumId + "", null, null, null, null, true);
		assertEquals(1, photos.size());
		assertEquals(pid, photos.get(0).getImageId());
		assertEquals(pid, (long) album.getGPhotoIds(gid, albumId + "", null, null, null, true).get(0));

		// Likes are tracked per group and photo: false before doGLike, true after it, and false
		// again after doGUnlike.
		assertFalse(album.IsGLike(gid, pid + ""));
		album.doGLike(gid, pid + "");
		assertTrue(album.IsGLike(gid, pid + ""));
		album.doGUnlike(gid, pid + "");
		assertFalse(album.IsGLike(gid, pid + ""));

		album.delGPhoto(gid, albumId + "", pid + "", 0);
		// After delGPhoto an empty album may come back as null or as an empty list, so both are
		// accepted.
		assertTrue(album.getGPhotoInfo(gid, albumId + "", null, null, null, null, true) == null
				|| album.getGPhotoInfo(gid, albumId + "", null, null, null, null, true).isEmpty());
		// Removes the album the test created.
		album.delGALbum(albumId + "", gid);
	}

	@Test
	public void photoIsLikedOnceAndUnliked() throws Exception {
		SignedIn.signIn(SignedIn.TEACHER, SignedIn.PASSWORD);
		PraiseCom praise = new PraiseCom();
		// Each call returns true only when it changes something. A second add of the same three
		// ids returns false, and a second del returns false once nothing is left to remove.
		assertTrue(praise.facepraiseadd(20002, 20001, 9002));
		assertFalse(praise.facepraiseadd(20002, 20001, 9002));
		assertTrue(praise.facepraisedel(20002, 20001, 9002));
		assertFalse(praise.facepraisedel(20002, 20001, 9002));
	}

	@Test
	public void flowerRankingsOfTheDepartmentAndOfFriends() throws Exception {
		String sid = SignedIn.signIn(SignedIn.TEACHER, SignedIn.PASSWORD).getSessionId();
		// Sends user 20005 one flower from 20001 through the server's floweradd interface with the
		// session id, before the rankings are read; the reply body is ignored.
		read(Configuration.getWEIBO_URL() + "interf.php?code=floweradd&sid=" + sid + "&fuid=20001&tuid=20005&number=1");
		WeiBoCom weibo = OapComFactory.getInstance().getWeiBoCom();
		List<Long> dept = uids(weibo.searchFlowerUserDesc(3, 0, -1, 20));
		assertEquals(3, dept.size());
		// The ranking is descending, so the uid that just got a flower comes before 20002.
		assertTrue(dept.indexOf(20005L) < dept.indexOf(20002L));
		// Changing the second argument from 0 to 2 leaves one entry of the three.
		assertEquals(1, uids(weibo.searchFlowerUserDesc(3, 2, -1, 20)).size());
		List<Long> friends = uids(weibo.searchFlowerFriendDesc(0, -1, 20));
		assertTrue(friends.contains(20004L) && friends.contains(20002L));
		assertEquals(List.of(20002L), uids(weibo.searchFlowerFriendDesc(0, 2, 20)));
	}

	/**
	 * Collects the uid of each object in the reply's result array, keeping ranking order.
	 */
	private static List<Long> uids(JSONObject json) throws Exception {
		List<Long> list = new ArrayList<Long>();
		JSONArray result = json.getJSONArray("result");
		for (int i = 0; i < result.length(); i++) list.add(result.getJSONObject(i).getLong("uid"));
		return list;
	}
}
