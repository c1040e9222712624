package com.nd.android.u.cloud.db;

import android.database.Cursor;

/** Turns the row the cursor stands on (the rowNum-th of the result) into an object. */
public interface RowMapper<T> {
	T mapRow(Cursor cursor, int rowNum);
}
