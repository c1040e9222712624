package com.nd.rj.common.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** A database the sign-in library keeps open: open it, run statements, query. */
public interface IDataBaseRef {
	/** Returns 0 when the database is open, else a string resource id. */
	int open(Context context, String dbName);

	/** Returns 0 when the statement ran, else a string resource id. */
	int execSql(String sql);

	/** The rows of a query, or null when it failed. */
	Cursor querySql(String sql);

	boolean columnExists(SQLiteDatabase db, String table, String column);
}
