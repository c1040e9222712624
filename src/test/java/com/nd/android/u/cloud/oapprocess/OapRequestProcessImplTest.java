/*
 * Calls OapRequestProcessImpl for the parent, signed in before each test and signed out after it.
 * The calls cover the bound identities and their unit names, a bind application checked against
 * OapUnitApi's record of applies, and a head image change seen through the head image manager's
 * update time.
 */
package com.nd.android.u.cloud.oapprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.http.HttpException;
import com.nd.stubs.OapUnitApi;
import com.nd.stubs.StubServer;
import com.nd.test.SignedIn;

import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The OAP calls the screens make through OapRequestProcessImpl, for the signed-in parent (OAP uid 20002). */
@RunWith(RobolectricTestRunner.class)
public class OapRequestProcessImplTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		StubServer.ensureStarted();
	}

	@Before
	public void signIn() throws Exception {
		SignedIn.signIn(SignedIn.PARENT, SignedIn.PASSWORD);
	}

	@After
	public void signOut() {
		SignedIn.signOut();
	}

	@Test
	public void boundIdentitiesOfTheAccount() throws Exception {
		List<BindUser> users = OapRequestProcessImpl.getInstance().getBindUserList(-1);
		assertEquals(1, users.size());
		assertEquals(20002, users.get(0).getUid());
		assertEquals(3, users.get(0).getType());
		assertEquals("示例实验学校", OapRequestProcessImpl.getInstance().getUnitNameByBindUserList(96160));
		// An unknown unit id gives an empty string.
		assertEquals("", OapRequestProcessImpl.getInstance().getUnitNameByBindUserList(12345));
	}

	@Test
	public void bindApplicationReachesTheUnit() throws Exception {
		// The earlier count lets the new apply be found at index before, whatever earlier tests
		// sent.
		int before = applies().length();
		OapRequestProcessImpl.getInstance().doUserBindApply(96160, 501, "陈家长", "13900000002", "陈小明的家长");
		JSONObject apply = applies().getJSONObject(before);
		assertEquals(20002, apply.getLong("uid"));
		assertEquals(501, apply.getInt("classid"));
		assertEquals("陈小明的家长", apply.getString("desc"));
		try {
			// Unit 99999 is unknown to the server, which answers 404; no apply is recorded for it,
			// so the count rises by one only.
			OapRequestProcessImpl.getInstance().doUserBindApply(99999, 0, "陈家长", "13900000002", "");
			fail("an unknown unit was accepted");
		} catch (HttpException e) {
			assertEquals(404, e.getStatusCode());
		}
		assertEquals(before + 1, applies().length());
	}

	private static JSONArray applies() throws Exception {
		return new JSONArray(OapUnitApi.applies());
	}

	@Test
	public void newFaceRenewsTheCachedOne() throws Exception {
		// Validates once first so the later true comes from modifyImage; the sleep of over a
		// second separates the upload from the time just validated.
		OapApplication.getmProfileHeadImageCacheManager().getHeadImageManager().validateUpdateTime(20002L);
		Thread.sleep(1100);
		// Two short byte arrays that begin like a PNG, sent Base64-encoded, small first and large
		// second.
		byte[] large = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3}, small = {(byte) 0x89, 'P', 'N', 'G', 4};
		OapRequestProcessImpl.getInstance().modifyImage(Base64.getEncoder().encodeToString(small),
				Base64.getEncoder().encodeToString(large));
		// validateUpdateTime returns true once for the changed time and false when called again
		// with nothing new.
		assertTrue(OapApplication.getmProfileHeadImageCacheManager().getHeadImageManager().validateUpdateTime(20002L));
		assertFalse(OapApplication.getmProfileHeadImageCacheManager().getHeadImageManager().validateUpdateTime(20002L));
	}
}
