/*
 * Keeps the file names of a user's collected images in uu_collect, one row per uid and name,
 * through a SqliteTemplate bound to the chat database. Listing returns the stored images in rowid
 * order, followed by one extra tile flagged as add.
 */
package com.nd.android.u.chat.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.chat.bean.CollectImage;
import com.nd.android.u.chat.db.Query;
import com.nd.android.u.chat.db.RowMapper;
import com.nd.android.u.chat.db.SqliteTemplate;
import com.nd.android.u.chat.db.dao.CollectImageDao;

import java.util.List;

/**
 * uu_collect through SqliteTemplate.
 */
public class CollectImageDaoImpl implements CollectImageDao {
	private static final String TABLE = "uu_collect";
	private final SqliteTemplate sqliteTemplate = new SqliteTemplate();

	@Override
	public List<CollectImage> searchCollectImages(long uid) {
		Query query = new Query();
		query.from(TABLE, null).where("uid = ?", uid).orderBy("rowid");
		List<CollectImage> list = sqliteTemplate.queryForList(query, new RowMapper<CollectImage>() {
			@Override
			public CollectImage mapRow(Cursor cursor, int rowNum) {
				CollectImage image = new CollectImage();
				image.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
				image.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
				return image;
			}
		});
		// The add tile is appended even when the user has no images, so such a user still gets a
		// one-element list whose last entry is the tile.
		CollectImage add = new CollectImage();
		add.setUid(uid);
		add.setAdd(true);
		list.add(add);
		return list;
	}

	@Override
	public boolean insertCollectImage(long uid, String fileName) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("filename", fileName);
		Query query = new Query();
		query.into(TABLE).values(values);
		// Returns false only when the insert result is -1. Nothing checks for an existing row
		// first, so the same name can be stored twice.
		return sqliteTemplate.insert(query) != -1;
	}

	@Override
	public boolean deleteCollectImage(long uid, String fileName) {
		Query query = new Query();
		// Both uid and file name must match, and every row with that pair is removed.
		query.from(TABLE).where("uid = ?", uid).where("filename = ?", fileName);
		return sqliteTemplate.delete(query);
	}
}
