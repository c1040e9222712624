/*
 * Keeps one shared helper for the local configuration SQLite file and makes sure its USERINFO
 * table has every column that UserInfo reads. getInstance lazily builds the single instance.
 * openDB either keeps an already open handle or closes the old one and opens the file again
 * through a SqliteHelper that is given this object. onCreate creates the table if it is missing,
 * then adds VAR_EXT and ISPHONE when absent, so an older file gains them without a version change.
 */
package com.nd.rj.common.login.dbreposit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nd.rj.common.R;
import com.nd.rj.common.util.db.BaseDBHelper;
import com.nd.rj.common.util.db.IDataBaseRef;
import com.nd.rj.common.util.db.SqliteHelper;

public class CfgDBHelper extends BaseDBHelper {
	private final static String DB_NAME = "Config.cfg";
	private final static int DB_VERSION = 1;
	/**
	 * The single shared instance; onCreate also checks columns through it rather than through
	 * this.
	 */
	private static IDataBaseRef mHelper;
	
	
	private CfgDBHelper() {
		super();
		TAG = "CfgDBHelper";
	}

	/**
	 * Synchronized so that two threads calling this at once cannot create two instances.
	 */
	public static synchronized IDataBaseRef getInstance() {
		if (mHelper == null)
			mHelper = new CfgDBHelper();
		return mHelper;
	}
	
	@Override
	protected synchronized int openDB(Context context, String dbName) {
		// Holds an error string resource id until the open succeeds; 0 means success.
		int res = R.string.nd_open_db_error;
		if (mSQLiteDatabase != null && mSQLiteDatabase.isOpen()) {
			Log.v(TAG, mDBName + " is already open !");
		} else {
			close();
			// The dbName argument is not used; the file is always DB_NAME at DB_VERSION.
			mSqliteHelper = new SqliteHelper(context, DB_NAME, null, DB_VERSION, this);
			if (mSqliteHelper != null) {
				mSQLiteDatabase = mSqliteHelper.getWritableDatabase();
				mDBName = DB_NAME;
				res = 0;
			} else {
				Log.v(TAG, mDBName + DB_NAME + "open db error");
			}
			mDBName = DB_NAME;
		}
		return res;
	}

	/**
	 * Left empty; with DB_VERSION at 1 no upgrade step exists, and missing columns are added in
	 * onCreate instead.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
	}

	/**
	 * UAP_UID is the primary key, so inserting a second row with the same uid fails; the returned
	 * 0 is ignored by onCreate.
	 */
	private int createTable(SQLiteDatabase db) {
		StringBuilder sbr = new StringBuilder(400);
		sbr.append("Create  TABLE USERINFO(");
		sbr.append("[UAP_UID] BIGINT NOT NULL,");
		sbr.append("[USER_NAME] varchar(300),");
		sbr.append("[USER_NICK_NAME] varchar(300),");
		sbr.append("[USER_PASS] varchar(300),");
		sbr.append("[USER_PASS_MD5] varchar(300),");
		sbr.append("[OAP_UNIT_ID] BIGINT,");
		sbr.append("[OAP_UID] BIGINT,");
		sbr.append("[ISSAVEACCOUNT] bit,");
		sbr.append("[ISAUTOLOGIN] bit, ");
		sbr.append("[LAST_LOGIN_DT] datetime, ");
		sbr.append("[VAR_EXT] text, ");
		sbr.append("[ISPHONE] INT,");
		sbr.append("Primary Key(UAP_UID) ) ");
		db.execSQL(sbr.toString());
		return 0;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (!tableExists(db, "USERINFO"))
			createTable(db);
		// The column checks run even when the table was just created, where both columns already
		// exist and no ALTER is issued.
		boolean isExist_VAR_EXT_Colmns = mHelper.columnExists(db, "USERINFO", "VAR_EXT");
		if(!isExist_VAR_EXT_Colmns){
			db.execSQL("ALTER TABLE USERINFO ADD VAR_EXT text;");
		}
		boolean isExist_ISPHONE_Colmns = mHelper.columnExists(db, "USERINFO", "ISPHONE");
		if(!isExist_ISPHONE_Colmns){
			db.execSQL("ALTER TABLE USERINFO ADD ISPHONE int;");
		}
	}
}
