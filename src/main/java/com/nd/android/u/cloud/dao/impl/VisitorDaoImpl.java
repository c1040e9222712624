/*
 * Lists the rows of uu_visitor whose tuid is the given user, newest visit first, each turned into
 * a VisitorInfo by VisitorMapper. The class only reads the table.
 */
package com.nd.android.u.cloud.dao.impl;

import android.database.Cursor;

import com.nd.android.u.cloud.bean.VisitorInfo;
import com.nd.android.u.cloud.dao.VisitorDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;

import java.util.List;

/**
 * uu_visitor: who (fuid) visited whose home page (tuid) when (dateline).
 */
public class VisitorDaoImpl implements VisitorDao {
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	private static final class VisitorMapper implements RowMapper<VisitorInfo> {
		@Override
		public VisitorInfo mapRow(Cursor cursor, int rowNum) {
			VisitorInfo visitor = new VisitorInfo();
			// The visited user (tuid) goes into uid and the visitor (fuid) into fid, so the bean's
			// uid is the page owner, not the visitor.
			visitor.setUid(cursor.getLong(cursor.getColumnIndex("tuid")));
			visitor.setFid(cursor.getLong(cursor.getColumnIndex("fuid")));
			visitor.setDateline(cursor.getLong(cursor.getColumnIndex("dateline")));
			return visitor;
		}
	}

	@Override
	public List<VisitorInfo> findVisitor(long uid) {
		Query query = new Query();
		// Sorting by dateline DESC puts the latest visit first. A user with no visitors yields an
		// empty list.
		query.from("uu_visitor", null).where("tuid = ?", uid).orderBy("dateline DESC");
		return sqliteTemplate.queryForList(query, new VisitorMapper());
	}
}
