/*
 * Checks the database 91ucloud that UDatabase opens: a new one has every table in TABLES,
 * clearData empties them, and files left at versions 1 to 7 are brought up to version 8.
 * oldDatabase builds an older file by closing UDatabase, deleting the file, creating it by hand
 * with a chosen version and then getting UDatabase again. The test adds the old tables and rows
 * through the returned handle and closes it; the result is then seen through getDb. The @After
 * hook closes UDatabase, so each test begins with it closed.
 */
package com.nd.android.u.cloud.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.db.table.OapClassTable;
import com.nd.stubs.StubServer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app database 91ucloud: built new, and brought up from the older versions it handles. */
@RunWith(RobolectricTestRunner.class)
public class UDatabaseTest {
    /**
     * Every table a current database must have; the new-database test and the version 1 upgrade
     * check for all of them.
     */
    private static final String[] TABLES = {"uu_userInfo", "uu_friendgroup", "uu_group", "uu_grouprelation", "uu_unit",
            "uu_depart", "uu_user", "uu_trafficstatic", "uu_friendrelation", "uu_class", "uu_classrelation", "uu_header",
            "uu_unitrelation", "uu_app", "uu_app_type", "uu_myapp", "uu_appupdatetime", "uu_messageinfo",
            "uu_smsquerydetail", "uu_downloadInfo", "uu_commonsettinconfig", "uu_flower", "uu_album", "uu_group_album",
            "uu_ability", "uu_visitor", "uu_treenodenumber"};

    @BeforeClass
    public static void startStandIns() throws Exception {
        StubServer.ensureStarted();
    }

