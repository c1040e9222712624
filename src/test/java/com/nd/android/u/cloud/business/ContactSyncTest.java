/*
 * Checks the class, group, discussion and friend-group syncs against the rows each writes. It
 * signs in as the parent (OAP uid 20002) or the teacher (20001) through SignedIn. StubServer is
 * started once per class, and each test signs itself in and is signed out afterwards, so the rows
 * it counts come from its own calls. count() reads the single number a count(*) query yields
 * through UDatabase.
 */
package com.nd.android.u.cloud.business;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.stubs.StubServer;
import com.nd.test.SignedIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The class, group and friend syncs and the member loads the group screens call. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		StubServer.ensureStarted();
	}

	@After
	public void signOut() {
		SignedIn.signOut();
	}

	private static int count(String sql) {
		// Reads the first column of the first row. It is fit only for queries that always return a
		// row, as count(*) does.
		Cursor c = UDatabase.getDb(false).rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void parentsClassSyncKeepsTeachersAndGuardiansButNoMates() throws Exception {
		SignedIn.signIn(SignedIn.PARENT, SignedIn.PASSWORD);
		// A parent's class sync stores class 501 with no relations of type 2, one of type 3 and
		// two of type 1, and keeps contact 20004.
		SynOapClassPro.getInstance().loadOapClass(20002);
		assertEquals(1, count("select count(*) from uu_class where uid = 20002 and classid = 501"));
		assertEquals(0, count("select count(*) from uu_classrelation where uid = 20002 and type = 2"));
		assertEquals(1, count("select count(*) from uu_classrelation where uid = 20002 and type = 3"));
		assertEquals(2, count("select count(*) from uu_classrelation where uid = 20002 and type = 1"));
		assertEquals(1, count("select count(*) from uu_user where uid = 20002 and fid = 20004"));
		// The teacher's course text is the class name, a dash and the course, closed by a
		// semicolon.
		assertEquals("初一(1)班-语文老师;", SynOapClassPro.getInstance().getClassCourse(20001));
	}

	@Test
	public void groupMembersAreLoadedAfresh() throws Exception {
		SignedIn.signIn(SignedIn.TEACHER, SignedIn.PASSWORD);
		// A stale member row for group 30001 is written first. After getGroupMember it is gone and
		// the two fetched members remain, so the load replaces the group's rows rather than adding
		// to them.
		UDatabase.getDb(true).execSQL("insert into uu_grouprelation (uid, fid, gid) values (20001, 29999, 30001)");
		List<OapGroupRelation> members = SynOapGroupPro.getInstance().getGroupMember(30001);
		assertEquals(2, members.size());
		assertEquals(0, count("select count(*) from uu_grouprelation where uid = 20001 and fid = 29999"));
		assertEquals(2, count("select count(*) from uu_grouprelation where uid = 20001 and gid = 30001"));
		assertEquals("初一教师群", SynOapGroupPro.getInstance().getGroupInfoByGid(30001).getGroupName());
	}

	@Test
	public void discussionMembersAreLoaded() throws Exception {
		SignedIn.signIn(SignedIn.PARENT, SignedIn.PASSWORD);
		// The discussion is created with one other member, 20003. Two members come back, and a row
		// under the parent's uid pointing to 20003 is stored.
		long gid = OapComFactory.getInstance().getOapDiscussionCom().createDiscussion("家长讨论",
				new ArrayList<Long>(Arrays.asList(20003L)));
		List<OapGroupRelation> members = SynOapGroupPro.getInstance().getDiscussionMember(gid);
		assertEquals(2, members.size());
		assertEquals(1, count("select count(*) from uu_grouprelation where uid = 20002 and gid = " + gid + " and fid = 20003"));
	}

	@Test
	public void friendGroupsWithoutMembersAreNotKept() throws Exception {
		SignedIn.signIn(SignedIn.TEACHER, SignedIn.PASSWORD);
		// A friend group with no members is added on the server first. The sync must skip it, yet
		// keep the teacher's two groups and the note on friend 20004.
		int tagid = OapComFactory.getInstance().getOapFriendGroupcom().addFriendGroupreturn("空组").getInt("tagid");
		try {
			SynOapFriendGroupPro.getInstance().loadOapFriendGroups(20001);
			assertEquals(0, count("select count(*) from uu_friendgroup where uid = 20001 and name = '空组'"));
			assertEquals(2, count("select count(*) from uu_friendgroup where uid = 20001"));
			assertEquals(1, count("select count(*) from uu_friendrelation where uid = 20001 and fid = 20004 and note = '老张'"));
		} finally {
			// Deleted in finally, so later tests find the teacher's groups as they were.
			OapComFactory.getInstance().getOapFriendGroupcom().delFriendGroup(tagid);
		}
	}
}
