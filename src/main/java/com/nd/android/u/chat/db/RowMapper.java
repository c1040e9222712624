package com.nd.android.u.chat.db;

/**
 * Turns a row of the chat database into an object (as cloud.db.RowMapper).
 */
public interface RowMapper<T> extends com.nd.android.u.cloud.db.RowMapper<T> {
}
