/*
 * Owns one SQLite file for chat data through a lazily created singleton that wraps a private
 * SQLiteOpenHelper. The helper creates the recent-contact, one-to-one record, group record and
 * collect tables with their indexes, and migrates older schemas when the file is opened.
 * getInstance must run before the static getDb, because getDb uses the helper that the constructor
 * stores in a static field. close releases the helper and clears the singleton, so a later
 * getInstance builds a new helper and replaces the static one.
 */
package com.nd.android.u.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class UDatabase {
	
	private static final String DATABASE_NAME = "91uchat.cfg";
	private static final int DATABASE_VERSION = 4;
	
	private static UDatabase instance = null;
	private Context    mContext     = null;
	/**
	 * Static so that getDb can reach it without an instance; it is reassigned whenever the
	 * constructor runs.
	 */
	private static DatabaseHelper     mOpenHelper = null;

	//数据库时间格式
	public static final DateFormat DB_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private UDatabase(Context context) {
		this.mContext = context;
		mOpenHelper = new DatabaseHelper(context);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; the context passed on
	 * any later call is ignored.
	 */
	public static synchronized UDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new UDatabase(context);
		}
		return instance;
	}

	public SQLiteOpenHelper getSQLiteOpenHelper() {
		return mOpenHelper;
	}
	
	/**
	 * 获取当前数据库句柄
	 * @param writeable 是否可写
	 * @return
	 */
	public static SQLiteDatabase getDb(boolean writeable) {
		// Throws NullPointerException if no getInstance call has happened yet, because mOpenHelper
		// is still null.
		return writeable ? mOpenHelper.getWritableDatabase() : mOpenHelper.getReadableDatabase();
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// Clearing instance makes the next getInstance construct a fresh helper instead of
		// returning the closed one.
		if (instance != null) {
			mOpenHelper.close();
			instance = null;
		}
	}

	/**
	 * 清空相关表
	 */
	public void clearData() {
		// Removes every row but keeps tables and indexes; each statement runs on its own, so a
		// failure partway leaves the earlier tables already emptied.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.execSQL("DELETE FROM uu_recentcontact");
		db.execSQL("DELETE FROM uu_chatrecord");
		db.execSQL("DELETE FROM uu_chatgrouprecord");
		db.execSQL("DELETE FROM uu_collect");
	}
	/**
	 * 删除本地数据库
	 * @return
	 */
	@SuppressWarnings("unused")
	private boolean deleteDatabase() {
		// Resolves the file under the app's database directory, using the same name the helper
		// opens.
		File dbFile = mContext.getDatabasePath(DATABASE_NAME);
		return dbFile.delete();
	}
	

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public DatabaseHelper(Context context) {
			this(context, DATABASE_NAME, DATABASE_VERSION);
		}


		public DatabaseHelper(Context context, String name, int version) {
			this(context, name, null, version);
		}

		/**
		 * Builds the version-4 schema directly, so a fresh install never runs onUpgrade;
		 * uu_recentcontact's eight-column composite key makes a second insert of the same
		 * combination fail.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			
			//最近聊天记录
			db.execSQL("create table uu_recentcontact (_id integer , uid integer  ,fid integer  ,gid integer  ,type integer , classid integer , classType integer , code text , appid integer , time date , " +
					   "constraint pk_t3 primary key (uid,fid,classid,classType,gid,appid,code,type))");
			
			//聊天记录
			db.execSQL("create table uu_chatrecord (_id integer primary key autoincrement, createdat integer not null, uidfrom BIGINT, uidto BIGINT, uid BIGINT, grouptype BIGINT, type integer,"
					+" message text, ifread integer, msgseq text, gid text, approvalResult integer,approvalType integer,approvalStr text,msgid BIGINT, extraflag integer, filename text, filesize BIGINT,createdatnew integer default 0)");
			
			//聊天群聊记录
			db.execSQL("create table uu_chatgrouprecord (_id integer primary key autoincrement, createdat integer not null, uidfrom BIGINT, grouptype BIGINT, uid BIGINT, type integer, message text, gid text, " +
					"ifread integer, msgseq text, msgid BIGINT, extraflag integer,filename text, filesize BIGINT,createdatnew integer default 0)");
			
			//收藏表
			db.execSQL("create table uu_collect (_id integer , uid long not null ," +
					"filename text , constraint pk_t2 primary key (uid,filename))");
			
			// The two INDEX3 definitions below match the ones the upgrade path adds, so fresh and
			// upgraded databases share them.
			db.execSQL("CREATE INDEX uu_recentcontact_INDEX1 ON uu_recentcontact(uid,time)");
			db.execSQL("CREATE INDEX uu_chatrecord_INDEX1 ON uu_chatrecord(uid,type)");
			db.execSQL("CREATE INDEX uu_chatrecord_INDEX3 ON uu_chatrecord(createdat,createdatnew,msgid,uidfrom,message)");
			db.execSQL("CREATE INDEX uu_chatgrouprecord_INDEX1 ON uu_chatgrouprecord(uid,gid,uidfrom)");
			db.execSQL("CREATE INDEX uu_chatgrouprecord_INDEX3 ON uu_chatgrouprecord(createdatnew,msgid,uidfrom,message)");
		}

		@Override
		public synchronized void close() {
			super.close();
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}

		/**
		 * Runs when the stored version is below DATABASE_VERSION. The cases fall through: versions
		 * 1 and 2 rebuild INDEX2 and then take the version-3 steps. For example, upgrading from 2
		 * runs the four index statements, both try blocks, then the break.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			//版本升级数据库
			if (oldVersion > 0) {
				switch (oldVersion) {
				case 1:
				case 2:
					//添加索引
					db.execSQL("DROP INDEX uu_chatrecord_INDEX2");
					db.execSQL("DROP INDEX uu_chatgrouprecord_INDEX2");
					db.execSQL("CREATE INDEX uu_chatrecord_INDEX2 ON uu_chatrecord(createdat,msgid,uidfrom,message)");
					db.execSQL("CREATE INDEX uu_chatgrouprecord_INDEX2 ON uu_chatgrouprecord(createdat,msgid,uidfrom,message)");
					//不能用break;
				case 3:
					// The two try blocks are independent: if one ALTER fails, for example because
					// the column already exists, the rest of that block is skipped but the next
					// block still runs.
					try{
						db.execSQL("alter table uu_chatrecord add filename text null ");
						db.execSQL("alter table uu_chatrecord add filesize BIGINT default 0 " );
						db.execSQL("alter table uu_chatgrouprecord add filename text null ");
						db.execSQL("alter table uu_chatgrouprecord add filesize BIGINT default 0 " );
						// The INDEX2 rebuilt in the 1/2 case is dropped again here, so databases
						// from versions 1 and 2 end up without it.
						db.execSQL("DROP INDEX uu_chatrecord_INDEX2");
						db.execSQL("DROP INDEX uu_chatgrouprecord_INDEX2");
					}catch(Exception ex){
						ex.printStackTrace();
					}
					try{
						db.execSQL("alter table uu_chatgrouprecord add createdatnew integer default 0");
						db.execSQL("alter table uu_chatrecord add createdatnew integer default 0");
						db.execSQL("CREATE INDEX uu_chatgrouprecord_INDEX3 ON uu_chatgrouprecord(createdatnew,msgid,uidfrom,message)");
						db.execSQL("CREATE INDEX uu_chatrecord_INDEX3 ON uu_chatrecord(createdat,createdatnew,msgid,uidfrom,message)");
					}catch(Exception ex){
						ex.printStackTrace();
					}
					break;
				// Any other positive old version loses all four tables and their data, then gets a
				// fresh schema.
				default:
					{
						dropAllTables(db);
						onCreate(db);
					}
					break;
				}
			} else {
				// A stored version of 0 or below is treated the same way: full drop and recreate.
				dropAllTables(db);
				onCreate(db);
			}
		}

		/**
		 * IF EXISTS lets this run on partly created databases; dropping a table also drops its
		 * indexes, so onCreate can recreate them without name clashes.
		 */
		private void dropAllTables(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS uu_recentcontact");
			db.execSQL("DROP TABLE IF EXISTS uu_chatrecord");
			db.execSQL("DROP TABLE IF EXISTS uu_chatgrouprecord");
			db.execSQL("DROP TABLE IF EXISTS uu_collect");
		}
	}	
}
