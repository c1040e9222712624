/*
 * Caches which member fid sits in which unit and department, in the table named by
 * OapUnitRelationTable. Inserts replace by key on UDatabase's writable database, either one by one
 * or as a list inside a transaction. Deletes, reads and updates go through SqliteTemplate, with
 * rows mapped by OapUnitRelationTable.parseCursor. Most queries filter on uid;
 * searchUnitRelation(SQLiteDatabase, int) uses the caller's database and filters on unitid alone.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.dao.OapUnitRelationDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.cloud.db.table.OapUnitRelationTable;

import java.util.List;

/**
 * uu_unitrelation: which member (fid) of the user's units is in which department.
 */
public class OapUnitRelationDaoImpl implements OapUnitRelationDao {
	private static final String TABLE = OapUnitRelationTable.TABLE_NAME;
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	private static final class UnitRelationMapper implements RowMapper<OapUnitRelation> {
		@Override
		public OapUnitRelation mapRow(Cursor cursor, int rowNum) {
			return OapUnitRelationTable.parseCursor(cursor);
		}
	}

	/**
	 * Writes five columns; uid, fid, unitid and deptid are also the columns that
	 * updateUnitRelation and isExists match on.
	 */
	private ContentValues toValues(OapUnitRelation r) {
		ContentValues v = new ContentValues();
		v.put("uid", r.getUid());
		v.put("unitid", r.getUnitid());
		v.put("deptid", r.getDeptid());
		v.put("updatetime", r.getUpdatetime());
		v.put("fid", r.getFid());
		return v;
	}

	/** A relation with the same key is replaced. */
	@Override
	public long insertUnitRelation(OapUnitRelation unitRelation) {
		// Returns the row id, or -1 on error.
		return UDatabase.getDb(true).insertWithOnConflict(TABLE, null, toValues(unitRelation),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** In one transaction; returns how many were stored. */
	@Override
	public long insertUnitRelation(List<OapUnitRelation> unitRelationList) {
		SQLiteDatabase db = UDatabase.getDb(true);
		long count = 0;
		// The transaction is marked successful only after the loop has tried every row. If an
		// insert throws, endTransaction runs without that mark and the transaction is rolled back.
		db.beginTransaction();
		try {
			for (OapUnitRelation r : unitRelationList) {
				// An insert that fails with -1 does not throw; it is simply not counted. Three
				// rows with one failure return 2.
				if (insertUnitRelation(r) != -1) count++;
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return count;
	}

	@Override
	public void insertUnitRelationBySingle(List<OapUnitRelation> unitRelationList) {
		// Performs the same inserts with no transaction and no count; the insert results are
		// dropped.
		for (OapUnitRelation r : unitRelationList) {
			insertUnitRelation(r);
		}
	}

	@Override
	public boolean deleteUnitRelation(long uid) {
		return sqliteTemplate.delete(new Query().from(TABLE, null).where("uid = ?", uid));
	}

	@Override
	public boolean deleteUnitRelation(long uid, long userid) {
		// Removes the member from every unit and department of the user.
		return sqliteTemplate.delete(new Query().from(TABLE, null).where("uid = ?", uid).where("fid = ?", userid));
	}

	@Override
	public boolean deleteUnitRelation(long uid, long userId, int unitId, int departId) {
		return sqliteTemplate.delete(new Query().from(TABLE, null).where("uid = ?", uid).where("fid = ?", userId)
				.where("unitid = ?", unitId).where("deptid = ?", departId));
	}

	@Override
	public boolean deleteUnitRelation(long uid, long userId, int unitId) {
		return sqliteTemplate.delete(new Query().from(TABLE, null).where("uid = ?", uid).where("fid = ?", userId)
				.where("unitid = ?", unitId));
	}

	@Override
	public boolean deleteUnitRelation(long uid, int unitid, int deptid) {
		// This overload takes an int second argument, while the fid overloads take a long. The
		// argument's Java type therefore decides whether deptid or fid is matched.
		return sqliteTemplate.delete(new Query().from(TABLE, null).where("uid = ?", uid)
				.where("unitid = ?", unitid).where("deptid = ?", deptid));
	}

	@Override
	public List<OapUnitRelation> searchUnitRelation(long uid) {
		return list(new Query().from(TABLE, null).where("uid = ?", uid));
	}

	@Override
	public List<OapUnitRelation> searchUnitRelation(long uid, int unitId) {
		return list(new Query().from(TABLE, null).where("uid = ?", uid).where("unitid = ?", unitId));
	}

	@Override
	public List<OapUnitRelation> searchUnitRelation(SQLiteDatabase db, int unitId) {
		return sqliteTemplate.queryForList(db, new Query().from(TABLE, null).where("unitid = ?", unitId),
				new UnitRelationMapper());
	}

	@Override
	public List<OapUnitRelation> searchUnitRelation(long uid, int unitId, int departId) {
		return list(new Query().from(TABLE, null).where("uid = ?", uid).where("unitid = ?", unitId)
				.where("deptid = ?", departId));
	}

	@Override
	public OapUnitRelation searchUnitRelation(long uid, long userId) {
		// With limit 1, a member in several departments yields just one of them.
		return sqliteTemplate.queryForObject(new Query().from(TABLE, null).where("uid = ?", uid)
				.where("fid = ?", userId).limit(1), new UnitRelationMapper());
	}

	@Override
	public List<OapUnitRelation> searchUnitRelationByDeptid(long uid, int deptId) {
		return list(new Query().from(TABLE, null).where("uid = ?", uid).where("deptid = ?", deptId));
	}

	@Override
	public int getMaxUpdatetimeByDepart(long uid, int unitId, int deptId) {
		// Returns the newest updatetime in one department of the unit, read through queryForInt.
		return sqliteTemplate.queryForInt(new Query().from(TABLE, new String[] { "max(updatetime)" })
				.where("uid = ?", uid).where("unitid = ?", unitId).where("deptid = ?", deptId));
	}

	@Override
	public int getMaxUpdatetimeByUnit(long uid, int unitId) {
		return sqliteTemplate.queryForInt(new Query().from(TABLE, new String[] { "max(updatetime)" })
				.where("uid = ?", uid).where("unitid = ?", unitId));
	}

	@Override
	public boolean updateUnitRelation(OapUnitRelation r) {
		// Matched on the four key columns taken from r. The method returns true only when upload
		// returns more than 0.
		return sqliteTemplate.upload(new Query().setTable(TABLE).where("uid = ?", r.getUid())
				.where("fid = ?", r.getFid()).where("unitid = ?", r.getUnitid()).where("deptid = ?", r.getDeptid())
				.values(toValues(r))) > 0;
	}

	@Override
	public boolean isExists(long uid, long user_id, int unitId, int departId) {
		return searchUnitRelationCount(uid, user_id, unitId, departId) > 0;
	}

	private int searchUnitRelationCount(long uid, long userId, int unitId, int departId) {
		// count(*) gives one row even when nothing matches, so isExists sees 0 rather than no
		// result.
		return sqliteTemplate.queryForInt(new Query().from(TABLE, new String[] { "count(*)" })
				.where("uid = ?", uid).where("fid = ?", userId).where("unitid = ?", unitId)
				.where("deptid = ?", departId));
	}

	private List<OapUnitRelation> list(Query query) {
		// Applies no ordering, unlike the unit and department lists.
		return sqliteTemplate.queryForList(query, new UnitRelationMapper());
	}
}
