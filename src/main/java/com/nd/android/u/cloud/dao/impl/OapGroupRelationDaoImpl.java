/*
 * Stores the members of the user's groups in uu_grouprelation. Inserts replace by key on
 * UDatabase's writable database. Deletes and member lists go through SqliteTemplate, and
 * searchGroupRelations orders by grade so that the creator and managers come first.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.dao.OapGroupRelationDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.List;

/**
 * uu_grouprelation: the members of the user's groups. grade 2 is a manager, 3 the creator.
 */
public class OapGroupRelationDaoImpl implements OapGroupRelationDao {
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	private static final class GroupRelationMapper implements RowMapper<OapGroupRelation> {
		@Override
		public OapGroupRelation mapRow(Cursor cursor, int rowNum) {
			OapGroupRelation relation = new OapGroupRelation();
			relation.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
			relation.setFid(cursor.getLong(cursor.getColumnIndex("fid")));
			relation.setGid(cursor.getLong(cursor.getColumnIndex("gid")));
			// updatetime is read as a long here, unlike the string updatetime of groups and
			// departments.
			relation.setUpdatetime(cursor.getLong(cursor.getColumnIndex("updatetime")));
			relation.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
			relation.setGrade(cursor.getInt(cursor.getColumnIndex("grade")));
			relation.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
			return relation;
		}
	}

	/** A member with the same (uid, fid, gid) is replaced. */
	@Override
	public long insertGroupRelation(OapGroupRelation relation) {
		ContentValues v = new ContentValues();
		v.put("uid", relation.getUid());
		v.put("fid", relation.getFid());
		v.put("gid", relation.getGid());
		v.put("updatetime", relation.getUpdatetime());
		v.put("nickname", relation.getNickname());
		v.put("grade", relation.getGrade());
		v.put("sex", relation.getSex());
		// With CONFLICT_REPLACE, a member stored again overwrites the existing row. The call
		// returns the new row id, or -1 on error.
		return UDatabase.getDb(true).insertWithOnConflict("uu_grouprelation", null, v,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public boolean deleteGroupRelation(long uid, long gid) {
		Query query = new Query();
		// Drops every member of one group for this user.
		query.from("uu_grouprelation", null).where("uid = ?", uid).where("gid = ?", gid);
		return sqliteTemplate.delete(query);
	}

	@Override
	public List<OapGroupRelation> searchGroupRelations(long uid, long gid, int flag) {
		Query query = new Query();
		query.from("uu_grouprelation", null).where("uid = ?", uid).where("gid = ?", gid);
		// A flag of 1 keeps only grade 2 and above, that is managers and the creator. Any other
		// flag value returns all members.
		if (flag == 1) {
			query.where("grade >= ?", 2);
		}
		// grade DESC puts the creator (3) first, then managers (2), then plain members.
		query.orderBy("grade DESC");
		return sqliteTemplate.queryForList(query, new GroupRelationMapper());
	}
}
