/*
 * Manages one local SQLite database through a process-wide singleton: getInstance builds a
 * UDatabase whose nested SQLiteOpenHelper subclass is kept in a static field, and the static getDb
 * hands out readable or writable handles from that helper, so getInstance must run before getDb.
 * The helper creates every table and index on first open. On a version bump it either rebuilds its
 * tables or applies step-by-step changes through a switch whose cases fall through. clearData
 * empties the rows of the tables onCreate makes but keeps the schema, and close shuts the helper
 * and clears the singleton so the next getInstance builds a fresh one.
 */
package com.nd.android.u.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * @description: 数据库
 */
public class UDatabase {
    /**
     * File name resolved under the context's database directory; changing it makes the helper open
     * a different, empty database and run onCreate there.
     */
    private static final String DATABASE_NAME = "91ucloud";
    /**
     * Schema version handed to the helper; raising it makes the framework call onUpgrade with the
     * stored old version, so each new value needs its own step in the switch there.
     */
    private final static int DATABASE_VERSION = 8;
    /**
     * Set by getInstance and reset to null by close, which lets a later getInstance build a new
     * object and helper.
     */
    private static UDatabase instance = null;
    /**
     * Static so getDb can reach it without an instance; it stays null until the first getInstance,
     * so calling getDb before that ends in a NullPointerException.
     */
    private static DatabaseHelper mOpenHelper = null;
    /**
     * Pattern with millisecond precision used for date text stored in the tables; one shared
     * static instance serves every caller.
     */
    public static final DateFormat DB_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Context from the getInstance call that built this object; it is used here only by
     * deleteDatabase to find the database file.
     */
    private Context mContext = null;

    /**
     * Private so objects come only from getInstance; each construction replaces the static helper
     * that getDb reads.
     */
    private UDatabase(Context mContext) {
        this.mContext = mContext;
        mOpenHelper = new DatabaseHelper(mContext);
    }

