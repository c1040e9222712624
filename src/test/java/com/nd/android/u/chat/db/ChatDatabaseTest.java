/*
 * Exercises the chat database through UDatabase and ChatGroupRecordDaoImpl under Robolectric. A
 * group record read back keeps its row id and is updated in place when inserted again. A
 * failed-send mark touches only rows with that sequence, and a version-1 file opens upgraded to
 * version 4 with its rows. Each test opens the database through UDatabase.getInstance before using
 * the DAO. The @After hook closes it so the next test, including the one that deletes the file,
 * starts from a closed handle.
 */
package com.nd.android.u.chat.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.chat.bean.ChatGroupRecord;
import com.nd.android.u.chat.db.dao.impl.ChatGroupRecordDaoImpl;
import com.nd.stubs.StubServer;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat database (91uchat.cfg): group records kept by their row, failure marks, the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class ChatDatabaseTest {
	/**
	 * The application context UDatabase is opened with, whose database path the upgrade test
	 * writes to.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startStandIns() throws Exception {
		StubServer.ensureStarted();
	}

	@After
	public void closeDatabase() {
		UDatabase.getInstance(ctx).close();
	}

	/**
	 * Fixed user, sender, group and creation time, so the records differ only by text and
	 * sequence.
	 */
	private static ChatGroupRecord record(String text, String seq) {
		ChatGroupRecord r = new ChatGroupRecord();
		r.setUid(20001);
		r.setUidFrom(20004);
		r.setGid("30001");
		r.setMessage(text);
		r.setMsgseq(seq);
		r.setCreatedAt(1700000000);
		return r;
	}

	@Test
	public void groupRecordReadBackIsSavedAgainInPlace() {
		// The database is opened before the DAO is created and used.
		UDatabase.getInstance(ctx);
		ChatGroupRecordDaoImpl dao = new ChatGroupRecordDaoImpl();
		dao.insertChatGroupRecord(record("hi", "g1"));
		// findLastMessage returns the row with its id set; inserting that record again must update
		// the row, leaving one record with the new text.
		ChatGroupRecord back = dao.findLastMessage(20001, "30001", 0);
		assertTrue(back.getId() > 0);
		assertEquals(20004, back.getUidFrom());
		assertEquals(1700000000, back.getCreatedAt());
		back.setMessage("hi again");
		dao.insertChatGroupRecord(back);
		List<ChatGroupRecord> all = dao.findChatGroupRecords("30001", 20001);
		assertEquals(1, all.size());
		assertEquals("hi again", all.get(0).getMessage());
	}

	@Test
	public void failedSendMarksOnlyItsRecords() {
		UDatabase.getInstance(ctx);
		ChatGroupRecordDaoImpl dao = new ChatGroupRecordDaoImpl();
		dao.insertChatGroupRecord(record("lost", "g2"));
		dao.insertChatGroupRecord(record("sent", "g3"));
		// Only g2's row gets extraflag 32768, and g3's stays 0.
		dao.updateChatGroupRecordBySeq("g2");
		List<ChatGroupRecord> all = dao.findChatGroupRecords("30001", 20001);
		for (ChatGroupRecord r : all) {
			assertEquals(r.getMsgseq().equals("g2") ? 32768 : 0, r.getExtraflag());
		}
		assertEquals(2, all.size());
	}

	/** A version-1 database (no file columns, no createdatnew, INDEX2 indexes) opens as version 4. */
	@Test
	public void versionOneDatabaseIsUpgradedWithItsRecords() {
		// The open handle is closed before the file is deleted, then a version-1 schema is written
		// directly.
		UDatabase.getInstance(ctx).close();
		ctx.deleteDatabase("91uchat.cfg");
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("91uchat.cfg"), null);
		old.execSQL("create table uu_recentcontact (_id integer, uid integer, fid integer, gid integer, type integer, classid integer,"
				+ " classType integer, code text, appid integer, time date, constraint pk_t3 primary key (uid,fid,classid,classType,gid,appid,code,type))");
		old.execSQL("create table uu_chatrecord (_id integer primary key autoincrement, createdat integer not null, uidfrom BIGINT, uidto BIGINT,"
				+ " uid BIGINT, grouptype BIGINT, type integer, message text, ifread integer, msgseq text, gid text, approvalResult integer,"
				+ " approvalType integer, approvalStr text, msgid BIGINT, extraflag integer)");
		old.execSQL("create table uu_chatgrouprecord (_id integer primary key autoincrement, createdat integer not null, uidfrom BIGINT,"
				+ " grouptype BIGINT, uid BIGINT, type integer, message text, gid text, ifread integer, msgseq text, msgid BIGINT, extraflag integer)");
		old.execSQL("create table uu_collect (_id integer, uid long not null, filename text, constraint pk_t2 primary key (uid,filename))");
		old.execSQL("CREATE INDEX uu_chatrecord_INDEX2 ON uu_chatrecord(createdat,msgid)");
		old.execSQL("CREATE INDEX uu_chatgrouprecord_INDEX2 ON uu_chatgrouprecord(createdat,msgid)");
		// Only createdat, uid, gid and message are set on the row that must survive the upgrade.
		old.execSQL("insert into uu_chatgrouprecord (createdat, uid, gid, message) values (5, 20001, '30001', 'kept')");
		// Version 1 makes UDatabase run its upgrade on the next open.
		old.setVersion(1);
		old.close();

		UDatabase.getInstance(ctx);
		// createdatnew and filesize are absent from the version-1 table, so this query succeeding
		// shows they were added, and the kept row reads 0 for createdatnew.
		Cursor c = UDatabase.getDb(false).rawQuery("select message, createdatnew, filesize from uu_chatgrouprecord", null);
		assertTrue(c.moveToFirst());
		assertEquals("kept", c.getString(0));
		assertEquals(0, c.getInt(1));
		c.close();
		assertEquals(4, UDatabase.getDb(false).getVersion());
	}
}
