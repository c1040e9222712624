package com.nd.android.u.cloud.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Runs Query objects against the app's database (UDatabase). Another database's template
 * overrides getDb.
 */
public class SqliteTemplate {

	protected SQLiteDatabase getDb(boolean write) {
		return UDatabase.getDb(write);
	}

	/** Returns the new row id, -1 on failure. */
	public long insert(Query query) {
		return getDb(true).insert(query.getTable(), null, query.getValues());
	}

	/** UPDATE table SET values WHERE ...; returns the rows changed. */
	public int upload(Query query) {
		return getDb(true).update(query.getTable(), query.getValues(), query.getWhere(), query.getArgs());
	}

	public boolean delete(Query query) {
		return getDb(true).delete(query.getTable(), query.getWhere(), query.getArgs()) > 0;
	}

	/** The first row mapped, or null when there is none. */
	public <T> T queryForObject(Query query, RowMapper<T> mapper) {
		Cursor cursor = query.select(getDb(false));
		try {
			return cursor.moveToFirst() ? mapper.mapRow(cursor, 0) : null;
		} finally {
			cursor.close();
		}
	}

	public <T> List<T> queryForList(Query query, RowMapper<T> mapper) {
		return queryForList(getDb(false), query, mapper);
	}

	public <T> List<T> queryForList(SQLiteDatabase db, Query query, RowMapper<T> mapper) {
		return map(query.select(db), mapper, new ArrayList<T>());
	}

	public <T> Vector<T> queryForVector(Query query, RowMapper<T> mapper) {
		return map(query.select(getDb(false)), mapper, new Vector<T>());
	}

	private <T, L extends List<T>> L map(Cursor cursor, RowMapper<T> mapper, L list) {
		try {
			int row = 0;
			while (cursor.moveToNext()) {
				list.add(mapper.mapRow(cursor, row++));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** The first column of the first row, 0 when there is no row. */
	public long queryForLong(Query query) {
		Cursor cursor = query.select(getDb(false));
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public int queryForInt(Query query) {
		return (int) queryForLong(query);
	}

	/** Every column of the first row as a long; zeros when there is no row. */
	public long[] queryForLongArray(Query query) {
		Cursor cursor = query.select(getDb(false));
		try {
			long[] row = new long[cursor.getColumnCount()];
			for (int i = 0; cursor.moveToFirst() && i < row.length; i++) {
				row[i] = cursor.getLong(i);
			}
			return row;
		} finally {
			cursor.close();
		}
	}

	/** The rows of the query, left open for the caller to read and close. */
	public Cursor queryForCursor(Query query) {
		return query.select(getDb(false));
	}

	/**
	 * Runs the given SQL as it stands (the query only names the table). The rows are counted
	 * here, so a statement that yields none (an UPDATE) has run when this returns.
	 */
	public Cursor queryForCursor(Query query, String sql) {
		Cursor cursor = getDb(true).rawQuery(sql, null);
		cursor.getCount();
		return cursor;
	}
}
