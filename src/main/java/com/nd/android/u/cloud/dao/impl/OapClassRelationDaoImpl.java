/*
 * Keeps a user's class relations in the table named by OapClassRelationTable. Each row ties a
 * member fid to a class, a role type and, for teachers, a course. Writes build their ContentValues
 * through toValues. Reads go through SqliteTemplate with ClassRelationMapper, which defers to
 * OapClassRelationTable.parseCursor; getClassRelationCourseName instead runs raw SQL on
 * UDatabase's read database. Every query filters on uid, so each user's rows stay apart.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.OapClassRelation;
import com.nd.android.u.cloud.dao.OapClassRelationDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.cloud.db.table.OapClassRelationTable;

import java.util.List;

/**
 * uu_classrelation: who (fid) is in which class of the user and as what (type 1 teacher with a
 * course, 2 student, 3 guardian).
 */
public class OapClassRelationDaoImpl implements OapClassRelationDao {
	private static final String TABLE = OapClassRelationTable.TABLE_NAME;
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	private static final class ClassRelationMapper implements RowMapper<OapClassRelation> {
		@Override
		public OapClassRelation mapRow(Cursor cursor, int rowNum) {
			return OapClassRelationTable.parseCursor(cursor);
		}
	}

	/**
	 * Writes all six columns. An update built on this map therefore also rewrites its key columns
	 * with the bean's own values.
	 */
	private ContentValues toValues(OapClassRelation rel) {
		ContentValues v = new ContentValues();
		v.put("uid", rel.getUid());
		v.put("classid", rel.getClassid());
		v.put("type", rel.getType());
		v.put("courseid", rel.getCourseid());
		v.put("course_name", rel.getCourse_name());
		v.put("fid", rel.getFid());
		return v;
	}

	/** A relation with the same key is replaced. */
	@Override
	public long insertClassRelation(OapClassRelation classRelation) {
		// CONFLICT_REPLACE deletes any row that breaks a unique constraint of the table before
		// inserting. The call returns the new row id, or -1 on error.
		return UDatabase.getDb(true).insertWithOnConflict(TABLE, null, toValues(classRelation),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** status is not stored, so it does not narrow the search. */
	@Override
	public boolean isExists(long uid, int classId, long courseId, int status, int type) {
		Query query = new Query();
		query.from(TABLE, null).where("uid = ?", uid).where("classid = ?", classId)
				.where("courseid = ?", courseId).where("type = ?", type);
		// Maps every matching row only to test whether the list is empty.
		return !sqliteTemplate.queryForList(query, new ClassRelationMapper()).isEmpty();
	}

	@Override
	public OapClassRelation searchClassRelation(long uid, long courseId, int classId, int class_type) {
		// Matches the same four columns as isExists, in another order, and hands back the single
		// row that queryForObject yields.
		Query query = new Query();
		query.from(TABLE, null).where("uid = ?", uid).where("courseid = ?", courseId)
				.where("classid = ?", classId).where("type = ?", class_type).limit(1);
		return sqliteTemplate.queryForObject(query, new ClassRelationMapper());
	}

	@Override
	public List<OapClassRelation> searchClassRelation(long uid) {
		Query query = new Query();
		query.from(TABLE, null).where("uid = ?", uid);
		return sqliteTemplate.queryForList(query, new ClassRelationMapper());
	}

	@Override
	public List<OapClassRelation> searchClassRelation(long uid, int class_type) {
		// The overloads differ only in the Java type of the second argument. An int binds here and
		// filters on type; a long binds to the fid overload below.
		Query query = new Query();
		query.from(TABLE, null).where("uid = ?", uid).where("type = ?", class_type);
		return sqliteTemplate.queryForList(query, new ClassRelationMapper());
	}

	/** The classes the member fid is in: every caller passes a member id here. */
	@Override
	public List<OapClassRelation> searchClassRelation(long uid, long fid) {
		Query query = new Query();
		query.from(TABLE, null).where("uid = ?", uid).where("fid = ?", fid);
		return sqliteTemplate.queryForList(query, new ClassRelationMapper());
	}

	@Override
	public boolean deleteClassRelation(long uid, int class_id) {
		Query query = new Query();
		// Removes every role and course of the class for this user. The three-argument overload
		// below limits the delete to one type.
		query.from(TABLE, null).where("uid = ?", uid).where("classid = ?", class_id);
		return sqliteTemplate.delete(query);
	}

	@Override
	public List<OapClassRelation> searchClassRelation(long uid, int class_id, int class_type) {
		Query query = new Query();
		query.from(TABLE, null).where("uid = ?", uid).where("classid = ?", class_id)
				.where("type = ?", class_type);
		return sqliteTemplate.queryForList(query, new ClassRelationMapper());
	}

	@Override
	public boolean deleteClassRelation(long uid, int class_id, int class_type) {
		Query query = new Query();
		query.from(TABLE, null).where("uid = ?", uid).where("classid = ?", class_id)
				.where("type = ?", class_type);
		return sqliteTemplate.delete(query);
	}

	@Override
	public void updateClassRelation(OapClassRelation rel) {
		Query query = new Query();
		// The row is matched on key columns taken from rel itself. Only non-key columns such as
		// course_name can actually change, and a row whose key differs from rel is left untouched.
		query.setTable(TABLE).where("uid = ?", rel.getUid()).where("fid = ?", rel.getFid())
				.where("classid = ?", rel.getClassid()).where("type = ?", rel.getType())
				.where("courseid = ?", rel.getCourseid()).values(toValues(rel));
		sqliteTemplate.upload(query);
	}

	@Override
	public boolean deleteClassRelation(long uid) {
		Query query = new Query();
		query.from(TABLE, null).where("uid = ?", uid);
		return sqliteTemplate.delete(query);
	}

	/** The distinct course names the member fid teaches in the class, joined with "、". */
	@Override
	public String getClassRelationCourseName(long uid, long fid, int class_id) {
		// Uses bound arguments, and type = 1 limits the query to teacher rows. Distinct drops
		// repeats: rows Math, Math, Art give "Math、Art", in the order the database returns them.
		// Null names are skipped, so an empty string means no course.
		Cursor cursor = UDatabase.getDb(false).rawQuery("select distinct course_name from " + TABLE
				+ " where uid = ? and fid = ? and classid = ? and type = 1",
				new String[] { String.valueOf(uid), String.valueOf(fid), String.valueOf(class_id) });
		StringBuilder names = new StringBuilder();
		while (cursor.moveToNext()) {
			if (cursor.getString(0) == null) continue;
			if (names.length() > 0) names.append('、');
			names.append(cursor.getString(0));
		}
		cursor.close();
		return names.toString();
	}

	/** How many relations of this type the class has (for teachers: courses). */
	@Override
	public int getCountClassRelationByType(long uid, int classId, int type) {
		Query query = new Query();
		// count(*) returns one row even when nothing matches, so an empty class gives 0 rather
		// than no result.
		query.from(TABLE, new String[] { "count(*)" }).where("uid = ?", uid)
				.where("classid = ?", classId).where("type = ?", type);
		return sqliteTemplate.queryForInt(query);
	}
}
