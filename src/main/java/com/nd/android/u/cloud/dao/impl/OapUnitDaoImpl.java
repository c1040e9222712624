/*
 * Caches the user's units in uu_unit. Inserts replace by key on UDatabase's writable database, and
 * insertUnits loops over them. Reads, updates and deletes go through SqliteTemplate with
 * UnitMapper, and list reads pass through the private list, which sorts by seq. Both
 * searchUnitByUnitid overloads filter on unitid only, so they can return units stored under any
 * uid.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.dao.OapUnitDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.List;

/**
 * uu_unit: the units (organisations) of the user, keyed by (uid, unitid).
 */
public class OapUnitDaoImpl implements OapUnitDao {
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	private static final class UnitMapper implements RowMapper<OapUnit> {
		@Override
		public OapUnit mapRow(Cursor cursor, int rowNum) {
			// Reads twelve columns, including parentId in mixed case, which must match the name
			// used in toValues.
			OapUnit unit = new OapUnit();
			unit.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
			unit.setUnitid(cursor.getInt(cursor.getColumnIndex("unitid")));
			unit.setUnitcode(cursor.getString(cursor.getColumnIndex("unitcode")));
			unit.setName(cursor.getString(cursor.getColumnIndex("name")));
			unit.setShortname(cursor.getString(cursor.getColumnIndex("shortname")));
			unit.setUnittype(cursor.getInt(cursor.getColumnIndex("unittype")));
			unit.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
			unit.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
			unit.setIsleaf(cursor.getInt(cursor.getColumnIndex("isleaf")));
			unit.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
			unit.setUsercount(cursor.getInt(cursor.getColumnIndex("usercount")));
			unit.setSeq(cursor.getInt(cursor.getColumnIndex("seq")));
			return unit;
		}
	}

	private ContentValues toValues(OapUnit u) {
		ContentValues v = new ContentValues();
		v.put("uid", u.getUid());
		v.put("unitid", u.getUnitid());
		v.put("unitcode", u.getUnitcode());
		v.put("name", u.getName());
		v.put("shortname", u.getShortname());
		v.put("unittype", u.getUnittype());
		v.put("updatetime", u.getUpdatetime());
		v.put("level", u.getLevel());
		v.put("isleaf", u.getIsleaf());
		v.put("parentId", u.getParentId());
		v.put("usercount", u.getUsercount());
		v.put("seq", u.getSeq());
		return v;
	}

	/** A unit with the same key is replaced. */
	@Override
	public long insertUnit(OapUnit oapUnit) {
		// Returns the row id, or -1 on error.
		return UDatabase.getDb(true).insertWithOnConflict("uu_unit", null, toValues(oapUnit),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public int insertUnits(List<OapUnit> unitList) {
		// Counts successful inserts: a list of four with one failed insert returns 3, and an empty
		// list returns 0.
		int count = 0;
		for (OapUnit unit : unitList) {
			if (insertUnit(unit) != -1) count++;
		}
		return count;
	}

	@Override
	public boolean deleteUnits(long uid) {
		return sqliteTemplate.delete(new Query().from("uu_unit", null).where("uid = ?", uid));
	}

	@Override
	public List<OapUnit> searchUnitByUnitid(SQLiteDatabase db, int unitID) {
		// Uses the caller's database, with no uid filter and no seq ordering.
		return sqliteTemplate.queryForList(db, new Query().from("uu_unit", null).where("unitid = ?", unitID),
				new UnitMapper());
	}

	/** The stored unit of this id (whichever user stored it), or null. */
	@Override
	public OapUnit searchUnitByUnitid(int unitID) {
		return sqliteTemplate.queryForObject(new Query().from("uu_unit", null).where("unitid = ?", unitID)
				.limit(1), new UnitMapper());
	}

	@Override
	public List<OapUnit> searchUnit(long uid) {
		return list(new Query().from("uu_unit", null).where("uid = ?", uid));
	}

	@Override
	public List<OapUnit> searchUnitByParentId(long uid, int unitId) {
		// Finds child units: the user's rows whose parentId equals the given unitId.
		return list(new Query().from("uu_unit", null).where("uid = ?", uid).where("parentId = ?", unitId));
	}

	@Override
	public List<OapUnit> searchUnitByLevel(long uid, int level) {
		return list(new Query().from("uu_unit", null).where("uid = ?", uid).where("level = ?", level));
	}

	@Override
	public int getMaxUpdatetime(long uid) {
		// Returns the newest updatetime among the user's units, read through queryForInt.
		return sqliteTemplate.queryForInt(new Query().from("uu_unit", new String[] { "max(updatetime)" })
				.where("uid = ?", uid));
	}

	@Override
	public boolean isExists(long uid, int unitId) {
		// Maps every matching row only to test whether the list is empty.
		return !list(new Query().from("uu_unit", null).where("uid = ?", uid).where("unitid = ?", unitId)).isEmpty();
	}

	@Override
	public boolean deleteUnit(long uid, int unitId) {
		return sqliteTemplate.delete(new Query().from("uu_unit", null).where("uid = ?", uid)
				.where("unitid = ?", unitId));
	}

	@Override
	public void updateUnit(OapUnit unit) {
		// Matched on uid and unitid from the bean; all twelve columns are rewritten.
		sqliteTemplate.upload(new Query().setTable("uu_unit").where("uid = ?", unit.getUid())
				.where("unitid = ?", unit.getUnitid()).values(toValues(unit)));
	}

	/**
	 * Appends seq ASC; every caller passes a fresh query.
	 */
	private List<OapUnit> list(Query query) {
		return sqliteTemplate.queryForList(query.orderBy("seq ASC"), new UnitMapper());
	}
}