    @After
    public void close() {
        // Closes the shared instance after each test, so oldDatabase and the next getDb start from
        // a closed database.
        UDatabase.getInstance(context()).close();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void opensWithAllTablesAndClearsThem() {
        UDatabase udb = UDatabase.getInstance(context());
        SQLiteDatabase db = UDatabase.getDb(true);
        // containsAll rather than equality, so tables beyond TABLES do not fail the test.
        assertTrue(tables(db).containsAll(Arrays.asList(TABLES)));
        db.execSQL("insert into uu_user (uid, fid, username) values (1, 2, 'a')");
        db.execSQL("insert into uu_app_type (typecode, typename) values ('edu', 'b')");
        // Both tables got a row first, so clearData has something to remove from each.
        udb.clearData();
        assertEquals(0, count(db, "uu_user"));
        assertEquals(0, count(db, "uu_app_type"));
    }

    @Test
    public void upgradesFromVersion2() {
        // A version 2 file holding a table the upgrade drops, a uu_userInfo without deporcassid, a
        // uu_header without showupdatetime, and one header row.
        SQLiteDatabase old = oldDatabase(2);
        old.execSQL("create table uu_userSystemConfig (uid integer)");
        old.execSQL("create table uu_userInfo (_id integer primary key autoincrement, uid BIGINT not null, username text)");
        old.execSQL("create table uu_header (_id integer, uid long primary key, url text, updatetime long)");
        old.execSQL("insert into uu_header (uid, url) values (5, 'u')");
        old.close();

        SQLiteDatabase db = UDatabase.getDb(true);
        // 8 is the version every upgrade in this class ends at.
        assertEquals(8, db.getVersion());
        Set<String> tables = tables(db);
        assertTrue(tables.contains("uu_ability") && tables.contains("uu_myapp") && tables.contains("uu_app_type"));
        assertTrue(!tables.contains("uu_userSystemConfig"));
        assertTrue(columns(db, "uu_userInfo").contains("deporcassid"));
        assertTrue(columns(db, "uu_header").contains("showupdatetime"));
        // The one header row is still there after its table gains showupdatetime.
        assertEquals(1, count(db, "uu_header"));
    }

    @Test
    public void upgradeFromVersion7MarksParentsAsFullyLoaded() {
        SQLiteDatabase old = oldDatabase(7);
        old.execSQL("create table uu_userInfo (_id integer primary key autoincrement, uid BIGINT not null, type integer,"
                + " isgetall integer)");
        // One row with type 3 and one with type 1, both with isgetall 0.
        old.execSQL("insert into uu_userInfo (uid, type, isgetall) values (1, 3, 0)");
        old.execSQL("insert into uu_userInfo (uid, type, isgetall) values (2, 1, 0)");
        old.close();

        // Ordered by uid, the type 3 row (uid 1) has isgetall set to 1 by the upgrade, while the
        // type 1 row (uid 2) keeps 0.
        Cursor c = UDatabase.getDb(false).rawQuery("select uid, isgetall from uu_userInfo order by uid", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(1));
        c.moveToNext();
        assertEquals(0, c.getInt(1));
        c.close();
    }

    @Test
    public void upgradeFromVersion1RebuildsEverything() {
        // A version 1 file with one uu_user row; after the upgrade every table exists and that row
        // is gone.
        SQLiteDatabase old = oldDatabase(1);
        old.execSQL("create table uu_user (uid integer, fid integer)");
        old.execSQL("insert into uu_user values (1, 2)");
        old.close();

        SQLiteDatabase db = UDatabase.getDb(true);
        assertTrue(tables(db).containsAll(Arrays.asList(TABLES)));
        assertEquals(0, count(db, "uu_user"));
    }

    @Test
    public void upgradesFromVersions3To6() {
        // Each pass recreates the file at one version from 3 to 6, with the tables that version
        // had: from 5 on uu_app_type, and at 6 the class and relation tables plus one
        // uu_classrelation row.
        for (int version = 3; version <= 6; version++) {
            SQLiteDatabase old = oldDatabase(version);
            old.execSQL("create table uu_userInfo (_id integer primary key autoincrement, uid BIGINT not null,"
                    + " deporcassid integer, type integer, isgetall integer)");
            old.execSQL("create table uu_header (_id integer, uid long primary key, url text, updatetime long)");
            if (version >= 5) old.execSQL("create table uu_app_type (typecode text, typename text)");
            if (version == 6) {
                old.execSQL("create table uu_classrelation (uid integer, fid integer)");
                old.execSQL("create table uu_class (uid integer, classid integer)");
                old.execSQL("create table uu_unitrelation (uid integer, fid integer)");
                old.execSQL("insert into uu_classrelation values (1, 2)");
            }
            old.execSQL("insert into uu_userInfo (uid, type, isgetall) values (1, 3, 0)");
            old.close();

            SQLiteDatabase db = UDatabase.getDb(true);
            assertEquals(8, db.getVersion());
            Set<String> tables = tables(db);
            tables.retainAll(Arrays.asList("uu_app_type", "uu_class", "uu_unitrelation", "uu_ability", "uu_album",
                    "uu_myapp", "uu_app", "uu_group", "uu_visitor"));
            // All nine listed tables must exist whatever the start version; the message names that
            // version on failure.
            assertEquals("from " + version, 9, tables.size());
            assertTrue(columns(db, "uu_header").contains("showupdatetime"));
            // Only the type 3 row inserted above matches, so isgetall goes from 0 to 1 for every
            // start version.
            assertEquals(1, count(db, "uu_userInfo where isgetall = 1"));
            // At version 6 the inserted uu_classrelation row is removed; for 3 to 5 the table
            // starts absent and ends empty.
            assertEquals(0, count(db, "uu_classrelation"));
        }
    }

    @Test
    public void storedClassIsReadBackWithItsType() {
        UDatabase.getInstance(context());
        SQLiteDatabase db = UDatabase.getDb(true);
        // Inserts by column name, then reads through OapClassTable's columns, so parseCursor must
        // map typeid back to 3.
        db.execSQL("insert into uu_class (uid, classid, classname, typeid) values (1, 7, '初一(2)班', 3)");
        Cursor c = db.query(OapClassTable.TABLE_NAME, OapClassTable.TABLE_COLUMNS, null, null, null, null, null);
        c.moveToFirst();
        assertEquals(3, OapClassTable.parseCursor(c).getTypeid());
        c.close();
    }

    /** A database file 91ucloud at an older version, then the app's database on it. */
    private static SQLiteDatabase oldDatabase(int version) {
        // Closes UDatabase first so the file can be deleted and recreated under it.
        UDatabase.getInstance(context()).close();
        context().deleteDatabase("91ucloud");
        SQLiteDatabase old = context().openOrCreateDatabase("91ucloud", Context.MODE_PRIVATE, null);
        // The stored version is the one the upgrade starts from when getDb next opens the file.
        old.setVersion(version);
        // Returns the raw handle still open; callers add tables and rows, then close it before
        // calling getDb.
        UDatabase.getInstance(context());
        return old;
    }

    private static Set<String> tables(SQLiteDatabase db) {
        Set<String> names = new HashSet<String>();
        Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null);
        while (c.moveToNext()) names.add(c.getString(0));
        c.close();
        return names;
    }

    private static Set<String> columns(SQLiteDatabase db, String table) {
        // limit 0 returns no rows but still reports the table's column names.
        Cursor c = db.rawQuery("select * from " + table + " limit 0", null);
        Set<String> names = new HashSet<String>(Arrays.asList(c.getColumnNames()));
        c.close();
        return names;
    }

    private static int count(SQLiteDatabase db, String table) {
        // table goes into the SQL as written, so callers can pass a where clause, as in
        // 'uu_userInfo where isgetall = 1'.
        Cursor c = db.rawQuery("select count(*) from " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
