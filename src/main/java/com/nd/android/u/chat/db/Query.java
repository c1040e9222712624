package com.nd.android.u.chat.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * A query on the chat database: the app database's query builder (cloud.db.Query).
 */
public class Query extends com.nd.android.u.cloud.db.Query {

	public Query() {
	}

	public Query(SQLiteDatabase db) {
		super(db);
	}
}
