/*
 * Caches the departments of a user's units in uu_depart. Single inserts replace by key on
 * UDatabase's writable database, and the list insert loops over them. Updates, deletes and reads
 * go through SqliteTemplate with DepartMapper, and most list reads pass through the private list,
 * which sorts by seq. The searchDeparts overload that takes an SQLiteDatabase filters on unitid
 * only, so it sees rows of every uid.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.dao.OapDepartDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.List;

/**
 * uu_depart: the departments of the user's units, keyed by (uid, deptid, unitid).
 */
public class OapDepartDaoImpl implements OapDepartDao {
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	/**
	 * Reads thirteen columns by name. updatetime is kept as a string on the bean, while the max
	 * queries below read it back through queryForInt.
	 */
	private static final class DepartMapper implements RowMapper<OapDepart> {
		@Override
		public OapDepart mapRow(Cursor cursor, int rowNum) {
			OapDepart depart = new OapDepart();
			depart.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
			depart.setDeptid(cursor.getInt(cursor.getColumnIndex("deptid")));
			depart.setUnitid(cursor.getInt(cursor.getColumnIndex("unitid")));
			depart.setParentid(cursor.getInt(cursor.getColumnIndex("parentid")));
			depart.setDeptname(cursor.getString(cursor.getColumnIndex("deptname")));
			depart.setShortname(cursor.getString(cursor.getColumnIndex("shortname")));
			depart.setManager_uid(cursor.getLong(cursor.getColumnIndex("manager_uid")));
			depart.setManager_username(cursor.getString(cursor.getColumnIndex("manager_username")));
			depart.setSeq(cursor.getInt(cursor.getColumnIndex("seq")));
			depart.setAllow_group(cursor.getInt(cursor.getColumnIndex("allow_group")));
			depart.setUsercount(cursor.getInt(cursor.getColumnIndex("usercount")));
			depart.setGid(cursor.getLong(cursor.getColumnIndex("gid")));
			depart.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
			return depart;
		}
	}

	/**
	 * Writes the same thirteen columns that DepartMapper reads, so a new column has to be added in
	 * both places.
	 */
	private ContentValues toValues(OapDepart d) {
		ContentValues v = new ContentValues();
		v.put("uid", d.getUid());
		v.put("deptid", d.getDeptid());
		v.put("unitid", d.getUnitid());
		v.put("parentid", d.getParentid());
		v.put("deptname", d.getDeptname());
		v.put("shortname", d.getShortname());
		v.put("manager_uid", d.getManager_uid());
		v.put("manager_username", d.getManager_username());
		v.put("seq", d.getSeq());
		v.put("allow_group", d.getAllow_group());
		v.put("usercount", d.getUsercount());
		v.put("gid", d.getGid());
		v.put("updatetime", d.getUpdatetime());
		return v;
	}

