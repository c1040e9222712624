/*
 * Keeps the user's friend groups in uu_friendgroup. Inserts replace by key on UDatabase's writable
 * database. Deletes and reads go through SqliteTemplate, and rows are mapped with
 * FriendGroupMapper.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.dao.OapFriendGroupDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.List;

/**
 * uu_friendgroup: the user's friend groups.
 */
public class OapFriendGroupDaoImpl implements OapFriendGroupDao {
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	/**
	 * Fills only uid, fgid and name.
	 */
	private static final class FriendGroupMapper implements RowMapper<OapFriendGroup> {
		@Override
		public OapFriendGroup mapRow(Cursor cursor, int rowNum) {
			OapFriendGroup group = new OapFriendGroup();
			group.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
			group.setFgid(cursor.getInt(cursor.getColumnIndex("fgid")));
			group.setName(cursor.getString(cursor.getColumnIndex("name")));
			return group;
		}
	}

	/** A group with the same (uid, fgid) is replaced. */
	@Override
	public long insertFriendGroup(OapFriendGroup group) {
		ContentValues v = new ContentValues();
		v.put("uid", group.getUid());
		v.put("fgid", group.getFgid());
		v.put("name", group.getName());
		// CONFLICT_REPLACE turns a second insert of the same group into an overwrite, such as a
		// rename. The result is the row id, or -1 on error.
		return UDatabase.getDb(true).insertWithOnConflict("uu_friendgroup", null, v,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public boolean deleteFriendGroups(long uid) {
		Query query = new Query();
		query.from("uu_friendgroup", null).where("uid = ?", uid);
		return sqliteTemplate.delete(query);
	}

	@Override
	public List<OapFriendGroup> searchFriendGroups(long uid) {
		Query query = new Query();
		// Sorting by fgid returns groups in id order rather than storage order.
		query.from("uu_friendgroup", null).where("uid = ?", uid).orderBy("fgid ASC");
		return sqliteTemplate.queryForList(query, new FriendGroupMapper());
	}
}
