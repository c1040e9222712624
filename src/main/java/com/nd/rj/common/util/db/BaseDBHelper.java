/*
 * Holds the open SQLiteDatabase and its SqliteHelper for a subclass, which sets both in openDB.
 * execSql and querySql report failure as a string id or null instead of throwing, and both return
 * early while the database is not open. They and close share one lock, so close cannot null the
 * database during a statement.
 */
package com.nd.rj.common.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nd.rj.common.R;

/**
 * The common part of the library's databases: subclasses open their file in openDB (through a
 * SqliteHelper) and create their tables in onCreate.
 */
public abstract class BaseDBHelper implements IDataBaseRef {
	protected String TAG = "BaseDBHelper";
	protected String mDBName;
	protected SQLiteDatabase mSQLiteDatabase;
	protected SqliteHelper mSqliteHelper;

	protected abstract int openDB(Context context, String dbName);

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVer, int newVer);

	@Override
	public int open(Context context, String dbName) {
		return openDB(context, dbName);
	}

	/**
	 * Both references are cleared, so later execSql calls return nd_open_db_error until openDB
	 * runs again.
	 */
	public synchronized void close() {
		if (mSqliteHelper != null)
			mSqliteHelper.close();
		mSqliteHelper = null;
		mSQLiteDatabase = null;
	}

	@Override
	public synchronized int execSql(String sql) {
		if (mSQLiteDatabase == null)
			return R.string.nd_open_db_error;
		try {
			mSQLiteDatabase.execSQL(sql);
			return 0;
		} catch (SQLException e) {
			Log.e(TAG, sql + ": " + e);
			// Every SQL failure maps to this one message id, whatever the statement was.
			return R.string.nd_set_user_info_error;
		}
	}

	@Override
	public synchronized Cursor querySql(String sql) {
		// Callers get null both when the database is closed and when the query fails, and they own
		// any cursor returned; closeCursor is the helper for closing it.
		if (mSQLiteDatabase == null)
			return null;
		try {
			return mSQLiteDatabase.rawQuery(sql, null);
		} catch (SQLException e) {
			Log.e(TAG, sql + ": " + e);
			return null;
		}
	}

	@Override
	public boolean columnExists(SQLiteDatabase db, String table, String column) {
		Cursor cur = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			while (cur.moveToNext()) {
				if (column.equalsIgnoreCase(cur.getString(cur.getColumnIndex("name"))))
					return true;
			}
			return false;
		} finally {
			closeCursor(cur);
		}
	}

	public boolean tableExists(SQLiteDatabase db, String table) {
		Cursor cur = db.rawQuery("select 1 from sqlite_master where type = 'table' and name = ?", new String[] { table });
		try {
			return cur.getCount() > 0;
		} finally {
			closeCursor(cur);
		}
	}

	/** The text with each ' doubled, for use inside '...' in SQL; null gives "". */
	public static String quotedString(String s) {
		// For example, O'Neil becomes O''Neil.
		return s == null ? "" : s.replace("'", "''");
	}

	public static void closeCursor(Cursor cur) {
		if (cur != null && !cur.isClosed())
			cur.close();
	}
}
