/*
 * Writes rows of uu_friendrelation directly through the writable database from UDatabase. Deletes
 * go through a SqliteTemplate running a Query built from where clauses.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.FriendRelation;
import com.nd.android.u.cloud.dao.FriendRelationDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

/**
 * uu_friendrelation: which friend (fid) of the user (uid) is in which friend group (fgid).
 */
public class FriendRelationDaoImpl implements FriendRelationDao {
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	/** A row with the same key is replaced. */
	@Override
	public long insertFriendRelation(FriendRelation relation) {
		ContentValues v = new ContentValues();
		v.put("uid", relation.getUid());
		v.put("fid", relation.getFid());
		v.put("fgid", relation.getFgid());
		v.put("note", relation.getNote());
		// Returns the new row id, or -1 if Android's insertWithOnConflict reports an error.
		return UDatabase.getDb(true).insertWithOnConflict("uu_friendrelation", null, v,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public boolean deleteFriendRelationByGroup(long uid, int fgid) {
		Query query = new Query();
		// Conditions on both uid and fgid are added, so the delete is narrowed by the user as well
		// as the group id.
		query.from("uu_friendrelation", null).where("uid = ?", uid).where("fgid = ?", fgid);
		return sqliteTemplate.delete(query);
	}
}
