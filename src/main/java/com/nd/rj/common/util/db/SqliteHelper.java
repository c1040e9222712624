/*
 * Bridges SQLiteOpenHelper's create and upgrade callbacks to the BaseDBHelper that owns the file,
 * so the table layout lives in one class.
 */
package com.nd.rj.common.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens a database file and hands its creation and upgrade to a BaseDBHelper. */
public class SqliteHelper extends SQLiteOpenHelper {
	/**
	 * Receives every onCreate and onUpgrade call; it must be able to run them as soon as the
	 * database is first opened.
	 */
	private final BaseDBHelper mOwner;

	public SqliteHelper(Context context, String name, CursorFactory factory, int version, BaseDBHelper owner) {
		super(context, name, factory, version);
		mOwner = owner;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		mOwner.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		mOwner.onUpgrade(db, oldVersion, newVersion);
	}
}
