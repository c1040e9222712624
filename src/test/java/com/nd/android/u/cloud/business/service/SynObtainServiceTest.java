/*
 * Runs SynObtainService for the signed-in teacher, one sync type at a time. It checks what each
 * type stores in the database, SysParam and GlobalVariable. The service reports back through
 * callback, a main-looper Handler that adds each message's what to done. sync() starts a type and
 * waits until that type shows up in done. done is shared by every sync in a test, so tests that
 * sync a type twice clear it in between; otherwise the second wait would end at once on the first
 * entry.
 */
package com.nd.android.u.cloud.business.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.stubs.StubServer;
import com.nd.test.SignedIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sync worker as the screens start it, for the signed-in teacher (OAP uid 20001). */
@RunWith(RobolectricTestRunner.class)
public class SynObtainServiceTest {
	private final List<Integer> done = new ArrayList<Integer>();
	/**
	 * Runs on the main looper, so messages reach done only when that looper runs.
	 */
	private final Handler callback = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			done.add(msg.what);
		}
	};

	@BeforeClass
	public static void startStandIns() throws Exception {
		StubServer.ensureStarted();
	}

	@Before
	public void signIn() throws Exception {
		SignedIn.signIn(SignedIn.TEACHER, SignedIn.PASSWORD);
	}

	@After
	public void signOut() {
		SignedIn.signOut();
	}

	private void sync(final int type) throws InterruptedException {
		SynObtainService.getInstance().obtainService(type, callback);
		// The wait ends only once a message whose what equals the requested type has been handled.
		SignedIn.waitFor(() -> done.contains(type));
	}

	static int count(String sql) {
		// Reads the first column of the first row, which a count(*) query always has.
		Cursor c = UDatabase.getDb(false).rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void appSyncStoresTheUnitAppsAndTheirTypes() throws Exception {
		sync(SynObtainService.OBTAINAPPTYPE);
		assertEquals(4, count("select count(*) from uu_app where uid = 20001"));
		assertEquals(2, count("select count(*) from uu_app_type"));
		// After a successful app sync, getObtainApp is 1.
		assertEquals(1, SysParam.getInstance().getObtainApp());
		// The global app list is waited for rather than asserted straight away.
		SignedIn.waitFor(() -> GlobalVariable.getInstance().getAppList().size() == 4);
	}

	@Test
	public void groupSyncStoresGroupsAndMembers() throws Exception {
		sync(SynObtainService.OBTAINGROUPTYPE);
		assertEquals(1, count("select count(*) from uu_group where uid = 20001 and gid = 30001 and type = 0"));
		assertEquals(2, count("select count(*) from uu_grouprelation where uid = 20001 and gid = 30001"));
		// The synced group can also be found through GlobalVariable.
		assertEquals("初一教师群", GlobalVariable.getInstance().findGroupByGid(30001L).getGroupName());
	}

	@Test
	public void unitSyncStoresClassesAndUnitContacts() throws Exception {
		sync(SynObtainService.OBTAINUNITTYPE);
		assertEquals(1, count("select count(*) from uu_class where uid = 20001 and classid = 501"));
		// Both class relations of type 1 carry a course name.
		assertEquals(2, count("select count(*) from uu_classrelation where uid = 20001 and type = 1 and course_name is not null"));
		assertEquals(2, count("select count(*) from uu_classrelation where uid = 20001 and type = 2"));
		// At least 3 departments must be stored, and unit contact 20003 exactly once.
		assertTrue(count("select count(*) from uu_depart where uid = 20001") >= 3);
		assertTrue(count("select count(*) from uu_user where uid = 20001 and fid = 20003") == 1);
		assertTrue(GlobalVariable.getInstance().getNodeList().size() > 0);
	}

	@Test
	public void permissionSyncReadsTheMultiMessageRight() throws Exception {
		sync(SynObtainService.OBTAINSENDMULTIMSGPERM);
		assertEquals(1, SysParam.getInstance().getSendMulitMsgPerm());
	}

	@Test
	public void showPhotoSyncRecordsTheFacesUpdateTimes() throws Exception {
		sync(SynObtainService.UPDATEUSERSHOW);
		// At least one face update time is stored for the teacher or for contacts 20004 and 20002.
		assertTrue(count("select count(*) from uu_header where uid in (20001, 20004, 20002)") >= 1);
	}

	@Test
	public void userInfoSyncRefetchesAChangedUser() throws Exception {
		// Both the stored row and the in-memory user get update time 0 and an old name. The sync
		// then sees the user as changed and fetches the name again.
		UDatabase.getDb(true).execSQL("update uu_userInfo set updatetime = 0, username = '旧名' where uid = 20001");
		GlobalVariable.getInstance().getCurrentUser().setUpdatetime(0);
		sync(SynObtainService.UPDATEUSERINFO);
		Cursor c = UDatabase.getDb(false).rawQuery("select username from uu_userInfo where uid = 20001", null);
		c.moveToFirst();
		assertEquals("王老师", c.getString(0));
		c.close();
	}

	@Test
	public void logoutLetsTheNextSignInSyncAgain() throws Exception {
		sync(SynObtainService.OBTAINGROUPTYPE);
		done.clear();
		// Synced already: asking again is dropped.
		SynObtainService.getInstance().obtainService(SynObtainService.OBTAINGROUPTYPE, callback);
		// Gives any worker time to run, then runs the main looper so a late message would land in
		// done.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.isEmpty());
		// GlobalVariable.clear(), as at sign-out, empties the service's list (size 0), and the
		// same type can then sync again.
		GlobalVariable.getInstance().clear();
		assertEquals(0, SynObtainService.getInstance().getListSize());
		sync(SynObtainService.OBTAINGROUPTYPE);
	}

	@Test
	public void failedFriendSyncCanBeRetried() throws Exception {
		// The session has expired and signing in again is refused (the password was changed).
		UserInfo me = GlobalVariable.getInstance().getSysconfiguration();
		String sid = me.getSessionId(), password = me.getUserPass();
		// An expired sid and a wrong password make both the call and a new sign-in fail.
		// getObtainFriend is then 2.
		me.setSessionId("expired");
		me.setUserPass("changed");
		sync(SynObtainService.OBTAINFRIENDTYPE);
		assertEquals(2, SysParam.getInstance().getObtainFriend());
		// Restoring both values lets the retry succeed and set getObtainFriend to 1.
		me.setSessionId(sid);
		me.setUserPass(password);
		done.clear();
		sync(SynObtainService.OBTAINFRIENDTYPE);
		assertEquals(1, SysParam.getInstance().getObtainFriend());
	}

	@Test
	public void laterUnitSyncFetchesTheClassesAgain() throws Exception {
		sync(SynObtainService.OBTAINUNITTYPE);
		// The classes are deleted after the first pass, so only a new fetch can bring class 501
		// back.
		UDatabase.getDb(true).execSQL("delete from uu_class");
		// A second unit pass (a later sign-in) takes the refresh branch, not the first full load.
		SysParam.getInstance().clear();
		done.clear();
		sync(SynObtainService.OBTAINUNITTYPE);
		// Class 501 is stored again after the second pass.
		assertEquals(1, count("select count(*) from uu_class where uid = 20001 and classid = 501"));
	}
}
