package com.nd.teamfile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.teamfile.sdk.type.FileInfo;
import com.nd.teamfile.sdk.type.FileInfoList;

/**
 * The shared files known on this device, per group: the server's list as last fetched, and the
 * files being uploaded from here (state FileInfo.STATE_UPLOADING). Rows are keyed by key id.
 */
public class FileDb extends SQLiteOpenHelper {
	private static final String TABLE = "team_file";
	private static final String COLUMNS = "keyid, fid, gid, name, size, uid, uname, ctime, state";
	private static FileDb instance;

	public static synchronized FileDb getInstance(Context context) {
		if (instance == null) {
			instance = new FileDb(context.getApplicationContext());
		}
		return instance;
	}

	private FileDb(Context context) {
		super(context, "teamfile.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (keyid INTEGER PRIMARY KEY, fid TEXT, gid INTEGER, name TEXT,"
				+ " size INTEGER, uid INTEGER, uname TEXT, ctime INTEGER, state INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void addFileInfo(FileInfo info) {
		ContentValues values = new ContentValues();
		values.put("keyid", info.getKeyId());
		values.put("fid", info.getId());
		values.put("gid", info.getGid());
		values.put("name", info.getName());
		values.put("size", info.getSize());
		values.put("uid", info.getCreaterUid());
		values.put("uname", info.getCreaterName());
		values.put("ctime", info.getCreateTime());
		values.put("state", info.getState());
		getWritableDatabase().insert(TABLE, null, values);
	}

	/** The row added last, or null. */
	public synchronized FileInfo getLastFileInfo() {
		FileInfoList list = query("SELECT " + COLUMNS + " FROM " + TABLE + " ORDER BY keyid DESC LIMIT 1");
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized int getMaxKey() {
		Cursor c = getReadableDatabase().rawQuery("SELECT MAX(keyid) FROM " + TABLE, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public synchronized void deleteFile(int keyId) {
		getWritableDatabase().delete(TABLE, "keyid=?", new String[] { String.valueOf(keyId) });
	}

	/** A group's files, newest first (files still uploading come first). */
	public synchronized FileInfoList getFileInfoList(long gid) {
		return query("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE gid=? ORDER BY ctime DESC, keyid DESC",
				String.valueOf(gid));
	}

	/** Replaces a group's uploaded files with the server's list; its uploading rows stay. */
	public synchronized void setServerFiles(long gid, FileInfoList list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(TABLE, "gid=? AND state=?", new String[] { String.valueOf(gid), String.valueOf(FileInfo.STATE_UPLOADED) });
			for (FileInfo info : list) {
				info.setKeyId(getMaxKey() + 1);
				addFileInfo(info);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Marks an uploading row as uploaded, as the server stored it. */
	public synchronized void setUploaded(int keyId, FileInfo uploaded) {
		ContentValues values = new ContentValues();
		values.put("fid", uploaded.getId());
		values.put("uname", uploaded.getCreaterName());
		values.put("ctime", uploaded.getCreateTime());
		values.put("state", FileInfo.STATE_UPLOADED);
		getWritableDatabase().update(TABLE, values, "keyid=?", new String[] { String.valueOf(keyId) });
	}

	private FileInfoList query(String sql, String... args) {
		FileInfoList list = new FileInfoList();
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				FileInfo info = new FileInfo();
				info.setKeyId(c.getInt(0));
				info.setId(c.getString(1));
				info.setGid(c.getLong(2));
				info.setName(c.getString(3));
				info.setSize(c.getLong(4));
				info.setCreaterUid(c.getLong(5));
				info.setCreaterName(c.getString(6));
				info.setCreateTime(c.getLong(7));
				info.setState(c.getInt(8));
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
