/*
 * Copies the current unit's stored rows from another local user to the current user when the
 * current user has none of them yet. Unit, department, relation and member rows are copied in one
 * transaction, so the contacts can be shown without a download.
 */
package com.nd.android.u.cloud.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.UDatabase;

/**
 * 身份第一次加载单位前：本机另一身份已保存同一单位时，把该单位的数据（uu_unit、uu_depart、
 * uu_unitrelation及uu_user中的成员）复制给新身份，通讯录即可立即显示
 */
public class UnitDataCopyHelper {

	public void copyUnitDataByDB() {
		BindUser user = GlobalVariable.getInstance().getCurrentUser();
		if (user == null) {
			return;
		}
		String uid = String.valueOf(GlobalVariable.getInstance().getUid());
		String unitid = String.valueOf(user.getUnitid());
		SQLiteDatabase db = UDatabase.getDb(true);
		// If the current user already has this unit, nothing is copied.
		if (count(db, "select count(*) from uu_unit where uid = ? and unitid = ?", uid, unitid) > 0) {
			return;
		}
		// Any other uid that stored the same unit can be the source. limit 1 takes just one.
		Cursor cursor = db.rawQuery("select uid from uu_unit where unitid = ? and uid <> ? limit 1",
				new String[] { unitid, uid });
		String from = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		if (from == null) {
			return;
		}
		// The four copies commit together or not at all, and endTransaction in finally rolls back
		// on any exception.
		db.beginTransaction();
		try {
			copy(db, "uu_unit", "unitid, unitcode, name, shortname, unittype, updatetime, level, isleaf, parentId, usercount, seq",
					"unitid = ?", uid, from, unitid);
			copy(db, "uu_depart", "deptid, unitid, parentid, deptname, shortname, manager_uid, manager_username, seq,"
					+ " allow_group, usercount, gid, updatetime", "unitid = ?", uid, from, unitid);
			copy(db, "uu_unitrelation", "unitid, deptid, updatetime, fid", "unitid = ?", uid, from, unitid);
			copy(db, "uu_user", "fid, unitid, uap_uid, username, nickname, signature, updatetime, joindate, gender,"
					+ " telephone, mobilehone, email, note, depts, workid, type, duty, isactive, sysavatar, unitname,"
					+ " birthday, site, description, fax, studentid, addr, usercount, postcode, spell1, spell2",
					"unitid = ?", uid, from, unitid);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 把用户from符合条件的行复制给用户to（to已有的行保留） */
	private static void copy(SQLiteDatabase db, String table, String columns, String where, String to, String from,
			String arg) {
		// The parameters fill, in order, the new uid, the source uid and the condition value.
		// "insert or ignore" keeps rows the target already has when a key clashes.
		db.execSQL("insert or ignore into " + table + " (uid, " + columns + ") select ?, " + columns + " from "
				+ table + " where uid = ? and " + where, new Object[] { to, from, arg });
	}

	private static int count(SQLiteDatabase db, String sql, String... args) {
		Cursor cursor = db.rawQuery(sql, args);
		try {
			// An empty result gives 0.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}
}
