package com.nd.android.u.cloud.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A small SQL builder for one table: from/into/setTable name it, where() adds conditions (joined
 * with AND, their values bound as parameters), values() holds the columns to write. SqliteTemplate
 * runs it; select() runs it here on the database given to the constructor.
 */
public class Query {
	private SQLiteDatabase db;
	private String table;
	private String[] columns;
	private final StringBuilder where = new StringBuilder();
	private final List<String> args = new ArrayList<String>();
	private String orderBy;
	private String limit;
	private ContentValues values;

	public Query() {
	}

	public Query(SQLiteDatabase db) {
		this.db = db;
	}

	/** cols null selects every column. */
	public Query from(String table, String[] cols) {
		this.table = table;
		this.columns = cols;
		return this;
	}

	public Query from(String table) {
		return from(table, null);
	}

	public Query into(String table) {
		this.table = table;
		return this;
	}

	public Query setTable(String table) {
		this.table = table;
		return this;
	}

	public Query values(ContentValues values) {
		this.values = values;
		return this;
	}

	public Query where(String condition) {
		if (where.length() > 0) {
			where.append(" AND ");
		}
		where.append('(').append(condition).append(')');
		return this;
	}

	/** The condition holds one "?", bound to value. */
	public Query where(String condition, Object value) {
		where(condition);
		args.add(String.valueOf(value));
		return this;
	}

	public Query orderBy(String orderBy) {
		this.orderBy = orderBy;
		return this;
	}

	public Query limit(int count) {
		this.limit = String.valueOf(count);
		return this;
	}

	/** "offset,count" or "count". */
	public Query limit(String limit) {
		this.limit = limit;
		return this;
	}

	public Cursor select() {
		return select(db);
	}

	Cursor select(SQLiteDatabase db) {
		return db.query(table, columns, getWhere(), getArgs(), null, null, orderBy, limit);
	}

	public String getTable() {
		return table;
	}

	public String getWhere() {
		return where.length() == 0 ? null : where.toString();
	}

	public String[] getArgs() {
		return args.isEmpty() ? null : args.toArray(new String[args.size()]);
	}

	public ContentValues getValues() {
		return values;
	}
}
