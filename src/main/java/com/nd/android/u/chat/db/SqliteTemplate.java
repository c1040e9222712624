package com.nd.android.u.chat.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Runs queries on the chat database (UDatabase of the chat module) the way the app database's
 * template does.
 */
public class SqliteTemplate extends com.nd.android.u.cloud.db.SqliteTemplate {

	@Override
	protected SQLiteDatabase getDb(boolean write) {
		return UDatabase.getDb(write);
	}
}