    /**
     * Synchronized on the class so two threads arriving first build only one instance; while an
     * instance exists, the context passed in later calls is ignored.
     */
    public synchronized static UDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new UDatabase(context);
        }
        return instance;
    }

    /**
     * Hands out the shared helper itself, so callers that open or close through it affect every
     * other user of the database.
     */
    public SQLiteOpenHelper getSQLiteOpenHelper() {
        return mOpenHelper;
    }

    /**
     * Passing true asks for a writable handle and false for a readable one; both come from the
     * same static helper, which returns the one open connection it already holds when there is
     * one.
     */
    public static SQLiteDatabase getDb(boolean isWithWrite) {
        return isWithWrite ? mOpenHelper.getWritableDatabase()
                : mOpenHelper.getReadableDatabase();
    }

    /**
     * Does nothing when no instance exists, so a second close is harmless; mOpenHelper still
     * points at the closed helper until the next getInstance replaces it.
     */
    public void close() {
        if (instance != null) {
            mOpenHelper.close();
            instance = null;
        }
    }

    /**
     * Deletes rows but not tables, so the schema and stored version stay and no upgrade runs
     * afterwards. Each statement runs on its own with no enclosing transaction, so a failure
     * partway leaves earlier tables empty and later ones untouched.
     */
    public void clearData() {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.execSQL("DELETE FROM uu_userInfo");
        db.execSQL("DELETE FROM uu_friendgroup");
        db.execSQL("DELETE FROM uu_group");
        db.execSQL("DELETE FROM uu_grouprelation");
        db.execSQL("DELETE FROM uu_unit");
        db.execSQL("DELETE FROM uu_depart");
        db.execSQL("DELETE FROM uu_user");
        db.execSQL("DELETE FROM uu_trafficstatic");
        db.execSQL("DELETE FROM uu_friendrelation");
        db.execSQL("DELETE FROM uu_class");
        db.execSQL("DELETE FROM uu_classrelation");
        db.execSQL("DELETE FROM uu_header");
        db.execSQL("DELETE FROM uu_unitrelation");
        db.execSQL("DELETE FROM uu_app");
        db.execSQL("DELETE FROM uu_app_type");
        db.execSQL("DELETE FROM uu_myapp");
        db.execSQL("DELETE FROM uu_appupdatetime");
        db.execSQL("DELETE FROM uu_messageinfo");
        db.execSQL("DELETE FROM uu_smsquerydetail");
        db.execSQL("DELETE FROM uu_downloadInfo");
        db.execSQL("DELETE FROM uu_commonsettinconfig");
        db.execSQL("DELETE FROM uu_flower");
        db.execSQL("DELETE FROM uu_album");
        db.execSQL("DELETE FROM uu_group_album");
        db.execSQL("DELETE FROM uu_ability");
        db.execSQL("DELETE FROM uu_visitor");
        db.execSQL("DELETE FROM uu_treenodenumber");
    }

    /**
     * Removes the file at the path the context reports for DATABASE_NAME and returns File.delete's
     * result, which is false when nothing was removed; the helper is not closed first.
     */
    private boolean deleteDatabase() {
        File dbFile = mContext.getDatabasePath(DATABASE_NAME);
        return dbFile.delete();
    }

    /**
     * Ties DATABASE_NAME and DATABASE_VERSION to the framework's create and upgrade callbacks; it
     * is static so it holds no reference to the outer UDatabase.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Passing a null factory, as the shorter constructors do, makes queries return the default
         * cursor type.
         */
        public DatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public DatabaseHelper(Context context, String name, int version) {
            this(context, name, null, version);

        }

        /**
         * The only constructor UDatabase calls; it fixes the file name and schema version used
         * everywhere else.
         */
        public DatabaseHelper(Context context) {

            this(context, DATABASE_NAME, DATABASE_VERSION);
        }

        /**
         * Runs once when the file has no schema yet. Most tables put uid first in a composite
         * primary key, so the same gid, unitid or classid may appear once per uid, and inserting a
         * second row with the same key combination is rejected by SQLite.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Has its own autoincrement _id rather than a composite key, so nothing stops two rows
            // with the same uid; the index on uid is added further down.
            db.execSQL("create table uu_userInfo (_id integer primary key autoincrement, uid BIGINT not null ,username text "
                    + ",type integer, workid text, studentid text, duty text, mobilephone text, email text, unitid integer,"
                    + " unitname text,unitshortname text,unitcode text,unittype integer, deporcassid integer, isadmin integer, uap_uid integer ,nickname text ,joindate text ,telephone text ,signature text ,updatetime BIGINT ,friend_updatetime BIGINT ,isactive integer ,sysavatar integer "
                    + ",gender text ,birthday text ,blood text ,site text "
                    + ",description text ,fax text ,addr text ,postcode text ,isgetextinfo integer ,isgetall integer ,receivegroupmsg integer )");

            db.execSQL("create table uu_friendgroup (_id integer, uid integer not null ,fgid integer not null ,name text "
                    + " , constraint pk_t3 primary key (uid,fgid))");

            db.execSQL("create table uu_group (_id integer , uid integer not null ,gid integer not null ,groupname text" + ", imageUrl text, introduction text, avatar integer, updatetime text, joinerm integer, type integer, creatorid integer, notice text "
                    + " , constraint pk_t3 primary key (uid,gid))");

            db.execSQL("create table uu_grouprelation (_id integer, uid integer not null ,fid integer not null ,gid integer not null ,"
                    + "updatetime integer ,nickname text ,grade integer ,sex integer "
                    + " , constraint pk_t3 primary key (uid,fid,gid))");

            db.execSQL("create table uu_unit (_id integer , uid integer not null ,unitid integer not null ,unitcode text, " + "name text, shortname text, unittype integer, updatetime text, level integer, isleaf integer, parentId integer, usercount integer, seq integer "
                    + " , constraint pk_t3 primary key (uid,unitid))");

            db.execSQL("create table uu_depart (_id integer , uid integer  ,deptid integer  ,unitid integer  ,parentid integer ,deptname text, " + "shortname text, manager_uid integer, manager_username text, seq integer, allow_group integer, usercount integer, gid integer, updatetime text "
                    + " , constraint pk_t3 primary key (uid,deptid,unitid))");

            db.execSQL("create table uu_user (_id integer, uid integer ,fid integer  ,unitid integer  ,uap_uid integer , username text, "
                    + "nickname text, signature text, updatetime text, joindate text, gender integer, telephone text, mobilehone text, "
                    + "email text, note text, depts text, workid text, type integer, duty text, isactive integer, sysavatar integer, unitname text"
                    + ", birthday text, site text, description text, fax text, studentid text, addr text, usercount integer, postcode text "
                    + ", spell1 text , spell2 text "
                    + ",  constraint pk_t3 primary key (uid,fid))");

            // createdAt is declared not null, so every insert into this table must supply it.
            db.execSQL("create table uu_trafficstatic (_id integer primary key autoincrement , networktype integer, count integer, "
                    + "recsentype integer, uid BIGINT, onlinetime BIGINT, createdAt date not null)");

            db.execSQL("create table uu_friendrelation (_id integer, uid integer not null ,fgid integer ,note text ,fid integer," + "  constraint pk_t3 primary key (uid,fid,fgid))");

            db.execSQL("create table uu_class (_id integer, uid integer not null ,classid integer  ,classname text "
                    + ",gid integer ,gid1 integer ,shortname text, unitid integer, typeid integer, usercount integer, updatetime text "
                    + " , constraint pk_t3 primary key (uid,classid))");

            db.execSQL("create table uu_classrelation (_id integer , uid integer not null ,classid integer ,type integer ,courseid integer ,course_name text ,fid integer"
                    + " , constraint pk_t3 primary key (uid,fid, classid,type ,courseid ))");

            // Here uid alone is the primary key, so the table holds at most one row per uid.
            db.execSQL("create table uu_header (_id integer  , uid long primary key,url text, updatetime long, showupdatetime long "
                    + ")");
            db.execSQL("create table uu_unitrelation (_id integer , uid integer not null ,unitid integer ,deptid integer ,updatetime integer ,fid integer"
                    + " , constraint pk_t3 primary key (uid,fid,deptid,unitid))");
            db.execSQL("create table uu_app (_id integer , uid integer ,appid integer ,code text ,name text ,menutype text ,url text ,bussurl text ,packet_name text ,product_code text ,target text ,display integer ,seq integer ,isnew integer ,syncflag integer ,ver integer ,vername text ,downurl text ,md5 text ,notes text "
                    + " , constraint pk_t3 primary key (uid ,appid ,code ))");
            db.execSQL("create table uu_myapp (_id integer , uid integer ,appid integer ,code text ,name text ,menutype text ,url text ,bussurl text ,packet_name text ,product_code text ,target text ,display integer ,seq integer ,isnew integer ,syncflag integer ,ver integer ,vername text ,downurl text ,md5 text ,notes text "
                    + " , constraint pk_t3 primary key (uid ,appid ,code ))");
            // No key or constraint, so repeated inserts of the same type code leave duplicate
            // rows.
            db.execSQL("create table uu_app_type (typecode text ,typename text )");
            db.execSQL("create table uu_appupdatetime (uid integer ,appid integer ,code text ,updatetime integer "
                    + " , constraint pk_t3 primary key (uid ,appid ,code ))");
            db.execSQL("create table uu_messageinfo (_id integer primary key autoincrement, msgtype integer, msg text, "
                    + "time date not null, sucnum integer, totalnum integer,sendtoname text,receiverids text,failednum integer,"
                    + " issuccess integer, receiveradmit integer, isread integer, replynum integer,smsid text,selfuid BIGINT not null)");
            db.execSQL("create table uu_smsquerydetail (_id integer primary key autoincrement, username text, status integer, phone text, "
                    + "time text, isread integer, smsid text,selfuid BIGINT not null)");
            db.execSQL("create table uu_downloadInfo (_id integer primary key autoincrement, startPos integer ,endPos integer, "
                    + "compeleteSize integer, url text, appid integer, name text )");
            db.execSQL("create table uu_commonsettinconfig (_id integer primary key autoincrement, "
                    + "receivestarthour integer,receivestartminute integer,receiveendhour integer, "
                    + "receiveednminute integer,openvibra integer, newmsg_notification integer, "
                    + "silent integer, Landscape_mode integer, touchVibrate integer, popup_reminder integer,"
                    + " recmsg_background integer, auto_version_ck integer )");
            db.execSQL("create table uu_flower (_id integer primary key autoincrement, uid long not null ,fuid long, updatetime long, tuid long, count integer )");
            db.execSQL("create table uu_album (_id integer primary key autoincrement, uid  BIGINT not null ,thumburl text,"
                    + "largeurl text, file_dna text, navcnt integer, imageId  BIGINT,create_time text, update_time text )");
            // imageId is the primary key, unlike uu_album, which keys on an autoincrement _id and
            // stores imageId as a plain column.
            db.execSQL("create table uu_group_album ( imageId BIGINT primary key, creator_uid integer, " +
                    "gid integer not null, thumburl text, largeurl text, file_dna text, navcnt integer, " +
                    "create_time text, update_time text  ) ");
            // 特长表
            db.execSQL("create table uu_ability (_id integer primary key autoincrement, uid  BIGINT not null ,tigid integer,"
                    + "tagname text )");
            db.execSQL("create table uu_visitor (_id integer primary key autoincrement, tuid  BIGINT not null,"
                    + "fuid BIGINT not null,dateline BIGINT not null)");
            // 组织,班级用户节点数缓存表
            db.execSQL("create table uu_treenodenumber " +
                    "(uid integer, unitid integer, deptid integer, classid integer, type integer, virtualid integer," +
                    " usercount integer,  constraint pk_t1 primary key (uid,unitid,deptid,classid,type,virtualid))");

            //INDEX
            db.execSQL("CREATE INDEX uu_userInfo_INDEX1 ON uu_userInfo(uid)");
            // Several of these indexes cover the same leading columns as the table's primary key.
            db.execSQL("CREATE INDEX uu_friendgroup_INDEX1 ON uu_friendgroup(uid,fgid)");
            db.execSQL("CREATE INDEX uu_group_INDEX1 ON uu_group(uid,gid)");
            db.execSQL("CREATE INDEX uu_grouprelation_INDEX1 ON uu_grouprelation(uid,gid)");
            db.execSQL("CREATE INDEX uu_unit_INDEX1 ON uu_unit(unitid,uid)");
            db.execSQL("CREATE INDEX uu_depart_INDEX1 ON uu_depart(unitid,deptid)");
            db.execSQL("CREATE INDEX uu_user_INDEX1 ON uu_user(uid,fid,unitid)");
            db.execSQL("CREATE INDEX uu_trafficstatic_INDEX1 ON uu_trafficstatic(uid)");
            db.execSQL("CREATE INDEX uu_friendrelation_INDEX1 ON uu_friendrelation(uid,fid,fgid)");
            db.execSQL("CREATE INDEX uu_class_INDEX1 ON uu_class(uid,classid)");
            db.execSQL("CREATE INDEX uu_classrelation_INDEX1 ON uu_classrelation(uid,fid,classid)");
            db.execSQL("CREATE INDEX uu_header_INDEX1 ON uu_header(uid)");
            db.execSQL("CREATE INDEX uu_unitrelation_INDEX1 ON uu_unitrelation(uid,fid,unitid)");
            // Keyed only on code, for lookups that do not filter by uid or appid.
            db.execSQL("CREATE INDEX uu_appupdatetime_INDEX1 ON uu_appupdatetime(code)");
            db.execSQL("CREATE INDEX uu_flower_INDEX1 ON uu_flower(uid)");
            // Second index that leads with deptid after uid, for queries by department instead of
            // by fid.
            db.execSQL("CREATE INDEX uu_unitrelation_INDEX2 ON uu_unitrelation(uid,deptid,unitid)");
            // Second index that puts type before classid, for queries by relation type instead of
            // by fid.
            db.execSQL("CREATE INDEX uu_classrelation_INDEX2 ON uu_classrelation(uid,type,classid)");
        }

        /**
         * Only delegates to the base class; the override adds nothing beyond its synchronized
         * modifier.
         */
        @Override
        public synchronized void close() {
            super.close();
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);

        }

        /**
         * Versions below 2 are rebuilt from scratch. Otherwise the switch starts at the case for
         * oldVersion and falls through every later case, so each step runs once. For example,
         * oldVersion 5 rebuilds the class and unit tables, then case 6 adds the newer tables and
         * columns, case 7 breaks, and the isgetall update runs.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 清空所有表 重新建立
            if (oldVersion < 2) {
                // Rebuilding drops the tables dropAllTables lists together with their rows before
                // onCreate makes the full schema again.
                dropAllTables(db);
                onCreate(db);
            } else {
                // Cases deliberately have no break until case 7, so an older version collects
                // every step after its own.
                switch (oldVersion) {
                    case 1:
                    case 2:
                        // Drops and recreates uu_userInfo with the full column list, discarding
                        // its rows.
                        db.execSQL("DROP TABLE IF EXISTS  uu_userSystemConfig");
                        db.execSQL("DROP TABLE IF EXISTS uu_userInfo");
                        db.execSQL("create table uu_userInfo (_id integer primary key autoincrement, uid BIGINT not null ,username text "
                                + ",type integer, workid text, studentid text, duty text, mobilephone text, email text, unitid integer,"
                                + " unitname text,unitshortname text,unitcode text,unittype integer, deporcassid integer, isadmin integer, uap_uid integer ,nickname text ,joindate text ,telephone text ,signature text ,updatetime BIGINT ,friend_updatetime BIGINT ,isactive integer ,sysavatar integer "
                                + ",gender text ,birthday text ,blood text ,site text "
                                + ",description text ,fax text ,addr text ,postcode text ,isgetextinfo integer ,isgetall integer ,receivegroupmsg integer )");
                        db.execSQL("CREATE INDEX uu_userInfo_INDEX1 ON uu_userInfo(uid)");
                    case 3:
                    case 4:
                        // Reached from versions 2, 3 and 4 only.
                        db.execSQL("create table uu_app_type (typecode text ,typename text )");
                    case 5:
                        // Dropping these five tables discards their cached rows; they are
                        // recreated right after with the current columns and indexes.
                        db.execSQL("DROP TABLE IF EXISTS uu_class");
                        db.execSQL("DROP TABLE IF EXISTS uu_classrelation");
                        db.execSQL("DROP TABLE IF EXISTS uu_depart");
                        db.execSQL("DROP TABLE IF EXISTS uu_unit");
                        db.execSQL("DROP TABLE IF EXISTS uu_unitrelation");
                        db.execSQL("create table uu_class (_id integer, uid integer not null ,classid integer  ,classname text "
                                + ",gid integer ,gid1 integer ,shortname text, unitid integer, typeid integer, usercount integer, updatetime text "
                                + " , constraint pk_t3 primary key (uid,classid))");

                        db.execSQL("create table uu_classrelation (_id integer , uid integer not null ,classid integer ,type integer ,courseid integer ,course_name text ,fid integer"
                                + " , constraint pk_t3 primary key (uid,fid, classid,type ,courseid ))");

                        db.execSQL("create table uu_depart (_id integer , uid integer  ,deptid integer  ,unitid integer  ,parentid integer ,deptname text, " + "shortname text, manager_uid integer, manager_username text, seq integer, allow_group integer, usercount integer, gid integer, updatetime text "
                                + " , constraint pk_t3 primary key (uid,deptid,unitid))");

                        db.execSQL("create table uu_unit (_id integer , uid integer not null ,unitid integer not null ,unitcode text, " + "name text, shortname text, unittype integer, updatetime text, level integer, isleaf integer, parentId integer, usercount integer, seq integer "
                                + " , constraint pk_t3 primary key (uid,unitid))");
                        db.execSQL("create table uu_unitrelation (_id integer , uid integer not null ,unitid integer ,deptid integer ,updatetime integer ,fid integer"
                                + " , constraint pk_t3 primary key (uid,fid,deptid,unitid))");
                        db.execSQL("CREATE INDEX uu_class_INDEX1 ON uu_class(uid,classid)");
                        db.execSQL("CREATE INDEX uu_classrelation_INDEX1 ON uu_classrelation(uid,fid,classid)");
                        db.execSQL("CREATE INDEX uu_depart_INDEX1 ON uu_depart(unitid,deptid)");
                        db.execSQL("CREATE INDEX uu_unit_INDEX1 ON uu_unit(unitid,uid)");
                        db.execSQL("CREATE INDEX uu_unitrelation_INDEX1 ON uu_unitrelation(uid,fid,unitid)");
                    // Reached from versions 2 through 6; it creates the tables and indexes the
                    // older schemas lack, and replaces uu_app and uu_group with their current
                    // definitions.
                    case 6:
                        db.execSQL("create table uu_ability (_id integer primary key autoincrement, uid  BIGINT not null ,tigid integer,"
                                + "tagname text )");
                        db.execSQL("create table uu_album (_id integer primary key autoincrement, uid  BIGINT not null ,thumburl text,"
                                + "largeurl text, file_dna text, navcnt integer, imageId  BIGINT,create_time text, update_time text )");
                        db.execSQL("create table uu_flower (_id integer primary key autoincrement, uid long not null ,fuid long, updatetime long, tuid long, count integer )");
                        db.execSQL("CREATE INDEX uu_flower_INDEX1 ON uu_flower(uid)");
                        db.execSQL("create table uu_group_album ( imageId BIGINT primary key, creator_uid integer, " +
                                "gid integer not null, thumburl text, largeurl text, file_dna text, navcnt integer, " +
                                "create_time text, update_time text  ) ");
                        db.execSQL("create table uu_myapp (_id integer , uid integer ,appid integer ,code text ,name text ,menutype text ,url text ,bussurl text ,packet_name text ,product_code text ,target text ,display integer ,seq integer ,isnew integer ,syncflag integer ,ver integer ,vername text ,downurl text ,md5 text ,notes text "
                                + " , constraint pk_t3 primary key (uid ,appid ,code ))");
                        db.execSQL("CREATE INDEX uu_myapp_INDEX1 ON uu_myapp(uid)");
                        db.execSQL("create table uu_treenodenumber " +
                                "(uid integer, unitid integer, deptid integer, classid integer, type integer, virtualid integer," +
                                " usercount integer,  constraint pk_t1 primary key (uid,unitid,deptid,classid,type,virtualid))");
                        db.execSQL("create table uu_visitor (_id integer primary key autoincrement, tuid  BIGINT not null," +
                                "fuid BIGINT not null,dateline BIGINT not null)");
                        db.execSQL("DROP TABLE IF EXISTS uu_app");
                        db.execSQL("create table uu_app (_id integer , uid integer ,appid integer ,code text ,name text ,menutype text ,url text ,bussurl text ,packet_name text ,product_code text ,target text ,display integer ,seq integer ,isnew integer ,syncflag integer ,ver integer ,vername text ,downurl text ,md5 text ,notes text "
                                + " , constraint pk_t3 primary key (uid ,appid ,code ))");
                        db.execSQL("CREATE INDEX uu_app_INDEX1 ON uu_app(uid)");
                        db.execSQL("DROP TABLE IF EXISTS uu_group");
                        db.execSQL("create table uu_group (_id integer , uid integer not null ,gid integer not null ,groupname text" + ", imageUrl text, introduction text, avatar integer, updatetime text, joinerm integer, type integer, creatorid integer, notice text "
                                + " , constraint pk_t3 primary key (uid,gid))");
                        db.execSQL("CREATE INDEX uu_group_INDEX1 ON uu_group(uid,gid)");
                        // Existing uu_header rows get 0 in the new column.
                        db.execSQL("alter table uu_header add column showupdatetime integer default 0");
                        // An upgrade from version 2 rebuilt uu_userInfo in case 2 with this column.
                        Cursor columns = db.rawQuery("select * from uu_userInfo limit 0", null);
                        // The zero-row query still reports the table's columns, so the index is -1
                        // when the column is missing. The column is added only then, because
                        // adding a column that already exists makes SQLite throw and would abort
                        // the upgrade.
                        boolean hasDeporcassid = columns.getColumnIndex("deporcassid") >= 0;
                        columns.close();
                        if (!hasDeporcassid)
                            db.execSQL("alter table uu_userInfo add column deporcassid integer default 0");
                        // Empties uu_classrelation but keeps the table and its definition.
                        db.execSQL("DELETE FROM uu_classrelation");
                    // Nothing to change for version 7 itself; the break leads to the isgetall
                    // update below.
                    case 7:
                        // 需要更新 isgetall
                        break;
                    // Reached only when oldVersion is 8 or higher, since every lower value is
                    // handled above; the return skips the isgetall update, because the rebuilt
                    // tables are empty.
                    default:
                        dropAllTables(db);
                        onCreate(db);
                        return;
                }
                // Runs after the break for oldVersion 2 through 7 and sets isgetall to 1 on every
                // uu_userInfo row whose type is 3.
                db.execSQL("update uu_userInfo set isgetall=1 where type=3 ");
            }
        }

        /**
         * Drops the twenty tables listed here; IF EXISTS keeps a missing table from throwing, so
         * this works on schemas of any version.
         */
        private void dropAllTables(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS uu_userInfo");
            db.execSQL("DROP TABLE IF EXISTS uu_friendgroup");
            db.execSQL("DROP TABLE IF EXISTS uu_group");
            db.execSQL("DROP TABLE IF EXISTS uu_grouprelation");
            db.execSQL("DROP TABLE IF EXISTS uu_unit");
            db.execSQL("DROP TABLE IF EXISTS uu_depart");
            db.execSQL("DROP TABLE IF EXISTS uu_user");
            db.execSQL("DROP TABLE IF EXISTS uu_trafficstatic");
            db.execSQL("DROP TABLE IF EXISTS uu_friendrelation");
            db.execSQL("DROP TABLE IF EXISTS uu_class");
            db.execSQL("DROP TABLE IF EXISTS uu_classrelation");
            db.execSQL("DROP TABLE IF EXISTS uu_header");
            db.execSQL("DROP TABLE IF EXISTS uu_unitrelation");
            db.execSQL("DROP TABLE IF EXISTS uu_app");
            db.execSQL("DROP TABLE IF EXISTS uu_app_type");
            db.execSQL("DROP TABLE IF EXISTS uu_appupdatetime");
            db.execSQL("DROP TABLE IF EXISTS uu_messageinfo");
            db.execSQL("DROP TABLE IF EXISTS uu_smsquerydetail");
            db.execSQL("DROP TABLE IF EXISTS uu_downloadInfo");
            db.execSQL("DROP TABLE IF EXISTS uu_commonsettinconfig");
        }

    }
}