	/** A department with the same key is replaced. */
	@Override
	public long insertDepart(OapDepart oapDepart) {
		return UDatabase.getDb(true).insertWithOnConflict("uu_depart", null, toValues(oapDepart),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Returns how many were stored. */
	@Override
	public int insertDepart(List<OapDepart> departList) {
		// Counts only the inserts that returned a row id; a failed insert gives -1 and is skipped.
		// A list of three with one failure yields 2, and an empty list yields 0. No transaction is
		// opened here.
		int count = 0;
		for (OapDepart depart : departList) {
			if (insertDepart(depart) != -1) count++;
		}
		return count;
	}

	@Override
	public boolean deleteDeparts(long uid) {
		// Clears all of the user's departments across every unit.
		return sqliteTemplate.delete(new Query().from("uu_depart", null).where("uid = ?", uid));
	}

	@Override
	public boolean deleteDeparts(long uid, int unitId) {
		return sqliteTemplate.delete(new Query().from("uu_depart", null).where("uid = ?", uid)
				.where("unitid = ?", unitId));
	}

	@Override
	public boolean deleteDepart(long uid, int unitId, int departId) {
		return sqliteTemplate.delete(new Query().from("uu_depart", null).where("uid = ?", uid)
				.where("unitid = ?", unitId).where("deptid = ?", departId));
	}

	@Override
	public List<OapDepart> searchDeparts(SQLiteDatabase db, int unitId) {
		// Uses the caller's database and has no uid filter. It skips list but applies the same seq
		// ordering.
		return sqliteTemplate.queryForList(db, new Query().from("uu_depart", null)
				.where("unitid = ?", unitId).orderBy("seq ASC"), new DepartMapper());
	}

	@Override
	public List<OapDepart> searchDeparts(long uid, int unitId) {
		return list(new Query().from("uu_depart", null).where("uid = ?", uid).where("unitid = ?", unitId));
	}

	@Override
	public List<OapDepart> searchDeparts(long uid, int unitId, int parentId) {
		return list(new Query().from("uu_depart", null).where("uid = ?", uid).where("unitid = ?", unitId)
				.where("parentid = ?", parentId));
	}

	@Override
	public List<OapDepart> searchDeparts(long uid) {
		return list(new Query().from("uu_depart", null).where("uid = ?", uid));
	}

	@Override
	public List<OapDepart> searchSubDepartsByParentid(long uid, int parentId) {
		return list(new Query().from("uu_depart", null).where("uid = ?", uid).where("parentid = ?", parentId));
	}

	@Override
	public OapDepart searchDepartByDeptid(long uid, int deptId) {
		return sqliteTemplate.queryForObject(new Query().from("uu_depart", null).where("uid = ?", uid)
				.where("deptid = ?", deptId).limit(1), new DepartMapper());
	}

	/** Departments whose name holds the text. */
	@Override
	public List<OapDepart> searchDepartByName(long uid, String name) {
		// The text is wrapped in % so it matches anywhere in deptname: "fin" finds "Finance",
		// because SQLite's LIKE ignores ASCII case. A % or _ inside name also acts as a wildcard.
		return list(new Query().from("uu_depart", null).where("uid = ?", uid)
				.where("deptname like ?", "%" + name + "%"));
	}

	@Override
	public int getMaxUpdatetimeByDept(long uid, int unitId) {
		// Takes the maximum updatetime over the unit's departments and returns it as an int
		// through queryForInt.
		return sqliteTemplate.queryForInt(new Query().from("uu_depart", new String[] { "max(updatetime)" })
				.where("uid = ?", uid).where("unitid = ?", unitId));
	}

	@Override
	public int getMaxUpdatetimeByUnit(long uid, int unitId) {
		// Gives the same value as getMaxUpdatetimeByDept: the newest department updatetime of the
		// unit.
		return getMaxUpdatetimeByDept(uid, unitId);
	}

	@Override
	public boolean isExists(long uid, int unitId, int departId) {
		return !list(new Query().from("uu_depart", null).where("uid = ?", uid).where("unitid = ?", unitId)
				.where("deptid = ?", departId)).isEmpty();
	}

	/** Whether a department of the user has the group gid (its callers pass a group id). */
	@Override
	public boolean isExists(long uid, long gid) {
		// True as soon as any of the user's departments carries this gid.
		return !list(new Query().from("uu_depart", null).where("uid = ?", uid).where("gid = ?", gid)).isEmpty();
	}

	@Override
	public void updateDepart(OapDepart depart) {
		// Keyed on uid, unitid and deptid from the bean itself, so those columns are rewritten
		// with the values they already match.
		sqliteTemplate.upload(new Query().setTable("uu_depart").where("uid = ?", depart.getUid())
				.where("unitid = ?", depart.getUnitid()).where("deptid = ?", depart.getDeptid())
				.values(toValues(depart)));
	}

	/**
	 * Appends seq ASC to the caller's query. Each caller passes a fresh Query, so the ordering is
	 * added only once.
	 */
	private List<OapDepart> list(Query query) {
		return sqliteTemplate.queryForList(query.orderBy("seq ASC"), new DepartMapper());
	}
}
