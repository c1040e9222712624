/*
 * Checks what GlobalVariable holds after SignedIn.signIn. A first sign-in loads the current user
 * and friend groups from the server and stores the user in the database. A later sign-in reads
 * friend groups and groups back from the database. Club groups are built from clubs in the weibo
 * database. Each test signs in as the teacher, and the @After hook signs out.
 */
package com.nd.android.u.cloud.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroups;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.stubs.StubServer;
import com.nd.test.SignedIn;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;
import com.nd.weibo.buss.type.SocietiesInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GlobalVariable's login-time state, built from the stand-in at sign-in and kept in the database. */
@RunWith(RobolectricTestRunner.class)
public class GlobalVariableTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		StubServer.ensureStarted();
	}

	@After
	public void signOut() {
		SignedIn.signOut();
	}

	@Test
	public void signInLoadsTheUserAndHisFriendGroups() throws Exception {
		SignedIn.signIn(SignedIn.TEACHER, SignedIn.PASSWORD);
		GlobalVariable gv = GlobalVariable.getInstance();
		assertEquals(20001L, gv.getCurrentUser().getUid());
		assertEquals("王老师", gv.getCurrentUser().getUsername());
		// A first sign-in leaves the friend update time at 0.
		assertEquals(0, gv.getCurrentUser().getFriend_updatetime());
		// The user is also written to the database, where uid 20001 finds it.
		assertEquals("王老师", DaoFactory.getInstance().getUserInfoDAO().findUserInfo(20001).getUsername());
		Map<String, Integer> groups = new HashMap<String, Integer>();
		// Maps each friend group's name to its number of friend ids; both named groups hold one
		// friend.
		for (OapFriendGroup g : gv.getFriendGroupList()) groups.put(g.getName(), g.getFidList().size());
		assertEquals(Integer.valueOf(1), groups.get("同事"));
		assertEquals(Integer.valueOf(1), groups.get("家长"));

	}

	@Test
	public void laterSignInTakesFriendGroupsAndGroupsFromTheDatabase() throws Exception {
		SignedIn.signIn(SignedIn.TEACHER, SignedIn.PASSWORD);
		// Renames a stored friend group and adds a group only the database has, so the later
		// assertions can tell database data from server data.
		UDatabase.getDb(true).execSQL("update uu_friendgroup set name = '老同事' where uid = 20001 and name = '同事'");
		UDatabase.getDb(true).execSQL("insert into uu_group (uid, gid, groupname, type) values (20001, 39999, '本地群', 0)");
		// Empties GlobalVariable and its current user, so the second sign-in must rebuild the
		// lists; the edited names show they came from the database.
		GlobalVariable.getInstance().clear();
		GlobalVariable.getInstance().setCurrentUser(null);

		SignedIn.signIn(SignedIn.TEACHER, SignedIn.PASSWORD);
		List<String> names = new ArrayList<String>();
		for (OapFriendGroup g : GlobalVariable.getInstance().getFriendGroupList()) names.add(g.getName());
		assertTrue(names.contains("老同事"));
		// The locally inserted group is the first group of the first group list.
		assertEquals("本地群", GlobalVariable.getInstance().getOapGroupsList().get(0).getOapGroupList().get(0).getGroupName());
	}

	@Test
	public void clubsStoredOnThePhoneAreListedAsClubGroups() throws Exception {
		SignedIn.signIn(SignedIn.TEACHER, SignedIn.PASSWORD);
		SocietiesInfo club = new SocietiesInfo();
		club.suid = 40009;
		club.nickname = "围棋社";
		club.type = 1;
		// Stores one club of type 1 on the phone before initClubGroups reads the clubs back.
		NdWeiboDatabase.getInstance(RuntimeEnvironment.getApplication()).setSocietiesInfo(club);

		GlobalVariable.getInstance().initClubGroups();
		OapGroups clubs = GlobalVariable.getInstance().getOapGroupsList().get(OapGroups.CLUBINDEX);
		// The list at CLUBINDEX holds exactly that club, with its stored name and the CLUBGROUP
		// type.
		assertEquals(1, clubs.getGroupListSize());
		assertEquals("围棋社", clubs.getGroup(0).getGroupName());
		assertEquals(OapGroup.CLUBGROUP, clubs.getGroup(0).getGroupType());
	}
}
